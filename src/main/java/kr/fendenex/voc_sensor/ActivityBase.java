/*
 * Shared base activity for the app's screens. A subclass stores its screen kind in the static
 * activityType before calling super.onCreate, and that value then picks the layout, the action bar
 * title and the look and click behaviour of the bar's button. onCreate also keeps the screen on
 * and builds an orientation listener, which onResume enables and onPause and onDestroy disable.
 * setCustomActionBar inflates a custom title view, fills it, wires its button and installs it
 * full-width on the support action bar.
 */
package kr.fendenex.voc_sensor;

import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class ActivityBase extends AppCompatActivity {

    private static final String TAG = ActivityBase.class.getSimpleName();


    /**
     * Static, so it is shared by every instance. It holds an Activity ordinal and must be set
     * through setActivityType before super.onCreate, because onCreate reads it to choose the
     * layout.
     */
    public static int activityType;

    private DrawerLayout drawerLayout;
    private ListView listViewMenu;

    //action bar 셋팅을 위한 변수
    private String title;
    public TextView mTextActionBarTitle;

    public ImageButton ibBack;
    public ImageButton ibMenu;

    public static boolean HOME_KEY_CLOSE = true;

    private OrientationEventListener orientationEventListener;

    private String systemLanguage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        systemLanguage = Locale.getDefault().getLanguage();
        // Only the two ordinals are matched; any other value leaves the activity with no content
        // view.
        if(activityType == Activity.MAIN.ordinal()) {
            setContentView(R.layout.activity_main);
        } else if (activityType == Activity.DETAIL.ordinal()) {
            setContentView(R.layout.activity_detail_view);
        }
        // Keeps the display awake while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Built once per activity instance and left disabled here; its registration follows the
        // resume/pause lifecycle below.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        orientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        orientationEventListener.disable();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        orientationEventListener.disable();
    }


    /**
     * Writes the shared static, so the new value is seen by every later read of activityType, not
     * only by this instance.
     */
    public void setActivityType(int activity) {
        activityType = activity;
    }

    /**
     * Only the ordinals are used, compared against activityType: MAIN is 0 and DETAIL is 1.
     */
    enum Activity {
        MAIN, DETAIL
    }
    enum Main{
        FILE_LOAD, RADON, WEBSITE
    }

    /**
     * Call after super.onCreate has set the content view; nothing happens if there is no support
     * action bar. For DETAIL, ibMenu is made visible with the back icon. For MAIN, ibMenu keeps
     * the visibility from the inflated layout.
     */
    public void setCustomActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true); // 커스터마이징 하기 위해 필요
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false); // 액션바에 표시되는 제목의 표시유무를 설정합니다.

            LayoutInflater inflater = LayoutInflater.from(this);
            View customActionBarView = inflater.inflate(R.layout.actionbar_custom, null);


            mTextActionBarTitle = customActionBarView.findViewById(R.id.tvActionBarTitle);
            ibMenu = customActionBarView.findViewById(R.id.ibMenu);

            if(activityType == Activity.MAIN.ordinal()) {
                title = getString(R.string.app_name);
            }else if (activityType == Activity.DETAIL.ordinal()) {
                title = getString(R.string.app_name);
                ibMenu.setVisibility(View.VISIBLE);
                ibMenu.setImageResource(R.drawable.icon_back);
            }
            mTextActionBarTitle.setText(title);

            // The click handler is wired here, so ibMenu must already be looked up above.
            setActionBarButtonAction();

            actionBar.setCustomView(customActionBarView);

            // getParent is read only after the first setCustomView has attached the view to the
            // Toolbar. Zeroing the insets removes the Toolbar's default start padding, so the
            // custom view reaches the left edge.
            Toolbar parent = (Toolbar) customActionBarView.getParent();
            parent.setContentInsetsAbsolute(0, 0);

            // 액션바 배경색 변경
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.topbar_background) ));

            // The view is set again, this time with MATCH_PARENT params, so it fills the bar's
            // full width.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(customActionBarView, params); //툴바에 커스텀 레이아웃 삽입
        }
    }

    /**
     * Works only after setCustomActionBar has assigned mTextActionBarTitle.
     */
    public void setActionBarTitle(String inText) {
        mTextActionBarTitle.setText(inText);
    }

    //액션바의 버튼 이벤트 설정
    private void setActionBarButtonAction() {
        // Only the DETAIL screen reacts. It casts DetailActivity's static mContext to
        // DetailActivity and calls backButtonAction. On MAIN, a click does nothing.
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityType == Activity.DETAIL.ordinal ()) {
                    ((DetailActivity) DetailActivity.mContext).backButtonAction();
                }
            }
        });
    }
}
