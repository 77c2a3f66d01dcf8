/*
 * Robolectric tests of the assets tab and the screens it opens: recharge, withdrawal, current
 * holding, invest detail, invest records, funds flow and repayment calendar. Most tests first call
 * onAssets, which registers a user, completes the account steps, deposits, places and confirms
 * orders, optionally accrues interest and then taps the assets tab. The fields main, user and last
 * are shared between a test and its helpers. onAssets sets main and user, and started sets last,
 * which open and some assertions then read. Screens are checked by reading adapter views directly,
 * with list, item, row, column and texts joining view texts into one string per assertion.
 */
package com.lanrevik.bail.activity.asset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.financial.AddBankCardActivity;
import com.lanrevik.bail.activity.financial.CurrentCashActivity;
import com.lanrevik.bail.activity.financial.FinancialFragment;
import com.lanrevik.bail.activity.financial.RealNameCertificationActivity;
import com.lanrevik.bail.activity.financial.RechargeActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.RSAEncryption;
import com.lanrevik.bail.utils.SimpleViewPagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import host.Device;
import me.maxwin.view.CalendarCard;
import me.maxwin.view.CalendarViewAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssetScreensTest extends AppTest {
    /**
     * Main screen started by the current test; entries and helpers click views on it.
     */
    private MainActivity main;
    /**
     * Latest copy of the test user; certify, bind and onAssets replace it after each backend
     * change.
     */
    private CustomerInfo user;
    /**
     * Intent started by the most recent started() call, or null if that click started nothing.
     */
    private Intent last;

    /** A user with deposits and orders on the assets tab: the balance, the earned interest, the calendar fetched, each entry opening its screen. */
    @Test
    public void assetsTabShowsTheBalanceAndOpensItsScreens() {
        // Deposit 20000, regular order of 5000 on product 1 and current order of 3000 on product
        // 5, with three days of interest. Available is 20000 − 5000 − 3000 = 12,000.00. The
        // current part is 3000 + 1.11 = 3,001.11, and the total is 20000 + 1.11 = 20,001.11.
        onAssets(3, "20000", "1", "5000", "5", "3000");
        Device.elapse(Duration.ofSeconds(2));
        assertEquals("1.11", text(main, R.id.tv_InvestedRevenueSum));
        assertEquals("20,001.11", text(main, R.id.tv_totalmoney));
        assertEquals("12,000.00", text(main, R.id.tv_SinaAvailable));
        assertEquals("5,000.00", text(main, R.id.tv_investsum));
        assertEquals("3,001.11", text(main, R.id.tv_cdbinvestsum));
        assertTrue(backend.requests().contains("GET /user/" + user.getId() + "/calender 200"));
        assertEquals(RechargeActivity.class, started(R.id.asset_recharge_view));
        assertEquals(CashActivity.class, started(R.id.asset_cash_view));
        // The withdrawal entry passes the available amount along as a double extra.
        assertEquals(12000.0, last.getDoubleExtra("SinaAvailable", 0), 0);
        assertEquals(AssetCurrentActivity.class, started(R.id.asset_currentDetail_view));
        assertEquals(AssetInvestActivity.class, started(R.id.asset_investDetail_view));
        assertEquals(InvestRecordsActivity.class, started(R.id.asset_investRecords_view));
        assertEquals(FundsFlowActivity.class, started(R.id.asset_fundsFlow_view));
        assertEquals(RepaymentCalendarActivity.class, started(R.id.asset_investCalendar_view));
    }

    /** 充值 and 提现 lead a guest to login and a user through real name, card and pay password first; 提现 refuses when nothing is available. */
    @Test
    public void rechargeAndCashAskForTheMissingAccountStep() {
        main = startApp();
        // A guest tapping the assets tab is sent to the login screen.
        assertEquals(LoginActivity.class, started(R.id.tab_asset));
        user = register("13800000002", "abc123");
        // Resuming makes the tab reload with the new user; the 404 on the card request shows that
        // no card is bound yet.
        resume(main);
        assertTrue(backend.requests().contains("GET /user/" + user.getId() + "/card 404"));
        // The checks run in a fixed order: real name, then bank card, then pay password, and for
        // withdrawal also an available amount.
        assertStep(R.id.asset_recharge_view, RealNameCertificationActivity.class, R.string.activity_asset_toast_real_name_not_configurated);
        assertStep(R.id.asset_cash_view, RealNameCertificationActivity.class, R.string.activity_asset_toast_real_name_not_configurated);
        certify();
        assertStep(R.id.asset_recharge_view, AddBankCardActivity.class, R.string.activity_asset_toast_card_not_banded2);
        assertStep(R.id.asset_cash_view, AddBankCardActivity.class, R.string.activity_asset_toast_card_not_banded);
        bind();
        // Copy taken before the pay password is set, so it can be put back later to reach the
        // pay-password check for withdrawal.
        CustomerInfo beforePayPassword = user;
        assertStep(R.id.asset_recharge_view, SetPayPasswordActivity.class, R.string.activity_asset_pay_password_not_configurated2);
        // With nothing deposited, withdrawal only shows a toast and starts no screen, so started
        // returns null.
        assertStep(R.id.asset_cash_view, null, R.string.activity_asset_toast_no_available_money);
        call("POST", "/sina/" + user.getId() + "/password", user.getSession());
        backend.confirmPayPassword(user.getMobile());
        deposit(user, "100");
        // Putting back the earlier user record leaves the app thinking no pay password is set
        // while 100 is now available, so withdrawal stops at the pay-password step.
        SwimmingpoolAppApplication.setUsers(beforePayPassword);
        resume(main);
        assertStep(R.id.asset_cash_view, SetPayPasswordActivity.class, R.string.activity_asset_pay_password_not_configurated);
    }

    /** A recharge shows the masked card, sends the deposit to the custodian's page, and once confirmed the money is available and listed. */
    @Test
    public void rechargeArrivesOnceTheCustodianConfirms() {
        onAssets(0, "1000");
        RechargeActivity recharge = (RechargeActivity) open(R.id.asset_recharge_view);
        // The bound card number ends in 3445; the screen shows its first four digits and last four
        // with the middle masked.
        assertEquals("6222 ****  **** 3445", text(recharge, R.id.tv_bankNo));
        // The bank logo is only set after the clock has moved on.
        Device.elapse(Duration.ofSeconds(3));
        assertNotNull(((ImageView) recharge.findViewById(R.id.img_bank)).getDrawable());
        ((EditText) recharge.findViewById(R.id.et_money)).setText("500.5");
        recharge.findViewById(R.id.bt_sure).performClick();
        Device.settle();
        assertTrue(recharge.isFinishing());
        assertTrue(page((WebViewActivity) Device.next(), "充值").contains("充值金额：500.50元"));
        backend.confirmDeposits(user.getMobile());
        resume(main);
        // 1000 already available plus the confirmed 500.50 gives 1,500.50.
        assertEquals("1,500.50", text(main, R.id.tv_SinaAvailable));
        assertEquals("充值\n+500.50\n处理成功", row(list(open(R.id.asset_fundsFlow_view)), 0, R.id.tv_FinacialType, R.id.tv_transamt, R.id.tv_process_status));
    }

    /** A withdrawal goes to the custodian's page and is listed in process until the custodian confirms it; then the balance is lower. */
    @Test
    public void withdrawalIsListedUntilTheCustodianConfirms() {
        onAssets(0, "1000");
        CashActivity cash = (CashActivity) open(R.id.asset_cash_view);
        assertEquals("1,000.00", text(cash, R.id.tv_cancash));
        ((EditText) cash.findViewById(R.id.et_money)).setText("100");
        // The amount received is the typed amount minus the 2 fee: 100 − 2 = 98.00.
        assertEquals("98.00", text(cash, R.id.tv_realmoney));
        cash.findViewById(R.id.bt_sure).performClick();
        Device.settle();
        assertTrue(cash.isFinishing());
        assertTrue(page((WebViewActivity) Device.next(), "提现").contains("提现金额：100.00元"));
        int[] ids = {R.id.tv_FinacialType, R.id.tv_transamt, R.id.tv_process_status};
        assertEquals("提现\n-100.00\n处理中", row(list(open(R.id.asset_fundsFlow_view)), 0, ids));
        backend.confirmWithdrawals(user.getMobile());
        resume(main);
        // Once confirmed, the balance drops by the 100 requested: 1000 − 100 = 900.00.
        assertEquals("900.00", text(main, R.id.tv_SinaAvailable));
        assertEquals("提现\n-100.00\n处理成功", row(list(open(R.id.asset_fundsFlow_view)), 0, ids));
    }

    /** Amounts keep two decimals and no leading zero; a withdrawal must exceed 2 and is brought back to the available amount; a redeem to the holding. */
    @Test
    public void amountsAreKeptWithinTheirLimits() {
        onAssets(0, "1000", "5", "300");
        Activity recharge = open(R.id.asset_recharge_view);
        EditText money = recharge.findViewById(R.id.et_money);
        // Typed text and what the filter leaves: a third decimal is cut, a digit after a leading
        // zero is refused, a bare point gets a leading 0, and 0.5 is kept.
        String[][] typed = {{"12.345", "12.34"}, {"05", "0"}, {".", "0."}, {"0.5", "0.5"}};
        for (String[] amount : typed) {
            money.setText(amount[0]);
            assertEquals(amount[1], money.getText().toString());
        }
        money.setText("");
        // An empty amount disables the confirm button.
        assertFalse(recharge.findViewById(R.id.bt_sure).isEnabled());

        CashActivity cash = (CashActivity) open(R.id.asset_cash_view);
        EditText withdraw = cash.findViewById(R.id.et_money);
        withdraw.setText("2");
        // At 2 the amount received is 2 − 2 = 0.00, and confirming is refused because a withdrawal
        // must exceed 2.
        assertEquals("0.00", text(cash, R.id.tv_realmoney));
        cash.findViewById(R.id.bt_sure).performClick();
        assertEquals("提现金额大于2元", ShadowToast.getTextOfLatestToast());
        withdraw.setText("5000");
        // Available is 1000 − 300 = 700, so 5000 is replaced by 700.0, and 700 − 2 = 698.00 is
        // received.
        assertEquals("700.0", withdraw.getText().toString());
        assertEquals("698.00", text(cash, R.id.tv_realmoney));

        ListView income = list(open(R.id.asset_currentDetail_view));
        item(income, 0).findViewById(R.id.btn_cash).performClick();
        CurrentCashActivity redeem = (CurrentCashActivity) Device.next();
        EditText sold = redeem.findViewById(R.id.et_cash_money);
        sold.setText("500");
        // The redeem amount is limited to the 300 held, with a toast explaining why.
        assertEquals("300.0", sold.getText().toString());
        assertEquals("售出金额不能大于采购金额！", ShadowToast.getTextOfLatestToast());
    }

    /** Logged out meanwhile, the money screens come back without asking the stand-in for that user's card or records. */
    @Test
    public void moneyScreensComeBackLoggedOut() {
        onAssets(0, "1000");
        int[] entries = {R.id.asset_cash_view, R.id.asset_recharge_view, R.id.asset_fundsFlow_view, R.id.asset_investRecords_view};
        Activity[] screens = new Activity[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // Each screen is opened and left in the back stack before logging out.
            screens[i] = open(entries[i]);
        }
        SwimmingpoolAppApplication.setUsers(null);
        int asked = backend.requests().size();
        for (Activity screen : screens) {
            Device.returnTo(screen);
        }
        // An unchanged request count shows that none of the four screens asked the backend for
        // anything after the user was cleared.
        assertEquals(asked, backend.requests().size());
    }

    /** The current holding shows its interest figures and daily interest page by page; 兑付 redeems part of it with the stand-in's message,
     *  and the screen comes back from page 1. */
    @Test
    public void currentHoldingPagesItsInterestAndRedeems() {
        // Twelve days of interest give 12 daily rows: ten on the first page and two more after
        // loading the next page.
        onAssets(12, "5000", "5", "3000");
        AssetCurrentActivity current = (AssetCurrentActivity) open(R.id.asset_currentDetail_view);
        ListView income = list(current);
        View header = item(income, 0);
        // 3000 at 4.50% a year earns 3000 × 0.045 / 365 ≈ 0.37 a day, and 12 × 0.37 = 4.44 in
        // total.
        assertEquals("0.37\n4.44\n3,000.00\n4.50%\n4.44", texts(header, R.id.tv_yesterday_revenue, R.id.tv_total_revenue,
                R.id.tv_investSum, R.id.tv_annualRate, R.id.tv_extremeIncome));
        assertEquals(10, rows(income));
        // Backend times are in seconds, hence × 1000; the newest entry is the first row.
        String newest = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(call("GET", "/user/" + user.getId()
                + "/current_interest", user.getSession()).getAsJsonArray("data").get(0).getAsJsonObject().get("time").getAsLong() * 1000));
        assertEquals(newest + "\n+0.37", texts(header, R.id.tv_date, R.id.tv_money));
        more(income);
        assertEquals(12, rows(income));

        header.findViewById(R.id.btn_cash).performClick();
        CurrentCashActivity redeem = (CurrentCashActivity) Device.next();
        // The holding is shown without decimals here, unlike the detail screen.
        assertEquals("3,000\n4.44", texts(redeem.getWindow().getDecorView(), R.id.tv_investAmount, R.id.tv_investIncome));
        ((EditText) redeem.findViewById(R.id.et_cash_money)).setText("1000");
        // Selling 1000 adds the whole earned interest: 1000 + 4.44 = 1,004.44.
        assertEquals("1,004.44元", text(redeem, R.id.tv_incomeinput));
        redeem.findViewById(R.id.btn_cash).performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("售出成功，1004.44元已转入账户余额", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.bt_sure).performClick();
        assertTrue(redeem.isFinishing());
        Device.returnTo(current);
        // After the sale 2,000.00 remains and the earned interest is back to 0.00.
        assertEquals("2,000.00\n0.00", texts(item(list(current), 0), R.id.tv_investSum, R.id.tv_extremeIncome));
        // Coming back reloads from page 1, so the 12 rows shrink to 10 again.
        assertEquals(10, rows(list(current)));
    }

    /** The invest detail shows the invest figures and the returns of invests whose raising ended, page by page, from page 1 again when
     *  it comes back; its buy button opens the products tab. The invest records' next page, failed or empty, keeps their rows. */
    @Test
    public void investDetailPagesReturnsAndBuyOpensTheProducts() {
        String[] orders = new String[22];
        // Eleven orders on product 1: positions 0 to 18 give ten of 1000, and position 20 gives
        // one of 370000. Together they use all of the 380000 deposit.
        for (int i = 0; i < 22; i += 2) {
            orders[i] = "1";
            orders[i + 1] = i < 20 ? "1000" : "370000";
        }
        onAssets(0, "380000", orders);
        AssetInvestActivity detail = (AssetInvestActivity) open(R.id.asset_investDetail_view);
        ListView returns = list(detail);
        String repaid = new SimpleDateFormat("yyyy-MM-dd").format(new Date(calendar().get(0).getAsJsonObject()
                .getAsJsonObject("product").get("repaymentTime").getAsLong() * 1000));
        assertEquals("0.00\n380,000.00\n9,120.48\n螺纹钢仓储1801期\n" + repaid + "\n+8,880.00", texts(item(returns, 0),
                R.id.tv_investRevenue, R.id.tv_investsum, R.id.tv_estimatesum, R.id.tv_product_name, R.id.tv_date, R.id.tv_money));
        assertEquals(10, rows(returns));
        more(returns);
        assertEquals(11, rows(returns));
        assertEquals("+24.48", texts(item(returns, 10), R.id.tv_money));
        Device.returnTo(detail);
        assertEquals(10, rows(returns));
        Activity records = open(R.id.asset_investRecords_view);
        // With ten rows loaded, position 10 is the load-more footer; its first child holds the
        // text.
        TextView footer = (TextView) ((ViewGroup) item(list(records), 10)).getChildAt(0);
        // On a failed next page (500) the footer stays visible for another try. On an empty page
        // (200) it is hidden, and in both cases the label is unchanged.
        for (int status : new int[]{500, 200}) {
            // The answer claims two pages but returns no data, so only the footer's state can
            // change.
            backend.answer("GET", "/user/\\d+/invest", status, "{\"data\":[],\"pageParams\":{\"totalPage\":2}}");
            more(list(records));
            assertEquals("加载更多", footer.getText().toString());
            assertEquals(status == 500 ? View.VISIBLE : View.GONE, footer.getVisibility());
        }
        assertEquals(10, rows(list(records)));
        // The rows that were already loaded keep the empty-state view hidden.
        assertEquals(View.GONE, shownTab(records).findViewById(R.id.no_data_lay).getVisibility());
        item(returns, 0).findViewById(R.id.btn_buy).performClick();
        Device.settle();
        // Buy closes the detail screen and switches the main screen to the products fragment.
        assertTrue(detail.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof FinancialFragment);
    }

    /** Each invest records tab lists only the user's regular invests in its state, with their details and red envelope; an empty tab says so. */
    @Test
    public void investRecordsListEachStateInItsTab() {
        // Deposit 202300 covers 1000 + 100000 + 100000 + 300 from these orders, plus the 1000
        // ordered afterwards.
        onAssets(0, "202300", "1", "1000", "2", "100000", "2", "100000", "5", "300");
        // Placed after confirmOrders, this order stays unconfirmed and is listed first, with no
        // red envelope.
        call("POST", "/restproduct/order", user.getSession(), "id", "1", "kind", "regular", "amount", "1000");
        InvestRecordsActivity records = (InvestRecordsActivity) open(R.id.asset_investRecords_view);
        int[] ids = {R.id.tv_AliasProductName, R.id.tv_status, R.id.tv_ProductStatus, R.id.tv_InvestMoney, R.id.tv_EstimateRevenue,
                R.id.tv_startInterestDelay, R.id.tv_cycle, R.id.tv_red_envelope_amount};
        ListView all = list(records);
        // Only regular invests are listed: 1000, two of 100000 and the later 1000. The current
        // order on product 5 is left out.
        assertEquals(4, rows(all));
        assertEquals("螺纹钢仓储1801期\n待确认\n待建仓\n1,000.00\n1,024.00\n1天\n90天\n", row(all, 0, ids));
        assertEquals(View.GONE, item(all, 0).findViewById(R.id.rl_red_envelope_amount).getVisibility());
        assertEquals("螺纹钢仓储1801期\n已确认\n待建仓\n1,000.00\n1,024.48\n1天\n90天\n20.00", row(all, 3, ids));
        assertEquals(View.VISIBLE, item(all, 3).findViewById(R.id.rl_red_envelope_amount).getVisibility());
        JsonObject bought = calendar().get(2).getAsJsonObject();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bought.get("investTime").getAsLong() * 1000)) + "\n"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date(bought.get("repaymentTime").getAsLong() * 1000)),
                row(all, 3, R.id.tv_InvestTime, R.id.tv_ExpireTime2));

        // The raising tab keeps only the two invests on product 1.
        records.findViewById(R.id.tv_raising).performClick();
        Device.settle();
        assertEquals("螺纹钢仓储1801期|螺纹钢仓储1801期", column(list(records), R.id.tv_AliasProductName));
        records.findViewById(R.id.tv_bearing).performClick();
        Device.settle();
        assertEquals("电解铜仓储1803期\n已确认\n计息中\n100,000.00\n101,400.00\n2天\n60天\n", row(list(records), 1, ids));
        assertEquals(2, rows(list(records)));
        records.findViewById(R.id.tv_finished).performClick();
        Device.settle();
        // The finished tab has no rows and shows the empty-state view instead.
        assertEquals(0, rows(list(records)));
        assertEquals(View.VISIBLE, shownTab(records).findViewById(R.id.no_data_lay).getVisibility());
    }

    /** Each funds flow tab lists only its kind, with label, sign, fee (2元 a withdrawal), status text and colour, and the month over the first row of a month. */
    @Test
    public void fundsFlowTabsListEachKind() {
        onAssets(0, "10000", "5", "3000");
        // Moving the deposit 40 days back puts it in an earlier month than the flows made below.
        backend.backdateFlows(user.getMobile(), 1, 40);
        call("POST", "/restproduct/redeem", user.getSession(), "amount", "1000");
        call("POST", "/user/" + user.getId() + "/withdraw", user.getSession(), "withdrawAmount", "7000");
        call("POST", "/restproduct/order", user.getSession(), "id", "1", "kind", "regular", "amount", "2000");
        backend.confirmOrders(user.getMobile());
        backend.confirmWithdrawals(user.getMobile());
        call("POST", "/user/" + user.getId() + "/deposit", user.getSession(), "depositAmount", "500");
        FundsFlowActivity flow = (FundsFlowActivity) open(R.id.asset_fundsFlow_view);
        ListView all = list(flow);
        // Rows are newest first; each row's fields are joined by spaces and rows by bars.
        assertEquals("充值 +500.00 处理中|采购 -2,000.00 处理成功|提现 -7,000.00 处理失败|赎回 +1,000.00 处理成功|采购 -3,000.00 处理成功|"
                + "充值 +10,000.00 处理成功", column(all, R.id.tv_FinacialType, R.id.tv_transamt, R.id.tv_process_status));
        // Expected status colours for the first three rows: in process, success and failure.
        int[] colours = {R.color.gold_txt, R.color.gray_light, R.color.red};
        for (int i = 0; i < 3; i++) {
            TextView status = item(all, i).findViewById(R.id.tv_process_status);
            assertEquals(flow.getResources().getColor(colours[i]), status.getCurrentTextColor());
        }
        // The deposit row shows fee 0, and the withdrawal row shows the 2 fee.
        assertEquals("0|2", row(all, 0, R.id.tv_feeamt) + "|" + row(all, 2, R.id.tv_feeamt));
        assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()), row(all, 0, R.id.tv_month_title));
        assertEquals(View.VISIBLE, item(all, 0).findViewById(R.id.rl_month_title).getVisibility());
        // The month title shows only over the first row of each month, so row 1, in the same month
        // as row 0, hides it.
        assertEquals(View.GONE, item(all, 1).findViewById(R.id.rl_month_title).getVisibility());
        // Row 5, the backdated deposit, starts the earlier month and shows its own title.
        assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date(System.currentTimeMillis() - 40 * 86400000L)), row(all, 5, R.id.tv_month_title));
        assertEquals(View.VISIBLE, item(all, 5).findViewById(R.id.rl_month_title).getVisibility());
        int[] tabs = {R.id.tv_collecting, R.id.tv_remoney, R.id.tv_repaing, R.id.tv_timeout};
        String[] kinds = {"充值 +500.00|充值 +10,000.00", "提现 -7,000.00", "采购 -2,000.00|采购 -3,000.00", "赎回 +1,000.00"};
        for (int i = 0; i < tabs.length; i++) {
            flow.findViewById(tabs[i]).performClick();
            Device.settle();
            assertEquals(kinds[i], column(list(flow), R.id.tv_FinacialType, R.id.tv_transamt));
        }
    }

    /** The repayment calendar marks the repayment days, moves month by month by buttons and paging, and sums the shown month's revenue. */
    @Test
    public void calendarMarksRepaymentsAndSumsTheShownMonth() {
        // Two regular orders, 1000 and 100000, each with a repayment day marked on the calendar.
        onAssets(0, "110000", "1", "1000", "2", "100000");
        RepaymentCalendarActivity calendar = (RepaymentCalendarActivity) open(R.id.asset_investCalendar_view);
        assertEquals("1,424.48", text(calendar, R.id.tv_accumulateduein));
        ViewPager pager = calendar.findViewById(R.id.vp_calendar);
        JsonArray invests = calendar();
        Calendar month = Calendar.getInstance();
        // Step 0 checks the current month; steps 1–4 press next, step 5 pages the pager forward
        // and steps 6–8 press previous. The expected month ends two months ahead.
        for (int step = 0; step < 9; step++) {
            if (step > 0) {
                if (step < 5) {
                    calendar.findViewById(R.id.btnNextMonth).performClick();
                } else if (step == 5) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    calendar.findViewById(R.id.btnPreMonth).performClick();
                }
                month.add(Calendar.MONTH, step <= 5 ? 1 : -1);
                Device.settle();
            }
            // The adapter keeps three cards in rotation, so the shown card is the current item mod
            // 3.
            CalendarCard card = (CalendarCard) ((CalendarViewAdapter<?>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
            assertEquals(month.get(Calendar.MONTH) + 1, card.getShowDate().month);
            assertEquals((month.get(Calendar.MONTH) + 1) + "月", text(calendar, R.id.tvCurrentMonth));
            assertEquals(month.get(Calendar.YEAR) + "年", text(calendar, R.id.tvCurrentYear));
            double due = 0;
            for (int i = 0; i < invests.size(); i++) {
                JsonObject invest = invests.get(i).getAsJsonObject();
                Calendar repaid = Calendar.getInstance();
                repaid.setTimeInMillis(invest.getAsJsonObject("product").get("repaymentTime").getAsLong() * 1000);
                // A repayment counts only when its year and month both match the shown month, and
                // only then is its day marked.
                boolean inMonth = repaid.get(Calendar.YEAR) == month.get(Calendar.YEAR) && repaid.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                due += inMonth ? invest.get("estimateRevenue").getAsDouble() : 0;
                assertEquals(inMonth, card.isMarked(repaid.get(Calendar.DAY_OF_MONTH)));
            }
            // The expected monthly due is the sum of estimated revenues repaid in that month,
            // formatted like the screen with grouping and two decimals.
            assertEquals(new DecimalFormat("#,##0.00").format(due), text(calendar, R.id.tv_monthduein));
        }
    }

    /**
     * The orders arrive as id and amount pairs. Product 5 is ordered as current and every other id
     * as regular, each asking for a red envelope. Interest is accrued only for a positive day
     * count, and the user is refreshed before the tab is opened.
     */
    private void onAssets(int days, String deposit, String... orders) {
        main = startApp();
        user = register("13800000001", "abc123");
        user = deposit(certifyBindAndSetPayPassword(user), deposit);
        for (int i = 0; i < orders.length; i += 2) {
            call("POST", "/restproduct/order", user.getSession(), "id", orders[i], "kind", orders[i].equals("5") ? "current" : "regular",
                    "amount", orders[i + 1], "useRedEnvelope", "true");
        }
        backend.confirmOrders(user.getMobile());
        if (days > 0) {
            backend.accrueCurrentInterest(user.getMobile(), days);
        }
        user = refresh(user);
        main.findViewById(R.id.tab_asset).performClick();
        Device.settle();
    }

    private void certify() {
        // Real name and ID number are sent encrypted; the user is refreshed and the main screen
        // resumed so the tab sees the new state.
        call("POST", "/user/verification/realname", user.getSession(), "id", "" + user.getId(),
                "realName", RSAEncryption.encrypt("张三"), "idCard", RSAEncryption.encrypt("110101199001011234"));
        user = refresh(user);
        resume(main);
    }

    private void bind() {
        String[] card = {"bankCode", "ICBC", "bankAccountNo", "6222020200112233445", "mobile", user.getMobile(), "province", "北京市", "city", "北京市", "validCode", null};
        // The first call sends the card without its last pair, which is the validation code, so a
        // code is sent by SMS. The second call fills index 11 with that code and completes the
        // binding.
        call("POST", "/user/" + user.getId() + "/card/", user.getSession(), java.util.Arrays.copyOf(card, 10));
        card[11] = backend.smsCode(user.getMobile());
        call("POST", "/user/" + user.getId() + "/card/", user.getSession(), card);
        user = refresh(user);
        resume(main);
    }

    /**
     * A null screen means the click must start nothing; the toast is checked in every case.
     */
    private void assertStep(int entry, Class<?> screen, int toast) {
        assertEquals(screen, started(entry));
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pause then resume through instrumentation runs the activity's onResume reload, and settle
     * waits for its requests.
     */
    private static void resume(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Device.settle();
    }

    private Class<?> started(int entry) {
        // Drains intents left by earlier clicks, so last is only ever the one this click started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        main.findViewById(entry).performClick();
        Device.settle();
        last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // Returns the started activity's class, or null when the click started nothing.
            return last == null ? null : Class.forName(last.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity open(int entry) {
        started(entry);
        // Device.open builds the activity from the intent that started() recorded.
        return Device.open(last);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View shownTab(Activity activity) {
        // Funds flow and invest records keep their lists in different pagers. Any other screen has
        // none, and its whole window is searched instead.
        ViewPager pager = activity.findViewById(activity instanceof FundsFlowActivity ? R.id.viewpager_moneywater : R.id.viewpager_invest_records);
        return pager == null ? activity.getWindow().getDecorView()
                : ((SimpleViewPagerAdapter) pager.getAdapter()).mListViews.get(pager.getCurrentItem());
    }

    private static ListView list(Activity activity) {
        return shownTab(activity).findViewById(R.id.listview);
    }

    private JsonArray calendar() {
        return call("GET", "/user/" + user.getId() + "/calender", user.getSession()).getAsJsonArray("data");
    }

    private static String page(WebViewActivity web, String title) {
        assertEquals(title, text(web, R.id.txt_top_title));
        return shadowOf(web.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    private static void more(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        Device.settle();
    }

    private static int rows(ListView list) {
        // Counts data rows only, without list headers or footers; an empty list gives 0.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View item(ListView list, int position) {
        // Positions start after any list headers, so position 0 is the first data row.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String row(ListView list, int position, int... ids) {
        return texts(item(list, position), ids);
    }

    private static String column(ListView list, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // Within a row, newlines become spaces, and rows are joined by bars, for example "充值
            // +500.00|充值 +10,000.00".
            out.append(i == 0 ? "" : "|").append(row(list, i, ids).replace('\n', ' '));
        }
        return out.toString();
    }

    private static String texts(View view, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Texts are joined by newlines in the order of the ids given, with no trailing
            // newline.
            out.append(i == 0 ? "" : "\n").append(((TextView) view.findViewById(ids[i])).getText());
        }
        return out.toString();
    }
}
