/*
 * Runs the start-up sequence: version check, first-run guide, splash and banner images, then
 * routing by saved session. initView resets the Global step markers and device details. If the app
 * was paused less than 30 s ago, a duplicate launcher instance closes itself. Otherwise the
 * minimum-version request is sent, and the initiated flag stops onResume from sending it a second
 * time. The version result either opens the AutoUpdate dialog or calls data(). data() builds the
 * three-page guide, or jumps straight to the splash if the guide was seen before. Two chained
 * 2-second TimeCount timers show the splash, then the banner, and then gotoNextActivity checks the
 * stored session.
 */
package com.lanrevik.bail.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.autoUpdate.AutoUpdate;
import com.lanrevik.bail.autoUpdate.ICallback;
import com.lanrevik.bail.constant.ProcessStep;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.GroupChooseView;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.SimpleViewPagerAdapter;
import com.lanrevik.bail.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preliminary pages, like: start-up screen, advertising page, guide page
 */
public class GuideActivity extends BaseActivity implements ICallback {

    /**
     * Both listeners are built in initSubscribers and wrapped in a ProgressSubscriber for each
     * request.
     */
    BaseSubscriberOnNextListener checkSessionSubscriber;
    BaseSubscriberOnNextListener getMinVersionSubscriber;

    /**
     * Holds one drawable per guide page, so its length sets the page count and the index of the
     * last page. onDestroy sets it to null.
     */
    int[] ids = {R.drawable.gui_1, R.drawable.gui_2, R.drawable.gui_3};

    RelativeLayout rl_guide;
    int currPage = 0;

    private ViewPager viewPager;

    private GroupChooseView groupChooseView;

    private ArrayList<View> views = new ArrayList<View>();

    GuidePageAdapter guidePageAdapter;

    ImageView iv_loading;

    public GuideActivity() {
        activity_LayoutId = R.layout.layout_guide;
    }

    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Set by launchApplication so that calls from both initView and onResume send only one version
     * request.
     */
    boolean initiated = false;

    /**
     * Splash-image timer. When it finishes, it moves on to the banner step.
     */
    TimeCount time;

    /**
     * Banner timer. When it finishes, it routes to the next screen.
     */
    TimeCount bannerTime;

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cancelFullProgressView();
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // launchApplication returns at once if it has already run, so every resume after the first
        // does nothing here.
        this.launchApplication();
    }

    @Override
    protected void onStop() {
        super.onStop();
        callGc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops a pending onFinish from starting navigation after the
        // activity is destroyed.
        views.clear();
        if (guidePageAdapter != null) {
            guidePageAdapter.mListViews.clear();
            guidePageAdapter.notifyDataSetChanged();
        }
        if (iv_loading != null) {
            iv_loading.setImageDrawable(null);
        }
        if (time != null) {
            time.cancel();
        }
        if (bannerTime != null) {
            bannerTime.cancel();
        }
        ids = null;

    }

    @Override
    protected void initView() {
        super.initView();
        this.iniApplicationData();

        // 开始处理激活
        Object _lastPauseDate = Utils.loadDataFromLocate(SwimmingpoolAppApplication.getContext(), Global.LastPauseDate);
        // Example: the last pause was stored at T and now is T+12000 ms. 12000 < 30000, so the
        // resume path runs. The stored object must be a Long for the cast to work.
        if ((_lastPauseDate != null) && (System.currentTimeMillis() - ((Long) _lastPauseDate)) < 30000) {
            // Finishes only when this instance is not the task root and was started by a launcher
            // MAIN intent. Otherwise nothing happens here, and onResume still calls
            // launchApplication.
            this.resumeApplication();
        } else {
            this.launchApplication();
        }
    }

    private void launchApplication() {
        if (this.initiated) {
            return;
        }
        // Set to 20 s here, then lowered to 5 s by getMinVersion for the version request alone.
        coreApi.setConnectionTimeout(20);
        this.initSubscribers();
        this.getMinVersion();
        this.initiated = true;

    }

    private void resumeApplication() {
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            GuideActivity.this.finish();
        }

    }

    private void iniApplicationData() {
        // -1 clears any wake-up, login or registration step left over from an earlier run.
        Global.WakeUpStep = -1;
        Global.LoginStep = -1;
        Global.RegisterStep = -1;
        Global.AppVersion = this.getAppVersionName(this);
        Global.Manufacturer = this.getManufacturer();
        Global.SystemVersion = this.getSystemVersion();
        Global.UUID = this.getUUID(this);
    }

    /**
     * A non-null response replaces the cached user with the parsed CustomerInfo and marks the
     * wake-up step as START before the inherited next() runs. A null response clears the user and
     * goes home.
     */
    private void checkSessionHandler(JSONObject jsonObject) {
        if (jsonObject != null) {
            SwimmingpoolAppApplication.setUsers(CustomerInfo.objectFromData(jsonObject.toString()));
            Global.WakeUpStep = ProcessStep.START.value();
            this.next();
            this.finish();
        } else {
            this.gotoHomePage();
        }
    }

    /**
     * Part of ICallback. This activity is passed as the callback to AutoUpdate.showUpdateDialog.
     */
    @Override
    public void finishActivity() {
        this.finish();
    }

    /**
     * @description:获取最小版本(getInfo)
     */
    private void setVersionData(JSONObject result) {
        try {
            String _currentVersion = result.optString("currentVersion");
            String _minVersion = result.optString("minVersion");
            String _currentAppVersion = this.getAppVersionName(this);
            String _apkUrl = result.optString("url");
            String _detail = result.optString("detail");

            // Example: app 1.2.0, min 1.3, current 1.4. 1.2.0 is below the minimum, so the dialog
            // is forced. Because 1.2.0 is also below 1.4, the dialog is shown. App 1.4.0 skips the
            // dialog and calls data().
            boolean _forceUpdate = false;
            // Checking for the literal text "null" handles a JSON null read back as a string. In
            // that case neither comparison runs.
            if (!Utils.isEmpty(_minVersion) && !"null".equals(_minVersion)) {
                if (compareVersion(_currentAppVersion, _minVersion) < 0) {
                    _forceUpdate = true;
                }
            }
            if (!Utils.isEmpty(_currentVersion) && !"null".equals(_currentVersion)
                    && compareVersion(_currentAppVersion, _currentVersion) < 0) {
                new AutoUpdate(GuideActivity.this).showUpdateDialog(_currentVersion, _forceUpdate, _apkUrl, _detail,this);
            } else {
                data();
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.data();
        } finally {
            // The 20 s timeout is restored whatever the outcome, undoing the 5 s set for the
            // version request.
            coreApi.setConnectionTimeout(20);
        }
    }

    /**
     * 按数字逐段比较版本号，如 1.10.0 高于 1.9.0
     */
    private static int compareVersion(String version1, String version2) {
        // The dot is escaped because split takes a regex.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // A missing segment counts as 0, so "1.2" equals "1.2.0". A segment that is not a number
        // throws NumberFormatException.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                // The first segment that differs decides the order. For "1.10.0" against "1.9.0",
                // 10 is compared with 9 and the result is positive.
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }

    @Override
    public void data() {
        // The pager is always built. When the guide flag is already saved, the splash image is
        // shown over it at once.
        this.initData();
        if (!TextUtils.isEmpty(MassageUtils.getFromSP(this, "guide", "guidevalue"))) {
            this.checkTurnToOpenPage();
        }
    }

    @Override
    public void showToast(final String msg) {

        // Posted to the UI thread because a Toast must be shown from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SwimmingpoolAppApplication.getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    void initData() {

        // A new list replaces the field, so the adapter and the page listener use the same list.
        this.views = new ArrayList<View>();
        for (int i = 0; i < this.ids.length; i++) {
            View view = inflater.inflate(R.layout.gui_item, null);
            ImageView im_image = (ImageView) view.findViewById(R.id.iv_gui);
            im_image.setImageResource(this.ids[i]);
            this.views.add(view);
        }
        this.rl_guide = (RelativeLayout) this.findViewById(R.id.rl_guide);
        this.rl_guide.setVisibility(View.VISIBLE);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpagerGuide);

        LinearLayout linaer_index = (LinearLayout) this.findViewById(R.id.linaer_index);
        this.groupChooseView = new GroupChooseView(this, linaer_index, 1);
        this.groupChooseView.setCount(this.views.size());
        this.groupChooseView.setImageResource(R.drawable.pagegroup_selected, R.drawable.pagegroup);
        this.groupChooseView.initView();

        this.guidePageAdapter = new GuidePageAdapter(this.views);
        this.viewPager.setAdapter(this.guidePageAdapter);//设置适配器

        // The confirm button shows only on the last page (index 2 with three drawables). Pressing
        // it saves the guide flag, so later launches skip the guide.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currPage = position;
                groupChooseView.selectedViewIndex(currPage);
                View view = views.get(position);
                //每个页面的Button
                if (currPage == ids.length - 1) {
                    Button btn = (Button) view.findViewById(R.id.btn_guide);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MassageUtils.saveToSP(GuideActivity.this, "guide", "guidevalue", "1");
                            checkTurnToOpenPage();
                        }
                    });
                } else {
                    Button btn = (Button) view.findViewById(R.id.btn_guide);
                    btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 跳转主页
     */
    private void gotoHomePage() {
        // The cached user is cleared before MainActivity opens, so the home screen starts logged
        // out.
        this.clearUserInfo();
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    /**
     * @description:检查登录状态并跳入下个界面
     */
    private void gotoNextActivity() {

        // Only a cached user with a non-null session is checked with the server. Every other case
        // goes home.
        if (SwimmingpoolAppApplication.getUsers() != null) {
            if (SwimmingpoolAppApplication.getUsers().getSession() != null) {
                this.checkSession(SwimmingpoolAppApplication.getUsers().getSession());
            } else {
                this.gotoHomePage();
            }
            return;
        }

        this.gotoHomePage();
    }

    private void initSubscribers() {

        getMinVersionSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setVersionData((JSONObject) httpResult.getData());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult error) {
                // A failed version request restores the timeout and carries on through data(), so
                // start-up is not blocked.
                getVersionOnError(code, msg, error);
            }
        };

        checkSessionSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                checkSessionHandler((JSONObject) httpResult.getData());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult error) {
                // The base error handling runs first, then the user is sent home with their info
                // cleared.
                super.onError(code, msg, error);
                gotoHomePage();
            }
        };

    }

    /**
     * @description:获取版本号
     */
    private void getMinVersion() {
        // The short timeout applies only while the version request is running. Both the success
        // and error paths reset it to 20 s.
        coreApi.setConnectionTimeout(5);
        coreApi.getConfigApi().getMinVersion(new ProgressSubscriber(getMinVersionSubscriber, this, false));
    }

    /**
     * @description:身份检查
     */
    private void checkSession(String session) {
        coreApi.getCustomerApi().checkSession(new ProgressSubscriber(checkSessionSubscriber, this, false), session);
    }

    /**
     * @description:Handle getVersionOnError message
     */
    public void getVersionOnError(int code, String msg, HttpErrorResult error) {
        coreApi.setConnectionTimeout(20);
        this.data();
    }

    public class GuidePageAdapter extends SimpleViewPagerAdapter {
        public GuidePageAdapter(List<View> list) {
            super(list);
        }
    }

    private void checkTurnToOpenPage() {
        // Shows the splash image, then starts a 2-second timer tagged "banner" that moves on to
        // checkTurnToPage.
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.VISIBLE);
        iv_loading.setImageDrawable(getResources().getDrawable(R.drawable.openpage));
        // Cancelling first stops a second call from leaving two timers running.
        if (time != null) {
            time.cancel();
        }
        time = new TimeCount(2000, 500, "banner");
        time.start();
    }

    private void checkTurnToPage() {
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        if (iv_loading != null) {
            iv_loading.setVisibility(View.VISIBLE);
            imagePath = MassageUtils.getFromSP(this, "imagePath", "ban_imagePath");
            if (!Utils.isEmpty(imagePath)) {
                // A saved path to a missing file resets the stored banner version to "0" and shows
                // nothing. An empty path also shows nothing, but the timer still runs.
                if (!new File(imagePath).exists()) {// 图片不存在,不显示banner，并将banner版本号改为“0”
                    MassageUtils.saveToSP(this, "version", "ban_version", "0");
                } else if (!imagePath.equals("0")) {
                    SwimmingpoolAppApplication.displayFromSDCard(imagePath, iv_loading, SwimmingpoolAppApplication.optionForguide);
                }
            }
            // The tag "" sends onFinish to gotoNextActivity after 2 s. The 1 ms interval has no
            // effect because onTick is empty.
            bannerTime = new TimeCount(2000, 1, "");
            bannerTime.start();
        } else {
            // Without the image view there is nothing to show, so routing happens at once.
            gotoNextActivity();
        }
    }

    /**
     * The tag string chooses what happens when the timer ends. "banner" leads to the banner step,
     * and any other value leads to gotoNextActivity.
     */
    class TimeCount extends CountDownTimer {
        String callback;

        public TimeCount(long millisInFuture, long countDownInterval, String callback) {
            super(millisInFuture, countDownInterval);
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            if (callback.equals("banner")) {
                checkTurnToPage();
            } else {
                gotoNextActivity();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

}
