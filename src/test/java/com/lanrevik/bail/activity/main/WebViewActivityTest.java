/*
 * Robolectric tests of WebViewActivity, reached in two ways. The first test follows the app's own
 * path: it opens the financial tab, clicks the first product, then clicks the project details row,
 * and checks the product page URL, the progress image and the back button. The second test starts
 * the activity directly through open() with three intents and checks which source is loaded first:
 * the URL extra, then the WEB_CONTENT html, then a page chosen by title.
 */
package com.lanrevik.bail.activity.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.financial.FinancialInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTest {

    /** From a product's screen the project details open the product's page of the web site; the back button leaves it. */
    @Test
    public void productDetailsOpenTheProductPage() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_financial).performClick();
        Device.settle();
        ListView list = main.findViewById(R.id.listview);
        // Position 1 is the first product because the XListView header built in initWithContext
        // takes row 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        FinancialInfoActivity info = (FinancialInfoActivity) Device.next();
        ((View) info.findViewById(R.id.tv_label7).getParent()).performClick();
        WebViewActivity web = (WebViewActivity) Device.next();

        assertTrue(Device.texts(web).startsWith("[返回]\n产品详情\n"));
        WebView view = web.findViewById(R.id.webview);
        assertEquals("https://www.app-host.example/wap/productdetail?id=9f3c2a71", shadowOf(view).getLastLoadedUrl());
        // The shadow WebView only records what was loaded and fires no callbacks, so the finished
        // page is reported by hand.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        // After the page finishes, the progress image is no longer in the view tree, so the lookup
        // gives null.
        assertNull(web.findViewById(R.id.img_progress));
        web.findViewById(R.id.btn_top_left).performClick();
        assertTrue(web.isFinishing());
    }

    /** A URL extra is loaded as given, else the WEB_CONTENT html, else the site's page for the title. */
    @Test
    public void loadsUrlElseContentElseTitlePage() {
        ShadowWebView page = open(new Intent().putExtra("title", "Tips").putExtra("URL", "https://tips.example/1")
                .putExtra("WEB_CONTENT", "<p>x</p>"));
        assertEquals("https://tips.example/1", page.getLastLoadedUrl());

        page = open(new Intent().putExtra("title", "充值").putExtra("WEB_CONTENT", "<form>pay</form>"));
        // With no URL extra, the html goes through loadDataWithBaseURL, so no plain URL load is
        // recorded.
        assertNull(page.getLastLoadedUrl());
        assertEquals("<form>pay</form>", page.getLastLoadDataWithBaseURL().data);

        // With neither a URL nor content, the title alone picks the site's question page.
        page = open(new Intent().putExtra("title", "常见问题"));
        assertEquals("https://www.app-host.example/wap/question", page.getLastLoadedUrl());
    }

    private static ShadowWebView open(Intent intent) {
        // setClass returns the same intent, so the caller's extras reach the activity.
        WebViewActivity web = (WebViewActivity) Device.open(intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class));
        assertEquals(intent.getStringExtra("title"), ((TextView) web.findViewById(R.id.txt_top_title)).getText().toString());
        return shadowOf((WebView) web.findViewById(R.id.webview));
    }
}
