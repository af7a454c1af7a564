/*
 * Connects the sensor manager to the UI. It owns one RD200Manager, registers itself as that
 * manager's callbacks, and forwards connect, send and buffer-setup calls to it. Connection events,
 * support status, log data and log progress are republished through LiveData with postValue, so
 * they may arrive from the BLE callback thread. Measurement packets bypass LiveData and go to a
 * static RD200BleCallbacks, which callBackInit must set before the first packet arrives. Clearing
 * the ViewModel disconnects an open link.
 */
package kr.fendenex.voc_sensor.BLE_CONN;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.voc_sensor.R;

import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

public class RD200ViewModel extends AndroidViewModel implements RD200ManagerCallbacks {
    private static final boolean D = true;

    private static final String TAG = "RD200ViewModel";

    /**
     * Static, so it is shared by every instance; if it is still null when a measurement arrives,
     * onDataReceived throws NullPointerException.
     */
    private static RD200BleCallbacks mBleCallBack;

    // Connection states Connecting, Connected, Disconnecting, Disconnected etc.
    private final MutableLiveData<String> mConnectionState = new MutableLiveData<>();

    // Flag to determine if the device is connected
    private final MutableLiveData<Boolean> mIsConnected = new MutableLiveData<>();

    // Flag to determine if the required service is supported
    private final SingleLiveEvent<Boolean> mIsSupported = new SingleLiveEvent<>();

    // Flag to determine the device is ready
    private final MutableLiveData<Void> mOnDeviceReady = new MutableLiveData<>();

    // LED state
    private final MutableLiveData<Boolean> mLEDState = new MutableLiveData<>();

    //  Device Received GATT DATA
    private final MutableLiveData<List<Integer>> mRecCMD = new MutableLiveData<>();

    //  Device Log DATA
    private final MutableLiveData<List<Byte>> mRecLogData = new MutableLiveData<>();

    //   LogRecData
    private final MutableLiveData<Float> mLogPercent = new MutableLiveData<>();


    /**
     * Only message code 100 is handled, and only by logging; the no-argument Handler binds to the
     * looper of the thread that constructs the ViewModel.
     */
    public final Handler mMain_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Log.d(TAG, "mMain_Handler");
                    break;
                default:
                    break;
            }
        }
    };

    private final RD200Manager mRD200Manager;

    public RD200ViewModel(@NonNull Application application) {
        super(application);
        // This registration is what routes every connection and data event below back into this
        // object.
        mRD200Manager = new RD200Manager(getApplication());
        mRD200Manager.setGattCallbacks(this);

    }

    /**
     * 장치 준비 상태를 전달하는 Observer
     *
     * @return 장치 준비 LiveData
     */
    public LiveData<Void> isDeviceReady() {
        return mOnDeviceReady;
    }

    public LiveData<String> getConnectionState() {
        return mConnectionState;
    }

    public LiveData<Boolean> isConnected() {
        return mIsConnected;
    }

    public LiveData<List<Integer>> getRecCMD() {
        return mRecCMD;
    }

    public LiveData<List<Byte>> getRecLogData() {
        return mRecLogData;
    }

    public LiveData<Boolean> isSupported() {
        return mIsSupported;
    }

    public LiveData<Float> getLogPercent() {
        return mLogPercent;
    }


    /**
     * 블루투스 장치와 연결하는 함수
     *
     * @param device 사용자가 선택한 장치
     */
    public void connect(final ExtendedBluetoothDevice device) {
        // A log session keyed by the device address and name is attached before connecting, so the
        // manager logs this connection into it.
        final LogSession logSession = Logger.newSession(getApplication(), null, device.getAddress(), device.getName());
        // Initialize the Logger API
        mRD200Manager.setLogger(logSession);
        mRD200Manager.connect(device.getDevice());
    }

    /**
     * 블루투스 장치 해제 함수
     */
    public void disconnect() {

        mRD200Manager.disconnect();
    }


    /**
     * 블루투스 데이터 전송용 함수
     *
     * @param CMD 데이터
     */
    public void dataSend(final int CMD) {
        mRD200Manager.send(CMD);
    }


    public void dataSend(final int CMD, byte len, final byte[] data) {
        mRD200Manager.send(CMD, len, data);
    }

    public void dataSend(final byte[] data) {
        mRD200Manager.sendForArray(data);
    }

    /**
     * Call this before the device starts the log transfer, because it replaces the receive buffer
     * and resets the counters.
     */
    public void logDataNoSet(final int logDataNo) {
        mRD200Manager.logDataNoSet(logDataNo);
    }

    public void scanQuerySet(final int logDataNo) {
        Log.d(TAG, "scanQuerySet : " + logDataNo);
        // Same rule as logDataNoSet, but here the count is taken as bytes.
        mRD200Manager.scanQuerySet(logDataNo);
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, "onCleared");
        // Only an open link is disconnected when the ViewModel is destroyed.
        if (mRD200Manager.isConnected()) {
            disconnect();
        }
    }

    @Override
    public void onDataReceived(int cmd, int packet, int size, int[] inData) {

        // The output is [cmd, size, payload...]; for the 18-value measurement array that is 20
        // ints, for example 0x10, 18, then the payload. The packet number goes out as inCnt.
        int[] sendData = new int[inData.length + 2];
        sendData[0] = cmd;
        sendData[1] = size;

        for (int i = 0; i < size; i++) {
            sendData[i + 2] = inData[i];
        }
        mBleCallBack.DataCallBack(sendData, packet);
    }

    /**
     * 로그 함수
     *
     * @param value 로그 정보
     */
    @Override
    public void onLogDataReceived(byte[] value) {
        // Boxes every byte of the whole buffer, including the unfilled tail, so a log-mode
        // transfer always posts 80000 entries.
        List<Byte> logData = new ArrayList<Byte>();

        for (int i = 0; i < value.length; i++) {
            logData.add(value[i]);
        }

        // postValue works from any thread; if several posts land before the main thread runs,
        // observers see only the latest one.
        mRecLogData.postValue(logData);
    }

    /**
     * 로그 수신 진행률 함수
     *
     * @param inPercent 로그 수신 진행률
     */
    @Override
    public void onLogDataReceivePercent(float inPercent) {
        mLogPercent.postValue(inPercent);
    }


    @Override
    public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnecting :" + device);
        // The state text moves through connecting, discovering services, initializing and
        // completed as the events below arrive.
        mConnectionState.postValue(getApplication().getString(R.string.state_connecting));
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnected :" + device);
        mIsConnected.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services));
    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound) {
        Log.i(TAG, "onServicesDiscovered :" + device + ",  optionalServicesFound : " + optionalServicesFound);
        mConnectionState.postValue(getApplication().getString(R.string.state_initializing));
    }

    @Override
    public void onDeviceDisconnecting(@NonNull final BluetoothDevice device) {
        Log.d(TAG, "onDeviceDisconnecting :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(@NonNull final BluetoothDevice device) {
        Log.d(TAG, "onDeviceDisconnected :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onLinklossOccur(BluetoothDevice device) {
        Log.d(TAG, "onLinklossOccur :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        Log.d(TAG, "onDeviceReady :" + device);
        // mIsSupported is a SingleLiveEvent; mOnDeviceReady carries no value, so posting null only
        // signals readiness.
        mIsSupported.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services_completed, device.getName()));
        mOnDeviceReady.postValue(null);
    }

    @Override
    public boolean shouldEnableBatteryLevelNotifications(final BluetoothDevice device) {
        // Returning false keeps battery level notifications switched off.
        Log.d(TAG, "shouldEnableBatteryLevelNotifications :" + device);
        // Do not enable battery level notifications
        return false;
    }

    @Override
    public void onBatteryValueReceived(final BluetoothDevice device, final int value) {
        // Do nothing here
        Log.d(TAG, "onBatteryValueReceived :" + device + ",  value : " + value);
    }

    @Override
    public void onBondingRequired(final BluetoothDevice device) {
        Log.d(TAG, "onBondingRequired :" + device);
        // Do nothing here
    }

    @Override
    public void onBonded(final BluetoothDevice device) {
        Log.d(TAG, "onBonded :" + device);
        // Not used
    }

    @Override
    public void onError(final BluetoothDevice device, final String message, final int errorCode) {
        // The message and error code are not logged or published.
        Log.d(TAG, "onError :" + device);
    }

    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {
        Log.d(TAG, "onDeviceNotSupported :" + device);
        // Observers of isSupported receive false here and true from onDeviceReady.
        mIsSupported.postValue(false);
    }


    public void callBackInit(RD200BleCallbacks inCallback) {
        // Replaces the receiver for every instance, since the field is static.
        mBleCallBack = inCallback;
    }
}
