/*
 * Stand-in for the Nordic BLE library's Request (its API before 2.2, which no reachable registry
 * serves): the two kinds of initialisation request that RD200Manager queues in initGatt.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public final class Request {

    enum Type {
        READ, ENABLE_NOTIFICATIONS
    }

    final Type type;
    final BluetoothGattCharacteristic characteristic;

    private Request(final Type type, final BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.characteristic = characteristic;
    }

    public static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic);
    }

    public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
    }
}
