package com.lanrevik.bail.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.center.SettingActivity;
import com.lanrevik.bail.fund.GestureVerifyActivity;
import com.lanrevik.bail.fund.widget.GestureLockView;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.SHA256Encrypt;
import com.lanrevik.bail.utils.SimpleViewPagerAdapter;
import com.lanrevik.bail.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    /**
     * Each digit is a point of the 3×3 grid, counted row by row from 0 at the top left. "01258"
     * runs along the top row and then down the right column.
     */
    private static final String GESTURE = "01258";

    /** First start against the stand-in: the device's id, same version, no dialog, guide to the home tab; a second start skips the guide. */
    @Test
    public void firstStartWithoutUpdateThenSecondStartSkipsGuide() {
        Activity guide = Device.launch();
        // Global.UUID is the device's ANDROID_ID.
        assertEquals(Settings.Secure.getString(guide.getContentResolver(), Settings.Secure.ANDROID_ID), Global.UUID);
        assertTrue(backend.requests().toString().contains("/config/version"));
        assertNull(ShadowDialog.getLatestDialog());
        ViewPager pager = guide.findViewById(R.id.viewpagerGuide);
        // Only the last guide page, index 2, has the button that ends the guide.
        pager.setCurrentItem(2);
        Device.settle();
        ((SimpleViewPagerAdapter) pager.getAdapter()).mListViews.get(2).findViewById(R.id.btn_guide).performClick();
        // After the guide comes the open page, and 5 s later the main screen.
        assertHome(next(5));

        Activity again = Device.launch();
        // With the guide already seen, a start goes straight to the open page.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_loading).getVisibility());
        assertHome(next(5));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** An offered update shows version and detail; declining goes on, accepting downloads the APK and goes on. */
    @Test
    public void updateOfferedDeclinedOrDownloaded() {
        String url = backend.origin() + "/download/bail-1.1.0.apk";
        // Here the installed version is not below the minimum "1.0.0", so declining the update
        // lets the app go on.
        backend.setVersion("1.1.0", "1.0.0", url, "新增清库日历");
        seeGuide();
        Device.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0\n新增清库日历", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertHome(next(5));

        Device.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(url, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("新版本正在下载，完成后请在通知栏点击安装", ShadowToast.getTextOfLatestToast());
        assertHome(next(5));
    }

    /** Below minVersion, compared part by part as numbers (1.9.0 < 1.10.0), the update is forced: declining ends the app instead of going on. */
    @Test
    public void forcedUpdateDeclinedEndsApp() {
        // At 1.9.0 the installed version is below 1.10.0 only when the parts are compared as
        // numbers, not as text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.0";
        backend.setVersion("1.10.0", "1.10.0", backend.origin() + "/download/bail-1.10.0.apk", "");
        seeGuide();
        Activity guide = Device.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(guide.isFinishing());
        // Declining a forced update opens no screen later.
        assertNull(next(5));
    }

    /** A logged-in user with a gesture starts again: the gesture is asked, the right one opens the main screen and gives back the five attempts. */
    @Test
    public void wakeUpWithRightGestureOpensMain() {
        loggedInWithGesture();
        GestureVerifyActivity verify = (GestureVerifyActivity) startAgain();
        // A wrong gesture comes before the right one. The next start's tip saying 4 left, not 3,
        // shows that the right gesture reset the count.
        draw(verify, "0123");
        draw(verify, GESTURE);
        assertTrue(verify.isFinishing());
        assertTrue(next(1) instanceof MainActivity);
        verify = (GestureVerifyActivity) startAgain();
        draw(verify, "0123");
        assertEquals("手势密码错误，还可以再输入4次", ((TextView) verify.findViewById(R.id.tv_tip)).getText().toString());
    }

    /** Wrong gestures count down the five attempts; the last one logs out and opens the login screen. */
    @Test
    public void wrongGesturesRunOutAndLogOut() {
        loggedInWithGesture();
        GestureVerifyActivity verify = (GestureVerifyActivity) startAgain();
        // Five attempts in all: four wrong gestures leave 4 down to 1, and the fifth logs out.
        for (int left = 4; left > 0; left--) {
            draw(verify, "0123");
            assertEquals("手势密码错误，还可以再输入" + left + "次",
                    ((TextView) verify.findViewById(R.id.tv_tip)).getText().toString());
        }
        // No screen opens while attempts are left.
        assertNull(next(1));
        draw(verify, "0123");
        assertEquals("手势密码错误次数过多，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(SwimmingpoolAppApplication.getUsers());
        assertTrue(next(1) instanceof LoginActivity);
    }

    /** Without a gesture the wake-up asks to log in; a session the stand-in no longer knows leads home as a guest. */
    @Test
    public void wakeUpWithoutGestureOrSession() {
        CustomerInfo user = register("13800138001", "abc12345");
        assertTrue(startAgain() instanceof LoginActivity);

        // The stored session is now unknown to the backend. The start then drops the user and
        // opens the home tab instead of the login.
        backend.endSessions(user.getMobile());
        assertHome(startAgain());
        assertNull(SwimmingpoolAppApplication.getUsers());
    }

    /** Back after 30 s or more in the background, a screen returns to the guide and its session check; sooner, it stays. */
    @Test
    public void lockAfterThirtySecondsInBackground() {
        loggedInWithGesture();
        Activity setting = Device.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        shadowOf(setting).setIsTaskRoot(false);
        // 29 s is just under the limit, and 30 s is the first value that locks.
        background(setting, 29);
        assertFalse(setting.isFinishing());
        assertNull(Device.next());

        background(setting, 30);
        assertTrue(setting.isFinishing());
        // The screen is paused here because this check expects the next screen, the guide, to have
        // started by now.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(setting);
        assertTrue(Device.next() instanceof GuideActivity);
        // The guide leads to the gesture check because the user is logged in with a gesture.
        assertTrue(next(5) instanceof GestureVerifyActivity);
    }

    private void seeGuide() {
        MassageUtils.saveToSP(RuntimeEnvironment.getApplication(), "guide", "guidevalue", "1");
    }

    private void loggedInWithGesture() {
        seeGuide();
        CustomerInfo user = register("13800138000", "abc12345");
        call("POST", "/user/password/gesture/set", user.getSession(),
                "id", "" + user.getId(), "gesturePassword", SHA256Encrypt.encrypt(GESTURE));
    }

    /** Starts the app again, the guide already seen, and returns the screen the guide leads to. */
    private Activity startAgain() {
        seeGuide();
        Device.launch();
        return next(5);
    }

    private static Activity next(int seconds) {
        Device.elapse(Duration.ofSeconds(seconds));
        return Device.next();
    }

    private static void assertHome(Activity activity) {
        assertTrue(((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof HomeFragment);
    }

    /** Sends the screen to the background for some seconds (the pause time it keeps set back by them) and back. */
    private static void background(Activity activity, int seconds) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        // The pause time saved on pause is moved back by the given seconds, so the resume sees
        // that much time gone. For example, 30 s saves now minus 30,000 ms.
        Utils.saveDataToLocate(activity, Global.LastPauseDate, System.currentTimeMillis() - seconds * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Device.settle();
    }

    /** Draws a gesture on the lock view's nine points with the finger's down, move and up events. */
    private static void draw(Activity activity, String gesture) {
        GestureLockView view = activity.findViewById(R.id.gesture_lock_view);
        // The view's width is split into three columns. Point 5 is column 2, row 1, touched at x =
        // 2.5 × block, y = 1.5 × block.
        float block = view.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < gesture.length(); i++) {
            int point = gesture.charAt(i) - '0';
            float x = (point % 3 + 0.5f) * block;
            float y = (point / 3 + 0.5f) * block;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Points come 50 ms apart, and the finger lifts 10 ms after the last one at the same
            // spot.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action, x, y, 0));
            if (i == gesture.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        Device.settle();
    }
}
