/*
 * Start screen that scans for Bluetooth LE devices and lists them; tapping one opens
 * DetailActivity with the chosen device. A scanner view model's live state drives startScan, which
 * checks location permission and Bluetooth, starts scanning and switches between the device list
 * and the placeholder views for empty, no location, Bluetooth off and no permission. A spinner
 * shown at creation is closed by the first startScan call or, failing that, by a delayed handler
 * message after ten seconds. onStop stops the scan and drops the view model; onRestart observes it
 * again and installs a fresh adapter.
 */
package kr.fendenex.voc_sensor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kr.fendenex.voc_sensor.BLE_CONN.ExtendedBluetoothDevice;
import kr.fendenex.voc_sensor.BLE_SCAN.DevicesAdapter;
import kr.fendenex.voc_sensor.BLE_SCAN.ScannerLiveData;
import kr.fendenex.voc_sensor.BLE_SCAN.ScannerViewModel;

public class MainActivity extends ActivityBase implements DevicesAdapter.OnItemClickListener {

    private static final String TAG = "Main";
    Context mContext;


    //ScannerViewModel
    private ScannerViewModel mScannerViewModel;
    View mNoLocationPermissionView;
    View mEmptyView;
    View mNoLocationView;
    View mNoBluetoothView;
    View mDeviceList;


    //Utility Setting
    int mNowHandlerMsg;
    int mProgressErrorMsg;
    ProgressDialog progress;
    public static final int H_PROGRESS_DISMISS = 0x02;       //핸들러 명령


    @Override
    public void onItemClick(ExtendedBluetoothDevice device) {
        // The chosen device travels to DetailActivity as the extra keyed Device.
        final Intent detailIntent = new Intent(this, DetailActivity.class);
        detailIntent.putExtra("Device", device);
        startActivity(detailIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because ActivityBase.onCreate reads the static
        // activityType to pick activity_main as the layout.
        setActivityType(ActivityBase.Activity.MAIN.ordinal());
        super.onCreate(savedInstanceState);

        // Needs the content view that super.onCreate just set; for MAIN the title is the app name.
        setCustomActionBar();

        // finish() only schedules closing, so the rest of onCreate still runs.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Created before Progress_Setting, which configures and shows it.
        progress = new ProgressDialog(this);

        TextView mTextView = findViewById(R.id.textFileInfoContent);
        mTextView.setText("TVOC sensor " + getString(R.string.app_version));


        //Main에서 필요한 layout 설정
        mContext = this;
        mNoLocationPermissionView = findViewById(R.id.no_location_permission);
        mEmptyView = findViewById(R.id.no_devices);
        mNoLocationView = findViewById(R.id.no_location);
        mNoBluetoothView = findViewById(R.id.bluetooth_off);
        mDeviceList = findViewById(R.id.recycler_view_ble_devices);

        // Shows the scanning spinner and posts H_PROGRESS_DISMISS 10000 ms later, so the dialog
        // closes after at most ten seconds even if no scanner state arrives.
        Progress_Setting(R.string.device_scan, H_PROGRESS_DISMISS, 10000);

        // RecyclerView를 이용한 BLE device scan,
        mScannerViewModel = ViewModelProviders.of(this).get(ScannerViewModel.class);

        // startScan runs with the current state once the activity is started and again on every
        // state change; each run calls the view model's startScan again.
        mScannerViewModel.getScannerState().observe(this, this::startScan);

        final RecyclerView recyclerView = findViewById(R.id.recycler_view_ble_devices);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this); //리니어메니저를 생성
        recyclerView.setLayoutManager(layoutManager); //위에서 생성한 리니어메니저를 현재 UI 리싸이클러뷰의 메니저로써 적용시킨다.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The cast relies on the default item animator being a SimpleItemAnimator. Turning off
        // change animations keeps rows from flashing when a device's data updates in place.
        final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        // The adapter is fed the same LiveData that startScan observes, so the list and the
        // placeholders follow one state.
        final DevicesAdapter adapter = new DevicesAdapter(this, mScannerViewModel.getScannerState());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Back from the sensor screen: onStop released the scan and its observers, so observe the
     * scanner again, which restarts the scan, and give the list an adapter that follows it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // get returns the view model retained for this activity, because stopScan only cleared the
        // field and did not remove it from the provider.
        mScannerViewModel = ViewModelProviders.of(this).get(ScannerViewModel.class);
        mScannerViewModel.getScannerState().observe(this, this::startScan);
        final DevicesAdapter adapter = new DevicesAdapter(this, mScannerViewModel.getScannerState());
        adapter.setOnItemClickListener(this);
        ((RecyclerView) mDeviceList).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses mContext, so it works only after onCreate has assigned it. The positive button opens
     * the system location source settings screen.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("위치정보 활성화");

        // Setting Dialog Message
        alertDialog.setMessage("라돈아이와 BLE 통신을 위해서 위치정보가 켜져있어야 합니다.");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }



    /**
     * Constructed without a Looper argument, so it binds to the looper of the thread that creates
     * the activity. Only H_PROGRESS_DISMISS is handled, closing the spinner if it is still
     * showing.
     */
    public final Handler mMain_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case H_PROGRESS_DISMISS:
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Stores the message code so Handler_And_Progress_Remove can cancel the pending timeout. The
     * dialog is not cancelable, so it closes only through that message or an explicit dismiss.
     */
    private void Progress_Setting(int msg, int Handler_idx, int Handler_delay) {
        //로딩창 타이틀 세팅.
        mNowHandlerMsg = Handler_idx;
        mProgressErrorMsg = msg;

        progress.setTitle(null);
        progress.setMessage(getString(msg));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.show();

        mMain_Handler.sendEmptyMessageDelayed(Handler_idx, Handler_delay);
    }

    /**
     * Cancels the pending timeout message, then dismisses the dialog; either step has no effect
     * when nothing is pending or showing.
     */
    private void Handler_And_Progress_Remove() {
        // Progress 취소
        try {
            mMain_Handler.removeMessages(mNowHandlerMsg);
        } catch (Exception e) {
        }
        dismissProgressDialog();
    }


    private void dismissProgressDialog() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Checks run in order: permission, then Bluetooth, then whether any device is listed. Every
     * branch first removes the spinner and its timeout. With no permission or Bluetooth off, no
     * scan starts and only the matching placeholder is shown over the hidden list.
     */
    private void startScan(final ScannerLiveData state) {
        // First check the Location permission. This is required on Marshmallow onward in order to scan for Bluetooth LE devices.
        if (Utils.isLocationPermissionsGranted(this)) {
            // Bluetooth must be enabled
            if (state.isBluetoothEnabled()) {
                // We are now OK to start scanning
                Handler_And_Progress_Remove();
                mNoBluetoothView.setVisibility(View.GONE);
                mScannerViewModel.startScan();

                // While no device is found, the no-location hint appears only if the platform
                // needs location for BLE scanning and location is off. INVISIBLE keeps the hint's
                // space in the layout.
                if (state.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mDeviceList.setVisibility(View.GONE);

                    if (Utils.isLocationRequired(this) && !Utils.isLocationEnabled(this))
                        mNoLocationView.setVisibility(View.VISIBLE);
                    else
                        mNoLocationView.setVisibility(View.INVISIBLE);
                } else {
                    mDeviceList.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            } else {
                // Bluetooth is disabled
                Handler_And_Progress_Remove();
                mNoBluetoothView.setVisibility(View.VISIBLE);
                mDeviceList.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            // We doesn't have the Location permission
            Handler_And_Progress_Remove();
            mNoLocationPermissionView.setVisibility(View.VISIBLE);
            mNoBluetoothView.setVisibility(View.GONE);
            mDeviceList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Stops observing the scanner state, stops scanning and releases the view model.
     */
    private void stopScan() {
        // Observers are removed first so the stopping scanner's updates no longer reach startScan,
        // which would start scanning again. The null check turns repeated calls into no-ops.
        if (mScannerViewModel != null) {
            mScannerViewModel.getScannerState().removeObservers(this);
            mScannerViewModel.stopScan();
            mScannerViewModel = null;
        }
    }
}
