/*
 * Drives DetailActivity under Robolectric against a SensorStandIn. It checks the connection
 * sequence, polling and resends, how readings are shown, logging, serial number writes, leaving
 * with Back, the stored log download and saving the history to a file. Each test opens the screen
 * with Phone.openSensor and sets what the sensor answers or ignores. It then lets time pass with
 * Phone.idle and inspects views, toasts, dialogs and the commands the sensor received. Commands
 * are told apart by their first byte: 16 poll, 17 clock, 18 serial number, 32 log setting.
 */
package kr.fendenex.voc_sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.fendenex.voc_sensor.standin.SensorStandIn;
import kr.fendenex.voc_sensor.widget.DonutProgress;

import com.github.mikephil.charting.charts.LineChart;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Created fresh for each test, so answers and ignored commands set in one test do not carry
     * over.
     */
    private SensorStandIn sensor;

    @Before
    public void setUp() {
        Phone.setUp();
        // historyIsSavedToATextFile expects this name in the log file name.
        sensor = new SensorStandIn("FT VOC:12345678", "C0:FF:EE:00:00:01");
    }

    /**
     * Clicks the log button and waits a second, so the test starts with logging on and a reading
     * shown; returns the same screen for chaining.
     */
    private DetailActivity startLogging(DetailActivity detail) {
        detail.findViewById(R.id.button_log_setting).performClick();
        Phone.idle(1000);
        return detail;
    }

    /**
     * The resource id the view's background drawable was inflated from, read through Robolectric's
     * shadow; used to tell the start, stop and border drawables apart.
     */
    private static int backgroundResId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The number of points the chart shows; it must be visible. */
    private static int chartPoints(DetailActivity detail) {
        LineChart chart = detail.findViewById(R.id.chart_detail);
        assertEquals(View.VISIBLE, chart.getVisibility());
        return chart.getData().getDataSets().get(0).getValues().size();
    }

    @Test
    public void opensWithAllItsViews() {
        DetailActivity detail = Phone.openSensor(sensor);
        // mTextStatus is static, so the screen must fill it with these eight cells in this order;
        // the level test indexes it the same way.
        int[] cells = {R.id.status1, R.id.status2, R.id.status3, R.id.status4, R.id.status5, R.id.status6, R.id.status7, R.id.status8};
        for (int i = 0; i < 8; i++) {
            assertTrue(detail.findViewById(cells[i]) == DetailActivity.mTextStatus[i]);
        }
        assertNotNull(detail.findViewById(R.id.progressBar));
        assertNotNull(detail.findViewById(R.id.text_status));
        assertNotNull(detail.findViewById(R.id.text_voc_value));
        assertNotNull(detail.findViewById(R.id.text_bat_value));
        assertTrue(detail.findViewById(R.id.chart_detail) instanceof LineChart);
        assertEquals(View.VISIBLE, detail.ibMenu.getVisibility());
        assertEquals("VOC Sensor", detail.mTextActionBarTitle.getText().toString());
    }

    @Test
    public void connectsSendsThePhoneClockThenPollsAndShowsTheBattery() {
        sensor.setBattery(80, 3900);
        DetailActivity detail = Phone.openSensor(sensor);

        // The clock is the first command. Its fields are read back as the year offset from 2000, a
        // month numbered from 1 (hence the minus one for Calendar), day, hour, minute and second,
        // and together they must lie within ten seconds of the phone's clock.
        byte[] clockCommand = sensor.getCommands().get(0);
        assertEquals(17, clockCommand[0]);
        int[] clock = sensor.getClock();
        Calendar sensorClock = Calendar.getInstance();
        sensorClock.set(2000 + clock[0], clock[1] - 1, clock[2], clock[3], clock[4], clock[5]);
        assertTrue(Math.abs(sensorClock.getTimeInMillis() - System.currentTimeMillis()) < 10_000);
        // Phone.sent lists each command's first byte in the same order as getCommands; the poll
        // follows the clock.
        assertEquals(16, (int) Phone.sent(sensor).get(1));
        assertEquals("80%", Phone.text(detail, R.id.text_bat_percent));
        assertEquals("Ready", Phone.text(detail, R.id.text_bat_value));
        assertEquals(R.drawable.ic_start, backgroundResId(detail.findViewById(R.id.button_log_setting)));

        // 120 is above full, and the label caps it at 100%. Over the ten seconds two more polls
        // follow the first, three in all.
        sensor.setBattery(120, 4300);
        Phone.idle(10_000);
        assertEquals(3, Collections.frequency(Phone.sent(sensor), 16));
        assertEquals("100%", Phone.text(detail, R.id.text_bat_percent));
    }

    @Test
    public void connectsToASensorWhoseCharacteristicsReadEmpty() {
        // The screen must still count as connected and show the battery when the sensor's reads
        // return nothing.
        sensor.readEmpty();
        DetailActivity detail = Phone.openSensor(sensor);
        assertTrue(detail.mBLE_Status);
        assertEquals("80%", Phone.text(detail, R.id.text_bat_percent));
    }

    @Test
    public void unansweredPollIsSentOnceMoreAfterHalfASecond() {
        // Unanswered polls go out twice: opening gives two, and five seconds later there are four,
        // one more poll and its single resend.
        sensor.ignore(16);
        Phone.openSensor(sensor);
        assertEquals(2, Collections.frequency(Phone.sent(sensor), 16));
        Phone.idle(5_000);
        assertEquals(4, Collections.frequency(Phone.sent(sensor), 16));
    }

    @Test
    public void silentSensorFailsToConnectAfterTenSecondsAndTheLogButtonSaysDisconnected() {
        // The sensor never answers, so the log button only gives the not-connected toast and no
        // command reaches it. The failure toast appears between seven and eight seconds after the
        // click.
        sensor.setSilent(true);
        DetailActivity detail = Phone.openSensor(sensor);
        detail.findViewById(R.id.button_log_setting).performClick();
        assertEquals("The sensor is not connected", ShadowToast.getTextOfLatestToast());

        Phone.idle(7_000);
        assertEquals("The sensor is not connected", ShadowToast.getTextOfLatestToast());
        Phone.idle(1_000);
        assertEquals("Connection to the sensor failed", ShadowToast.getTextOfLatestToast());
        assertTrue(sensor.getCommands().isEmpty());
    }

    @Test
    public void lostLinkGivesConnectionFailAtOnce() {
        DetailActivity detail = Phone.openSensor(sensor);
        // A dropped link must fail at once, with no wait, and clear mBLE_Status.
        sensor.dropLink();
        Phone.idle(0);
        assertEquals("Connection to the sensor failed", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.mBLE_Status);
    }

    @Test
    public void readingShowsInPpmCappedAtTen() {
        // Raw 150 shows as 0.15 ppm, the raw value divided by 1000 with two decimals; 12000 would
        // be 12 but shows as 10.00.
        sensor.setTvocRaw(150);
        DetailActivity detail = startLogging(Phone.openSensor(sensor));
        assertEquals("0.15 ppm", Phone.text(detail, R.id.text_voc_value));

        sensor.setTvocRaw(12000);
        Phone.idle(1000);
        assertEquals("10.00 ppm", Phone.text(detail, R.id.text_voc_value));
    }

    /** Each reading's label, progress drawable and number of coloured cells, across every threshold. */
    @Test
    public void levelLabelBarAndCellsFollowTheReading() {
        // Rows hold the raw value, label, progress drawable and coloured cell count. Each 50 raw
        // adds one cell, from one at 0 to eight at 350, and the label steps up every 100, so 0 and
        // 50 are Good and 300 and 350 are Bad.
        Object[][] levels = {
                {0, "Good", R.drawable.custom_progressbar_good, 1},
                {50, "Good", R.drawable.custom_progressbar_good, 2},
                {100, "Normal", R.drawable.custom_progressbar_normal, 3},
                {150, "Normal", R.drawable.custom_progressbar_normal, 4},
                {200, "Warning", R.drawable.custom_progressbar_warning, 5},
                {250, "Warning", R.drawable.custom_progressbar_warning, 6},
                {300, "Bad", R.drawable.custom_progressbar_alarm, 7},
                {350, "Bad", R.drawable.custom_progressbar_alarm, 8},
        };
        int[] colours = {R.color.voc_status1, R.color.voc_status2, R.color.voc_status3, R.color.voc_status4,
                R.color.voc_status5, R.color.voc_status6, R.color.voc_status7, R.color.voc_status8};
        DetailActivity detail = startLogging(Phone.openSensor(sensor));
        for (Object[] level : levels) {
            sensor.setTvocRaw((Integer) level[0]);
            Phone.idle(1000);
            assertEquals(level[1], Phone.text(detail, R.id.text_status));
            ProgressBar bar = detail.findViewById(R.id.progressBar);
            assertEquals(level[2], shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
            // Cells below the count take their own colour; the rest keep the border drawable.
            for (int i = 0; i < 8; i++) {
                View cell = DetailActivity.mTextStatus[i];
                if (i < (Integer) level[3]) {
                    assertEquals(ContextCompat.getColor(detail, colours[i]), ((ColorDrawable) cell.getBackground()).getColor());
                } else {
                    assertEquals(R.drawable.text_boarder, backgroundResId(cell));
                }
            }
        }
    }

    @Test
    public void logButtonStartsLoggingThatGrowsTheHistoryAndStopsIt() {
        sensor.setTvocRaw(150);
        DetailActivity detail = startLogging(Phone.openSensor(sensor));
        // Log status 1 means logging on and 0 off, as the stop step below shows.
        assertEquals(1, sensor.getLogStatus());
        assertEquals(R.drawable.ic_stop, backgroundResId(detail.findViewById(R.id.button_log_setting)));
        // The label blinks: of two reads a second apart, one is empty and the other Measuring, so
        // joined they give Measuring whichever comes first.
        String blink = Phone.text(detail, R.id.text_bat_value);
        Phone.idle(1000);
        assertEquals("Measuring", blink + Phone.text(detail, R.id.text_bat_value));

        // Seven seconds after the start the history holds four points, kept in step in chart_TVOC,
        // chart_DT and the chart, and the last is 0.15 ppm.
        Phone.idle(6000);
        assertEquals(4, detail.chart_TVOC.size());
        assertEquals(4, detail.chart_DT.size());
        assertEquals(0.15f, detail.chart_TVOC.get(3), 0.001f);
        assertEquals(4, chartPoints(detail));

        detail.findViewById(R.id.button_log_setting).performClick();
        Phone.idle(1000);
        assertEquals(0, sensor.getLogStatus());
        assertEquals("Ready", Phone.text(detail, R.id.text_bat_value));
        assertEquals(R.drawable.ic_start, backgroundResId(detail.findViewById(R.id.button_log_setting)));
    }

    @Test
    public void sensorIgnoringTheLogCommandGivesLogSettingFailAfterFiveResends() {
        // An unanswered log command goes out six times within four seconds, the first send plus
        // five resends, followed by the failure toast and Ready.
        sensor.ignore(32);
        DetailActivity detail = Phone.openSensor(sensor);
        detail.findViewById(R.id.button_log_setting).performClick();
        Phone.idle(4000);
        assertEquals(6, Collections.frequency(Phone.sent(sensor), 32));
        assertEquals("Log setting failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Ready", Phone.text(detail, R.id.text_bat_value));
    }

    private AlertDialog openSerialNumberDialog(DetailActivity detail) {
        // Opens the dialog from the options menu, waits briefly and returns the newest alert.
        shadowOf(detail).clickMenuItem(R.id.menu_setting_sn);
        Phone.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void serialNumberMenuWritesTheNewSerialNumber() {
        DetailActivity detail = Phone.openSensor(sensor);
        Toolbar actionBar = detail.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("S/N Setting", actionBar.getMenu().findItem(R.id.menu_setting_sn).getTitle().toString());
        AlertDialog dialog = openSerialNumberDialog(detail);
        assertEquals("S/N Setting", shadowOf(dialog).getTitle().toString());
        // The dialog's view is the text field, prefilled with the sensor's current serial number.
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("VOC00001", edit.getText().toString());

        edit.setText("SN-42");
        // Here the negative button is the one that sends the number.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(100);
        assertEquals("SN-42", sensor.getSerialNumber());
        assertEquals("S/N 세팅 성공", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serialNumberOverEightCharactersIsNotSent() {
        DetailActivity detail = Phone.openSensor(sensor);
        AlertDialog dialog = openSerialNumberDialog(detail);
        ((EditText) shadowOf(dialog).getView()).setText("123456789");
        // Nine characters is one past the limit, so command 18 must not be sent and the number
        // stays as it was.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(100);
        assertFalse(Phone.sent(sensor).contains(18));
        assertEquals("VOC00001", sensor.getSerialNumber());
        assertEquals("SN는 8자 이내로 세팅해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serialNumberSpinnerClosesAfterASecondWhenTheSensorDoesNotAnswer() {
        // While the serial number command goes unanswered the spinner shows, then closes by itself
        // about a second later.
        sensor.ignore(18);
        DetailActivity detail = Phone.openSensor(sensor);
        AlertDialog dialog = openSerialNumberDialog(detail);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Phone.idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void pressBack(DetailActivity detail) {
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceTurnsLoggingOffAndCloses() {
        DetailActivity detail = startLogging(Phone.openSensor(sensor));
        // The first Back only warns and leaves logging on; a second Back within the window sends
        // log off and finishes.
        pressBack(detail);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(1, sensor.getLogStatus());

        Phone.idle(500);
        pressBack(detail);
        Phone.idle(600);
        // Phone.sent and getCommands share indices, so the last 32 in the first-byte list picks
        // the full log-off command.
        byte[] logOff = sensor.getCommands().get(Phone.sent(sensor).lastIndexOf(32));
        assertArrayEquals(new byte[]{32, 0x11, 0}, Arrays.copyOf(logOff, 3));
        assertEquals(0, sensor.getLogStatus());
        assertTrue(detail.isFinishing());
        // Lets BACK_KEY close the static two-second back window, which the next test's screen shares.
        Phone.idle(2000);
    }

    @Test
    public void backIconTurnsLoggingOffAndCloses() {
        DetailActivity detail = startLogging(Phone.openSensor(sensor));
        // The back icon leaves at once, with no second press, and still turns logging off.
        detail.ibMenu.performClick();
        Phone.idle(600);
        assertEquals(0, sensor.getLogStatus());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void storedLogDownloadsWithTheDialogAndDecodesTimesAndPpm() throws Exception {
        // 25 records with raw values rising by 50 from 1000; the last is set to 1235 to check
        // rounding.
        int[] records = new int[25];
        for (int i = 0; i < records.length; i++) {
            records[i] = 1000 + 50 * i;
        }
        records[24] = 1235;
        sensor.setStoredLog(new int[]{24, 3, 5, 13, 59, 58}, records);
        DetailActivity detail = Phone.openSensor(sensor);
        // The sensor offers its log without being asked, and the screen downloads it.
        sensor.announceStoredLog();
        Phone.idle(100);

        DataBuffer._Conn_Device_Info._LogData log = detail.mDevice.Conn_Device.LogData;
        assertEquals(25, log.dt.length);
        // Records are two seconds apart: record 1 is 2 s after record 0, and record 24 is 48 s
        // after it, crossing into the next minute and hour.
        assertEquals("2024-03-05 13:59:58", log.dt[0]);
        assertEquals("2024-03-05 14:00:00", log.dt[1]);
        assertEquals("2024-03-05 14:00:46", log.dt[24]);
        // Values are raw/1000: 1000 gives 1.0 and 1050 gives 1.05, while 1235 gives 1.24, so the
        // value is rounded to two decimals, not cut.
        assertEquals(1.0f, log.tvocValue[0], 0.0001f);
        assertEquals(1.05f, log.tvocValue[1], 0.0001f);
        assertEquals(1.24f, log.tvocValue[24], 0.0001f);
        // With all records in the count reaches 100 percent, the chart shows all 25 and the
        // download dialog has closed.
        assertEquals(100f, log.RecBytePercent, 0.01f);
        assertEquals(25, chartPoints(detail));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Writing mDevice with Java serialization must not throw.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail.mDevice);

        // Polling starts again after the download.
        int polls = Collections.frequency(Phone.sent(sensor), 16);
        Phone.idle(5000);
        assertTrue(Collections.frequency(Phone.sent(sensor), 16) > polls);
    }

    @Test
    public void downloadShowsTheDonutAndHoldsPollingUntilTheRecordsArrive() {
        // With 64 ignored the records never arrive, so the dialog stays up with its donut and no
        // poll goes out for ten seconds.
        sensor.ignore(64);
        sensor.setStoredLog(new int[]{24, 3, 5, 13, 59, 58}, new int[]{100, 200});
        Phone.openSensor(sensor);
        sensor.announceStoredLog();
        Phone.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.progress_down) instanceof DonutProgress);
        assertEquals("Downloading...", ((TextView) dialog.findViewById(R.id.text_download)).getText().toString());

        int polls = Collections.frequency(Phone.sent(sensor), 16);
        Phone.idle(10_000);
        assertEquals(polls, Collections.frequency(Phone.sent(sensor), 16));
    }

    @Test
    public void historyIsSavedToATextFile() throws Exception {
        sensor.setTvocRaw(150);
        DetailActivity detail = startLogging(Phone.openSensor(sensor));
        Phone.idle(3000);
        File folder = new File(Environment.getExternalStorageDirectory(), "FendeNex");
        // A plain file named FendeNex blocks the folder, so saving returns false; once it is
        // removed, saving creates the folder and returns true.
        assertTrue(folder.createNewFile());
        assertFalse(detail.LogFileSaveDialogView());
        assertTrue(folder.delete());
        assertTrue(detail.LogFileSaveDialogView());

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The name is the sensor name without its leading FT, followed by six digits and three
        // two-digit fields.
        assertTrue(files[0].getName().matches("VOC:12345678_\\d{6}_\\d\\d_\\d\\d_\\d\\d\\.txt"));
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        assertEquals("FendeNex Sensor log file", lines.get(0));
        assertEquals("Date&Time\tTVOC", lines.get(1));
        // Two header lines, then one tab-separated line per chart point, each ending in a tab.
        assertEquals(2 + chartPoints(detail), lines.size());
        assertEquals(detail.chart_DT.get(0) + "\t0.15\t", lines.get(2));
    }
}
