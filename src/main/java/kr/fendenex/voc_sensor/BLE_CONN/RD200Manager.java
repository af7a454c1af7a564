/*
 * Drives one BLE sensor through the Nordic BleManager. After service discovery it caches the
 * control, measurement and log characteristics and queues their initial reads and notification
 * subscriptions. Commands go out as 20-byte frames on the control characteristic. Measurement
 * notifications become an 18-value array passed to onDataReceived. Log notifications are gathered
 * into a byte buffer that logDataNoSet or scanQuerySet must set up first; these setters share the
 * buffer, counters and mode flag with the notification handler. When enough bytes have arrived,
 * the buffer is delivered through onLogDataReceived, and in log mode a progress percentage is
 * reported after each packet.
 */
package kr.fendenex.voc_sensor.BLE_CONN;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import kr.fendenex.voc_sensor.Utils;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

public class RD200Manager extends BleManager<RD200ManagerCallbacks> {
    private static final boolean D = true;

    private static final String TAG = "RD200Manager";

    public static final UUID LBS_UUID_SERVICE =
            UUID.fromString("00001523-1212-efde-1523-785feabcd123");
    private static final UUID LBS_UUID_CONTROL =
            UUID.fromString("00001524-1212-efde-1523-785feabcd123");
    private static final UUID LBS_UUID_MEAS =
            UUID.fromString("00001525-1212-efde-1523-785feabcd123");
    private static final UUID LBS_UUID_LOG =
            UUID.fromString("00001526-1212-efde-1523-785feabcd123");

    /**
     * Set in isRequiredServiceSupported and cleared on disconnect; while the control one is null,
     * every send method silently does nothing.
     */
    private BluetoothGattCharacteristic mCTL_Characteristic, mLOG_Characteristic, mMEAS_Characteristic;

    /**
     * Receive buffer for log transfers: 80000 bytes from logDataNoSet or 20000 from scanQuerySet;
     * while it is null, log notifications are dropped.
     */
    byte [] LogRawData;
    /**
     * Bytes counted as received so far; it grows by 20 per notification whatever the payload
     * length, so it can run ahead of the bytes actually copied.
     */
    int LogRecByte;
    /**
     * Expected total; reaching it triggers delivery of the buffer.
     */
    int RecByteSize ;
    /**
     * RecByteSize rounded up to whole 20-byte packets; used only for the percentage.
     */
    int RecPacketSize ;
    /**
     * True in log mode, where progress is reported; false in scan mode.
     */
    boolean flagLogData = false;

    public RD200Manager(final Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected BleManager<RD200ManagerCallbacks>.BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    @Override
    protected boolean shouldAutoConnect() {
        // If you want to connect to the device using autoConnect flag = true, return true here.
        return super.shouldAutoConnect();
    }

    /**
     * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            // push inserts each request at the head, so the returned deque holds them in reverse
            // of the written order, with the LOG notification request first and the CTL read last.
            final LinkedList<Request> requests = new LinkedList<>();
            requests.push(Request.newReadRequest(mCTL_Characteristic));
            requests.push(Request.newReadRequest(mMEAS_Characteristic));
            requests.push(Request.newReadRequest(mLOG_Characteristic));
            requests.push(Request.newEnableNotificationsRequest(mMEAS_Characteristic));
            requests.push(Request.newEnableNotificationsRequest(mLOG_Characteristic));
            return requests;
        }

        @Override
        public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            // Caching the characteristics here is what lets initGatt and the send methods use them
            // afterwards.
            final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);
            Log.e(TAG, "isRequiredServiceSupported : " + gatt + ",  service : " + service);

            if (service != null) {
                mCTL_Characteristic = service.getCharacteristic(LBS_UUID_CONTROL);
                mMEAS_Characteristic = service.getCharacteristic(LBS_UUID_MEAS);
                mLOG_Characteristic = service.getCharacteristic(LBS_UUID_LOG);
            }

            // Support needs the control characteristic to allow a normal write (PROPERTY_WRITE)
            // and both the measurement and log characteristics to exist.
            boolean writeRequest = false;
            if (mCTL_Characteristic != null) {
                final int rxProperties = mCTL_Characteristic.getProperties();
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            return mMEAS_Characteristic != null &&
                    (LBS_UUID_MEAS != null) &&
                    (mLOG_Characteristic != null) && writeRequest;
        }

        @Override
        protected void onDeviceDisconnected() {
            Log.e(TAG, "onDeviceDisconnected");
            // Once these are cleared, sends are ignored until the next successful discovery.
            mCTL_Characteristic = null;
            mMEAS_Characteristic = null;
            mLOG_Characteristic = null;
        }

        @Override
        protected void onCharacteristicRead(@NonNull final BluetoothGatt gatt,
                                            @NonNull final BluetoothGattCharacteristic characteristic) {
            // Only the first byte, read as unsigned, is logged; read values are neither stored nor
            // forwarded.
            final Integer data = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Log.e(TAG, "onCharacteristicRead : " + gatt + ",  characteristic : " + characteristic + " ,  data : " + data);
            if (characteristic == mCTL_Characteristic) {
                Log.e(TAG, "onCharacteristicRead mCTL_Characteristic");

            } else if (characteristic == mMEAS_Characteristic) {
                Log.e(TAG, "onCharacteristicRead mMEAS_Characteristic");
            } else if (characteristic == mLOG_Characteristic) {
                Log.e(TAG, "onCharacteristicRead mLOG_Characteristic");
            }
        }

        /**
         * 데이터 전송후 Callback 처리
         *
         * @param gatt           BluetoothGatt 통신모듈
         * @param characteristic 데이터
         */
        @Override
        public void onCharacteristicWrite(final @NonNull BluetoothGatt gatt,
                                          final @NonNull BluetoothGattCharacteristic characteristic) {
            // Logs the first two bytes of the sent frame as command and packet.
            final int data = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            final int packet = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            Log.e(TAG, "onCharacteristicWrite,  CMD : " + Utils.byteArrayToHex(data) + ", packet : " + Utils.byteArrayToHex(packet));
        }

        /**
         * RD200 에서 전송된 데이터 처리
         *
         * @param gatt           BluetoothGatt
         * @param characteristic 받은 데이터
         */
        @Override
        public void onCharacteristicNotified(final @NonNull BluetoothGatt gatt,
                                             final @NonNull BluetoothGattCharacteristic characteristic) {
            // Notifications shorter than the 2-byte header (command, packet) are ignored.
            final byte[] value = characteristic.getValue();
            if (value == null || value.length < 2) {
                return;
            }
            int cmd = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int packet = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

            if (characteristic == mMEAS_Characteristic) {
                // Payload starts after the header; each byte is masked to 0..255 and missing ones
                // become 0, so a 12-byte notification yields 10 values and 8 zeros.
                int size = 18;
                Log.e(TAG, "onCharacteristicNotified CMD : " + Utils.byteArrayToHex(cmd) + ",  size : " + size);
                int[] readData = new int[size];
                for (int i = 0; i < size; i++) {
                    readData[i] = (i + 2 < value.length) ? (value[i + 2] & 0xFF) : 0;
                }
                mCallbacks.onDataReceived(cmd, packet, size, readData);
            } else if (characteristic == mLOG_Characteristic) {
                // No transfer was prepared by logDataNoSet or scanQuerySet.
                if (LogRawData == null) {
                    return;
                }
                // Copies at most 20 bytes and never past the buffer end; once LogRecByte reaches
                // the buffer length, copyLen is zero or negative, so nothing is copied but
                // counting continues.
                int copyLen = Math.min(Math.min(value.length, 20), LogRawData.length - LogRecByte);
                if (copyLen > 0) {
                    System.arraycopy(value, 0, LogRawData, LogRecByte, copyLen);
                }
                // Advances by a full packet even when the notification was shorter.
                LogRecByte += 20;
                if (flagLogData) {
                    // Equals LogRecByte * 100 / RecPacketSize; with logDataNoSet(25),
                    // RecPacketSize is 60, so successive packets report 33.3, 66.7 and 100.
                    float calValue = LogRecByte * 1000f / (RecPacketSize * 100f) * 10f;
                    mCallbacks.onLogDataReceivePercent(calValue);
                    Log.e(TAG, "onCharacteristicNotified large log : " + value.length + ",  percent : " + calValue + ",  LogRecByte : " + LogRecByte);
                    // The whole buffer is delivered, including its unfilled tail; with RecByteSize
                    // 50 this fires at LogRecByte 60, on the third packet.
                    if (LogRecByte >= RecByteSize) {
                        Log.e(TAG, "onCharacteristicNotified large log end");
                        mCallbacks.onLogDataReceived(LogRawData);
                    }
                } else {
                    Log.e(TAG, "onCharacteristicNotified large scan : " + RecByteSize + ",  LogRecByte : " + LogRecByte);
                    // RecByteSize is the raw count given to scanQuerySet, so scanQuerySet(100)
                    // fires on the fifth notification.
                    if (LogRecByte >= RecByteSize) {
                        Log.e(TAG, "onCharacteristicNotified large scan");
                        mCallbacks.onLogDataReceived(LogRawData);
                    }
                }
            }
        }
    };


    /**
     * 장치에 명령 데이터를 전송 하는 함수
     *
     * @param CMD 요청 명령어
     */
    public void send(final int CMD) {
        // The frame is always 20 bytes: command, fixed 0x11, then 18 zeros; for example,
        // send(0x50) writes 50 11 00 … 00.
        if (mCTL_Characteristic != null) {
            byte[] buffer = new byte[20];
            int add = 0;
            // The cast keeps only the low 8 bits of CMD.
            buffer[add++] = (byte) CMD;
            buffer[add++] = (byte) 0x11;

            for (int i = 0; i < 18; i++) {
                buffer[add++] = 0x00;
            }
            Log.e(TAG, "send : " + Utils.byteArrayToHex(CMD));
            writeCharacteristic(mCTL_Characteristic, buffer);
        }
    }

    /**
     * Writes the array as given, with no header or padding.
     */
    public void sendForArray(final byte[] CMD) {
        if (mCTL_Characteristic != null) {
            writeCharacteristic(mCTL_Characteristic, CMD);
        }
    }


    /**
     * 장치에 명령과 데이터를 전송 하는 함수
     *
     * @param CMD  요청 명령어
     * @param len  데이터 길이
     * @param data 요청할 데이터
     */
    public void send(final int CMD, byte len, final byte[] data) {
        // len must be 0..18 and data at least len long, or the 20-byte buffer overflows with
        // ArrayIndexOutOfBoundsException; a negative len copies nothing.
        if (mCTL_Characteristic != null) {
            byte[] buffer = new byte[20];
            int add = 0;
            buffer[add++] = (byte) CMD;
            buffer[add++] = (byte) 0x11;
            for (int i = 0; i < len; i++) buffer[add++] = data[i];

            // Pads from the first free index up to 20; with len 3, indexes 5..19 become zero.
            for (int i = add; i < 20; i++)
                buffer[add++] = 0x00;
            Log.e(TAG, "send : " + Utils.byteArrayToHex(CMD));
            writeCharacteristic(mCTL_Characteristic, buffer);
        }
    }


    /**
     * Log mode: logData counts 2-byte entries, so logData 25 expects 50 bytes; the buffer and
     * counters are reset each call.
     */
    public void logDataNoSet(int logData) {
        LogRawData = new byte[80000];
        flagLogData = true;
        LogRecByte = 0;
        RecByteSize = logData * 2;
        RecPacketSize = RecByteSize;
        // Rounds up to a whole packet: 50 % 20 = 10 and (20 - 10) % 20 = 10, giving 60; the outer
        // % 20 leaves an exact multiple such as 40 unchanged.
        RecPacketSize = RecPacketSize + (20 - RecByteSize % 20) % 20;
    }

    /**
     * Scan mode: logData is taken directly as a byte count, with no rounding and no progress
     * reports.
     */
    public void scanQuerySet(int logData) {
        LogRawData = new byte[20000];
        flagLogData = false;
        LogRecByte = 0;
        RecByteSize = logData;
    }



}
