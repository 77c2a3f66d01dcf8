/*
 * Exercises the login and forgotten-password screens against the backend object inherited from
 * AppTest. Each test registers users through helpers, then clears the app's current user with
 * setUsers(null) so the app starts as a guest. It then drives widgets by setting text and
 * clicking, and reads the outcome from the latest toast, from whether a screen is finishing and
 * from the screen started next. The helpers fill and logIn belong to this file, while loginScreen,
 * toastAfter, settleUntil and draw are imported from RegisterActivityTest. Order inside each test
 * matters: a screen can only be read right after the action that starts it.
 */
package com.lanrevik.bail.activity.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.financial.RealNameCertificationActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.activity.main.HomeFragment;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.fund.GestureEditActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.SHA256Encrypt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Device;

import static com.lanrevik.bail.activity.center.RegisterActivityTest.draw;
import static com.lanrevik.bail.activity.center.RegisterActivityTest.loginScreen;
import static com.lanrevik.bail.activity.center.RegisterActivityTest.settleUntil;
import static com.lanrevik.bail.activity.center.RegisterActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Mobile of the main user in each test; loginFlowSkipsDoneSteps adds a second mobile, and
     * resetNeedsRegisteredMobileAndItsCode uses a third that is never registered.
     */
    private static final String MOBILE = "13800000015";

    /** A user with every step done logs in from 我的: the stand-in's message, the user kept, and straight to the main screen;
     *  there, back on 找回支付密码 asks the login flow's pay-password question. */
    @Test
    public void userLogsInFromMyCenter() {
        // certifyBindAndSetPayPassword completes real name, bank card and pay password for the new
        // user.
        CustomerInfo user = certifyBindAndSetPayPassword(register(MOBILE, "abc123"));
        // The gesture is set directly through the backend as the SHA256Encrypt hash of the point
        // string, the same form RegisterActivityTest checks with getGesturePassword, so every step
        // of the login flow is already done.
        call("POST", "/user/password/gesture/set", user.getSession(), "id", "" + user.getId(),
                "gesturePassword", SHA256Encrypt.encrypt("01258"));
        // Clears the current user so the 我的 tab opens the login screen instead of the page.
        SwimmingpoolAppApplication.setUsers(null);
        LoginActivity login = loginScreen(startApp());
        assertEquals("登录成功", logIn(login, MOBILE, "abc123"));
        // The current user must be the one created at registration, compared by id.
        assertEquals(user.getId(), SwimmingpoolAppApplication.getUsers().getId());
        assertTrue(login.isFinishing());
        // With all steps done, login finishes and the main screen comes next, with no step screen
        // in between.
        MainActivity main = (MainActivity) Device.next();
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
        // Empties Robolectric's queue of started activities left from the tab switch, so the
        // screens read below are the ones the 找回支付密码 click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.myCenter_payPass_view).performClick();
        // The first screen started by the click is skipped; the web page screen is the second.
        Device.next();
        WebViewActivity web = (WebViewActivity) Device.next();
        // Backing out of the web page raises a dialog, and its title must be the
        // pay_password_cancel_dialog_title string.
        web.onBackPressed();
        assertEquals(web.getString(R.string.pay_password_cancel_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    /** An empty field shakes and sends nothing; a password outside 6-12 characters is refused; a wrong one shows the stand-in's message. */
    @Test
    public void badInputIsRefused() {
        register(MOBILE, "abc123");
        SwimmingpoolAppApplication.setUsers(null);
        LoginActivity login = (LoginActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Counts backend requests before the invalid inputs, so that later it can be proved none
        // of them sent a request.
        int requests = backend.requests().size();
        // Empty mobile: only the phone field is animated (the shake), and the password field is
        // not.
        fill(login, "", "abc123");
        login.bt_login.performClick();
        assertNotNull(login.et_phone.getAnimation());
        assertNull(login.et_password.getAnimation());
        // Empty password: now the password field is animated as well.
        fill(login, MOBILE, "");
        login.bt_login.performClick();
        assertNotNull(login.et_password.getAnimation());
        // abc12 has five characters, one below the 6-12 range, so the screen refuses it without a
        // request.
        assertEquals("密码长度为6-12位字符！", logIn(login, MOBILE, "abc12"));
        Device.settle();
        // After settling, the request count is unchanged, so the two empty fields and the short
        // password sent nothing.
        assertEquals(requests, backend.requests().size());
        // abc124 has a valid length but is not the registered abc123, so the backend refuses it:
        // no user is set and the login screen stays open.
        assertEquals("手机号或密码错误", logIn(login, MOBILE, "abc124"));
        assertNull(SwimmingpoolAppApplication.getUsers());
        assertFalse(login.isFinishing());
    }

    /** The login flow runs only what is missing: the gesture for a certified user; real name then pay password for one with a gesture. */
    @Test
    public void loginFlowSkipsDoneSteps() {
        // The first user has every step done except the gesture; the second user below has only
        // the gesture.
        certifyBindAndSetPayPassword(register(MOBILE, "abc123"));
        CustomerInfo other = register("13800000016", "abc123");
        call("POST", "/user/password/gesture/set", other.getSession(), "id", "" + other.getId(),
                "gesturePassword", SHA256Encrypt.encrypt("01258"));
        SwimmingpoolAppApplication.setUsers(null);
        LoginActivity login = loginScreen(startApp());
        assertEquals("登录成功", logIn(login, MOBILE, "abc123"));
        // For the first user only the gesture screen opens, because the other steps are already
        // done.
        GestureEditActivity gesture = (GestureEditActivity) Device.next();
        // The pattern is drawn twice, once to enter it and once to confirm it. Points are grid
        // indices read row by row, so 2,4,6,7 is top-right, centre, bottom-left, bottom-middle.
        draw(gesture, 2, 4, 6, 7);
        draw(gesture, 2, 4, 6, 7);
        // Saving the gesture finishes the screen only after looper work, so settling repeats until
        // that happens, up to 30 rounds.
        settleUntil(gesture::isFinishing);
        assertTrue(gesture.isFinishing());
        assertTrue(Device.next() instanceof MainActivity);

        SwimmingpoolAppApplication.setUsers(null);
        // The second user has a gesture but no real name, so login opens real-name certification
        // first.
        login = (LoginActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals("登录成功", logIn(login, "13800000016", "abc123"));
        RealNameCertificationActivity realName = (RealNameCertificationActivity) Device.next();
        ((EditText) realName.findViewById(R.id.et_name)).setText("李四");
        ((EditText) realName.findViewById(R.id.et_No)).setText("110101199001011235");
        assertEquals("实名认证成功", toastAfter(realName.findViewById(R.id.bt_sure)::performClick));
        // The success dialog's 确定 finishes the real-name screen, and the pay-password setup screen
        // follows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_sure).performClick();
        assertTrue(realName.isFinishing());
        assertTrue(Device.next() instanceof SetPayPasswordActivity);
    }

    /** With GO_BACK a login just returns to the asking screen; 关闭 and the back key go to the home tab. */
    @Test
    public void goBackReturnsAndCloseGoesHome() {
        register(MOBILE, "abc123");
        SwimmingpoolAppApplication.setUsers(null);
        // With GO_BACK true, a successful login finishes without starting any activity, so the
        // screen underneath shows again.
        LoginActivity login = (LoginActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("GO_BACK", true));
        assertEquals("登录成功", logIn(login, MOBILE, "abc123"));
        assertTrue(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SwimmingpoolAppApplication.setUsers(null);
        // MainActivity.tab(3) is called before each case, so the HomeFragment found afterwards is
        // reached through the login screen closing.
        MainActivity.tab(3);
        login = (LoginActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.tv_close.performClick();
        assertTrue(login.isFinishing());
        assertHomeTab(Device.next());
        MainActivity.tab(3);
        login = (LoginActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The back key is sent as a key-down event through dispatchKeyEvent and must act like 关闭.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertHomeTab(Device.next());
    }

    /** 忘记密码: a code, a new password and 确定 reset it; then the old password is refused and the new one logs in. */
    @Test
    public void forgottenPasswordIsReset() {
        register(MOBILE, "abc123");
        SwimmingpoolAppApplication.setUsers(null);
        LoginActivity login = loginScreen(startApp());
        // The login screen stays open under ForgetPassActivity and is reused after the reset.
        login.bt_forget.performClick();
        ForgetPassActivity forget = (ForgetPassActivity) Device.next();
        // The tip row starts hidden, and the screen's text includes the title 忘记密码.
        assertEquals(View.GONE, forget.ll_tip.getVisibility());
        assertTrue(Device.texts(forget).contains("忘记密码"));
        forget.et_phone.setText(MOBILE);
        assertEquals("验证码已发送", toastAfter(forget.bt_verif::performClick));
        // The code is read from the backend for this mobile, in place of the SMS a user would
        // receive.
        forget.et_verif.setText(backend.smsCode(MOBILE));
        forget.et_password.setText("xyz789");
        assertEquals("登录密码重置成功", toastAfter(forget.bt_sure::performClick));
        assertTrue(forget.isFinishing());

        // The same login screen is used for both tries; the old password is refused and the new
        // one logs in as this mobile.
        assertEquals("手机号或密码错误", logIn(login, MOBILE, "abc123"));
        assertEquals("登录成功", logIn(login, MOBILE, "xyz789"));
        assertEquals(MOBILE, SwimmingpoolAppApplication.getUsers().getMobile());
    }

    /** A reset needs a registered mobile and the code sent to it; a refused one leaves the password as it was. 确定 follows a mobile typed last. */
    @Test
    public void resetNeedsRegisteredMobileAndItsCode() {
        register(MOBILE, "abc123");
        SwimmingpoolAppApplication.setUsers(null);
        ForgetPassActivity forget = (ForgetPassActivity) Device.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPassActivity.class));
        // An unregistered mobile gets no code, and the button stays enabled because no countdown
        // started.
        forget.et_phone.setText("13800000017");
        assertEquals("该手机号未注册", toastAfter(forget.bt_verif::performClick));
        assertTrue(forget.bt_verif.isEnabled());

        forget.et_phone.setText(MOBILE);
        assertEquals("验证码已发送", toastAfter(forget.bt_verif::performClick));
        // The mobile is cleared after the code is sent, and 确定 stays disabled even with a code and
        // password filled; typing the mobile back enables it.
        forget.et_phone.setText("");
        // Picks a code different from the one issued: 1111 if the issued code is 0000, otherwise
        // 0000.
        forget.et_verif.setText(backend.smsCode(MOBILE).equals("0000") ? "1111" : "0000");
        forget.et_password.setText("xyz789");
        assertFalse(forget.bt_sure.isEnabled());
        forget.et_phone.setText(MOBILE);
        assertTrue(forget.bt_sure.isEnabled());
        assertEquals("验证码错误", toastAfter(forget.bt_sure::performClick));
        assertFalse(forget.isFinishing());
        // Logging in with the original password still works, so the refused reset changed nothing.
        assertEquals(MOBILE, login(MOBILE, "abc123").getMobile());
    }

    /**
     * Only fills the fields; the click is left to the caller so validation can be checked without
     * a request.
     */
    private static void fill(LoginActivity login, String mobile, String password) {
        login.et_phone.setText(mobile);
        login.et_password.setText(password);
    }

    /**
     * Fills the fields, clicks 登录 and returns the text of the toast that follows, which the tests
     * treat as the outcome.
     */
    private static String logIn(LoginActivity login, String mobile, String password) {
        fill(login, mobile, password);
        return toastAfter(login.bt_login::performClick);
    }

    /**
     * Settles pending work before reading the main screen's fragment container, which must hold a
     * HomeFragment.
     */
    private static void assertHomeTab(Activity main) {
        Device.settle();
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof HomeFragment);
    }
}
