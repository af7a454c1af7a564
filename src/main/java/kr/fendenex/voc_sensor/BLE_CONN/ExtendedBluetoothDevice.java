/*
 * Wraps one scan result as the device plus the name from its advertisement, and rebuilds itself
 * from a Parcel. writeToParcel writes the device and then the name, the private constructor reads
 * them back in that same order, and CREATOR calls that constructor.
 */
package kr.fendenex.voc_sensor.BLE_CONN;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sensor found by the scan: the device and the name it advertises. Parcelable, so the main
 * screen can hand it to DetailActivity as the "Device" extra.
 */
public class ExtendedBluetoothDevice implements Parcelable {
    private final BluetoothDevice mDevice;
    private final String mName;

    public ExtendedBluetoothDevice(final ScanResult scanResult) {
        mDevice = scanResult.getDevice();
        final ScanRecord scanRecord = scanResult.getScanRecord();
        // The name is null when the result has no scan record or the record carries no name;
        // ScannerLiveData discards such devices.
        mName = scanRecord != null ? scanRecord.getDeviceName() : null;
    }

    private ExtendedBluetoothDevice(final Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mName = in.readString();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        // The address comes from the device, not from the advertisement, and ScannerLiveData
        // compares it to drop repeats.
        return mDevice.getAddress();
    }

    public String getName() {
        return mName;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeParcelable(mDevice, flags);
        parcel.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtendedBluetoothDevice> CREATOR = new Creator<ExtendedBluetoothDevice>() {
        @Override
        public ExtendedBluetoothDevice createFromParcel(final Parcel source) {
            return new ExtendedBluetoothDevice(source);
        }

        @Override
        public ExtendedBluetoothDevice[] newArray(final int size) {
            return new ExtendedBluetoothDevice[size];
        }
    };
}
