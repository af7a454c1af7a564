/*
 * Stand-in for the phone that hosts the app (the README's start command): Robolectric runs the
 * app as a user would. With Bluetooth on and location allowed, it opens MainActivity from the
 * launcher while one sensor stand-in advertises, lets the scan run and prints the list, taps the
 * sensor, lets DetailActivity connect, starts logging and prints what the sensor screen shows.
 * The sensor's name and reading come from -Dsensor.name and -Dsensor.ppm.
 */
package kr.fendenex.voc_sensor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import kr.fendenex.voc_sensor.DetailActivity;
import kr.fendenex.voc_sensor.MainActivity;
import kr.fendenex.voc_sensor.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SensorStandIn sensor = new SensorStandIn(System.getProperty("sensor.name", "FT VOC:12345678"), "C0:FF:EE:00:00:01");
        sensor.setTvocRaw(Math.round(Float.parseFloat(System.getProperty("sensor.ppm", "0.15")) * 1000));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        sensor.advertise();
        wait(1);
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_devices);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        System.out.println("== " + main.mTextActionBarTitle.getText());
        print(main.getWindow().getDecorView(), R.id.textFileInfoContent, R.id.no_location_permission, R.id.bluetooth_off, R.id.no_devices);
        for (int i = 0; i < list.getChildCount(); i++) {
            print(list.getChildAt(i), R.id.device_name, R.id.device_address);
        }
        if (list.getChildCount() == 0) {
            return;
        }

        list.getChildAt(0).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        wait(3);
        detail.findViewById(R.id.button_log_setting).performClick();
        wait(3);
        System.out.println("== " + detail.mTextActionBarTitle.getText() + " (" + sensor.getDevice().getName() + ")");
        print(detail.getWindow().getDecorView(), R.id.text_bat_percent, R.id.text_voc_value, R.id.text_status);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * On this simulated phone, work posted to the main thread runs only when the main looper is
     * idled, all at once for the given span. A real phone runs it as the clock passes.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void print(View root, int... ids) {
        for (int id : ids) {
            TextView view = root.findViewById(id);
            if (view.isShown()) {
                System.out.println(view.getText());
            }
        }
    }
}
