/*
 * Robolectric tests for buying a product. buyScreen goes from the product tab through a product's
 * detail to the buy screen. One test places an order and follows it from 待确认 to 已确认, checking the
 * balance and the product's remaining amount. Another checks how the amount is validated and the
 * expected revenue. The third makes a new user hit each missing prerequisite in turn;
 * confirmDialog accepts the resulting dialog and returns the class of the activity it starts.
 * Between dialogs the test completes that prerequisite through direct server calls and refresh.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.asset.InvestRecordsActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.RSAEncryption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyingTest extends AppTest {
    private MainActivity main;

    /** A new user buys: the custodian's order page, the order 待确认 with nothing moved until the custodian confirms it. */
    @Test
    public void newUserBuysAndOrderIsConfirmed() {
        main = startApp();
        // Registers, certifies, binds a card, sets the pay password and deposits 20000 before
        // buying, so nothing blocks the order.
        CustomerInfo user = deposit(certifyBindAndSetPayPassword(register("13800000001", "abc123")), "20000");
        Activity buy = buyScreen(1);
        assertEquals("20,000.00", text(buy, R.id.tv_SinaAvailable));
        ((EditText) buy.findViewById(R.id.et_money)).setText("5000");
        // At 1000 the revenue is 24.00 plus 0.48 from the red envelope (see the next test); 5000
        // gives five times 24.00 plus the same 0.48, which is 120.48.
        assertEquals("预计收益120.48元", text(buy, R.id.tv_incomeinput));
        buy.findViewById(R.id.bt_sure).performClick();
        Device.settle();
        Activity page = Device.next();
        assertTrue(page instanceof WebViewActivity);
        assertTrue(Device.texts(page).contains("产品采购"));
        // The order page is loaded as HTML data with a base URL, not from a URL, so its text is
        // read from the last loadDataWithBaseURL.
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("采购项目：螺纹钢仓储1801期") && html.contains("支付金额：5000.00元"));
        assertTrue(buy.isFinishing());

        assertTrue(records().contains("待确认"));
        // The balance is still 20,000 while the order is pending; only after confirmOrders does it
        // drop by the 5000 to 15,000.
        assertTrue(assetTab().contains("可用余额(元)\n20,000.00\n"));
        backend.confirmOrders(user.getMobile());
        assertTrue(records().contains("已确认"));
        assertTrue(assetTab().contains("可用余额(元)\n15,000.00\n"));
        main.findViewById(R.id.tab_financial).performClick();
        Device.settle();
        // The product's remaining amount now reflects the 5000 bought.
        assertTrue(Device.texts(main).contains("余额：￥ 375,000元"));
    }

    /** The amount's rules, each with its toast, and the expected revenue as typed, with the red envelope ticked at first. */
    @Test
    public void amountRulesAndRevenue() {
        main = startApp();
        register("13800000001", "abc123");
        Activity buy = buyScreen(1);
        EditText money = buy.findViewById(R.id.et_money);
        money.setText("1000");
        assertEquals("预计收益24.48元", text(buy, R.id.tv_incomeinput));
        // Unticking the red envelope removes the 0.48 from the expected revenue, and ticking it
        // again restores it.
        buy.findViewById(R.id.linear_check_red_envelope).performClick();
        assertEquals("预计收益24.00元", text(buy, R.id.tv_incomeinput));
        buy.findViewById(R.id.linear_check_red_envelope).performClick();
        assertEquals("预计收益24.48元", text(buy, R.id.tv_incomeinput));

        // In order: an empty amount, one above what is left to buy, one below the 1000 minimum,
        // and one that is not a multiple of 100.
        String[][] cases = {{"", "请输入金额！"}, {"400000", "剩余可采金额不足"}, {"900", "起投金额不能少于1000.0元！"}, {"1050", "请输入100.0的整数倍金额！"}};
        for (String[] c : cases) {
            money.setText(c[0]);
            // The button stays enabled for every case, so each click reaches the validation and
            // its toast.
            assertTrue(buy.findViewById(R.id.bt_sure).isEnabled());
            buy.findViewById(R.id.bt_sure).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused amounts may have produced an order request.
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("POST /restproduct/order")));
    }

    /** What the user still lacks, asked in turn: real name, a card when short, the pay password, then money (去充值), also when no balance came. */
    @Test
    public void missingStepsLeadToTheirScreens() {
        main = startApp();
        CustomerInfo user = register("13800000001", "abc123");
        Activity buy = buyScreen(1);
        ((EditText) buy.findViewById(R.id.et_money)).setText("1000");
        assertEquals(RealNameCertificationActivity.class, confirmDialog(buy, "您还未实名认证，请实名认证后采购"));
        String session = user.getSession(), id = "" + user.getId();
        call("POST", "/user/verification/realname", session, "id", id,
                "realName", RSAEncryption.encrypt("张三"), "idCard", RSAEncryption.encrypt("110101199001011234"));
        // Each step is completed on the server and then refreshed, so the next click on the same
        // buy screen asks for the next missing step.
        refresh(user);
        assertEquals(AddBankCardActivity.class, confirmDialog(buy, "您还未绑定银行卡，请绑定后采购"));
        String[] card = {"bankCode", "ICBC", "bankAccountNo", "6222020200112233445", "mobile", user.getMobile(), "province", "北京市", "city", "北京市"};
        // Posting the card without validCode only makes the server send an SMS code; the repeat
        // post below adds that code and binds the card.
        call("POST", "/user/" + id + "/card/", session, card);
        // The array grows by one key/value pair for the code.
        card = Arrays.copyOf(card, card.length + 2);
        card[card.length - 2] = "validCode";
        card[card.length - 1] = backend.smsCode(user.getMobile());
        call("POST", "/user/" + id + "/card/", session, card);
        refresh(user);
        assertEquals(SetPayPasswordActivity.class, confirmDialog(buy, "您还未设置交易密码，请设置交易密码后采购"));
        call("POST", "/sina/" + id + "/password", session);
        backend.confirmPayPassword(user.getMobile());
        refresh(user);
        assertEquals(RechargeActivity.class, confirmDialog(buy, "您的账号可用余额不足，请充值后采购"));
        // From now on the balance call answers with null data; a new buy screen must treat that
        // like an empty balance and still lead to RechargeActivity.
        backend.answer("GET", "/user/\\d+/balance", 200, "{\"message\":\"成功\",\"data\":null}");
        buy = buyScreen(1);
        ((EditText) buy.findViewById(R.id.et_money)).setText("1000");
        assertEquals(RechargeActivity.class, confirmDialog(buy, "您的账号可用余额不足，请充值后采购"));
    }

    private Activity buyScreen(int row) {
        main.findViewById(R.id.tab_financial).performClick();
        Device.settle();
        // Selecting the row opens the product's detail, and its bt_sure opens the buy screen.
        shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(row);
        Activity info = Device.next();
        info.findViewById(R.id.bt_sure).performClick();
        return Device.next();
    }

    private static Class<?> confirmDialog(Activity buy, String question) {
        buy.findViewById(R.id.bt_sure).performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.bt_sure).performClick();
        // Reads the intent started by accepting the dialog; if none was started, next is null and
        // this line throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private String records() {
        main.findViewById(R.id.tab_asset).performClick();
        Device.settle();
        main.findViewById(R.id.asset_investRecords_view).performClick();
        Activity records = Device.next();
        assertTrue(records instanceof InvestRecordsActivity);
        // Finishing before reading does not clear the views, so the records' texts can still be
        // collected.
        records.finish();
        return Device.texts(records);
    }

    private String assetTab() {
        // Switching to another tab first makes the asset tab be selected again, so it shows the
        // balance as it is now.
        main.findViewById(R.id.tab_financial).performClick();
        main.findViewById(R.id.tab_asset).performClick();
        Device.settle();
        return Device.texts(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
