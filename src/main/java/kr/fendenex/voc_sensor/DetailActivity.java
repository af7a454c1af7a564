/*
 * Shows live readings from one Bluetooth LE VOC sensor. The screen connects through
 * RD200ViewModel, sets the device clock, then polls a status command and turns each reply into a
 * ppm value, an eight-cell level bar, a Good/Normal/Warning/Bad label and a chart history. All
 * timing is done with mMain_Handler messages on the main thread: timeouts, retries, the status
 * poll loop and the back-key window are each a message id that is scheduled with a delay and
 * cancelled with removeMessages. Device replies arrive in DataCallBack. recDataParse decodes them
 * into the shared mDevice.Conn_Device buffer and hands them back to the UI through MainCallBack,
 * which posts further handler messages. Starting and stopping logging, setting the serial number
 * and downloading the stored log each work the same way: send a numbered command, then later check
 * the buffer for the expected answer.
 */
package kr.fendenex.voc_sensor;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import kr.fendenex.voc_sensor.BLE_CONN.ExtendedBluetoothDevice;
import kr.fendenex.voc_sensor.BLE_CONN.RD200BleCallbacks;
import kr.fendenex.voc_sensor.BLE_CONN.RD200ViewModel;
import kr.fendenex.voc_sensor.widget.DonutProgress;

/**
 * Screen for one connected sensor. It registers itself with the view model as the
 * RD200BleCallbacks receiver, so decoded packets come back into DataCallBack on this instance.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DetailActivity  extends ActivityBase implements RD200BleCallbacks {
    private static final String TAG = "Detail";
    private static final boolean D = true;
    public static Context mContext;

    /**
     * Set just before finish() on the back-key exit path, which marks the disconnect as one the
     * user asked for.
     */
    public boolean mUser_Disconn = false;
    /**
     * True from the device-ready event until a disconnect event. While it is false the status poll
     * sends nothing and button taps only show a toast.
     */
    public boolean mBLE_Status = false;
    /**
     * Static, so the "press back again" window is shared by every instance of this screen. The
     * BACK_KEY message clears it two seconds after the first press, or onDestroy when the screen
     * goes first.
     */
    private static boolean m_close_flag = false;

    ExtendedBluetoothDevice mRD200_Device;
    /**
     * Shared device state. The parser writes the Conn_Device fields and the handler and uiUpdate
     * read them, so each field only means something after the reply that fills it has been parsed.
     */
    DataBuffer mDevice = new DataBuffer();
    FileManager mFileManager = new FileManager();

    ProgressDialog progress;
    /**
     * Counts uiUpdate calls. Once more than three updates have run, flagConnection is cleared.
     */
    int recCheckCount = 0;
    /**
     * Id of the handler message armed as the timeout of the current progress dialog.
     * Handler_And_Progress_Remove cancels only this id, so a newer Progress_Setting call replaces
     * the older one.
     */
    int mNowHandlerMsg;
    int mProgressErrorMsg;
    int mStatusColor;
    boolean flagInit = false;
    boolean flagConnection = false;
    boolean flagChange = false;
    boolean flagLogDataDownLoad = false;
    private static ProgressBar progressBar;
    /**
     * Retry counter shared by the log start/stop check and the log-off check. Only
     * logStatusSetting resets it to 0.
     */
    int logSettingCount = 0;
    String strStatus;
    int mVocStatus = 0;
    /**
     * Starts at 100, outside the 0..3 range of STATUS_GOOD..STATUS_DANGER. The first measuring
     * update therefore always counts as a change and installs a progress drawable and a label.
     */
    int mVocStatus_Old = 100;
    float measValue;
    float statusValue;

    private final static int STATUS_0 = 8;
    private final static int STATUS_8 = 7;
    private final static int STATUS_1 = 0;
    private final static int STATUS_2 = 1;
    private final static int STATUS_3 = 2;
    private final static int STATUS_4 = 3;
    private final static int STATUS_5 = 4;
    private final static int STATUS_6 = 5;
    private final static int STATUS_7 = 6;


    /**
     * Level codes that uiUpdate picks from the ppm thresholds below.
     */
    private final static int STATUS_GOOD = 0;
    private final static int STATUS_NORMAL = 1;
    private final static int STATUS_WARNING = 2;
    private final static int STATUS_DANGER = 3;

    /**
     * Divisor that maps a ppm reading onto the eight-cell bar, e.g. 0.15 ppm / 0.043 ≈ 3.49. The
     * three values after it are the inclusive lower bounds, in ppm, of Bad, Warning and Normal.
     */
    public static final float valueStatus = 0.043f;
    public static final float valueAlarm = 0.3f;
    public static final float valueWarning = 0.2f;
    public static final float valueNormal = 0.1f;
    /**
     * Static view references filled in onCreate. Cell 0 of mTextStatus is the first cell of the
     * level bar and always gets its colour.
     */
    public static TextView[] mTextStatus;
    public static TextView mTextStatusValue;
    public static TextView mTextVocValue;
    public static TextView mTextBatPercent;
    public static TextView mTextBatValue;
    /**
     * Wait in ms between the device-ready event and sending the clock.
     */
    private static final int BLE_INIT_DELAY = 1 * 1000;

    public static Button mBtnLog;
    TextView mTextDownload;
    private AlertDialog mDownload_Dialog;


    /**
     * Message ids understood by mMain_Handler. Each one is both scheduled and cancelled by id, so
     * removeMessages on an id drops every pending copy of it.
     */
    public static final int BACK_KEY = 0;
    public static final int H_LOG_DOWNLOAD = 1;
    public static final int H_STATUS_QUERY = 2;
    public static final int H_UI_CLEAR = 3;
    public static final int H_UI_UPDATE = 4;
    public static final int H_UI_ICON_CHANGE = 5;
    public static final int H_DEVICE_LARGE_DATA_QUERY = 6;
    public static final int H_PROGRESS_DISMISS = 7;
    public static final int H_LOG_SET_CHECK = 8;
    public static final int H_SN_SET_CHECK = 9;
    public static final int H_UI_TOGGLE = 10;
    public static final int H_REC_CHECK = 11;
    public static final int H_LOG_OFF_CHECK = 12;
    public static final int H_BLE_CALL_INIT_START = 13;
    public static final int H_INIT_LOG_DATA_REC_CHECK = 17;

    /**
     * Poll periods in ms: 1 s while measuring and 5 s while idle. Half of the first (500 ms) is
     * used as the wait before every reply check.
     */
    public static final int DELAY_STATUS_QUERY = 1 * 1000;
    public static final int DELAY_READY_STATUS_QUERY = 5 * 1000;
    public static String refMacAddress = "";
    public static String refSN = "";

    /**
     * Chart history. chart_DT and chart_TVOC are appended together and reset together, so index i
     * in one matches index i in the other; LogFileSaveDialogView relies on that.
     */
    ArrayList<String> chart_DT = new ArrayList<String>();
    ArrayList<Float> chart_TVOC = new ArrayList<Float>();
    ArrayList<Entry> chartValues = new ArrayList<>();
    float chartMaxValue = 0;
    int chartSize;
    private LineChart mChart;

    public static TextView mTextChartTitle;
    public static ImageView mImgConnection;

    private DonutProgress progressbarDownLoad;

    RD200ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "DetailActivity onCreate");

        // Set layout

        setActivityType(Activity.DETAIL.ordinal());
        super.onCreate(savedInstanceState);
        setCustomActionBar();

        Intent intent = getIntent();
        mRD200_Device = intent.getExtras().getParcelable("Device");
        // Takes characters 3 to 14 of the advertised name as the serial number, so the name must
        // be at least 15 characters long or substring throws.
        refSN = mRD200_Device.getName().substring(3,15);
        Log.e(TAG, "refSN : " + refSN);

        // A fresh connection record with status and flagInit cleared, so the first status reply
        // decides between the Ready and Measuring display.
        mDevice.Conn_Device = new DataBuffer._Conn_Device_Info();
        progress = new ProgressDialog(DetailActivity.this);
        mContext = this;

        mUser_Disconn = false;
        flagConnection = true;

        progressBar = findViewById(R.id.progressBar);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar_good);
        progressBar.setProgressDrawable(drawable);


        mTextStatus = new TextView[8];
        mTextStatus[0] = findViewById(R.id.status1);
        mTextStatus[1] = findViewById(R.id.status2);
        mTextStatus[2] = findViewById(R.id.status3);
        mTextStatus[3] = findViewById(R.id.status4);
        mTextStatus[4] = findViewById(R.id.status5);
        mTextStatus[5] = findViewById(R.id.status6);
        mTextStatus[6] = findViewById(R.id.status7);
        mTextStatus[7] = findViewById(R.id.status8);

        mTextStatusValue = findViewById(R.id.text_status);
        mTextVocValue = findViewById(R.id.text_voc_value);

        mTextBatPercent = findViewById(R.id.text_bat_percent);
        mTextBatValue = findViewById(R.id.text_bat_value);

        mBtnLog = findViewById(R.id.button_log_setting);

        mDevice.Conn_Device.status = false;
        mDevice.Conn_Device.flagInit = false;

        // Arms H_PROGRESS_DISMISS for 10 s. If it fires while Conn_Device.flagInit is still false,
        // a connection-fail toast is shown. H_BLE_CALL_INIT_START cancels it through
        // Handler_And_Progress_Remove when the device becomes ready in time.
        Progress_Setting(getString(R.string.msg_connecting), H_PROGRESS_DISMISS, 10 * 1000, 0);

        viewModel = ViewModelProviders.of(this).get(RD200ViewModel.class);
        // Registered before connect is called, so replies are routed to DataCallBack from the
        // first packet.
        viewModel.callBackInit(this);

        viewModel.connect(mRD200_Device);
        // Nothing is sent until this event fires. It enables mBLE_Status, and after BLE_INIT_DELAY
        // the clock is sent and polling begins.
        viewModel.isDeviceReady().observe(this, deviceReady -> {
            Log.e(TAG, "viewModel.isDeviceReady : " + deviceReady);
            mBLE_Status = true;
            mMain_Handler.sendEmptyMessageDelayed(H_BLE_CALL_INIT_START, BLE_INIT_DELAY);
        });

        viewModel.getConnectionState().observe(this, ConnectionState -> {
            Log.e(TAG, "viewModel.getConnectionState : " + ConnectionState);
        });

        // On a disconnect mBLE_Status goes false, which ends the poll loop at its next tick. The
        // pending dialog timeout is also cancelled, so only this toast reports the failure.
        viewModel.isConnected().observe(this, connected -> {
            Log.e(TAG, "viewModel.isConnected : " + connected);
            if (!connected) {
                mBLE_Status = false;
                Handler_And_Progress_Remove();
                Toast.makeText(this,R.string.connection_fail, Toast.LENGTH_SHORT).show();
            }
        });

        viewModel.isSupported().observe(this, supported -> {
            Log.e(TAG, "viewModel.isSupported : " + supported);
            if (!supported) {
            }
        });


        // The whole stored log has arrived: copy it into the buffer that MainCallBack(1) decodes.
        viewModel.getRecLogData().observe(this, recData -> {
            for (int i = 0; i < recData.size(); i++) {
                mDevice.Conn_Device.LogData.LogRawData[i] = recData.get(i);
            }
            MainCallBack(Struct.MainCallBackFactor.LOG_DATA_DOWNLOAD_FINISH);
        });

        // H_LOG_DOWNLOAD moves the donut to this value.
        viewModel.getLogPercent().observe(this, readPercent -> {
            mDevice.Conn_Device.LogData.RecBytePercent = readPercent;
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e(TAG, "Detail onPostCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "Detail onConfigurationChanged");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Clearing flagSNSettingMode marks the coming command-19 reply as a plain query.
            // recDataParse then opens the edit dialog instead of checking a write.
            case R.id.menu_setting_sn:
                mDevice.Conn_Device.flagSNSettingMode = false;
                viewModel.dataSend(Command.cmd_SN_QUERY);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts the status poll at once. During first start-up the link is not ready yet, so that
     * tick sees mBLE_Status false and does not reschedule; H_BLE_CALL_INIT_START starts the loop
     * later.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "DetailActivity onResume : ");
        super.onResume();
        mMain_Handler.sendEmptyMessage(H_STATUS_QUERY);
    }

    /**
     * Stops the self-rescheduling poll so no status commands go out while the screen is in the
     * background. An H_REC_CHECK that is already pending can still fire once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "DetailActivity onPause");
        mMain_Handler.removeMessages(H_STATUS_QUERY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "DetailActivity onDestroy");
        // Drops the pending messages, the self-rescheduling H_LOG_DOWNLOAD and H_STATUS_QUERY
        // among them, and closes the back window at once, as the dropped BACK_KEY would have.
        mMain_Handler.removeCallbacksAndMessages(null);
        m_close_flag = false;
    }


    /**
     * Two-press exit. The first back release shows a hint, sets m_close_flag and returns false
     * without calling super, so nothing else happens. A second release within 2 s, when
     * Conn_Device.flagInit is set, sends command 32 with a 0 byte and arms H_LOG_OFF_CHECK before
     * falling through to the base handling. That check finishes the activity once logging reads
     * off or the retries run out.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!m_close_flag) {
                Toast.makeText(this, R.string.btnBackFileView, Toast.LENGTH_SHORT).show();

                m_close_flag = true;
                mMain_Handler.sendEmptyMessageDelayed(BACK_KEY, 2 * 1000);
                return false;
            } else {
                if (mDevice.Conn_Device.flagInit) {
                    mMain_Handler.sendEmptyMessageDelayed(H_LOG_OFF_CHECK, DELAY_STATUS_QUERY / 2);
                    viewModel.dataSend(Command.cmd_LOG_ONOFF, (byte) 1, new byte[]{0x00});
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Writes the chart history to "<serial>_yyMMdd_HH_mm_ss.txt", built from refSN and the phone's
     * current time with any spaces removed. The two parallel lists are copied index by index into
     * arrays. An empty history gives arrays of length 0. Returns whether the file was written.
     */
    public boolean LogFileSaveDialogView() {
        Date nDT = new Date();
        SimpleDateFormat transFormat = new SimpleDateFormat("yyMMdd_HH_mm_ss");
        String to = transFormat.format(nDT);

        String SaveFileNameFinal = refSN + "_" + to;
        String strSaveFileName = SaveFileNameFinal.replaceAll(" ", "");

        int dataSize = chart_DT.size();
        String[] dataDT = new String[dataSize];
        float[] dataValue = new float[dataSize];

        for (int i = 0; i < dataSize; i++) {
            dataDT[i] = chart_DT.get(i);
            dataValue[i] = chart_TVOC.get(i);
        }
        return mFileManager.LogFile_Write(strSaveFileName + ".txt", dataDT, dataValue);
    }


    /**
     * Click handler for the layout buttons. It vibrates for 40 ms on every tap, even when
     * disconnected. With a live link, only the log button does anything, and it toggles logging
     * through logStatusSetting.
     */
    public void mOnClick(View v) {
        SmartPhone_VibrationEvent(40);

        if (!mBLE_Status) {
            Toast.makeText(mContext, R.string.msg_disconnect, Toast.LENGTH_SHORT).show();
            return;
        } else {
            switch (v.getId()) {
                case R.id.button_log_setting:
                    logStatusSetting();
                    break;
            }
        }
    }


    private void SmartPhone_VibrationEvent(int setTime) {
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(setTime);
    }


    /**
     * Renders the last parsed status reply. It is reached only through MainCallBack(0), then
     * H_UI_CLEAR, then H_UI_UPDATE, so it runs once per answered poll and always on the UI thread.
     */
    private void uiUpdate() {
        if (progress != null) {
            progress.dismiss();
        }

        // Calls one to four see counts 0 to 3. The fifth call sees 4 and clears flagConnection,
        // and the flag stays cleared after that.
        if (recCheckCount > 3) {
            flagConnection = false;
        }
        recCheckCount++;

        // The cap is written back into the shared buffer, so later readers also see at most 100.
        if (mDevice.Conn_Device.batPercent >= 100) {
            mDevice.Conn_Device.batPercent = 100;
        }

        mTextBatPercent.setText(String.format("%d", mDevice.Conn_Device.batPercent) + "%");

        // Conn_Device.status is set only by H_LOG_SET_CHECK. While idle, the ppm text, bar and
        // label keep whatever the last measuring update drew.
        if (!mDevice.Conn_Device.status) {
            mTextBatValue.setText("Ready");
            mBtnLog.setBackgroundResource(R.drawable.ic_start);
        } else {
            // Makes "Measuring" blink: the text alternates with an empty string on each update,
            // which is once per 1 s poll while measuring.
            if (mTextBatValue.getText().toString().equals("")) {
                mTextBatValue.setText("Measuring");
            } else {
                mTextBatValue.setText("");
            }

            measValue = mDevice.Conn_Device.tvocValue;
            mTextVocValue.setText(String.format("%.2f ppm", measValue));

            // Thresholds are inclusive lower bounds. For example, 0.15 ppm gives STATUS_NORMAL,
            // exactly 0.2 gives STATUS_WARNING and 0.35 gives STATUS_DANGER ("Bad").
            if (measValue >= valueAlarm) {
                mVocStatus = STATUS_DANGER;
            } else if (measValue >= valueWarning) {
                mVocStatus = STATUS_WARNING;
            } else if (measValue >= valueNormal) {
                mVocStatus = STATUS_NORMAL;
            } else {
                mVocStatus = STATUS_GOOD;
            }

            // For example, 0.15 / 0.043 ≈ 3.49, which statusBarUpdate turns into four coloured
            // cells.
            statusValue = measValue / valueStatus;
            Log.e(TAG, "uiUpdate : " + measValue + ", statusValue : " + statusValue + ",  statsu1 : " + mVocStatus);
            statusBarUpdate(statusValue);

            // Alarm 체크
            if (mVocStatus_Old != mVocStatus) {
                mVocStatus_Old = mVocStatus;

                switch (mVocStatus_Old) {
                    case STATUS_GOOD:
                        strStatus = "Good";
                        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar_good);
                        progressBar.setProgressDrawable(drawable);
                        drawable.clearColorFilter();
                        break;

                    case STATUS_NORMAL:
                        strStatus = "Normal";
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar_normal);
                        progressBar.setProgressDrawable(drawable);
                        drawable.clearColorFilter();
                        break;

                    case STATUS_WARNING:
                        strStatus = "Warning";
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar_warning);
                        progressBar.setProgressDrawable(drawable);
                        drawable.clearColorFilter();
                        break;

                    case STATUS_DANGER:
                        strStatus = "Bad";
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar_alarm);
                        progressBar.setProgressDrawable(drawable);
                        drawable.clearColorFilter();
                        break;

              }
            }

            mTextStatusValue.setText(strStatus);

            mBtnLog.setBackgroundResource(R.drawable.ic_stop);

            // Adds a chart point only for a record number not seen before, through
            // Chart_Draw_RealTime, which appends it to the history. Its time is startDT +
            // (recLogDataNo − 1) × 2 s; for example, record 4 is labelled 6 s after the start.
            // startDT is only set by a reply whose record number is 1 to 4, so the history needs
            // such a reply first.
            if ((mDevice.Conn_Device.recLogDataNo > 0) && (mDevice.Conn_Device.recLogDataNo != mDevice.Conn_Device.recLogDataNoOld)) {
                mDevice.Conn_Device.recLogDataNoOld = mDevice.Conn_Device.recLogDataNo;
                Chart_Draw_RealTime(measValue);
            }
        }
    }

    /**
     * Cancels the timeout message registered by the latest Progress_Setting call and closes the
     * spinner. Calling it when nothing is pending is harmless: removeMessages and dismiss just do
     * nothing.
     */
    private void Handler_And_Progress_Remove() {
        mMain_Handler.removeMessages(mNowHandlerMsg);
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Works out how many of the eight cells stay uncoloured. statusIntType is 7 for values up to
     * 1, drops by one for each whole unit above that (limits are strict, so exactly 3 gives 5),
     * and is 0 above 7. The last statusIntType cells get the border drawable and cells 0 to 7 −
     * statusIntType get their own colours. For example, 3.49 gives type 4: cells 4..7 bordered and
     * cells 0..3 coloured.
     */
    private void statusBarUpdate(float inValue) {
        int statusIntType = 0;

        if(inValue > 7)
            statusIntType = 0;
        else if(inValue > 6)
            statusIntType = 1;
        else if(inValue > 5)
            statusIntType = 2;
        else if(inValue > 4)
            statusIntType = 3;
        else if(inValue > 3)
            statusIntType = 4;
        else if(inValue > 2)
            statusIntType = 5;
        else if(inValue > 1)
            statusIntType = 6;
        else
            statusIntType = 7;


        Drawable drawableStatus = ContextCompat.getDrawable(mContext, R.drawable.text_boarder);
        // The index 8 − statusIntType + i runs from the first uncoloured cell up to cell 7. Type 0
        // skips the loop entirely.
        for(int i = 0 ; i < statusIntType ; i++){
            mTextStatus[8-statusIntType + i].setBackground(drawableStatus);
        }

        drawableStatus.clearColorFilter();
        // Each check below colours one more cell as the type falls. Type 7 colours only cell 0 and
        // type 0 colours all eight, so every cell ends up with exactly one of the two backgrounds.
        mTextStatus[0].setBackground(getDrawable(R.color.voc_status1));

        if(statusIntType <= 6)
            mTextStatus[1].setBackground(getDrawable(R.color.voc_status2));
        if(statusIntType <= 5)
            mTextStatus[2].setBackground(getDrawable(R.color.voc_status3));
        if(statusIntType <= 4)
            mTextStatus[3].setBackground(getDrawable(R.color.voc_status4));
        if(statusIntType <= 3)
            mTextStatus[4].setBackground(getDrawable(R.color.voc_status5));
        if(statusIntType <= 2)
            mTextStatus[5].setBackground(getDrawable(R.color.voc_status6));
        if(statusIntType <= 1)
            mTextStatus[6].setBackground(getDrawable(R.color.voc_status7));
        if(statusIntType <= 0)
            mTextStatus[7].setBackground(getDrawable(R.color.voc_status8));
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * creating the activity, the main thread. Every case below therefore runs on the UI thread and
     * may touch views.
     */
    final public Handler mMain_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_KEY:
                    m_close_flag = false;
                    break;

                // Refreshes the donut from RecBytePercent every 100 ms. It keeps rescheduling
                // itself until MainCallBack(1) or onDestroy removes this id.
                case H_LOG_DOWNLOAD:
                    Log.e(TAG, "LOG DOWN PROGRESS : " + mDevice.Conn_Device.LogData.RecBytePercent);
                    progressbarDownLoad.setProgress((int)mDevice.Conn_Device.LogData.RecBytePercent);
                    mMain_Handler.sendEmptyMessageDelayed(H_LOG_DOWNLOAD, 100);
                    break;

                // One poll round: clear flagRecData, send command 16, check for a reply after 500
                // ms, then reschedule after 1 s while measuring or 5 s while idle. It sends
                // nothing during a log download or with the link down, and the loop then ends
                // until something sends H_STATUS_QUERY again.
                case H_STATUS_QUERY:
                    if (!flagLogDataDownLoad && mBLE_Status) {
                        mDevice.Conn_Device.flagRecData = false;
                        viewModel.dataSend(Command.cmd_STATUS);
                        mMain_Handler.sendEmptyMessageDelayed(H_REC_CHECK, DELAY_STATUS_QUERY /2);
                        if(mDevice.Conn_Device.status)
                            mMain_Handler.sendEmptyMessageDelayed(H_STATUS_QUERY, DELAY_STATUS_QUERY);
                        else
                            mMain_Handler.sendEmptyMessageDelayed(H_STATUS_QUERY, DELAY_READY_STATUS_QUERY);
                    }
                    break;

                // Passes on to H_UI_UPDATE 10 ms later, so the redraw runs as a separate handler
                // message after the reply that triggered it.
                case H_UI_CLEAR:
                    if (flagInit) {
                        flagInit = false;
                        Handler_And_Progress_Remove();
                    }
                    mMain_Handler.sendEmptyMessageDelayed(H_UI_UPDATE, 10);
                    break;

                case H_UI_UPDATE:
                    uiUpdate();
                    break;

                case H_UI_ICON_CHANGE:
                    flagChange = !flagChange;
                    if (flagChange) {
                        mImgConnection.setImageResource(R.drawable.icon_ble_on);
                    } else {
                        mImgConnection.setImageResource(android.R.color.transparent);
                    }
                    break;

                // Only one resend per poll round. If that one also goes unanswered, the next poll
                // tick tries again.
                case H_REC_CHECK:
                    // resend the status query if no reply arrived
                    if (!mDevice.Conn_Device.flagRecData) {
                        viewModel.dataSend(Command.cmd_STATUS);
                    }
                    break;


                // Timeout of the connecting dialog. The toast only appears if the device never
                // reached flagInit.
                case H_PROGRESS_DISMISS:
                    Log.e(TAG, "H_PROGRESS_DISMISS");
                    Handler_And_Progress_Remove();

                    if (!mDevice.Conn_Device.flagInit) {
                        Toast.makeText(DetailActivity.this, getString(R.string.connection_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Each round resends the 0 byte and waits another 500 ms. logSettingCount
                // continues from its current value, since only logStatusSetting resets it. The
                // activity finishes either way: when logStatus reads 0, or once the count passes
                // 5.
                case H_LOG_OFF_CHECK:
                    Log.e(TAG, "H_LOG_OFF_CHECK : " + mDevice.Conn_Device.logStatus);
                    if (mDevice.Conn_Device.logStatus > 0) {
                        logSettingCount++;
                        if (logSettingCount <= 5) {
                            mMain_Handler.sendEmptyMessageDelayed(H_LOG_OFF_CHECK, DELAY_STATUS_QUERY / 2);
                            viewModel.dataSend(Command.cmd_LOG_ONOFF, (byte) 1, new byte[]{0x00});
                        } else {
                            mMain_Handler.removeMessages(H_STATUS_QUERY);
                            mUser_Disconn = true;
                            mBLE_Status = false;
                            finish();
                        }
                    } else {
                        mMain_Handler.removeMessages(H_STATUS_QUERY);
                        mUser_Disconn = true;
                        mBLE_Status = false;
                        finish();
                    }
                    break;

                // Sends the phone's local clock as six single bytes in year (two digits), month,
                // day, hour, minute, second order; for example, 13:05:09 gives 13, 5, 9 for the
                // last three. idx is 6 after the loop and is passed as the length of the 20-byte
                // buffer. The sensor then counts as initialised (flagInit), and polling starts 500
                // ms later.
                case H_BLE_CALL_INIT_START:
                    // send the current date and time to the device
                    byte[] Send_Data = new byte[20];
                    int[] int_Datetime = new int[20];
                    byte idx = 0;
                    Date d = new Date();

                    SimpleDateFormat format_yy = new SimpleDateFormat("yy");
                    int_Datetime[0] = Integer.parseInt(format_yy.format(d));

                    SimpleDateFormat format_MM = new SimpleDateFormat("MM");
                    int_Datetime[1] = Integer.parseInt(format_MM.format(d));

                    SimpleDateFormat format_dd = new SimpleDateFormat("dd");
                    int_Datetime[2] = Integer.parseInt(format_dd.format(d));

                    SimpleDateFormat format_HH = new SimpleDateFormat("HH");
                    int_Datetime[3] = Integer.parseInt(format_HH.format(d));

                    SimpleDateFormat format_mm = new SimpleDateFormat("mm");
                    int_Datetime[4] = Integer.parseInt(format_mm.format(d));

                    SimpleDateFormat format_ss = new SimpleDateFormat("ss");
                    int_Datetime[5] = Integer.parseInt(format_ss.format(d));

                    for (int i = 0; i < 6; i++) {
                        Send_Data[idx++] = (byte) int_Datetime[i];
                    }

                    viewModel.dataSend(Command.cmd_DateTime_SET, idx, Send_Data);
                    mDevice.Conn_Device.flagInit = true;
                    Handler_And_Progress_Remove();
                    mMain_Handler.sendEmptyMessageDelayed(H_STATUS_QUERY, DELAY_STATUS_QUERY / 2);
                    break;

                // Compares the serial number written in snSetting with the one read back in the
                // command-19 reply.
                case H_SN_SET_CHECK:
                    Handler_And_Progress_Remove();
                    if(mDevice.Conn_Device.sendSN.equals(mDevice.Conn_Device.recSN)){
                        Toast.makeText(DetailActivity.this, "S/N 세팅 성공", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(DetailActivity.this, getString(R.string.sn_setting_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // On a mismatch it resends up to five times, 500 ms apart (about 3 s in all), then
                // shows the failure toast and resumes polling. On a match with 1, measuring starts
                // and the chart history and its counters are cleared, so the new session starts
                // empty. On a match with 0, measuring stops and the blinker is cancelled.
                case H_LOG_SET_CHECK:
                    Log.e(TAG, "H_LOG_SET_CHECK" + ", set : " + mDevice.Conn_Device.sendLogStatus+ ",   read : " + mDevice.Conn_Device.logStatus);
                    if (mDevice.Conn_Device.sendLogStatus != mDevice.Conn_Device.logStatus) {
                        logSettingCount++;
                        if (logSettingCount <= 5) {
                            mMain_Handler.sendEmptyMessageDelayed(H_LOG_SET_CHECK, DELAY_STATUS_QUERY / 2);
                            viewModel.dataSend(Command.cmd_LOG_ONOFF, (byte) 1, new byte[]{mDevice.Conn_Device.sendLogStatus});
                        } else {
                            Handler_And_Progress_Remove();
                            Toast.makeText(DetailActivity.this, getString(R.string.log_setting_fail), Toast.LENGTH_SHORT).show();
                            mMain_Handler.sendEmptyMessage(H_STATUS_QUERY);
                        }
                    } else {
                        if (mDevice.Conn_Device.logStatus == 1) {
                            mDevice.Conn_Device.status = true;
                            chart_DT = new ArrayList<>();
                            chart_TVOC = new ArrayList<>();
                            chartValues = new ArrayList<>();
                            chartSize = 0;
                            chartMaxValue = 0;
                        } else {
                            mDevice.Conn_Device.status = false;
                            mMain_Handler.removeMessages(H_UI_TOGGLE);
                        }

                        Handler_And_Progress_Remove();
                        mMain_Handler.sendEmptyMessage(H_STATUS_QUERY);
                    }
                    break;

                // Blinks "Measuring" every 500 ms and keeps rescheduling itself until
                // H_LOG_SET_CHECK removes it.
                case H_UI_TOGGLE:
                    Log.e(TAG, "H_UI_TOGGLE : " + mTextBatValue.getText().toString());
                    if (mTextBatValue.getText().toString().equals("")) {
                        mTextBatValue.setText("Measuring");
                    } else {
                        mTextBatValue.setText("");
                    }

                    mMain_Handler.sendEmptyMessageDelayed(H_UI_TOGGLE, 500);
                    break;

                // Treats the transfer as finished once LogRecByte has not changed over one 1 s
                // interval. Otherwise it saves the current count as the snapshot and checks again
                // a second later.
                case H_INIT_LOG_DATA_REC_CHECK:
                    Log.e(TAG, "H_INIT_LOG_DATA_REC_CHECK, " + " " + mDevice.Conn_Device.LogData.LogRecByte + ",  old : " + mDevice.Conn_Device.LogData.LogRecByte_Old);
                    if(mDevice.Conn_Device.LogData.LogRecByte_Old == mDevice.Conn_Device.LogData.LogRecByte){
                        if (progress != null) {
                            progress.dismiss();
                        }

                        mMain_Handler.sendEmptyMessage(H_STATUS_QUERY);
                        Toast.makeText(DetailActivity.this, getString(R.string.connection_ok), Toast.LENGTH_SHORT).show();
                        MainCallBack(Struct.MainCallBackFactor.MEAS_DATA_UPDATE);
                    }else{
                        mDevice.Conn_Device.LogData.LogRecByte_Old = mDevice.Conn_Device.LogData.LogRecByte;
                        mMain_Handler.sendEmptyMessageDelayed(H_INIT_LOG_DATA_REC_CHECK, DELAY_STATUS_QUERY);
                    }
                    break;

                // Posted 10 ms after a command-48 reply. It closes the spinner and starts the
                // download.
                case H_DEVICE_LARGE_DATA_QUERY:
                    Handler_And_Progress_Remove();
                    LogDataRecProcess();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Dispatch for results coming back from the parser: 0 means a status reply is ready to show, 1
     * means the log download finished, 3 means a serial-number query reply arrived and 4 means a
     * serial-number write was read back.
     */
    public void MainCallBack(int Type) {
        switch (Type) {
            case Struct.MainCallBackFactor.MEAS_DATA_UPDATE:
                mMain_Handler.sendEmptyMessageDelayed(H_UI_CLEAR, 10);
                break;

            // Log data download finished
            case Struct.MainCallBackFactor.LOG_DATA_DOWNLOAD_FINISH:
                byte[] inB = new byte[2];
                int idx_item = 0;
                String str = "";

                Log.i(TAG, "LOG_DATA_DOWNLOAD_FINISH,  Totla No : " + mDevice.Conn_Device.LogData.DataNo + ",   pack_no : " + mDevice.Conn_Device.LogData.RecByteSize);
                // Builds the session start time from the six device values and prefixes the year
                // with "20". The fields are not zero-padded (month 5 is written "5"), which the
                // yyyy-MM-dd pattern still parses. If parsing fails, the phone's current time
                // stays in `to`.
                String datetime_str = String.format("20%d", mDevice.Conn_Device.LogData.dateTime[0]) + String.format("-%d", mDevice.Conn_Device.LogData.dateTime[1])
                        + String.format("-%d", mDevice.Conn_Device.LogData.dateTime[2]) + String.format(" %d", mDevice.Conn_Device.LogData.dateTime[3])
                        + String.format(":%d", mDevice.Conn_Device.LogData.dateTime[4]) + String.format(":%d", mDevice.Conn_Device.LogData.dateTime[5]);

                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date to = new Date();
                try {
                    to = transFormat.parse(datetime_str);
                } catch (Exception e) {

                }

                // For each record, the time is start + i1 × 2 s and the value comes from the next
                // two raw bytes, low byte first, divided by 1000; for example, bytes 0xE8, 0x03
                // give 1000, which is 1.0 ppm. LogRawData must hold at least 2 × DataNo bytes, and
                // the target arrays were sized to DataNo by the command-48 reply.
                for (int i1 = 0; i1 < mDevice.Conn_Device.LogData.DataNo; i1++) {
                    if (i1 == 0) {
                        mDevice.Conn_Device.LogData.logDT[0] = to;
                    } else {
                        Calendar cNowDT = Calendar.getInstance();
                        cNowDT.setTime(to);
                        cNowDT.add(Calendar.SECOND, i1 * 2);
                        mDevice.Conn_Device.LogData.logDT[i1] = cNowDT.getTime();
                    }

                    for (int i2 = 0; i2 < 2; i2++) {
                        inB[i2] = mDevice.Conn_Device.LogData.LogRawData[idx_item++];
                    }

                    int tempValue = int2_To_Int(inB);
                    double a = ((float) tempValue / 1000f);
                    // Rounds to two decimals with half-up rounding; for example, 1.2345 becomes
                    // 123 and then 1.23.
                    mDevice.Conn_Device.LogData.tvocValue[i1] = (float) (Math.round(a * 100) / 100.);

                    try {
                        SimpleDateFormat strFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        mDevice.Conn_Device.LogData.dt[i1] = strFormat.format(mDevice.Conn_Device.LogData.logDT[i1]);
                    } catch (Exception e) {

                    }
                    str += String.format("%d", (i1 + 1)) + ". " + mDevice.Conn_Device.LogData.dt[i1] + ", tvocValue : " + mDevice.Conn_Device.LogData.tvocValue[i1] + "\n";
                }
                // Draws the decoded records, one chart point each.
                Chart_Draw(mDevice.Conn_Device.LogData.dt, mDevice.Conn_Device.LogData.tvocValue);

                // Clearing flagLogDataDownLoad lets H_STATUS_QUERY send again. LogRecByte is reset
                // for the next transfer, and polling is restarted below.
                flagLogDataDownLoad = false;
                mDevice.Conn_Device.flagLogDown = true;
                Handler_And_Progress_Remove();
                mMain_Handler.removeMessages(H_LOG_DOWNLOAD);


                if (mDownload_Dialog != null) {
                    mDownload_Dialog.dismiss();
                }

                mDevice.Conn_Device.LogData.LogRecByte = 0;
                mMain_Handler.sendEmptyMessage(H_STATUS_QUERY);
                break;

            // Device SN Setting
            case Struct.MainCallBackFactor.SN_VIEW:
                snSetting();
                break;

            case Struct.MainCallBackFactor.SN_SETTING_RESULT:
                mMain_Handler.sendEmptyMessageDelayed(H_SN_SET_CHECK, 10);
                break;
        }
    }

    /**
     * Opens a dialog filled with the current serial number. On confirm, it packs a length byte
     * followed by up to eight characters, each cast to byte (keeping the low 8 bits of the char),
     * and sends command 18, so at most 9 bytes go out. flagSNSettingMode is set first, so the next
     * command-19 reply is treated as a read-back. Longer input only shows a toast and sends
     * nothing.
     */
    private void snSetting() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final EditText mEditTextSN = new EditText(this);

        mEditTextSN.setText(mDevice.Conn_Device.deviceSN);
        alertDialogBuilder.setView(mEditTextSN);

        // set dialog message
        alertDialogBuilder.setTitle("S/N Setting");
        alertDialogBuilder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Device setting
                mDevice.Conn_Device.flagSNSettingMode = true;
                byte idx = 0;
                byte[] sendData = new byte[9];

                sendData[idx++] = (byte) mEditTextSN.length();
                if (mEditTextSN.length() <= 8) {
                    for (int i = 0; i < mEditTextSN.length(); i++) {
                        sendData[idx++] = (byte) mEditTextSN.getText().charAt(i);

                    }
                    mDevice.Conn_Device.sendSN = mEditTextSN.getText().toString();
                    Progress_Setting(R.string.sn_setting, R.string.sn_setting_fail, 1 * 1000, H_PROGRESS_DISMISS);
                    viewModel.dataSend(Command.cmd_SN_WRITE, idx, sendData);
                }else{
                    Toast.makeText(DetailActivity.this, "SN는 8자 이내로 세팅해주세요.", Toast.LENGTH_SHORT).show();
                }

            }
        }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        // create an dialog box with above settings
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show the alert box
        alertDialog.show();
    }

    /**
     * Toggles logging: it asks for 1 when idle and 0 when measuring. When starting,
     * recLogDataNoOld and flagLogDown are reset so records from the new session are charted again.
     * The poll is stopped here; H_LOG_SET_CHECK restarts it once the request succeeds or gives up.
     */
    private void logStatusSetting() {
        if(!mDevice.Conn_Device.status){
            mDevice.Conn_Device.recLogDataNoOld = 0;
            mDevice.Conn_Device.flagLogDown = false;
            mDevice.Conn_Device.sendLogStatus = 1;
        }else{
            mDevice.Conn_Device.sendLogStatus = 0;
        }

        mMain_Handler.removeMessages(H_STATUS_QUERY);
        Progress_Setting(R.string.log_setting, R.string.log_setting_fail, 5 * 1000, H_PROGRESS_DISMISS);
        logSettingCount = 0;
        mMain_Handler.sendEmptyMessageDelayed(H_LOG_SET_CHECK, DELAY_STATUS_QUERY / 2);
        viewModel.dataSend(Command.cmd_LOG_ONOFF, (byte) 1, new byte[]{mDevice.Conn_Device.sendLogStatus});
    }

    /**
     * Opens the download dialog, marks the transfer as started, passes the expected record count
     * to the view model and sends command 64. Completion comes back as MainCallBack(1).
     */
    private void LogDataRecProcess(){
        LogDownLoad_ProgressView();
        flagLogDataDownLoad = true;
        viewModel.logDataNoSet(mDevice.Conn_Device.LogData.DataNo);
        viewModel.dataSend(Command.cmd_LOG_DATA_SEND);
    }

    /**
     * The first donut refresh runs 500 ms after the dialog opens. The width is set to 700 pixels
     * after show(), when the dialog window exists.
     */
    private void LogDownLoad_ProgressView(){
        LinearLayout downloadLayout = (LinearLayout) View.inflate(this, R.layout.dialog_log_download, null);
        progressbarDownLoad = downloadLayout.findViewById(R.id.progress_down);
        mTextDownload = downloadLayout.findViewById(R.id.text_download);
        mTextDownload.setText("Downloading...");
        mMain_Handler.sendEmptyMessageDelayed(H_LOG_DOWNLOAD, 500);
        mDownload_Dialog = new AlertDialog.Builder(this).setTitle("").setView(downloadLayout).show();
        WindowManager.LayoutParams params = mDownload_Dialog.getWindow().getAttributes();
        params.width = 700;
        mDownload_Dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows the same non-cancelable spinner as the String overload below, with the text given as a
     * string resource. It stores the fourth parameter as the timeout message id and schedules it
     * after the third parameter, in ms.
     */
    private void Progress_Setting(int msg, int err_msg, int Handler_delay, int Handler_idx) {
        mNowHandlerMsg = Handler_idx;
        mProgressErrorMsg = err_msg;

        progress.setTitle(null);
        progress.setMessage(getString(msg));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.show();
        mMain_Handler.sendEmptyMessageDelayed(Handler_idx, Handler_delay);
    }

    /**
     * Parameters are the message, the timeout message id, the delay in ms and an error string id.
     * The dialog cannot be cancelled by the user, so only Handler_And_Progress_Remove or a later
     * dismiss closes it.
     */
    private void Progress_Setting(String msg, int Handler_idx, int Handler_delay, int err_msg) {
        mNowHandlerMsg = Handler_idx;
        mProgressErrorMsg = err_msg;

        progress.setTitle(null);
        progress.setMessage(msg);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.show();
        mMain_Handler.sendEmptyMessageDelayed(Handler_idx, Handler_delay);
    }

    private void TChart_Init(){
        mChart = findViewById(R.id.chart_detail);
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setAxisMaximum(10);
        leftAxis.setAxisMinimum(0);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);

        mChart.getAxisRight().setEnabled(false);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    private void Chart_Draw(String[] inDT, float[] inData) {
        final ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Entry> values = new ArrayList<>();
        float MaxValue = 0;

        for (int i = 0; i < inData.length; i++) {
            Log.e(TAG, "Graph Value : " + String.format("%d  ", i) + inData[i]);

            if (MaxValue <= inData[i]) {
                MaxValue = inData[i];
            }

            long dtLongData = 0;
            try {
                dtLongData = getDateTime_for_long(inDT[i]);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            Date date = new Date(dtLongData);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String formattedDate = sdf.format(date);
            xValues.add(formattedDate);

            Log.e(TAG, "Chart dtLongData1 : " + formattedDate);
            values.add(new Entry(i, inData[i]));
        }

        if (mChart != null) {
            mChart.clear();
        }
        TChart_Init();
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(8);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return xValues.get((int) value % xValues.size());
                }
            });


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(8);

        leftAxis.setAxisMaximum(MaxValue * 1.1f);
        leftAxis.setAxisMinimum(0);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);


        LineDataSet set1 = new LineDataSet(values, "Data");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.rgb(147, 162, 172));
        set1.setLineWidth(1f);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.argb(178, 147, 162, 172));
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setDrawIcons(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        LineData data = new LineData(dataSets);

        mChart.setVisibility(View.VISIBLE);
        mChart.setData(data);
    }

    private void Chart_Draw_RealTime(float inData) {
        chartSize = chartValues.size();

        if (chartMaxValue < inData) {
            chartMaxValue = inData;
        }

        Calendar cNowDT = Calendar.getInstance();
        cNowDT.setTime(mDevice.Conn_Device.LogData.startDT);
        cNowDT.add(Calendar.SECOND, (mDevice.Conn_Device.recLogDataNo - 1) * 2);
        SimpleDateFormat transFormat = new SimpleDateFormat("HH:mm:ss");
        String formattedDate = transFormat.format(cNowDT.getTime());

        chart_DT.add(formattedDate);
        chart_TVOC.add(inData);
        chartValues.add(new Entry(chartSize, inData));

        Log.e(TAG, "Chart_Draw_RealTime : " + String.format("%d  %s ", chartSize, formattedDate) + inData);
        if (mChart != null) {
            mChart.clear();
        }

        TChart_Init();
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(8);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return chart_DT.get((int) value % chart_DT.size());
            }
        });


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(8);

        leftAxis.setAxisMaximum(chartMaxValue * 1.1f);
        leftAxis.setAxisMinimum(0);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);

        LineDataSet set1 = new LineDataSet(chartValues, "Data");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.rgb(147, 162, 172));
        set1.setLineWidth(1f);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.argb(178, 147, 162, 172));
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setDrawIcons(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        LineData data = new LineData(dataSets);

        mChart.setVisibility(View.VISIBLE);
        mChart.setData(data);
    }

    private void ms_delay() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void s_delay() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static int int4_To_Int(int[] byteArray) {
        return (byteArray[3] & 0xFF) << 24 | (byteArray[2] & 0xFF) << 16 | (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF);

    }

    /**
     * Reads an unsigned 16-bit little-endian value, with byte 0 low and byte 1 high. Each byte is
     * masked with 0xFF so negative bytes do not sign-extend; for example, {0xC4, 0x09} gives
     * 0x09C4 = 2500. The result is always in 0..65535.
     */
    private int int2_To_Int(byte[] byteArray) {
        return (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF);
    }

    /**
     * Same little-endian decoding for packet values held as ints. Only the low 8 bits of each
     * element count.
     */
    public static int int2_To_Int(int[] byteArray) {
        return (byteArray[1] & 0xFF) << 8 | (byteArray[0] & 0xFF);
    }

    /**
     * Date time 을 long type 으로 변환
     * @param l_strDateTime Date time (pattern : YYYY-MM-DD HH:MI:SS)
     * @return Long 형 milliseconds.
     */
    private long getDateTime_for_long(String l_strDateTime) {
        Calendar calObj = Calendar.getInstance();


        StringTokenizer l_strDateTokenizer1 = new StringTokenizer(l_strDateTime, " ");
        String l_strDate = null;
        String l_strTime = null;
        while (l_strDateTokenizer1.hasMoreTokens()) {
            l_strDate = l_strDateTokenizer1.nextToken();
            l_strTime = l_strDateTokenizer1.nextToken();
        }
        //Date
        StringTokenizer l_strDateTokenizer2 = new StringTokenizer(l_strDate, "-");
        int l_intDay = 0;
        int l_intMonth = 0;
        int l_intYear = 0;
        while (l_strDateTokenizer2.hasMoreTokens()) {
            l_intYear = Integer.parseInt(l_strDateTokenizer2.nextToken());
            l_intMonth = Integer.parseInt(l_strDateTokenizer2.nextToken());
            l_intDay = Integer.parseInt(l_strDateTokenizer2.nextToken());
        }

        //Time
        StringTokenizer l_strDateTokenizer3 = new StringTokenizer(l_strTime, ":");
        int l_intHour = 0;
        int l_intMinute = 0;
        int l_intSecond = 0;
        while (l_strDateTokenizer3.hasMoreTokens()) {
            l_intHour = Integer.parseInt(l_strDateTokenizer3.nextToken());
            l_intMinute = Integer.parseInt(l_strDateTokenizer3.nextToken());
            l_intSecond = Integer.parseInt(l_strDateTokenizer3.nextToken());
        }

        calObj.set(l_intYear, (l_intMonth - 1), l_intDay, l_intHour, l_intMinute, l_intSecond);
        return calObj.getTimeInMillis();
    }

    /**
     * Sends the same stop-logging request as the second back press, without the two-second window
     * or the base key handling. The activity finishes through H_LOG_OFF_CHECK.
     */
    public void backButtonAction(){
        if (mDevice.Conn_Device.flagInit) {
            mMain_Handler.sendEmptyMessageDelayed(H_LOG_OFF_CHECK, DELAY_STATUS_QUERY / 2);
            viewModel.dataSend(Command.cmd_LOG_ONOFF, (byte) 1, new byte[]{0x00});
        }
    }

    private void popupProcess(){
        AlertDialog.Builder alert_Clear = new AlertDialog.Builder(this);
        alert_Clear.setMessage("측정일때는 사용할 수 없습니다.").setTitle("측정중").setCancelable(false).setNegativeButton(getString(R.string.close),


                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = alert_Clear.create();
        alert.show();
    }


    /**
     * Unpacks one device packet: element 0 is the command, element 1 the payload length, and the
     * payload starts at element 2. For example, a status reply starts 16, 14 followed by 14
     * payload values. recData must hold at least size + 2 elements.
     */
    @Override
    public void DataCallBack(int[] recData, int packet) {
        int recCMD = recData[0];
        int size = recData[1];
        int[] realData = new int[size];

        for(int i = 0 ; i < size ; i++){
            realData[i] = recData[i+2];
        }

        recDataParse(recCMD, realData);
    }

    /**
     * Decodes the payload by command into the shared Conn_Device buffer and then triggers the
     * matching UI step. Commands not listed below are ignored.
     */
    public void recDataParse(int cmd, int[] realData) {
        int idx_find = 0;
        int[] inB = new int[2];
        Log.i(TAG, "RecCmd : " + Utils.byteArrayToHex(cmd));

        switch (cmd) {
            // The status reply holds 14 values in this order: battery percent, log status, TVOC
            // (2), battery value (2), six clock values and the record number (2).
            case Command.cmd_STATUS:
                idx_find = 0;
                mDevice.Conn_Device.batPercent = realData[idx_find++];
                mDevice.Conn_Device.logStatus = realData[idx_find++];

                for (int i = 0; i < 2; i++) {
                    inB[i] = realData[idx_find++];
                }
                // ppm is the raw value divided by 1000, capped at 10 and rounded to 0.01. For
                // example, raw 150 gives 0.15, and raw 12000 gives 12, which is capped to 10.
                float a = ((float) int2_To_Int(inB) / 1000f);        // tvocvalue

                if(a >= 10){
                    a = 10;
                }

                mDevice.Conn_Device.tvocValue = (float) (Math.round(a * 100.) / 100.);

                for (int i = 0; i < 2; i++) {
                    inB[i] = realData[idx_find++];
                }
                mDevice.Conn_Device.batValue = int2_To_Int(inB);

                for (int i = 0; i < 6; i++) {
                    mDevice.Conn_Device.LogData.dateTime[i] = realData[idx_find++];
                }

                for (int i = 0; i < 2; i++) {
                    inB[i] = realData[idx_find++];
                }

                mDevice.Conn_Device.recLogDataNo = int2_To_Int(inB);

                // startDT is refreshed only while the record number is 1 to 4. It gives uiUpdate
                // the base time of the current session.
                if (mDevice.Conn_Device.recLogDataNo > 0 && mDevice.Conn_Device.recLogDataNo < 5) {
                    String datetime_str = String.format("20%d", mDevice.Conn_Device.LogData.dateTime[0]) + String.format("-%d", mDevice.Conn_Device.LogData.dateTime[1])
                            + String.format("-%d", mDevice.Conn_Device.LogData.dateTime[2]) + String.format(" %d", mDevice.Conn_Device.LogData.dateTime[3])
                            + String.format(":%d", mDevice.Conn_Device.LogData.dateTime[4]) + String.format(":%d", mDevice.Conn_Device.LogData.dateTime[5]);

                    SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        mDevice.Conn_Device.LogData.startDT = transFormat.parse(datetime_str);
                        Log.i(TAG, "startDT  " + mDevice.Conn_Device.LogData.startDT);
                    } catch (Exception e) {

                    }
                }

                // Setting flagRecData answers the pending H_REC_CHECK, so no resend happens for
                // this round.
                mDevice.Conn_Device.flagRecData = true;
                Log.i(TAG, "cmd_STATUS  , batPercent : " + mDevice.Conn_Device.batPercent + ", logStatus : " + mDevice.Conn_Device.logStatus + ", tvocValue : "
                        + mDevice.Conn_Device.tvocValue  + ", batValue : " + mDevice.Conn_Device.batValue+ ", recLogDataNo : " + mDevice.Conn_Device.recLogDataNo);
                Log.i(TAG, "cmd_LOG_INFOR datetime : , year : " + mDevice.Conn_Device.LogData.dateTime[0] + ", mon : " + mDevice.Conn_Device.LogData.dateTime[1] + ", day : " + mDevice.Conn_Device.LogData.dateTime[2]
                        + ", h : " + mDevice.Conn_Device.LogData.dateTime[3] + ", m : " + mDevice.Conn_Device.LogData.dateTime[4]  + ", s : " + mDevice.Conn_Device.LogData.dateTime[5]);
                MainCallBack(Struct.MainCallBackFactor.MEAS_DATA_UPDATE);
                break;

            // The serial-number reply is a length value followed by that many characters. The same
            // reply either opens the edit dialog or confirms a write, depending on
            // flagSNSettingMode.
            case Command.cmd_SN_QUERY:
                idx_find = 0;
                int snLength = realData[idx_find++];
                mDevice.Conn_Device.deviceSN = Utils.Array_to_String(1, snLength+1, realData);

                Log.i(TAG, "cmd_SN_QUERY  , deviceSN : " + mDevice.Conn_Device.deviceSN );
                if(!mDevice.Conn_Device.flagSNSettingMode){
                    MainCallBack(Struct.MainCallBackFactor.SN_VIEW);
                }else{
                    mDevice.Conn_Device.recSN = mDevice.Conn_Device.deviceSN ;
                    MainCallBack(Struct.MainCallBackFactor.SN_SETTING_RESULT);
                }

                break;

            // The log-info reply holds six clock values, a record count (2) and a checksum. There
            // are two bytes per record, so RecByteSize is count × 2; for example, 25 records give
            // 50 bytes. The per-record arrays are sized to the count here, and the download starts
            // 10 ms later through H_DEVICE_LARGE_DATA_QUERY.
            case Command.cmd_LOG_INFOR:
                idx_find = 0;
                for (int i = 0; i < 6; i++) {
                    mDevice.Conn_Device.LogData.dateTime[i] = realData[idx_find++];
                }

                for (int i = 0; i < 2; i++) {
                    inB[i] = realData[idx_find++];
                }
                mDevice.Conn_Device.LogData.DataNo = int2_To_Int(inB);
                mDevice.Conn_Device.LogData.RecByteSize = mDevice.Conn_Device.LogData.DataNo * 2;
                mDevice.Conn_Device.LogData.RecPacketSize = mDevice.Conn_Device.LogData.RecByteSize;
                mDevice.Conn_Device.LogData.RecPacketSize += mDevice.Conn_Device.LogData.RecByteSize % 20;
                mDevice.Conn_Device.LogData.recCheckSum = realData[idx_find++];

                int dataNo = mDevice.Conn_Device.LogData.DataNo;
                Log.i(TAG, "cmd_LOG_INFOR datetime : , year : " + mDevice.Conn_Device.LogData.dateTime[0] + ", mon : " + mDevice.Conn_Device.LogData.dateTime[1] + ", day : " + mDevice.Conn_Device.LogData.dateTime[2]
                        + ", h : " + mDevice.Conn_Device.LogData.dateTime[3] + ", m : " + mDevice.Conn_Device.LogData.dateTime[4]  + ", s : " + mDevice.Conn_Device.LogData.dateTime[5] + " no : " + dataNo);

                mDevice.Conn_Device.LogData.logDT = new Date[dataNo];
                mDevice.Conn_Device.LogData.dt = new String[dataNo];
                mDevice.Conn_Device.LogData.tvocValue = new float[dataNo];
                mMain_Handler.sendEmptyMessageDelayed(H_DEVICE_LARGE_DATA_QUERY, 10);
                break;

            default:
                break;
        }
    }
}
