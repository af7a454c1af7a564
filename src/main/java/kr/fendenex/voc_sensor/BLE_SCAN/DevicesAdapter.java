/*
 * Shows each sensor held by ScannerLiveData as a row with its name and address, and reports taps
 * on a row through an optional listener. The constructor subscribes to ScannerLiveData on the
 * activity's lifecycle. Each update replaces the adapter's list and redraws all rows, and
 * ViewHolder clicks read from that same list by position.
 */
package kr.fendenex.voc_sensor.BLE_SCAN;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.voc_sensor.BLE_CONN.ExtendedBluetoothDevice;
import kr.fendenex.voc_sensor.R;

/**
 * The list of found sensors, one row (name, address) each; it follows ScannerLiveData.
 */
public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    /**
     * Replaced on each update, never changed in place.
     */
    private List<ExtendedBluetoothDevice> mDevices = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ExtendedBluetoothDevice device);
    }

    public DevicesAdapter(final AppCompatActivity activity, final ScannerLiveData scannerLiveData) {
        scannerLiveData.observe(activity, state -> {
            // A copy, so devices that ScannerLiveData adds later do not appear in the rows until
            // the next update reaches this observer.
            mDevices = new ArrayList<>(state.getDevices());
            // Rebinds every row; single insertions are not tracked.
            notifyDataSetChanged();
        });
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ExtendedBluetoothDevice device = mDevices.get(position);
        holder.mDeviceName.setText(device.getName());
        holder.mDeviceAddress.setText(device.getAddress());
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mDeviceName;
        private final TextView mDeviceAddress;

        private ViewHolder(final View view) {
            super(view);
            mDeviceName = view.findViewById(R.id.device_name);
            mDeviceAddress = view.findViewById(R.id.device_address);
            // Taps before a listener is set do nothing.
            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // Reads the device at the row's current position, so after updates a tap
                    // reports what the row shows.
                    mOnItemClickListener.onItemClick(mDevices.get(getAdapterPosition()));
                }
            });
        }
    }
}
