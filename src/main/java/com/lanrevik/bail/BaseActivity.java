/*
 * A shared base screen for the app's activities, which subclasses extend after setting
 * activity_LayoutId. onCreate registers the screen with the application, inflates the layout, and
 * runs initView, the full-screen loading view and loadData in that order. It also provides a
 * no-network overlay, title-bar buttons, a shake detector that opens a customer-service dialog,
 * and a timeout that sends the user back to the guide screen. Static counters in Global track the
 * register, login and wake-up flows, and next()/back() move through them by ProcessStep.
 */
package com.lanrevik.bail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.api.CoreApi;
import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.financial.RealNameCertificationActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.activity.main.GuideActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.constant.ProcessStep;
import com.lanrevik.bail.fund.GestureEditActivity;
import com.lanrevik.bail.fund.GestureVerifyActivity;
import com.lanrevik.bail.utils.DateUtil;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.SwipeBackLayout;
import com.lanrevik.bail.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import me.maxwin.view.CustomProgressDialog;
import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements SwimmingpoolContext {
    public static final String EXTRA_GO_BACK = "GO_BACK";
    /**
     * Each activity gets its own API facade; getPayPasswordState sends its request through this
     * instance.
     */
    public CoreApi coreApi = new CoreApi();
    protected FrameLayout contentView;
    protected View view_title;
    protected ImageButton buttonLeft;
    /**
     * Stays -1 unless a subclass assigns it before calling super.onCreate, because onCreate passes
     * it straight to setContentView and compares it with the guide layout.
     */
    protected int activity_LayoutId = -1;
    protected String activity_name = "";
    protected int layout_top_bg = R.drawable.new_top_lay_bg;
    public ArrayList<String> styles = new ArrayList<>();
    public Animation shake;
    protected SwipeBackLayout layout;
    /**
     * When true, onResume runs checkNet again, so the no-network overlay is refreshed each time
     * the screen comes back to the foreground.
     */
    protected boolean isShowCheckNet = true;
    /**
     * Set to true by checkNet when no connection is found, and back to false when one is found.
     */
    protected boolean isNet = false;
    protected View progressView;
    protected LayoutInflater inflater;
    TextView txt_top_title;
    Button buttonRight;
    CustomProgressDialog progressDialog;
    Dialog dialog;
    /**
     * 无网络的View
     */
    protected View v_noNet;
    /**
     * 无数据的View
     */
    protected View v_noda;
    protected View footProgressView;
    protected ArrayList<View> lockViewList = new ArrayList<View>();
    protected boolean isSwipeBack = false;
    protected boolean isShowMenu = false;
    /**
     * Controls whether onCreate adds this activity to the application context's activity list; set
     * it before super.onCreate for it to take effect.
     */
    protected boolean isAddActivity = true;
    ImageView infoOperatingIV;
    Handler handler = new Handler();
    /**
     * Posted to the main handler from initView, so it runs on the UI thread after onCreate has
     * returned. isSwipeBack is read only at that point, so a subclass can still call
     * setSwipeBack(true) after super.onCreate and get the swipe-back layout around contentView.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            if (isSwipeBack) {
                layout = (SwipeBackLayout) LayoutInflater.from(BaseActivity.this).inflate(
                        R.layout.base, null);
                layout.attachToActivity(BaseActivity.this, contentView);
            }
        }
    };
    protected BaseSubscriberOnNextListener getStepAndExchangeAmountSubscriber;
    protected BaseSubscriberOnNextListener getPayPasswordStateSubscriber;

    public SwipeBackLayout getLayout() {
        return layout;
    }

    public boolean isSwipeBack() {
        return isSwipeBack;
    }

    protected void setSwipeBack(boolean swipeBack) {
        isSwipeBack = swipeBack;
    }

    public boolean isShowMenu() {
        return isShowMenu;
    }

    protected void setShowMenu(boolean showMenu) {
        isShowMenu = showMenu;
    }

    protected boolean isAddActivity() {
        return isAddActivity;
    }

    protected void setAddActivity(boolean isAddActivity) {
        this.isAddActivity = isAddActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity_LayoutId != R.layout.layout_guide) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (isAddActivity) {
            SwimmingpoolAppApplication.getContext().addActivity(this);
        }
        getDirApplication().addBaseActivity(this);
        inflater = LayoutInflater.from(this);
        setContentView(activity_LayoutId);
        jianpan();
        initView();
        showFullProgressView();
        loadData();
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    /**
     * The default load only checks connectivity. The no-network retry button also calls this
     * method, so an override that loads data runs again on retry.
     */
    protected void loadData() {
        checkNet();
    }

    /**
     * Inflates the loading view once and caches it. cancelFullProgressView clears the cache, so
     * the next call inflates a new view.
     */
    protected View progressView() {
        if (progressView != null)
            return progressView;
        progressView = inflater.inflate(R.layout.show_progress_lay_more, null);
        infoOperatingIV = (ImageView) progressView.findViewById(R.id.img_progress);
        // 通过ImageView对象拿到背景显示的AnimationDrawable
        final AnimationDrawable animDance = (AnimationDrawable) infoOperatingIV.getBackground();
        // The listener starts the frame animation on the first pre-draw, once the view is
        // attached, and then removes itself so that it starts only once.
        infoOperatingIV.getViewTreeObserver().addOnPreDrawListener(
                new OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 在onCreate方法内调用，此时AnimationDrawable还未与window绑定，因此无法正常使用。
                        animDance.start();
                        infoOperatingIV.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
        return progressView;
    }

    /**
     * Builds a separate loading view for list footers and caches it. Unlike progressView(), the
     * cache is never cleared, and its pre-draw listener stays registered and calls start on every
     * pre-draw.
     */
    protected View footProgressView() {
        if (footProgressView != null)
            return footProgressView;
        footProgressView = inflater.inflate(R.layout.show_progress_lay_more, null);
        View info_operating = footProgressView.findViewById(R.id.img_progress);
        // 通过ImageView对象拿到背景显示的AnimationDrawable
        final AnimationDrawable animDance = (AnimationDrawable) info_operating.getBackground();
        info_operating.getViewTreeObserver().addOnPreDrawListener(
                new OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 在onCreate方法内调用，此时AnimationDrawable还未与window绑定，因此无法正常使用。
                        animDance.start();
                        return true;
                    }
                });
        return footProgressView;
    }

    protected SensorManager sensorManager;
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;
    protected Vibrator vibrator;
    /**
     * Minimum gap in milliseconds between two accelerometer samples that are compared; readings
     * that arrive sooner are dropped.
     */
    private static final int UPDATE_INTERVAL_TIME = 70;
    /**
     * Threshold for the scaled speed computed in onSensorChanged; at or above it the device
     * vibrates and the shake message is sent.
     */
    private static final int SPEED_THRESHOLD = 70;

    public void showFullProgressView() {
        // Inserts the loading view as child 0 of contentView, with both dimensions set to fill the
        // parent. It also passes the right title button to lockView when the layout has one.
        contentView.addView(progressView(), 0, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
        if (btn_top_right != null)
            lockView(btn_top_right);

    }


    public void showProgress(String msg) {
        // Cancels any dialog this method showed before creating a new one, so at most one stays
        // referenced. setCancelable(false) means only cancelProgress or a later call can close it.
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = new CustomProgressDialog(this, msg);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }


    public void showProgress() {
        showProgress("加载中...");
    }

    public void cancelProgress() {
        if (progressDialog != null)
            progressDialog.cancel();
    }

    protected void cancelFullProgressView() {
        unLockView();
        // The null checks make this safe to call more than once or before the loading view exists.
        // Setting progressView to null lets showFullProgressView inflate it again later.
        if (contentView != null && progressView != null) {
            infoOperatingIV.clearAnimation();
            contentView.removeView(progressView);
            progressView = null;
        }
    }

    protected void initView() {
        // The layout must contain a FrameLayout with id lay_content. The title bar and both title
        // buttons are optional, and each is only set up when found.
        contentView = (FrameLayout) findViewById(R.id.lay_content);

        if (SwimmingpoolAppApplication.layout_bg == -1) {
            contentView.setBackgroundColor(this.getResources().getColor(R.color.app_bg));
        }
        view_title = findViewById(R.id.lay_title);
        if (view_title != null) {
            view_title.setBackgroundColor(this.getResources().getColor(R.color.white));
            txt_top_title = (TextView) view_title.findViewById(R.id.txt_top_title);
        }
        buttonLeft = (ImageButton) findViewById(R.id.btn_top_left);
        if (buttonLeft != null) {
            setLeftButtonSrc(R.drawable.icon_arrow_gold_left);
            buttonLeft.setOnClickListener(onLeftButtonClick());
        }
        buttonRight = (Button) findViewById(R.id.btn_top_right);
        if (buttonRight != null) {
            buttonRight.setVisibility(View.GONE);
            buttonRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightButton(v);
                }
            });
        }
        // The worker thread does nothing but post runnableUi back to the UI handler, which defers
        // the swipe-back setup until after onCreate has finished.
        new Thread() {
            public void run() {
                handler.post(runnableUi);
            }
        }.start();
        // 无网络数据的View
        v_noNet = LayoutInflater.from(this).inflate(R.layout.no_net, null);
        v_noda = LayoutInflater.from(this).inflate(R.layout.no_data, null);
        // Both placeholder views are sized to the full screen width and the screen height minus
        // 110 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getSceenWidth(), Utils.getSceenHeight() - 110);
        v_noda.setLayoutParams(params);
        v_noNet.setLayoutParams(params);
        initSubscribers();
    }

    /**
     * Subclasses can override this to give the left title button a different listener; by default
     * it calls leftButton, which performs the normal back press.
     */
    protected OnClickListener onLeftButtonClick() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButton(v);
            }
        };
    }


    public void setTitleText(String title_name) {
        // Needs a layout with a lay_title view that contains txt_top_title; otherwise
        // txt_top_title stays null here.
        txt_top_title.setText(title_name);
    }

    public void menuclick(View v) {
    }

    protected void changeBackground(int backgroundId) {
        contentView.setBackgroundResource(backgroundId);
    }

    protected void setRightIcon(String icon) {
        buttonRight.setText(icon);
    }

    /**
     * Forces the right button to 100×100 pixels; it needs layout params, so the button must
     * already be in a layout.
     */
    protected void setRightButtonImage(int resource) {
        buttonRight.setBackgroundResource(resource);
        LayoutParams layoutParams = buttonRight.getLayoutParams();
        layoutParams.height = 100;
        layoutParams.width = 100;
        buttonRight.setLayoutParams(layoutParams);
    }

    protected void rightButton(View v) {

    }

    protected void leftButton(View v) {
        super.onBackPressed();
    }

    protected void setLeftButtonSrc(int resource) {
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setImageResource(resource);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    protected void startActivityNoAnim(Intent intent) {
        super.startActivity(intent);
    }

    protected SwimmingpoolAppApplication getDirApplication() {
        return (SwimmingpoolAppApplication) getApplication();
    }

    @Override
    public void cancelDialog() {
        cancelFullProgressView();
    }

    @Override
    public String getActivityKey() {
        return this.toString();
    }

    @Override
    protected void onDestroy() {
        if (contentView != null)
            contentView.removeAllViews();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stores the time as a long, and it is read back here to measure how long the app
        // was in the background.
        Object lastPauseDate = Utils.loadDataFromLocate(SwimmingpoolAppApplication.getContext(), Global.LastPauseDate);
        if (lastPauseDate != null) {
            long span = System.currentTimeMillis() - (long) lastPauseDate;
            // After 30 seconds or more away, any screen that is neither the task root nor launched
            // with the launcher category sends the user to the guide screen with CLEAR_TOP and
            // finishes itself. For example, pausing at t=0 and resuming at t=45000 ms gives span
            // 45000 and triggers it.
            if (span >= 30000 && !isTaskRoot()
                    && !getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                Intent intent = new Intent(this, GuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        // The shake listener is registered in onResume and unregistered in onPause, so shakes are
        // detected only while the screen is in the foreground.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (isShowCheckNet) {
            checkNet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        Utils.saveDataToLocate(SwimmingpoolAppApplication.getContext(), Global.LastPauseDate, System.currentTimeMillis());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 锁住当前页面的点击事件
     */
    public void lockView(View view) {

    }

    /**
     * 恢复当前页面的点击事件
     */
    public void unLockView() {

    }

    /**
     * Removes both placeholder views first, so repeated calls never add the no-network view twice.
     * When offline it adds the view on top of the content and returns early, which leaves isNet
     * true.
     */
    public void checkNet() {

        contentView.removeView(v_noNet);
        contentView.removeView(v_noda);
        boolean netStatus = MassageUtils.isNetworkConnected(SwimmingpoolAppApplication
                .getContext());
        if (!netStatus) {
            isNet = true;
            RelativeLayout relativeLayout = (RelativeLayout) v_noNet
                    .findViewById(R.id.relative_click);
            // Consuming every touch stops taps on the no-network overlay from reaching the content
            // beneath it.
            v_noNet.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ((Button) v_noNet.findViewById(R.id.btn_request)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            // Tapping the relative_click area opens the system settings screen so the user can
            // turn on a connection.
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            v_noNet.setClickable(true);
            contentView.addView(v_noNet);
            return;
        }
        isNet = false;
    }

    public void setBackgroundImage(int viewId, float width, float height, int xdimenId, int drawableId) {
        View v = findViewById(viewId);
        setBackgroundImage(v, width, height, xdimenId, drawableId);
    }

    /**
     * Scales a view to the screen width minus twice the given dimension, keeping the width:height
     * ratio. For example, a screen 1080 px wide, a dimension of 15 px and a ratio of 750×300 give
     * lp.width 1050 and lp.height 1050×300/750 = 420. Passing 0 for xdimenId means no margin.
     */
    public void setBackgroundImage(View v, float width, float height, int xdimenId, int drawableId) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        LayoutParams lp = v.getLayoutParams();
        int margin = 0;
        if (xdimenId != 0)
            margin = (int) (getResources().getDimension(xdimenId) * 2);
        lp.width = screenWidth - margin;
        lp.height = (int) (lp.width * height / width);
        v.setBackgroundResource(drawableId);
        v.setLayoutParams(lp);
    }

    /**
     * Clears the background of the view with this id and then asks the runtime for garbage
     * collection and finalization; a missing view is ignored.
     */
    public void recycleImageBackground(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setBackgroundResource(0);
            callGc();
        }
    }

    public void callGc() {
        System.gc();
        System.runFinalization();
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            // lastUpdateTime starts at 0, so the first sample always passes this check and
            // compares its reading against the initial zero values of lastX, lastY and lastZ.
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < UPDATE_INTERVAL_TIME)
                return;
            lastUpdateTime = currentUpdateTime;
            try {
                float currentX = event.values[0];
                float currentY = event.values[1];
                float currentZ = event.values[2];
                float diffX = currentX - lastX;
                float diffY = currentY - lastY;
                float diffZ = currentZ - lastZ;
                lastX = currentX;
                lastY = currentY;
                lastZ = currentZ;
                // The change in acceleration is divided by the elapsed milliseconds and multiplied
                // by 100. At a 70 ms gap, a change of (3,4,0) gives 5/70×100 ≈ 7.1, well under 70.
                // The change has to reach 49 to trigger at that gap.
                double speed = Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ)
                        / timeInterval * 100;
                if (speed >= SPEED_THRESHOLD) {
                    vibrator.vibrate(300);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    vibrateHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                Log.e("SensorEventListener", "", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private static final int SENSOR_SHAKE = 10;
    boolean vibrateDialogShow = false;
    /**
     * This handler is created on the UI thread, so the shake message is handled there.
     * vibrateDialogShow stops a second dialog from stacking while one is already open.
     */
    Handler vibrateHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //检测到摇晃，执行操作
                case SENSOR_SHAKE:
                    if (!vibrateDialogShow) {
                        showVibrateDialog();
                        Toast.makeText(BaseActivity.this, "摇一摇找客服", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    protected void setSendCodeButtonEnable(Button btn, String text, int bgResid, int colorResid, boolean isClick) {
        btn.setTextColor(getResources().getColor(colorResid));
        btn.setBackgroundResource(bgResid);
        btn.setEnabled(isClick);
        btn.setText(text);
    }

    /**
     * Removes dashes from the service number string and opens the dialer with a tel: URI. The view
     * argument is not used, which is why showVibrateDialog can pass null.
     */
    public void cellphoneClick(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        String number = getString(R.string.after_service_phone_number);
        intent.setData(Uri.parse("tel:" + number.replace("-", "")));
        startActivity(intent);
    }

    /**
     * Resets the gesture-password attempt counter to 5, drops the cached user and deletes the
     * local database "bjs.db".
     */
    protected void clearUserInfo() {
        Global.setGesturePasswordCount(5);
        SwimmingpoolAppApplication.setUsers(null);
        deleteDatabase("bjs.db");
    }

    /**
     * 获取版本号名称
     *
     * @param context 上下文
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }


    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * Reads the Wi-Fi MAC address and removes its colons. If that gives an empty string or the
     * fixed placeholder value, it uses the Android ID instead. Any exception while reading Wi-Fi
     * info is logged and also leads to the fallback.
     */
    public static String getUUID(Context context) {
        String id = "";
        try {

            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                id = wifiInfo.getMacAddress();
                id.trim();
                String[] macAddressParts = id.split(":");
                id = "";
                for (int i = 0; i < macAddressParts.length; i++) {
                    id += macAddressParts[i];
                }
            }
        } catch (Exception e) {

            Log.e(e.getMessage(), Arrays.toString(e.getStackTrace()));
        }
        if (MassageUtils.isEmpty(id) || "020000000000".equals(id)) {
            //新系统不再给出真实的MAC地址（都是02:00:00:00:00:00），改用设备的ANDROID_ID
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;

    }

    /**
     * Stops both the refresh and the load-more indicators and stamps the current time.
     * Pull-to-load stays on only while count is below max, so 20 of 20 items turns it off and 10
     * of 20 keeps it on.
     */
    public void onLoad(XListView listView, int count, int max) {
        String time = DateUtil.dateFormat("yyyy-MM-dd HH:mm:ss", new Date());
        // 停止加载更多
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(time);
        if (count >= max) {
            listView.setPullLoadEnable(false);// 不显示加载的图标
        } else {
            listView.setPullLoadEnable(true);// 显示加载的图标
        }
    }


    /**
     * 注册流程
     */
    protected void registerProcessNext(ProcessStep process) {
        if (process == ProcessStep.START) {
            Global.RegisterStep++;
            Intent intent = new Intent(this, GestureEditActivity.class);
            intent.putExtra("first", true);
            startActivity(intent);
        } else if (process == ProcessStep.GESTURE_PASSWORD) {
            Global.RegisterStep++;
            Intent intent = new Intent(this, RealNameCertificationActivity.class);
            startActivity(intent);
        } else if (process == ProcessStep.REAL_NAME_CERTIFICATION) {
            Global.RegisterStep++;

            Intent intent = new Intent(this, SetPayPasswordActivity.class);
            startActivity(intent);
        } else if (process == ProcessStep.PAY_PASSWORD) {
            Global.RegisterStep++;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only the real-name and pay-password steps show a confirmation dialog; any earlier dialog
     * held in the shared field is dismissed first.
     */
    protected void registerProcessBack(ProcessStep process) {
        if (process == ProcessStep.REAL_NAME_CERTIFICATION) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showImportanceDialog(true, R.string.cancel_real_name_dialog_title, R.string.cancel_real_name_cancel_btn);
        } else if (process == ProcessStep.PAY_PASSWORD) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showImportanceDialog(true, R.string.pay_password_cancel_dialog_title,
                    R.string.cancel_password_confirme_btn);
        }
    }

    /**
     * Steps the user has already completed are skipped by advancing Global.LoginStep and calling
     * this method again with the step the new counter maps to. So a user with every state set goes
     * straight through the recursion to the main screen, and each level advances the counter once.
     */
    protected void loginProcessNext(ProcessStep process) {
        if (process == ProcessStep.START) {
            Global.LoginStep++;
            if (!SwimmingpoolAppApplication.getUsers().getStatus().getGesturePasswordState()) {
                Intent intent = new Intent(this, GestureEditActivity.class);
                intent.putExtra("first", true);
                startActivity(intent);
            } else {
                loginProcessNext(ProcessStep.valueOf(Global.LoginStep));
            }
        } else if (process == ProcessStep.GESTURE_PASSWORD) {
            Global.LoginStep++;
            if (!SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState()) {
                Intent intent = new Intent(this, RealNameCertificationActivity.class);
                startActivity(intent);
            } else {
                loginProcessNext(ProcessStep.valueOf(Global.LoginStep));
            }
        } else if (process == ProcessStep.REAL_NAME_CERTIFICATION) {
            Global.LoginStep++;
            if (!SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState()) {
                // Uses a local dialog, not the shared field, so back() cannot dismiss it.
                // Confirming finishes this screen and opens pay-password setup.
                final Dialog dialog = new Dialog(this, R.style.dialog);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_txt_btn);
                TextView tipsTV = (TextView) dialog.findViewById(R.id.tv_title);
                tipsTV.setText("示例平台资金由新浪支付资金账户管理，为保障您的资" +
                        "金安全，请设置支付密码");
                Button confirmBTN = (Button) dialog.findViewById(R.id.bt_sure);
                confirmBTN.setText("确认");
                confirmBTN.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.finish();
                        dialog.dismiss();
                        Intent intent = new Intent(BaseActivity.this, SetPayPasswordActivity.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            } else {
                // This screen finishes before the recursive call, which goes on to the
                // PAY_PASSWORD branch and opens the main screen.
                this.finish();
                loginProcessNext(ProcessStep.valueOf(Global.LoginStep));
            }
        } else if (process == ProcessStep.PAY_PASSWORD) {
            Global.LoginStep++;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    protected void loginProcessBack(ProcessStep process) {
        if (process == ProcessStep.GESTURE_PASSWORD) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showImportanceDialog(true, R.string.cancel_gesture_password_dialog_title,
                    R.string.cancel_password_confirme_btn);
        } else if (process == ProcessStep.REAL_NAME_CERTIFICATION) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showImportanceDialog(true, R.string.cancel_real_name_dialog_title, R.string.cancel_real_name_cancel_btn);
        } else if (process == ProcessStep.PAY_PASSWORD) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showImportanceDialog(true, R.string.pay_password_cancel_dialog_title,
                    R.string.cancel_password_confirme_btn);
        }
    }

    /**
     * Only the START step is handled. A user with a saved gesture password goes to gesture
     * verification, anyone else goes to login, and both get "first" as the String "true", not a
     * boolean.
     */
    protected void wakeUpProcessNext(ProcessStep process) {
        if (process == ProcessStep.START) {
            Global.WakeUpStep++;
            if (!Utils.isEmpty(SwimmingpoolAppApplication.getUsers().getGesturePassword())) {
                Intent intent = new Intent(this, GestureVerifyActivity.class);
                intent.putExtra("first", "true");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("first", "true");
                startActivity(intent);
            }
        }
    }

    protected void wakeUpProcessBack(ProcessStep process) {
        if (process == ProcessStep.GESTURE_PASSWORD) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showImportanceDialog(true, R.string.cancel_gesture_password_dialog_title,
                    R.string.cancel_password_confirme_btn);
        }
    }

    /**
     * Flows are checked in a fixed priority: register, then login, then wake-up, with -1 marking a
     * flow as inactive. With none active, the main screen opens.
     */
    protected void next() {
        if (Global.RegisterStep != -1) {
            registerProcessNext(ProcessStep.valueOf(Global.RegisterStep));
        } else if (Global.LoginStep != -1) {
            loginProcessNext(ProcessStep.valueOf(Global.LoginStep));
        } else if (Global.WakeUpStep != -1) {
            wakeUpProcessNext(ProcessStep.valueOf(Global.WakeUpStep));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    protected void back() {
        // The register flow is only used while its counter is below the HOME value. When it
        // reaches HOME, back falls through to the login and wake-up checks.
        if (Global.RegisterStep != -1 && Global.RegisterStep < ProcessStep.HOME.value()) {
            registerProcessBack(ProcessStep.valueOf(Global.RegisterStep));
        } else if (Global.LoginStep != -1) {
            loginProcessBack(ProcessStep.valueOf(Global.LoginStep));
        } else if (Global.WakeUpStep != -1) {
            wakeUpProcessBack(ProcessStep.valueOf(Global.WakeUpStep));
        }
    }

    /**
     * The confirm button only closes the dialog, so the user stays on the current step. The other
     * button leaves the flow. Every caller here passes true for goHome, so that button opens the
     * main screen on tab 0 and sets all three flow counters to HOME.
     */
    private void showImportanceDialog(final boolean goHome, final int title, int confimeTextResID) {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_txt_two_btn);
        Button confirmBTN = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancelBTN = (Button) dialog.findViewById(R.id.bt_cancel);
        TextView tipsTV = (TextView) dialog.findViewById(R.id.tv_title);
        tipsTV.setText(title);
        cancelBTN.setText(R.string.cancel_real_name_home_btn);
        confirmBTN.setText(confimeTextResID);
        confirmBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBTN.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When leaving the pay-password step, the server is asked for the current
                // pay-password state, so the cached user status matches the server's answer.
                if (title == R.string.pay_password_cancel_dialog_title) {
                    getPayPasswordState();
                }
                if (goHome) {
                    Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                    startActivity(intent);
                    MainActivity.tab(0);
                    Global.LoginStep = Global.RegisterStep = Global.WakeUpStep = ProcessStep.HOME.value();
                }
                dialog.dismiss();
                BaseActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Replaces the shared dialog field, so a back() that follows dismisses this dialog. The
     * dismiss listener clears vibrateDialogShow whichever button closed it.
     */
    private void showVibrateDialog() {
        vibrateDialogShow = true;
        dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_customer_service);
        TextView callCustomServiceTV = (TextView) dialog.findViewById(R.id.call_customer_service);
        TextView closeTV = (TextView) dialog.findViewById(R.id.tv_close);
        callCustomServiceTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cellphoneClick(null);
                dialog.dismiss();
            }
        });
        closeTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vibrateDialogShow = false;
            }
        });
        dialog.show();

    }

    /**
     * Runs from initView, so the subscriber exists before getPayPasswordState can use it.
     * Successful replies go to handlePayPasswordState and errors go to getPayPasswordOnError,
     * which subclasses can override.
     */
    private void initSubscribers() {
        getPayPasswordStateSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                JSONObject json = (JSONObject) httpResult.getData();
                String message = httpResult.getMessage();
                handlePayPasswordState(json, message);
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult result) {
                getPayPasswordOnError(result);
            }
        };
    }


    protected void getPayPasswordState() {
        // Sets the static requestSent flag on WebViewActivity before the request goes out; it
        // needs a logged-in user for getId().
        WebViewActivity.requestSent = true;
        coreApi.getConfigApi().getPayPasswordState(
                new ProgressSubscriber(getPayPasswordStateSubscriber, this, false),
                SwimmingpoolAppApplication.getUsers().getId());
    }


    protected void handlePayPasswordState(JSONObject json, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        if (json != null) {
            // optBoolean returns false when "result" is missing, so a reply without it marks the
            // pay password as not set.
            SwimmingpoolAppApplication.getUsers().getStatus().setPayPasswordState(json.optBoolean("result"));
        }
    }

    protected void getPayPasswordOnError(HttpErrorResult result) {

    }

    protected void jianpan() {

    }

    @Override
    public Context getActivity() {
        return this;
    }

    /**
     * Countdown for a send-code button: it is disabled and greyed out while ticking, then
     * re-enabled when time runs out. Built with (60000, 1000), a tick with 59400 ms left shows
     * "59秒" because of integer division.
     */
    public class TimeCount extends CountDownTimer {
        private Button btn_getCode;

        public TimeCount(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            btn_getCode = button;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            setSendCodeButtonEnable(btn_getCode, "重新验证", R.drawable.btn_gold_stroke, R.color.gold_txt, true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            setSendCodeButtonEnable(btn_getCode, millisUntilFinished / 1000 + "秒", R.drawable.btn_gray_stroke, R.color.border, false);
        }
    }


}
