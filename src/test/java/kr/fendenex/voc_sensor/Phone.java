/*
 * Drives the app under Robolectric the way a user would. setUp turns on Bluetooth LE, coarse
 * location and the adapter, and launch opens MainActivity from the launch intent. openSensor then
 * taps the first listed device and opens DetailActivity. Queued main-thread work runs only when
 * idle advances the looper, and sent reads back what a SensorStandIn received.
 */
package kr.fendenex.voc_sensor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.fendenex.voc_sensor.standin.SensorStandIn;

/** The test phone: set up as a user's phone is (BLE, location allowed, Bluetooth on), used as a user uses it. */
final class Phone {

    /**
     * Call this before launch. launch builds the activity all the way through resume, so anything
     * the activity checks while starting sees only what was set here first.
     */
    static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return app;
    }

    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * A RecyclerView adds its item views only during layout, which Robolectric does not run on its
     * own. Without this fixed 1080x1920 pass, getChildAt would return null.
     */
    static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_devices);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Finds the sensor from the launcher, taps it and lets the sensor screen connect and poll once. */
    static DetailActivity openSensor(SensorStandIn sensor) {
        MainActivity main = launch();
        sensor.advertise();
        idle(100);
        list(main).getChildAt(0).performClick();
        // Robolectric records startActivity instead of opening the screen, so the detail activity
        // is built by hand from the recorded intent.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(2000);
        return detail;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The command codes the sensor has received, in order. */
    static List<Integer> sent(SensorStandIn sensor) {
        List<Integer> codes = new ArrayList<>();
        for (byte[] command : sensor.getCommands()) {
            // Masking turns the signed byte into 0 to 255, so a code byte of -96 reads as 160. An
            // empty command would throw here.
            codes.add(command[0] & 0xFF);
        }
        return codes;
    }
}
