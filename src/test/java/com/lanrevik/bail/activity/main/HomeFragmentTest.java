/*
 * Tests the home tab of MainActivity. The tab loads HOME in a web view and asks for storage
 * permission, which answerPermission grants or refuses. A grant leads to downloads of the tip
 * picture and banner through DownloadManager, which download completes by fetching each file and
 * sending the completion broadcast. The tests read what ends up in shared preferences, the cookie
 * manager, the shown dialogs, the backend's request log and the activities started from web links.
 */
package com.lanrevik.bail.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.financial.FinancialInfoActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import host.Device;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
    /**
     * The page the home web view loads. The session cookie and the product links in the tests are
     * built on this URL.
     */
    private static final String HOME = "https://www.app-host.example/wap/apphome";

    /** The home page, its TEXT tip until read, its banner stored and shown on the next start, the session cookie and product links once logged in. */
    @Test
    public void homeTabShowsPageTipAndBanner() throws IOException {
        MainActivity main = startApp();
        assertEquals(HOME, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(HOME));
        // Only after the grant are the tip and banner asked for.
        answerPermission(main, true);
        Dialog tip = shownTip();
        assertEquals("春节仓储安排", ((TextView) tip.findViewById(R.id.tv_title1)).getText().toString());
        assertEquals("春节期间仓库暂停出入库，到期回购顺延至节后首个工作日。", ((TextView) tip.findViewById(R.id.tv_title2)).getText().toString());
        Button read = tip.findViewById(R.id.bt_sure);
        assertEquals("我知道了", read.getText().toString());
        read.performClick();
        assertFalse(tip.isShowing());
        // Completing the banner download stores its file path and version in the imagePath and
        // version preference files.
        File banner = download(main, "banner_1.png");
        assertEquals(banner.getPath(), MassageUtils.getFromSP(main, "imagePath", "ban_imagePath"));
        assertEquals("1", MassageUtils.getFromSP(main, "version", "ban_version"));

        CustomerInfo user = register("13800000001", "abc123");
        // Leaving the tab and coming back reloads the home page, now with the registered user's
        // session cookie.
        main.findViewById(R.id.tab_financial).performClick();
        main.findViewById(R.id.tab_home).performClick();
        Device.settle();
        assertEquals("SESSION=" + user.getSession(), CookieManager.getInstance().getCookie(HOME));
        assertNull(shownTip());
        // The tip was read, so it does not show again. The request count is still one, so the
        // stored banner is not downloaded again.
        assertEquals(1, downloads(main).getRequestCount());
        WebView web = main.findViewById(R.id.webview);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        // For a logged-in user, a home_product link is taken over by the app. After settling, it
        // opens FinancialInfoActivity with the product's name.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME + "?from=app&home_product=4b8e06d2"));
        Device.settle();
        Activity info = Device.next();
        assertTrue(info instanceof FinancialInfoActivity);
        assertTrue(Device.texts(info).contains("电解铜仓储1803期"));

        // The next start shows the stored banner as the loading image. Pixel (1, 1) is compared
        // with the downloaded file.
        Activity guide = Device.launch();
        Device.elapse(Duration.ofMillis(2500));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) guide.findViewById(R.id.iv_loading)).getDrawable();
        assertEquals(BitmapFactory.decodeFile(banner.getPath()).getPixel(1, 1), shown.getBitmap().getPixel(1, 1));
    }

    /** An IMAGE tip shows when its own picture has downloaded, again while unread, and its picture opens the tip's page. */
    @Test
    public void imageTipShowsOnceItsPictureIsDownloaded() throws IOException {
        backend.setHomeTip(2, "IMAGE", "仓储节", "https://www.app-host.example/wap/activity");
        MainActivity main = startApp();
        answerPermission(main, true);
        // One request is for the banner and one for the tip's picture.
        assertEquals(2, downloads(main).getRequestCount());
        download(main, "banner_1.png");
        // The banner download alone does not show an IMAGE tip.
        assertNull(shownTip());
        download(main, "tips_1.png");
        // Cancelling closes the tip without marking it read, so the next visit shows it again.
        shownTip().cancel();

        main.findViewById(R.id.tab_financial).performClick();
        main.findViewById(R.id.tab_home).performClick();
        Device.settle();
        // Coming back starts no new download. The tip shows again from the picture already stored.
        assertEquals(2, downloads(main).getRequestCount());
        Dialog again = shownTip();
        // Tapping the picture closes the dialog, starts WebViewActivity with the tip's URL, and
        // sets read to true in the tips_2 preferences file.
        again.findViewById(R.id.home_dialog_imageView).performClick();
        assertFalse(again.isShowing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.app-host.example/wap/activity", page.getStringExtra("URL"));
        assertEquals("true", MassageUtils.getFromSP(main, "tips_2", "read"));
    }

    /** Storage refused: no tip or banner is asked for; a guest's product link opens the login, other links go nowhere. */
    @Test
    public void refusedStorageAndGuestLinks() {
        MainActivity main = startApp();
        answerPermission(main, false);
        // With storage refused, no /restindex/ request is made at all.
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/restindex/")));
        assertNull(shownTip());

        WebView web = main.findViewById(R.id.webview);
        // A non-product link is taken over by the app but starts nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.app-host.example/wap/news"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A guest's product link opens LoginActivity without asking for the product.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME + "?home_product=9f3c2a71");
        Device.settle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/restproduct/product/")));
    }

    /**
     * Asserts that the screen's last permission request was for external storage only. It then
     * answers the request the way the system would, between a pause and a resume.
     */
    private void answerPermission(MainActivity main, boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        if (granted) {
            shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        // the permission dialog pauses the screen, without stopping it
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        Device.settle();
        // Drops one queued start intent, if any. Callers' checks of getNextStartedActivity then
        // see only later starts.
        shadowOf(main.getApplication()).getNextStartedActivity();
    }

    private static Dialog shownTip() {
        // Keeps only dialogs whose class is exactly Dialog, so dialogs of any subclass are
        // skipped. Returns the first one still showing, or null.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class && d.isShowing()).findFirst().orElse(null);
    }

    private static ShadowDownloadManager downloads(Activity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static File download(Activity activity, String name) throws IOException {
        // Uses each position from 0 to the request count as the download id, both to look up the
        // request and in the broadcast.
        for (long id = 0; id < downloads(activity).getRequestCount(); id++) {
            DownloadManager.Request request = downloads(activity).getRequest(id);
            if (shadowOf(request).getUri().toString().endsWith("/" + name)) {
                File file = new File(shadowOf(request).getDestination().getPath());
                file.getParentFile().mkdirs();
                // Fetches the requested URL's bytes over the network and writes them to the
                // request's destination. The completion broadcast then lets the app act on the
                // file.
                try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                    Files.write(file.toPath(), in.readAllBytes());
                }
                activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                Device.settle();
                return file;
            }
        }
        // Fails the test when no request's URL ends in /name.
        throw new AssertionError("no download of " + name);
    }
}
