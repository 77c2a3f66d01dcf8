package com.lanrevik.bail.activity.main;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.SHA256Encrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeProductLinkTest extends AppTest {

    /** A product link on the home page whose detail is refused with 401 (session ended elsewhere) opens the login screen,
     *  which stays for the user with a gesture: the stale user is gone. */
    @Test
    public void productDetailRefusedWith401OpensLogin() {
        MainActivity main = startApp();
        CustomerInfo user = register("13912345678", "abc123");
        // The user gets a gesture password so the 401 is tested for a user with a gesture; the
        // login screen must still stay open, as the assertFalse below checks.
        call("POST", "/user/password/gesture/set", user.getSession(), "id", "" + user.getId(),
                "gesturePassword", SHA256Encrypt.encrypt("01258"));
        refresh(user);
        // Ends this phone's sessions on the backend, so the session the app holds is now refused
        // with 401.
        backend.endSessions("13912345678");
        WebView home = main.findViewById(R.id.webview);
        // Calls the page's client directly, as a tap on the link would; home_product carries the
        // product id.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home,
                "https://www.app-host.example/wap/apphome?home_product=9f3c2a71");
        Device.settle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        LoginActivity login = (LoginActivity) Device.next();
        assertFalse(login.isFinishing());
        assertNull(SwimmingpoolAppApplication.getUsers());
        // The home page goes back to the plain home URL, without the home_product parameter.
        assertEquals("https://www.app-host.example/wap/apphome", shadowOf(home).getLastLoadedUrl());
    }

    /** A product opened from the list whose detail is refused with 401 closes and opens the login screen. */
    @Test
    public void productScreenRefusedWith401OpensLogin() {
        MainActivity main = startApp();
        register("13912345678", "abc123");
        backend.endSessions("13912345678");
        main.findViewById(R.id.tab_financial).performClick();
        Device.settle();
        // Position 1 is the first product, because row 0 of the list is the pull-to-refresh
        // header.
        shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(1);
        Activity info = Device.next();
        // The product screen closes itself before the login screen opens.
        assertTrue(info.isFinishing());
        assertTrue(Device.next() instanceof LoginActivity);
    }
}
