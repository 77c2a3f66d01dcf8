/*
 * Robolectric tests for the screens reached from the 我的 tab: changing the login password, the
 * settings screen (about, common questions, log out) and the phone entry. Most tests go through
 * fromMyCenter, which starts the app, registers MOBILE and opens one entry of the tab. Results are
 * then checked both on screen and against the server, through call and logsIn. logsIn turns the
 * AssertionError that call raises for a refused request into false, so a password can be tested as
 * accepted or refused. The main field is set only by fromMyCenter, and the log-out test reads it
 * afterwards to see which fragment is showing.
 */
package com.lanrevik.bail.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.HomeFragment;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.RSAEncryption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Device;

import static com.lanrevik.bail.activity.center.RegisterActivityTest.settleUntil;
import static com.lanrevik.bail.activity.center.RegisterActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

    private static final String MOBILE = "13800000025";

    /**
     * Set by fromMyCenter; it stays null in passwordChangeRules, which registers the user without
     * starting the app.
     */
    private MainActivity main;

    /** 登录密码: old and twice the new password change it; afterwards only the new one logs in. */
    @Test
    public void loginPasswordIsChanged() {
        UpdatePassActivity update = (UpdatePassActivity) fromMyCenter(R.id.myCenter_loginPass_view);
        assertTrue(Device.texts(update).contains("修改登录密码"));
        update.etOldPassword.setText("abc123");
        update.etNewPassword1.setText("xyz789");
        update.etNewPassword2.setText("xyz789");
        assertEquals("登录密码修改成功", toastAfter(update.bt_sure::performClick));
        assertTrue(update.isFinishing());
        // Both logins go to the server directly, so the change is proven there and not just on
        // screen.
        assertFalse(logsIn("abc123"));
        assertTrue(logsIn("xyz789"));
    }

    /** 确定 waits for all three fields; differing new passwords and a wrong old one are refused and change nothing. */
    @Test
    public void passwordChangeRules() {
        // Only the account is created here; the screen is opened by an explicit intent instead of
        // through the 我的 tab.
        register(MOBILE, "abc123");
        UpdatePassActivity update = (UpdatePassActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), UpdatePassActivity.class));
        update.etOldPassword.setText("abc123");
        update.etNewPassword1.setText("xyz789");
        // With the second new-password field still empty the button stays disabled, and the next
        // line's single differing digit is enough to enable it.
        assertFalse(update.bt_sure.isEnabled());
        update.etNewPassword2.setText("xyz780");
        assertTrue(update.bt_sure.isEnabled());
        // The request count is taken before the click and compared after it; equal counts show the
        // mismatch is refused locally without contacting the server.
        int requests = backend.requests().size();
        assertEquals("两次输入的密码不一致！", toastAfter(update.bt_sure::performClick));
        assertEquals(requests, backend.requests().size());
        // Now the new passwords match but the old one is wrong, so this refusal can only come from
        // the server's check of the old password.
        update.etOldPassword.setText("abc124");
        update.etNewPassword2.setText("xyz789");
        assertEquals("原登录密码错误", toastAfter(update.bt_sure::performClick));
        assertFalse(update.isFinishing());
        assertTrue(logsIn("abc123"));
        assertFalse(logsIn("xyz789"));
    }

    /** 设置: 关于我们 shows the app's version, 常见问题 its page, and 退出登录 ends the session and returns to the home tab. */
    @Test
    public void settingsShowAboutAndQuestionsAndLogOut() {
        SettingActivity settings = (SettingActivity) fromMyCenter(R.id.myCenter_setting_view);
        // Kept before logging out, because getUsers returns null afterwards and the id and session
        // are still needed to probe the server.
        CustomerInfo user = SwimmingpoolAppApplication.getUsers();
        clickText(settings, "关于我们");
        Activity about = Device.next();
        // The expected version comes from the screen's own static helper, so the test needs no
        // literal version string.
        String version = AboutUsActivity.getAppVersionName(about);
        assertFalse(version.isEmpty());
        assertEquals(version, ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        clickText(settings, "常见问题");
        WebViewActivity questions = (WebViewActivity) Device.next();
        assertTrue(Device.texts(questions).contains("常见问题"));
        assertEquals("https://www.app-host.example/wap/question",
                shadowOf((WebView) questions.findViewById(R.id.webview)).getLastLoadedUrl());

        clickText(settings, "退出登录");
        // Keeps running pending work until the screen is finishing, because log-out completes only
        // after the server has answered.
        settleUntil(settings::isFinishing);
        assertNull(SwimmingpoolAppApplication.getUsers());
        assertTrue(settings.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof HomeFragment);
        // If the old session still works, call returns and the IllegalStateException fails the
        // test; that exception is not an AssertionError, so the catch below cannot swallow it.
        try {
            call("GET", "/user/" + user.getId(), user.getSession());
            throw new IllegalStateException("the session still works");
        } catch (AssertionError ended) {
            // The refused request's AssertionError message ends with the HTTP status, and 401
            // shows the session was ended on the server.
            assertTrue(ended.getMessage().endsWith("401"));
        }
    }

    /** 手机号 shows the user's mobile. */
    @Test
    public void phoneShowsTheMobile() {
        BandPhoneActivity phone = (BandPhoneActivity) fromMyCenter(R.id.myCenter_phone_view);
        assertEquals(MOBILE, phone.tv_phone.getText().toString());
    }

    /**
     * Order matters: the app must be running before register, and the tab must be settled before
     * the entry view inside it can be clicked.
     */
    private Activity fromMyCenter(int entry) {
        main = startApp();
        register(MOBILE, "abc123");
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
        main.findViewById(entry).performClick();
        return Device.next();
    }

    private boolean logsIn(String password) {
        try {
            call("POST", "/user/login", null, "mobile", MOBILE, "loginPassword", RSAEncryption.encrypt(password));
            return true;
        } catch (AssertionError refused) {
            return false;
        }
    }

    /**
     * Looks only for an exact text match; if nothing matches, find returns null and performClick
     * throws a NullPointerException.
     */
    private static void clickText(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        view.performClick();
        Device.settle();
    }

    /**
     * Depth-first, pre-order search where the first match wins, so a parent that matches is
     * returned before its children. contentEquals compares characters only, so styled text still
     * matches. For a view that is not a ViewGroup, the loop condition fails at once and the method
     * returns null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
