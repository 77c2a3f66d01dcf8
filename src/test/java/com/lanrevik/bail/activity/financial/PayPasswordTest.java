/*
 * Robolectric tests for setting the pay password through the custodian's web page. myCenter starts
 * the app and certifies the user once, then opens the 我的 tab. payPassword taps the entry;
 * SetPayPasswordActivity finishes itself and hands over to a WebViewActivity. leave presses the
 * page's back button and returns the confirmation dialog. Its bt_sure (继续设置) keeps the page open,
 * while bt_cancel (返回首页) asks the server for the state and updates the cached user.
 * backend.confirmPayPassword marks the password as set on the server, and it is called before
 * leaving to simulate the custodian's confirmation.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.RSAEncryption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PayPasswordTest extends AppTest {

    private static final String MOBILE = "13800000026";

    private MainActivity main;
    private CustomerInfo user;

    /** 支付密码: the custodian's page opens; unset until the custodian confirms; leaving it, 返回首页 asks the state and updates the user. */
    @Test
    public void setPayPasswordAtTheCustodian() {
        myCenter();
        WebViewActivity web = payPassword();
        assertEquals("设置支付密码", ((TextView) web.findViewById(R.id.txt_top_title)).getText().toString());
        // The page URL is the server origin plus /custodian/password/ and the user's id.
        assertEquals(backend.origin() + "/custodian/password/" + user.getId(),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the page alone does not set the password on the server.
        assertFalse(refresh(user).getStatus().getPayPasswordState());

        backend.confirmPayPassword(MOBILE);
        Dialog dialog = leave(web);
        // 返回首页: the app asks the server for the state, shows it as a toast and returns to
        // MainActivity.
        dialog.findViewById(R.id.bt_cancel).performClick();
        Device.settle();
        assertEquals("支付密码已设置", ShadowToast.getTextOfLatestToast());
        assertTrue(SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState());
        assertTrue(web.isFinishing());
        assertTrue(Device.next() instanceof MainActivity);
    }

    /** 继续设置 stays on the page; 返回首页 before the custodian confirms keeps it unset; once set, the entry resets it instead. */
    @Test
    public void continueStaysUnconfirmedStaysUnsetAndSetOneIsReset() {
        myCenter();
        WebViewActivity web = payPassword();
        Dialog dialog = leave(web);
        dialog.findViewById(R.id.bt_sure).performClick();
        // 继续设置 only closes the dialog; the page stays open.
        assertFalse(dialog.isShowing());
        assertFalse(web.isFinishing());
        leave(web).findViewById(R.id.bt_cancel).performClick();
        Device.settle();
        assertEquals("支付密码未设置", ShadowToast.getTextOfLatestToast());
        assertFalse(SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState());

        backend.confirmPayPassword(MOBILE);
        // Leaves the 我的 tab so that the next myCenter call selects it again; main is no longer
        // null, so the app is not restarted.
        main.findViewById(R.id.tab_home).performClick();
        myCenter();
        web = payPassword();
        assertEquals("找回支付密码", ((TextView) web.findViewById(R.id.txt_top_title)).getText().toString());
        // With a password already set, the entry uses the reset endpoint and the page is titled
        // 找回支付密码.
        assertTrue(backend.requests().contains("POST /sina/" + user.getId() + "/password/reset 200"));
    }

    /** Starts the app for a certified user and opens the 我的 tab, past the storage permission the home tab asked for. */
    private void myCenter() {
        // Setup runs only on the first call, so a test can reopen the tab without registering the
        // same mobile again.
        if (main == null) {
            main = startApp();
            user = register(MOBILE, "abc12345");
            call("POST", "/user/verification/realname", user.getSession(), "id", "" + user.getId(),
                    "realName", RSAEncryption.encrypt("王五"), "idCard", RSAEncryption.encrypt("110101199001011234"));
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
    }

    private WebViewActivity payPassword() {
        main.findViewById(R.id.myCenter_payPass_view).performClick();
        SetPayPasswordActivity set = (SetPayPasswordActivity) Device.next();
        // The entry screen finishes itself right after starting the web page.
        assertTrue(set.isFinishing());
        return (WebViewActivity) Device.next();
    }

    private static Dialog leave(WebViewActivity web) {
        web.findViewById(R.id.btn_top_left).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is compared with the string resource, not with a literal.
        assertEquals(web.getString(R.string.pay_password_cancel_dialog_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        return dialog;
    }
}
