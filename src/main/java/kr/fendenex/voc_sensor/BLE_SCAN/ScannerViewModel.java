/*
 * Owns the BLE scan for the main screen. startScan and stopScan begin and end one low-latency
 * framework scan, guarded by mScanning, and each result from the scan callback goes to
 * ScannerLiveData.deviceDiscovered, which keeps the list. A receiver registered on the application
 * passes the adapter state into the same LiveData and clears mScanning when Bluetooth goes off.
 * onCleared unregisters that receiver and stops any scan.
 */
package kr.fendenex.voc_sensor.BLE_SCAN;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;

import kr.fendenex.voc_sensor.Utils;

/**
 * Scans for sensors with the framework's BluetoothLeScanner and keeps ScannerLiveData current,
 * the Bluetooth flag included.
 */
public class ScannerViewModel extends AndroidViewModel {
    private static final String TAG = "ScannerViewModel";

    private final ScannerLiveData mScannerLiveData;
    /**
     * True from a started scan until stopScan, a scan failure or Bluetooth going off; startScan
     * relies on it to avoid starting a second scan with the same callback.
     */
    private boolean mScanning;

    public ScannerViewModel(@NonNull final Application application) {
        super(application);
        // ScannerLiveData publishes this flag from its constructor, so the first observer already
        // sees it.
        mScannerLiveData = new ScannerLiveData(Utils.isBleEnabled());
        // Registered on the application, so it lives as long as this ViewModel rather than a
        // screen; onCleared must remove it.
        application.registerReceiver(mBluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public ScannerLiveData getScannerState() {
        return mScannerLiveData;
    }

    /**
     * Starts a scan, or leaves alone the one already running: the main screen calls this on every
     * state change.
     */
    public void startScan() {
        if (mScanning) {
            return;
        }
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // No filters, so every advertiser is reported and ScannerLiveData drops names that do not
        // match.
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(null, settings, mScanCallback);
        mScanning = true;
    }

    public void stopScan() {
        if (mScanning) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(mScanCallback);
            mScanning = false;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        getApplication().unregisterReceiver(mBluetoothStateBroadcastReceiver);
        stopScan();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            mScannerLiveData.deviceDiscovered(result);
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Batched results pass through the same name and address checks one by one.
            for (ScanResult result : results) {
                mScannerLiveData.deviceDiscovered(result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            Log.e(TAG, "onScanFailed : " + errorCode);
            // Clearing the flag lets the next startScan try again.
            mScanning = false;
        }
    };

    /**
     * Follows Bluetooth being switched on and off. Switching it off ends any scan, so the next
     * startScan begins a new one.
     */
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra counts as off.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                mScannerLiveData.bluetoothEnabled(true);
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                mScanning = false;
                mScannerLiveData.bluetoothEnabled(false);
            }
        }
    };
}
