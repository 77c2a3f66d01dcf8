/*
 * Tests registration and the steps that follow it, and holds the static helpers that
 * LoginActivityTest imports: loginScreen, toastAfter, settleUntil and draw. A test goes from the
 * main screen through 我的 to login and 注册, types into fields with type, and reads results from
 * toasts and from each screen started next. toastAfter compares the toast count before and after
 * an action, so it returns a new toast's text when one appears within the settle rounds; otherwise
 * it returns whatever toast was shown last.
 */
package com.lanrevik.bail.activity.center;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.financial.RealNameCertificationActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.activity.main.HomeFragment;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.fund.GestureEditActivity;
import com.lanrevik.bail.fund.widget.GestureLockView;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.SHA256Encrypt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    private static final String MOBILE = "13800000005";

    /** A new user registers from 我的 → 登录 → 注册, then sets gesture, real name and pay password and lands on the main screen. */
    @Test
    public void newUserRegistersAndRunsTheRegistrationFlow() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        RegisterActivity register = registerScreen(login);
        // 1380000 has seven digits, so the code button refuses it without sending a request.
        type(register, R.id.et_phone, "1380000");
        assertEquals("手机号输入有误！", toastAfter(register.bt_verif::performClick));
        type(register, R.id.et_phone, MOBILE);
        assertEquals("验证码已发送", toastAfter(register.bt_verif::performClick));
        // Once the code is sent, the button shows the countdown starting at 60秒 and is disabled.
        assertEquals("60秒", register.bt_verif.getText().toString());
        assertFalse(register.bt_verif.isEnabled());
        type(register, R.id.et_verif, backend.smsCode(MOBILE));
        // A phone and a code alone leave 确定 disabled; a valid password enables it.
        assertFalse(register.bt_sure.isEnabled());
        type(register, R.id.et_password, "abc123");
        assertEquals("注册成功", toastAfter(register.bt_sure::performClick));
        assertEquals(MOBILE, SwimmingpoolAppApplication.getUsers().getMobile());
        assertTrue(register.isFinishing());

        GestureEditActivity gesture = (GestureEditActivity) Device.next();
        // The first draw enters the pattern 0,1,2,5,8, and the second confirms it and brings the
        // success toast.
        draw(gesture, 0, 1, 2, 5, 8);
        assertEquals("手势密码设置成功", toastAfter(() -> draw(gesture, 0, 1, 2, 5, 8)));
        // The user is read again so the backend's stored gesture can be compared with
        // SHA256Encrypt of the digit string.
        CustomerInfo user = refresh(SwimmingpoolAppApplication.getUsers());
        assertEquals(SHA256Encrypt.encrypt("01258"), user.getGesturePassword());
        RealNameCertificationActivity realName = (RealNameCertificationActivity) Device.next();
        type(realName, R.id.et_name, "张三");
        type(realName, R.id.et_No, "110101199001011234");
        assertEquals("实名认证成功", toastAfter(realName.findViewById(R.id.bt_sure)::performClick));
        assertTrue(Device.next() instanceof SetPayPasswordActivity);
        // The web screen is started only after looper work, so settling repeats until a started
        // activity with a component is queued, up to 30 rounds.
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent() != null);
        WebViewActivity custodian = (WebViewActivity) Device.next();
        assertTrue(Device.texts(custodian).contains("设置支付密码"));
        // The loaded page must be the backend origin followed by /custodian/password/ and the user
        // id.
        assertEquals(backend.origin() + "/custodian/password/" + user.getId(),
                shadowOf((WebView) custodian.findViewById(R.id.webview)).getLastLoadedUrl());

        // The backend marks the pay password as set before going back, so the cancel button in the
        // leave dialog finds it set, shows 支付密码已设置 and goes to the home tab.
        backend.confirmPayPassword(MOBILE);
        custodian.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("支付密码已设置", toastAfter(leave.findViewById(R.id.bt_cancel)::performClick));
        assertTrue(SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState());
        assertTrue(custodian.isFinishing());
        MainActivity home = (MainActivity) Device.next();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof HomeFragment);
    }

    /** The code button counts down from 60 s, also on a reopened screen; 确定 needs an 11-digit phone, a 4-character code and a 6-12 password. */
    @Test
    public void codeCountdownAndSureButtonRules() {
        LoginActivity login = loginScreen(startApp());
        RegisterActivity register = registerScreen(login);
        type(register, R.id.et_phone, MOBILE);
        assertEquals("验证码已发送", toastAfter(register.bt_verif::performClick));
        // 20 seconds on the main looper take the countdown from 60 to 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("40秒", register.bt_verif.getText().toString());
        register.finish();
        register = registerScreen(login);
        assertFalse(register.bt_verif.isEnabled());
        // The reopened screen's button is disabled, and the pattern accepts counts from 50秒 to
        // 59秒.
        assertTrue(register.bt_verif.getText().toString().matches("5\\d秒"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // 60 more seconds end the countdown; the button then reads 重新验证 and is enabled again.
        assertEquals("重新验证", register.bt_verif.getText().toString());
        assertTrue(register.bt_verif.isEnabled());

        type(register, R.id.et_phone, MOBILE);
        // A 3-character code keeps 确定 disabled and a 4-character one enables it; passwords of 5
        // and 13 characters fall outside 6-12 and disable it again.
        type(register, R.id.et_verif, "123");
        type(register, R.id.et_password, "abc123");
        assertFalse(register.bt_sure.isEnabled());
        type(register, R.id.et_verif, "1234");
        assertTrue(register.bt_sure.isEnabled());
        type(register, R.id.et_password, "abc12");
        assertFalse(register.bt_sure.isEnabled());
        type(register, R.id.et_password, "abc1234567890");
        assertFalse(register.bt_sure.isEnabled());
    }

    /** A registered mobile gets neither a code nor an account; a wrong code shows the stand-in's refusal and sets no user. */
    @Test
    public void registeredMobileAndWrongCodeAreRefused() {
        register("13800000009", "abc123");
        // The code issued to the registered mobile is kept, to try registering with a code the
        // backend really sent.
        String issued = backend.smsCode("13800000009");
        SwimmingpoolAppApplication.setUsers(null);
        RegisterActivity register = registerScreen(loginScreen(startApp()));
        type(register, R.id.et_phone, "13800000009");
        assertEquals("该手机号已注册", toastAfter(register.bt_verif::performClick));
        // A refused mobile starts no countdown, so the button stays enabled.
        assertTrue(register.bt_verif.isEnabled());
        type(register, R.id.et_verif, issued);
        type(register, R.id.et_password, "abc123");
        // Even with a code issued to this mobile, 确定 is refused as already registered and no user
        // is set.
        assertEquals("该手机号已注册", toastAfter(register.bt_sure::performClick));
        assertNull(SwimmingpoolAppApplication.getUsers());

        type(register, R.id.et_phone, MOBILE);
        assertEquals("验证码已发送", toastAfter(register.bt_verif::performClick));
        // Picks a code different from the one issued, so only the code can be the reason for the
        // refusal.
        type(register, R.id.et_verif, backend.smsCode(MOBILE).equals("0000") ? "1111" : "0000");
        type(register, R.id.et_password, "abc123");
        assertEquals("验证码错误", toastAfter(register.bt_sure::performClick));
        assertNull(SwimmingpoolAppApplication.getUsers());
        assertFalse(register.isFinishing());
    }

    /** 《服务条款及隐私政策》 opens the web page screen with that title and the site's agreement page. */
    @Test
    public void agreementOpensTheTermsPage() {
        RegisterActivity register = registerScreen(loginScreen(startApp()));
        register.tv_agreement.performClick();
        WebViewActivity web = (WebViewActivity) Device.next();
        assertTrue(Device.texts(web).contains("服务条款及隐私政策"));
        assertEquals("https://www.app-host.example/wap/agreement",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Shared with LoginActivityTest. The caller must have no current user, since only then does 我的
     * start the login screen this method returns.
     */
    static LoginActivity loginScreen(MainActivity main) {
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
        return (LoginActivity) Device.next();
    }

    /**
     * 注册 on the login screen starts the registration screen, which is returned.
     */
    private static RegisterActivity registerScreen(LoginActivity login) {
        login.bt_register.performClick();
        return (RegisterActivity) Device.next();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Runs the action, then settles until the toast count grows, up to 30 rounds. The text
     * returned is new only if the count did grow.
     */
    static String toastAfter(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        settleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Settles at most 30 times and stops as soon as done returns true; it never fails on its own,
     * so callers assert afterwards.
     */
    static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Device.settle();
        }
    }

    /**
     * Points are grid indices 0-8 read row by row; for example, 5 is the right cell of the middle
     * row. Every event carries the same time, the touches go to cell centres, and the lift is sent
     * at 0,0.
     */
    static void draw(GestureEditActivity screen, int... points) {
        GestureLockView view = screen.findViewById(R.id.gesture_lock_view);
        float block = view.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (points[i] % 3 + 0.5f) * block, (points[i] / 3 + 0.5f) * block, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
