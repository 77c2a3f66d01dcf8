package com.lanrevik.bail.activity.main;

import android.webkit.WebView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.center.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeProductLinkTest extends AppTest {

    /** A product link on the home page whose detail is refused with 401 (session ended elsewhere) opens the login screen. */
    @Test
    public void productDetailRefusedWith401OpensLogin() {
        MainActivity main = startApp();
        register("13912345678", "abc123");
        backend.endSessions("13912345678");
        WebView home = main.findViewById(R.id.webview);
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home,
                "https://www.app-host.example/wap/apphome?home_product=9f3c2a71");
        Device.settle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.next() instanceof LoginActivity);
        assertEquals("https://www.app-host.example/wap/apphome", shadowOf(home).getLastLoadedUrl());
    }
}
