/*
 * Checks the 我的 tab of the main screen against data prepared in the backend. Each test starts the
 * app into the main field, creates a user through registration and backend calls, opens the tab
 * with myCenter, and reads texts, text colours and the head icon's resource id. The fields main
 * and user are shared between a test and its helpers, so startApp must run before myCenter, text
 * or icon. Gestures are drawn with this file's own draw, which takes the pattern as a string of
 * digits.
 */
package com.lanrevik.bail.activity.center;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.fund.GestureEditActivity;
import com.lanrevik.bail.fund.GestureVerifyActivity;
import com.lanrevik.bail.fund.widget.GestureLockView;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.SHA256Encrypt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import host.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyCenterTest extends AppTest {

    private static final String MOBILE = "13800000006";
    /**
     * Eight characters, inside the 6-12 range the login screen accepts.
     */
    private static final String PASSWORD = "abc12345";

    /**
     * Set by each test before any helper reads views from it.
     */
    private MainActivity main;
    private CustomerInfo user;

    /** A guest's 我的 opens the login; a new user's shows the login name, each missing step in red, level 低 and the 新手会员 role. */
    @Test
    public void myCenterShowsTheUserFromTheBackend() {
        // As a guest, the 我的 tab opens the login screen instead of the page.
        main = startApp();
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
        assertTrue(Device.next() instanceof LoginActivity);

        register(MOBILE, PASSWORD);
        // The tab is left and opened again so the page is shown for the now registered user.
        main.findViewById(R.id.tab_home).performClick();
        myCenter();
        assertEquals(MOBILE, text(R.id.tv_nickname));
        assertEquals(MOBILE, text(R.id.tv_phone));
        // Each missing step must be drawn in the red colour resource.
        int red = main.getResources().getColor(R.color.red);
        for (int id : new int[]{R.id.tv_name, R.id.tv_bankCard, R.id.tv_payPass, R.id.tv_handPass}) {
            assertEquals(red, ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
        // Joins five labels with spaces so one assertion checks them all, in order: real name,
        // bank card, pay password, gesture, level.
        assertEquals("未认证 未绑定 未设置 未设置 低", text(R.id.tv_name) + " " + text(R.id.tv_bankCard) + " "
                + text(R.id.tv_payPass) + " " + text(R.id.tv_handPass) + " " + text(R.id.tv_level));
        assertEquals("新手会员", text(R.id.tv_vip));
        // The head icon is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.icon_vip1, icon());
    }

    /** All five steps done and 50000 invested: the real name as nickname, everything set in gray, level 高, the VIP role's icon. */
    @Test
    public void fiveStepsDoneGiveLevelHighAndInvestingGivesVip() {
        main = startApp();
        user = certifyBindAndSetPayPassword(register(MOBILE, PASSWORD));
        call("POST", "/user/password/gesture/set", user.getSession(), "id", "" + user.getId(),
                "gesturePassword", SHA256Encrypt.encrypt("0124"));
        // Deposits 50000 and orders product 1 for the whole amount as a regular order;
        // confirmOrders then confirms it, after which the page must show the VIP role.
        deposit(user, "50000");
        call("POST", "/restproduct/order", user.getSession(), "id", "1", "amount", "50000", "kind", "regular");
        backend.confirmOrders(MOBILE);
        myCenter();
        // Once the user is certified, the nickname becomes the certified real name instead of the
        // mobile.
        assertEquals("张三", text(R.id.tv_nickname));
        assertEquals("张三 已绑定 已设置 已设置 高", text(R.id.tv_name) + " " + text(R.id.tv_bankCard) + " "
                + text(R.id.tv_payPass) + " " + text(R.id.tv_handPass) + " " + text(R.id.tv_level));
        // Of the finished steps, only tv_name's colour is checked, and it must be gray_light.
        assertEquals(main.getResources().getColor(R.color.gray_light), ((TextView) main.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals("VIP会员", text(R.id.tv_vip));
        assertEquals(R.drawable.icon_vip2, icon());
    }

    /** 手势密码: 确定 works once a password is typed; the stand-in refuses a wrong password, and the new gesture replaces the old at wake-up. */
    @Test
    public void gestureChangeNeedsLoginPasswordAndReplacesTheOld() {
        main = startApp();
        user = register(MOBILE, PASSWORD);
        call("POST", "/user/password/gesture/set", user.getSession(), "id", "" + user.getId(),
                "gesturePassword", SHA256Encrypt.encrypt("0124"));
        myCenter();
        // Changing the gesture first asks for the login password in a dialog.
        main.findViewById(R.id.myCenter_handPass_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pass = dialog.findViewById(R.id.et_pass);
        View sure = dialog.findViewById(R.id.bt_sure);
        // 确定 cannot be clicked while the password field is empty; any text makes it clickable.
        assertFalse(sure.isClickable());
        pass.setText("wrong123");
        assertTrue(sure.isClickable());
        sure.performClick();
        Device.settle();
        // A wrong password shows the backend's message and leaves the dialog open.
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        pass.setText(PASSWORD);
        sure.performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
        // The right password closes the dialog and opens gesture editing, where 2587 drawn twice
        // sets and confirms the new pattern.
        GestureEditActivity edit = (GestureEditActivity) Device.next();
        draw(edit, "2587");
        draw(edit, "2587");
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // Moves the main looper clock forward 31 seconds and writes guidevalue 1 under guide
        // before Device.launch; after 5 more seconds the gesture check is the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        MassageUtils.saveToSP(RuntimeEnvironment.getApplication(), "guide", "guidevalue", "1");
        Device.launch();
        Device.elapse(Duration.ofSeconds(5));
        GestureVerifyActivity verify = (GestureVerifyActivity) Device.next();
        draw(verify, "0124");
        // The old pattern 0124 is refused, leaving 4 tries; the new pattern 2587 passes and leads
        // to the main screen.
        assertEquals("手势密码错误，还可以再输入4次", ((TextView) verify.findViewById(R.id.tv_tip)).getText().toString());
        draw(verify, "2587");
        assertTrue(verify.isFinishing());
        assertTrue(Device.next() instanceof MainActivity);
    }

    /** The level role is found behind a role of another type; with no roles at all no role name shows. */
    @Test
    public void levelRoleAmongOtherRolesOrNone() {
        main = startApp();
        register(MOBILE, PASSWORD);
        // The channel role is listed first, so the page must pick the level role by its type, not
        // by its position.
        backend.setRoles(MOBILE, List.of(Map.of("type", "channel", "name", "app", "description", "渠道用户"),
                Map.of("type", "level", "name", "vip", "description", "VIP会员")));
        myCenter();
        assertEquals("VIP会员", text(R.id.tv_vip));
        assertEquals(R.drawable.icon_vip2, icon());

        // With an empty role list, the role name is empty and the icon falls back to icon_vip1.
        backend.setRoles(MOBILE, List.of());
        main.findViewById(R.id.tab_home).performClick();
        myCenter();
        assertEquals("", text(R.id.tv_vip));
        assertEquals(R.drawable.icon_vip1, icon());
    }

    /** 资金账户: a certified user sees the custodian's account page; before certification the stand-in's refusal shows. */
    @Test
    public void custodianAccountShowsProfilePage() {
        main = startApp();
        user = register(MOBILE, PASSWORD);
        myCenter();
        main.findViewById(R.id.img_sina_settings).performClick();
        Device.settle();
        // Before certification the click shows the backend's refusal and starts no screen.
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(Device.next());

        // After certification the same click opens the web screen. Its text must begin with 返回
        // followed by the title, and it loads HTML data holding the holder's name and the card's
        // bank and last four digits.
        user = certifyBindAndSetPayPassword(user);
        main.findViewById(R.id.img_sina_settings).performClick();
        Device.settle();
        WebViewActivity web = (WebViewActivity) Device.next();
        assertTrue(Device.texts(web).startsWith("[返回]\n资金账户\n"));
        String html = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("户名：张三") && html.contains("中国工商银行 尾号3445"));
    }

    /** 仓储订制 opens the web page screen with the site's customized-storage page. */
    @Test
    public void customizedStorageOpensItsPage() {
        main = startApp();
        register(MOBILE, PASSWORD);
        myCenter();
        // The click starts the web screen with the storage page's title and the site's
        // customized-storage address.
        main.findViewById(R.id.myCenter_customized_view).performClick();
        WebViewActivity web = (WebViewActivity) Device.next();
        assertTrue(Device.texts(web).contains("仓储订制"));
        assertEquals("https://www.app-host.example/wap/customized",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Opens the 我的 tab, past the storage permission the home tab asked for. */
    private void myCenter() {
        // Empties Robolectric's queue of started activities before the click, so checks that
        // follow see only screens started after it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
    }

    /**
     * Reads a TextView of the main screen as a string, so main must already be set.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the head image's drawable was created from, read through the
     * Robolectric shadow, for comparison with R.drawable ids.
     */
    private int icon() {
        return shadowOf(((ImageView) main.findViewById(R.id.img_head)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Draws a gesture given as digits 0-8 on the 3x3 lock grid by touching each cell's centre. For
     * example, on a 300-pixel-wide view block is 100, and digit 5 lands at x=250, y=150.
     */
    private static void draw(Activity activity, String gesture) {
        GestureLockView view = activity.findViewById(R.id.gesture_lock_view);
        float block = view.getWidth() / 3f;
        // All events share one down time, with moves 50 ms apart and the lift at 500 ms.
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < gesture.length(); i++) {
            int point = gesture.charAt(i) - '0';
            x = (point % 3 + 0.5f) * block;
            y = (point / 3 + 0.5f) * block;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP at the last point ends the gesture, and settling lets the screen handle the
        // result.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, y, 0));
        Device.settle();
    }
}
