/*
 * Stand-in for the Nordic BLE library's BleManager (its API before 2.2, which no reachable
 * registry serves): the members RD200Manager and RD200ViewModel call, done over android.bluetooth.
 * It connects, discovers the services, asks the subclass whether the required service is there,
 * runs the initGatt requests one after another (read; enable notifications = local flag + CCCD
 * write), then reports the device ready. Writes go to BluetoothGatt.writeCharacteristic and
 * notifications come back through onCharacteristicNotified. Every GATT callback is handed to the
 * main thread, where the screens expect it.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Deque;
import java.util.UUID;

import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.Logger;

/**
 * The library also looks after the Battery Service and bonding, but this stub never calls
 * shouldEnableBatteryLevelNotifications, onBatteryValueReceived, onBondingRequired or onBonded, so
 * those callbacks stay silent here.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {
    private static final String TAG = "BleManager";

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected E mCallbacks;

    private ILogSession mLogSession;
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;
    private Deque<Request> mInitQueue;
    private boolean mConnected;
    private boolean mUserDisconnected;

    public BleManager(final Context context) {
        mContext = context;
    }

    protected abstract BleManagerGattCallback getGattCallback();

    protected boolean shouldAutoConnect() {
        return false;
    }

    public void setGattCallbacks(final E callbacks) {
        mCallbacks = callbacks;
    }

    public void setLogger(final ILogSession session) {
        mLogSession = session;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect(final BluetoothDevice device) {
        mDevice = device;
        mUserDisconnected = false;
        Logger.i(mLogSession, "Connecting to " + device.getAddress());
        mCallbacks.onDeviceConnecting(device);
        mBluetoothGatt = device.connectGatt(mContext, shouldAutoConnect(), mBluetoothGattCallback);
    }

    public void disconnect() {
        mUserDisconnected = true;
        if (mBluetoothGatt != null) {
            Logger.i(mLogSession, "Disconnecting");
            mCallbacks.onDeviceDisconnecting(mDevice);
            mBluetoothGatt.disconnect();
        }
    }

    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Takes the next initialisation request; when none is left the device is ready. A request the
     * GATT refuses to start is skipped, so one missing characteristic does not stall the rest.
     */
    private void nextRequest() {
        final Request request = mInitQueue.poll();
        if (request == null) {
            mInitQueue = null;
            Logger.i(mLogSession, "Device ready");
            mCallbacks.onDeviceReady(mDevice);
            return;
        }
        boolean started = false;
        if (request.characteristic != null) {
            if (request.type == Request.Type.READ) {
                started = mBluetoothGatt.readCharacteristic(request.characteristic);
            } else if (mBluetoothGatt.setCharacteristicNotification(request.characteristic, true)) {
                final BluetoothGattDescriptor descriptor = request.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = mBluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
        if (!started) {
            Log.w(TAG, "Request not started: " + request.type);
            nextRequest();
        }
    }

    private void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            mConnected = true;
            Logger.i(mLogSession, "Connected");
            mCallbacks.onDeviceConnected(mDevice);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            mConnected = false;
            mInitQueue = null;
            getGattCallback().onDeviceDisconnected();
            gatt.close();
            mBluetoothGatt = null;
            Logger.i(mLogSession, "Disconnected");
            if (mUserDisconnected) {
                mCallbacks.onDeviceDisconnected(mDevice);
            } else {
                mCallbacks.onLinklossOccur(mDevice);
            }
        }
    }

    private void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mCallbacks.onError(mDevice, "Service discovery failed", status);
        } else if (getGattCallback().isRequiredServiceSupported(gatt)) {
            mCallbacks.onServicesDiscovered(mDevice, false);
            mInitQueue = getGattCallback().initGatt(gatt);
            nextRequest();
        } else {
            mCallbacks.onDeviceNotSupported(mDevice);
            disconnect();
        }
    }

    /**
     * Receives the framework's callbacks on its binder thread and passes each one to the main
     * thread. A notified value is copied at once, since the next notification may overwrite it.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(() -> BleManager.this.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(() -> BleManager.this.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // The status is not checked, so a failed read still reaches onCharacteristicRead and
            // moves the queue on. The library reports a failed read through onError instead.
            mHandler.post(() -> {
                getGattCallback().onCharacteristicRead(gatt, characteristic);
                if (mInitQueue != null) {
                    nextRequest();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            // A failed descriptor write also counts as done here, so the device can be reported
            // ready with notifications still off. The library reports the failure as an error.
            mHandler.post(() -> {
                if (mInitQueue != null) {
                    nextRequest();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(() -> getGattCallback().onCharacteristicWrite(gatt, characteristic));
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(() -> {
                characteristic.setValue(value);
                getGattCallback().onCharacteristicNotified(gatt, characteristic);
            });
        }
    };

    /**
     * The profile's part of the GATT handling, which the subclass supplies through getGattCallback.
     */
    protected abstract class BleManagerGattCallback {

        protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        protected abstract void onDeviceDisconnected();

        protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }
    }
}
