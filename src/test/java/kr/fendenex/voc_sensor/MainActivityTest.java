/*
 * Drives MainActivity under Robolectric. It checks the launch screen with its scan spinner,
 * leaving when the phone lacks BLE, listing found sensors and opening one, and the list after
 * coming back. It also checks the views shown for Bluetooth off, a missing location permission, no
 * sensors found and location off. Phone.setUp supplies the application before each test,
 * Phone.launch starts the screen, and SensorStandIn objects advertise to it.
 */
package kr.fendenex.voc_sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.fendenex.voc_sensor.BLE_CONN.ExtendedBluetoothDevice;
import kr.fendenex.voc_sensor.standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = Phone.setUp();
    }

    @Test
    public void opensFromLauncherWithActionBarVersionLineAndScanSpinner() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity main = controller.get();
        // Only onCreate has run, so the spinner is already showing while the four status views
        // stay hidden.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("VOC Sensor", main.mTextActionBarTitle.getText().toString());
        assertEquals("TVOC sensor 1.0", Phone.text(main, R.id.textFileInfoContent));
        for (int id : new int[]{R.id.no_location_permission, R.id.no_devices, R.id.no_location, R.id.bluetooth_off}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }

        // Once started, resumed and visible, the screen must have closed the spinner.
        controller.start().resume().visible();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void withoutBleFeatureShowsToastAndCloses() {
        // Without the BLE feature the screen must show a toast and finish.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity main = Phone.launch();
        assertEquals("BLE Not Supported", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listsAdvertisingSensorsOnlyAndTapOpensTheSensorScreen() {
        SensorStandIn first = new SensorStandIn("FT VOC:00000001", "C0:FF:EE:00:00:01");
        SensorStandIn second = new SensorStandIn("FT VOC:00000002", "C0:FF:EE:00:00:02");
        // This name lacks the prefix the scanner accepts, and first advertises twice, so the list
        // must hold two rows: only matching names are kept, and one entry per address.
        SensorStandIn other = new SensorStandIn("Heart rate belt", "C0:FF:EE:00:00:03");
        MainActivity main = Phone.launch();
        first.advertise();
        second.advertise();
        other.advertise();
        first.advertise();
        Phone.idle(100);

        RecyclerView list = Phone.list(main);
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_devices).getVisibility());
        // Rows keep discovery order, so row 1 is the second sensor.
        View row = list.getChildAt(1);
        assertEquals("FT VOC:00000002", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("C0:FF:EE:00:00:02", ((TextView) row.findViewById(R.id.device_address)).getText().toString());

        // The tap passes the device as the Device extra, and its name and address must come
        // through.
        row.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        ExtendedBluetoothDevice device = started.getParcelableExtra("Device");
        assertEquals("C0:FF:EE:00:00:02", device.getAddress());
        assertEquals("FT VOC:00000002", device.getName());
    }

    @Test
    public void backFromTheSensorScreenTheListFollowsTheScanAgain() {
        SensorStandIn first = new SensorStandIn("FT VOC:00000001", "C0:FF:EE:00:00:01");
        SensorStandIn second = new SensorStandIn("FT VOC:00000002", "C0:FF:EE:00:00:02");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup brings the screen to resumed. Pausing and stopping while the sensor screen opens,
        // then restarting, must leave the adapter observing, so a sensor found afterwards still
        // appears.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        first.advertise();
        Phone.idle(100);
        Phone.list(controller.get()).getChildAt(0).performClick();
        controller.pause().stop();

        controller.restart().start().resume();
        second.advertise();
        Phone.idle(100);
        assertEquals(2, Phone.list(controller.get()).getChildCount());
    }

    @Test
    public void bluetoothOffShowsItsViewAndSwitchingItOnBringsTheListBack() {
        SensorStandIn sensor = new SensorStandIn("FT VOC:00000001", "C0:FF:EE:00:00:01");
        // With Bluetooth off at launch, the bluetooth_off view replaces the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = Phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bluetooth_off).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view_ble_devices).getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The STATE_ON broadcast reaches ScannerViewModel's receiver, which sets the flag; a
        // sensor advertising afterwards must be listed, so scanning runs again.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Phone.idle(100);
        sensor.advertise();
        Phone.idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.bluetooth_off).getVisibility());
        assertEquals(1, Phone.list(main).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_view_ble_devices).getVisibility());
    }

    @Test
    public void withoutLocationPermissionShowsThePermissionView() {
        // Without coarse location the permission view replaces the list.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_location_permission).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view_ble_devices).getVisibility());
    }

    @Test
    public void noSensorFoundShowsNoDevicesWithTheLocationHintWhileLocationIsOff() {
        // With no sensor found the no_devices view shows, and its location hint is visible only
        // while location is off.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        MainActivity main = Phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_devices).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_location).getVisibility());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // A second launch picks up the new setting, and the hint becomes INVISIBLE, not GONE.
        main = Phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_devices).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_location).getVisibility());
    }

    @Test
    public void settingsAlertOpensLocationSettings() {
        MainActivity main = Phone.launch();
        // Called directly; the positive button must open the system location settings.
        main.showSettingsAlert();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
