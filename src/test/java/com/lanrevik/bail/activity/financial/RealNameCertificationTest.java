/*
 * Drives real-name certification through the app's screens, entered from rows of the 我的 tab. Each
 * test first calls myCenter, which starts the app, registers a user and leaves the main screen in
 * the main field. It then clicks an entry row and takes the screen that opened from Device.next.
 * certify fills in the name and ID and submits them. The tests then check the toast, the certified
 * flag on the current user's status, and which screen or dialog follows.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import host.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RealNameCertificationTest extends AppTest {

    /**
     * Holds 18 characters. The first test types its 17-character tail to show that one character
     * too few keeps the button off.
     */
    private static final String ID = "110101199001011234";

    /**
     * Set by myCenter, which every test calls first. The tests click entry rows on it and read its
     * views after certification.
     */
    private MainActivity main;

    /** 实名认证 from My center: enabled with a name and 18 characters, certified at the stand-in, back on My center; then it is shown. */
    @Test
    public void certifyFromMyCenterThenShowIt() {
        myCenter();
        // While the user is uncertified, the name row opens the certification screen. The cast
        // fails if any other screen opened instead.
        main.findViewById(R.id.myCenter_name_view).performClick();
        RealNameCertificationActivity screen = (RealNameCertificationActivity) Device.next();
        Button sure = screen.findViewById(R.id.bt_sure);
        ((EditText) screen.findViewById(R.id.et_name)).setText("李四");
        // A name alone does not enable the button.
        assertFalse(sure.isEnabled());
        ((EditText) screen.findViewById(R.id.et_No)).setText(ID.substring(1));
        assertFalse(sure.isEnabled());
        certify(screen, ID);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // Success is stored on the app's current user, not only shown in the toast.
        assertTrue(SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState());
        assertTrue(screen.isFinishing());
        // Pausing and resuming the main screen stands for coming back to My center. Device.settle
        // then runs the queued work that refreshes the name shown.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        Device.settle();
        assertEquals("李四", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        // Once the user is certified, the same row opens CertificationSuccessActivity. That screen
        // shows the name and the full ID instead of the form.
        main.findViewById(R.id.myCenter_name_view).performClick();
        Activity shown = Device.next();
        assertTrue(shown instanceof CertificationSuccessActivity);
        assertEquals("李四", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(ID, ((TextView) shown.findViewById(R.id.tv_No)).getText().toString());
    }

    /** Asked for by the bank card entry, a certification goes on to AddBankCardActivity. */
    @Test
    public void bankCardCallerGoesOnToAddBankCard() {
        myCenter();
        main.findViewById(R.id.myCenter_bank_view).performClick();
        // An uncertified user clicking the bank card row gets this toast, then the certification
        // screen.
        assertEquals("您还未实名认证，请先实名认证再进行绑卡操作！", ShadowToast.getTextOfLatestToast());
        certify((RealNameCertificationActivity) Device.next(), ID);
        assertTrue(Device.next() instanceof AddBankCardActivity);
    }

    /** Asked for by the pay password entry (no extras), a certification takes the flow's next step: the pay password notice. */
    @Test
    public void flowCallerTakesTheNextStep() {
        myCenter();
        main.findViewById(R.id.myCenter_payPass_view).performClick();
        assertEquals("您还未实名认证，请先实名认证！", ShadowToast.getTextOfLatestToast());
        RealNameCertificationActivity screen = (RealNameCertificationActivity) Device.next();
        certify(screen, ID);
        // After success from this entry, the screen shows a notice dialog. Its sure button both
        // finishes the screen and starts SetPayPasswordActivity.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.tv_title)).getText().toString().contains("请设置支付密码"));
        notice.findViewById(R.id.bt_sure).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(Device.next() instanceof SetPayPasswordActivity);
    }

    /** A refused ID keeps the user uncertified on the screen; 返回首页 asks first and leaves for the home tab only when confirmed. */
    @Test
    public void refusalStaysAndHomePageAsksFirst() {
        myCenter();
        main.findViewById(R.id.myCenter_name_view).performClick();
        RealNameCertificationActivity screen = (RealNameCertificationActivity) Device.next();
        // This value has 18 characters, so the button is enabled, but it ends in a letter and is
        // refused with the toast below.
        certify(screen, "11010119900101123A");
        assertEquals("姓名或身份证号不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_home_page).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.cancel_real_name_dialog_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // In this dialog bt_sure only closes it and stays on the screen. The leaving choice is
        // bt_cancel.
        dialog.findViewById(R.id.bt_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_home_page).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(Device.next() instanceof MainActivity);
        // The title is read from the activity kept from myCenter, showing that confirming lands on
        // its home tab.
        assertEquals("首页", ((TextView) main.findViewById(R.id.txt_top_title)).getText().toString());
    }

    /** Starts the app, registers a user and opens the 我的 tab, past the storage permission the home tab asked for. */
    private void myCenter() {
        main = startApp();
        register("13800000016", "abc12345");
        // Empties the application's queue of started-activity intents, one per pass of the loop
        // condition. Screens opened before the tab click are then not picked up later.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
    }

    /**
     * Uses the fixed name and the given ID. It requires the button to be enabled before clicking,
     * then settles. The outcome is left to the caller to check.
     */
    private static void certify(RealNameCertificationActivity screen, String id) {
        ((EditText) screen.findViewById(R.id.et_name)).setText("李四");
        ((EditText) screen.findViewById(R.id.et_No)).setText(id);
        assertTrue(screen.findViewById(R.id.bt_sure).isEnabled());
        screen.findViewById(R.id.bt_sure).performClick();
        Device.settle();
    }
}
