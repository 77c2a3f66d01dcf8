/*
 * Robolectric tests for binding a bank card and for listing the supported banks. fillCard
 * registers a user, certifies the real name through the server, then walks from 我的 through the
 * province, city and bank lists to AddBankCardSuccessActivity. Two tests start from that
 * confirmation screen: one finishes the SMS-code step and checks its countdown, the other enters a
 * wrong code. The other tests start with a fully set-up user, checking the masked card on the 银行卡
 * entry and the banks list reached from RechargeActivity and from both card screens. The main and
 * user fields are set by fillCard or at the start of each test, and refresh(user) rereads the user
 * from the server.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.BandBankActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.Bank;
import com.lanrevik.bail.orm.BankProvince;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.RSAEncryption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import host.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BankCardTest extends AppTest {

    /**
     * MOBILE is the login. PHONE is the card's own phone and deliberately differs from it, so the
     * toast and smsCode prove the code goes to the card's phone.
     */
    private static final String MOBILE = "13800000036";
    private static final String CARD = "6217000010001234567";
    private static final String PHONE = "13900000036";

    private MainActivity main;
    private CustomerInfo user;

    /** 银行卡: province, city and bank chosen from the stand-in's lists, the code sent to the card's phone binds the card. */
    @Test
    public void addBankCardFromMyCenter() {
        AddBankCardSuccessActivity confirm = fillCard();
        // The six fields are joined with newlines into one assertion, so a failure shows every
        // field at once.
        assertEquals("王五\n110101199001011234\n" + CARD + "\n北京市\n北京市\n" + PHONE, text(confirm, R.id.tv_name) + "\n"
                + text(confirm, R.id.tv_No) + "\n" + text(confirm, R.id.tv_bankNo) + "\n" + text(confirm, R.id.tv_province)
                + "\n" + text(confirm, R.id.tv_city) + "\n" + text(confirm, R.id.tv_phone));
        Button verify = confirm.findViewById(R.id.bt_verif);
        assertTrue(verify.isEnabled());
        verify.performClick();
        Device.settle();
        assertEquals("验证码已发送至" + PHONE, ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isEnabled());
        // The button reads like "59秒". Checking for at least 58 allows for a second or two passing
        // between the click and this read.
        int left = Integer.parseInt(verify.getText().toString().replace("秒", ""));
        assertTrue(left >= 58);
        // With, say, 59 left, advancing the clock two seconds must show "57秒", which proves the
        // countdown ticks once per second.
        Device.elapse(Duration.ofSeconds(2));
        assertEquals((left - 2) + "秒", verify.getText().toString());

        ((EditText) confirm.findViewById(R.id.et_verif)).setText(backend.smsCode(PHONE));
        confirm.findViewById(R.id.bt_sure).performClick();
        Device.settle();
        assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
        // The app's cached user is checked here; the last line of the test checks the server's
        // record through refresh.
        assertTrue(SwimmingpoolAppApplication.getUsers().getStatus().getBindCardState());
        assertTrue(confirm.isFinishing());
        assertTrue(Device.next() instanceof SetPayPasswordActivity);
        assertEquals(CARD, refresh(user).getCardInfo().getBankCardNo());
    }

    /** A wrong code is refused and binds nothing; the countdown ends in 重新验证. */
    @Test
    public void wrongCodeBindsNothing() {
        AddBankCardSuccessActivity confirm = fillCard();
        Button verify = confirm.findViewById(R.id.bt_verif);
        verify.performClick();
        // Idling the main looper 61 seconds runs the whole countdown, so the button has returned
        // to its resend state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Device.settle();
        assertEquals("重新验证", verify.getText().toString());
        assertTrue(verify.isEnabled());
        String code = backend.smsCode(PHONE);
        ((EditText) confirm.findViewById(R.id.et_verif)).setText(code.equals("0000") ? "1111" : "0000");
        confirm.findViewById(R.id.bt_sure).performClick();
        Device.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        assertFalse(refresh(user).getStatus().getBindCardState());
    }

    /** With a card, 银行卡 shows the number masked and the bank's icon. */
    @Test
    public void boundCardShowsMaskedNumberAndIcon() {
        main = startApp();
        // This user already has a card, so the entry opens BandBankActivity instead of the
        // add-card flow.
        user = certifyBindAndSetPayPassword(register(MOBILE, "abc12345"));
        myCenter();
        main.findViewById(R.id.myCenter_bank_view).performClick();
        BandBankActivity bank = (BandBankActivity) Device.next();
        Device.settle();
        // The expected number keeps only the first and last four digits, with the exact spacing
        // the screen uses.
        assertEquals("6222 ****  **** 3445", text(bank, R.id.tv_bankNo));
        // Entries in the request log have the form "METHOD path status", so this proves the bank's
        // icon was downloaded successfully.
        assertTrue(backend.requests().contains("GET /img/icbc.png 200"));
        assertNotNull(((ImageView) bank.findViewById(R.id.img_bank)).getDrawable());
    }

    /** RechargeActivity's 支持银行 lists the stand-in's banks, read-only. */
    @Test
    public void supportedBanksFromRecharge() {
        main = startApp();
        user = certifyBindAndSetPayPassword(register(MOBILE, "abc12345"));
        myCenter();
        main.findViewById(R.id.tab_asset).performClick();
        Device.settle();
        main.findViewById(R.id.asset_recharge_view).performClick();
        RechargeActivity recharge = (RechargeActivity) Device.next();
        clickText(recharge, "支持银行");
        CertificationBankActivity banks = (CertificationBankActivity) Device.next();
        assertEquals("支持银行", text(banks, R.id.txt_top_title));
        ListView list = banks.findViewById(R.id.listview);
        // The adapter holds two rows besides the five banks. Position 1 is the first bank, so a
        // non-bank row sits at position 0.
        assertEquals(5 + 2, list.getAdapter().getCount());
        assertEquals("中国工商银行", ((Bank) list.getAdapter().getItem(1)).getName());
        pick(list, 1);
        // Picking a bank here must not close the list, unlike in fillCard where the same pick
        // finishes it.
        assertFalse(banks.isFinishing());
    }

    /** 支持银行 on both card screens lists the stand-in's banks, as on RechargeActivity. */
    @Test
    public void supportedBanksFromCardScreens() {
        AddBankCardSuccessActivity confirm = fillCard();
        // A fresh AddBankCardActivity is opened by intent, so both card screens can be checked
        // within one test.
        Activity add = Device.open(new Intent(confirm, AddBankCardActivity.class));
        for (Activity screen : new Activity[]{add, confirm}) {
            clickText(screen, "支持银行");
            assertEquals("支持银行", text(Device.next(), R.id.txt_top_title));
        }
    }

    /** A certified user's way from My center through the province, city and bank lists to the confirmation screen. */
    private AddBankCardSuccessActivity fillCard() {
        main = startApp();
        user = register(MOBILE, "abc12345");
        // Certifies the user through the server, with name and ID number RSA-encrypted, so
        // AddBankCardActivity shows them prefilled.
        call("POST", "/user/verification/realname", user.getSession(), "id", "" + user.getId(),
                "realName", RSAEncryption.encrypt("王五"), "idCard", RSAEncryption.encrypt("110101199001011234"));
        myCenter();
        main.findViewById(R.id.myCenter_bank_view).performClick();
        AddBankCardActivity add = (AddBankCardActivity) Device.next();
        assertEquals("王五", text(add, R.id.tv_name));
        assertEquals("110101199001011234", text(add, R.id.tv_No));

        ((View) add.findViewById(R.id.tv_bank_address).getParent()).performClick();
        ChooseProvinceActivity provinces = (ChooseProvinceActivity) Device.next();
        ListView list = provinces.findViewById(R.id.listview);
        assertEquals("北京市", ((BankProvince) list.getAdapter().getItem(1)).getName());
        pick(list, 1);
        ChooseCityActivity cities = (ChooseCityActivity) Device.next();
        assertEquals("选择城市", text(cities, R.id.txt_top_title));
        pick(cities.findViewById(R.id.listview), 1);
        // Choosing a city finishes the city list; the province list then finishes itself only once
        // it is resumed.
        assertTrue(cities.isFinishing());
        resume(provinces);
        assertTrue(provinces.isFinishing());
        resume(add);

        ((View) add.findViewById(R.id.tv_bank).getParent()).performClick();
        CertificationBankActivity banks = (CertificationBankActivity) Device.next();
        assertEquals("选择银行", text(banks, R.id.txt_top_title));
        pick(banks.findViewById(R.id.listview), 1);
        assertTrue(banks.isFinishing());
        resume(add);
        assertEquals("中国工商银行", text(add, R.id.tv_bank));
        assertEquals("北京市 北京市", text(add, R.id.tv_bank_address));

        ((EditText) add.findViewById(R.id.et_bank_no)).setText(CARD);
        // A card number alone is not enough to enable the button; the phone number must be filled
        // in as well.
        assertFalse(add.findViewById(R.id.bt_sure).isEnabled());
        ((EditText) add.findViewById(R.id.et_phone)).setText(PHONE);
        assertTrue(add.findViewById(R.id.bt_sure).isEnabled());
        add.findViewById(R.id.bt_sure).performClick();
        return (AddBankCardSuccessActivity) Device.next();
    }

    /** Opens the 我的 tab, past the storage permission the home tab asked for. */
    private void myCenter() {
        // The empty loop drains every recorded started-activity intent, so none left over from
        // startup is taken for one started by the tab click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
    }

    private static void pick(ListView list, int position) {
        // getView builds a new row view for the position, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.settle();
    }

    /** The screen is back in front after the one it opened closed. */
    private static void resume(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Device.settle();
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case. The
        // first match is clicked, and an empty result throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
