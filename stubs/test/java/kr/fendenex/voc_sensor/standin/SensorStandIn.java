/*
 * Stand-in for the TVOC sensor, a Bluetooth LE device that is not rebuilt here, for Robolectric
 * runs of the app. It is attached through ShadowBluetoothDevice.setGattConnectionInterceptor: on a
 * connection it offers the sensor's service (CTL write, MEAS and LOG notify), sits between the GATT
 * and the app's callback as the radio link does, and answers each command written to CTL from its
 * own state: 16, 17 (sets its clock) and 32 (sets logging) with a status packet, 18 (stores the
 * S/N) and 19 with an S/N packet, 64 with the stored records on LOG. A run sets the reading, the
 * battery and the stored log, announces the log (cmd 48), advertises to active scans, drops the
 * link, empties its characteristics, or makes the sensor silent or deaf to some commands.
 */
package kr.fendenex.voc_sensor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SensorStandIn {
    private static final UUID SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");
    private static final UUID CTL = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
    private static final UUID MEAS = UUID.fromString("00001525-1212-efde-1523-785feabcd123");
    private static final UUID LOG = UUID.fromString("00001526-1212-efde-1523-785feabcd123");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RECORD_MS = 2000;

    private final BluetoothDevice device;
    private final String name;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic ctl = characteristic(CTL, BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic meas = characteristic(MEAS, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic log = characteristic(LOG, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final List<byte[]> commands = new ArrayList<>();
    private final Set<Integer> ignored = new HashSet<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean silent;

    private final Calendar clock = Calendar.getInstance();
    private long clockSetAt = SystemClock.uptimeMillis();
    private int logStatus;
    private long logStartedAt;
    private String serialNumber = "VOC00001";
    private int batPercent = 80;
    private int batValue = 3900;
    private int tvocRaw;
    private final int[] storedLogStart = new int[6];
    private int[] storedLog = new int[0];

    public SensorStandIn(String name, String address) {
        this.name = name;
        clock.set(2020, Calendar.JANUARY, 1, 0, 0, 0);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        service.addCharacteristic(ctl);
        service.addCharacteristic(meas);
        service.addCharacteristic(log);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                property | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(new byte[20]);
        if (property == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    /** Sets the reading, in ppm x 1000 as the sensor sends it. */
    public void setTvocRaw(int raw) {
        tvocRaw = raw;
    }

    public void setBattery(int percent, int millivolts) {
        batPercent = percent;
        batValue = millivolts;
    }

    /** The sensor's characteristics read empty, as before anything is sent on them. */
    public void readEmpty() {
        ctl.setValue(new byte[0]);
        meas.setValue(new byte[0]);
        log.setValue(new byte[0]);
    }

    /** A silent sensor takes no connection. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The sensor drops this command without an answer. */
    public void ignore(int cmd) {
        ignored.add(cmd);
    }

    /** Stores a log of records (ppm x 1000, one every 2 s from start: yy MM dd HH mm ss). */
    public void setStoredLog(int[] start, int[] records) {
        System.arraycopy(start, 0, storedLogStart, 0, 6);
        storedLog = records.clone();
    }

    /** Tells the connected phone about the stored log (cmd 48). */
    public void announceStoredLog() {
        int checksum = 0;
        for (int record : storedLog) {
            checksum += (record & 0xFF) + ((record >> 8) & 0xFF);
        }
        int[] payload = new int[9];
        System.arraycopy(storedLogStart, 0, payload, 0, 6);
        payload[6] = storedLog.length & 0xFF;
        payload[7] = storedLog.length >> 8;
        payload[8] = checksum & 0xFF;
        notify(meas, packet(0x30, payload));
    }

    /** Hands this sensor's advertisement to every scan that is running. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream advertisement = new ByteArrayOutputStream();
        advertisement.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        advertisement.write(nameBytes.length + 1);
        advertisement.write(0x09);
        advertisement.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement.toByteArray()), -50,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The link breaks, as when the sensor goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every command written to CTL so far, answered or not. */
    public List<byte[]> getCommands() {
        return commands;
    }

    /** The sensor's clock now: yy MM dd HH mm ss. */
    public int[] getClock() {
        Calendar now = (Calendar) clock.clone();
        now.add(Calendar.MILLISECOND, (int) (SystemClock.uptimeMillis() - clockSetAt));
        return new int[]{now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
    }

    public int getLogStatus() {
        return logStatus;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (silent) {
            return;
        }
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(link);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(meas);
        shadowOf(gatt).allowCharacteristicNotification(log);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    private void onCommand(byte[] value) {
        commands.add(value.clone());
        int cmd = value[0] & 0xFF;
        if (ignored.contains(cmd)) {
            return;
        }
        switch (cmd) {
            case 0x11:
                clock.set(2000 + value[2], value[3] - 1, value[4], value[5], value[6], value[7]);
                clockSetAt = SystemClock.uptimeMillis();
                notify(meas, statusPacket());
                break;
            case 0x20:
                if (logStatus == 0 && value[2] == 1) {
                    logStartedAt = SystemClock.uptimeMillis();
                }
                logStatus = value[2];
                notify(meas, statusPacket());
                break;
            case 0x10:
                notify(meas, statusPacket());
                break;
            case 0x12:
                serialNumber = new String(value, 3, value[2], StandardCharsets.US_ASCII);
                notify(meas, serialNumberPacket());
                break;
            case 0x13:
                notify(meas, serialNumberPacket());
                break;
            case 0x40:
                for (int i = 0; i < storedLog.length; i += 10) {
                    byte[] chunk = new byte[20];
                    for (int j = 0; j < 10 && i + j < storedLog.length; j++) {
                        chunk[2 * j] = (byte) storedLog[i + j];
                        chunk[2 * j + 1] = (byte) (storedLog[i + j] >> 8);
                    }
                    notify(log, chunk);
                }
                break;
            default:
                break;
        }
    }

    private byte[] statusPacket() {
        int record = logStatus == 1 ? 1 + (int) ((SystemClock.uptimeMillis() - logStartedAt) / RECORD_MS) : 0;
        int[] now = getClock();
        return packet(0x10, new int[]{batPercent, logStatus, tvocRaw & 0xFF, tvocRaw >> 8, batValue & 0xFF, batValue >> 8,
                now[0], now[1], now[2], now[3], now[4], now[5], record & 0xFF, record >> 8});
    }

    private byte[] serialNumberPacket() {
        int[] payload = new int[serialNumber.length() + 1];
        payload[0] = serialNumber.length();
        for (int i = 0; i < serialNumber.length(); i++) {
            payload[i + 1] = serialNumber.charAt(i);
        }
        return packet(0x13, payload);
    }

    private static byte[] packet(int cmd, int[] payload) {
        byte[] packet = new byte[20];
        packet[0] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            packet[i + 2] = (byte) payload[i];
        }
        return packet;
    }

    private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** The radio link: passes each GATT callback on to the app and takes the commands it writes. */
    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic == ctl) {
                onCommand(characteristic.getValue());
            }
        }
    };
}
