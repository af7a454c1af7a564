package kr.fendenex.voc_sensor.BLE_SCAN;

import android.arch.lifecycle.LiveData;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.voc_sensor.BLE_CONN.ExtendedBluetoothDevice;
import kr.fendenex.voc_sensor.Struct;

/**
 * Scanner state for the main screen: whether Bluetooth is on, and the sensors found so far, one
 * per address and only those whose advertised name starts with Struct.BLE_NAME. It holds a value
 * from the start, so an observer runs as soon as it subscribes.
 */
public class ScannerLiveData extends LiveData<ScannerLiveData> {
    private final List<ExtendedBluetoothDevice> mDevices = new ArrayList<>();
    private boolean mBluetoothEnabled;

    ScannerLiveData(final boolean bluetoothEnabled) {
        mBluetoothEnabled = bluetoothEnabled;
        setValue(this);
    }

    void bluetoothEnabled(final boolean enabled) {
        mBluetoothEnabled = enabled;
        postValue(this);
    }

    void deviceDiscovered(final ScanResult result) {
        final ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(result);
        if (device.getName() == null || !device.getName().startsWith(Struct.BLE_NAME)) {
            return;
        }
        for (ExtendedBluetoothDevice known : mDevices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
        postValue(this);
    }

    List<ExtendedBluetoothDevice> getDevices() {
        return mDevices;
    }

    public boolean isEmpty() {
        return mDevices.isEmpty();
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothEnabled;
    }
}
