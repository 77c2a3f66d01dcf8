/*
 * Robolectric tests for the product tab and the product detail screen. addProduct adds a product
 * to the server from a JSON template: the id names it P plus the id, and the caller chooses the
 * status, the days to bid end and any extra fields. row and collect join a row's visible texts
 * with '|', so each row's state shows in one string. rows subtracts the adapter's two non-product
 * rows, so products sit at positions 1 to rows(list). Several tests read the next started intent
 * to tell which screen a tap opens, without moving to it.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.orm.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends AppTest {

    /** The product tab a page at a time: 加载更多 adds page 2, coming back or pulling down reloads page 1; a row or its button opens that product;
     *  a failed 加载更多 can be tried again. */
    @Test
    public void productListPagesAndOpensDetails() {
        // Adds nine products to those already on the server: page 1 shows 10 rows, and page 2
        // brings the list to 13.
        for (int id = 6; id <= 14; id++) {
            addProduct(id, 1, 5, "");
        }
        MainActivity main = startApp();
        ListView list = productTab(main);
        assertEquals(10, rows(list));
        assertEquals("螺纹钢仓储1801期|可用红包|87.60|预计利润(元/吨)|90|库存周期(天)|剩余时间：|8天|余额：￥ 380,000元|", row(list, 1));
        // The adapter's last row is the footer, and its first child is the 加载更多 text.
        TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        assertEquals("加载更多", more.getText().toString());
        more.performClick();
        Device.settle();
        assertEquals(13, rows(list));
        assertTrue(row(list, 13).startsWith("螺纹钢仓储1709期|"));
        // The footer hides once the last page has loaded.
        assertEquals(View.GONE, more.getVisibility());
        // Returning to the tab reloads page 1 only, so the footer shows again.
        Device.returnTo(main);
        assertEquals(10, rows(list));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        Device.settle();
        // Pulling down after page 2 was loaded likewise resets the list to page 1.
        pullDown(list);
        assertEquals(10, rows(list));
        assertEquals(View.VISIBLE, more.getVisibility());

        shadowOf(list).performItemClick(2);
        assertEquals("电解铜仓储1803期", opened().getName());
        // The button inside a row opens that row's product just as tapping the row does.
        list.getAdapter().getView(3, null, list).findViewById(R.id.bt_sure).performClick();
        assertEquals("P6", opened().getName());

        // Makes the product list fail, so later tries of 加载更多 get no data.
        backend.answer("GET", "/restproduct/product", 500, "{\"message\":\"服务器错误\"}");
        for (int i = 0; i < 2; i++) {
            more.performClick();
            Device.settle();
            assertEquals("加载更多|" + View.VISIBLE, more.getText() + "|" + more.getVisibility());
            // Each retry asks for page 2 again and the footer stays visible, so a failed page is
            // not counted as loaded.
            assertTrue(backend.requests().get(backend.requests().size() - 1).startsWith("GET /restproduct/product?page=2&"));
        }
    }

    /** Each row by its product's state: time left, sold out, bearing also past the bid end, finished, red envelope; none: the no-data view. */
    @Test
    public void rowsFollowProductState() {
        // With no products at all, the no-data view shows and the adapter holds only its two extra
        // rows.
        backend.removeProducts();
        MainActivity main = startApp();
        ListView list = productTab(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_lay).getVisibility());
        assertEquals(0, rows(list));

        // Chosen to cover each row state: bid end in 7 days with a red envelope, bid end today,
        // sold out (remainMoney 0), past the bid end with status 1, status 2, and status 3.
        addProduct(6, 1, 7, ",\"canHongbao\":true");
        addProduct(7, 1, 0, "");
        addProduct(8, 1, 3, ",\"remainMoney\":0");
        addProduct(9, 1, -2, "");
        addProduct(10, 2, -10, "");
        addProduct(11, 3, -100, "");
        pullDown(list);
        assertEquals(View.GONE, main.findViewById(R.id.no_data_lay).getVisibility());
        assertEquals(6, rows(list));
        // 7.50 equals 1000 × 9% × 30 / 360 for these fields; with bidEndDays 7 the row shows 8天.
        assertEquals("P6|可用红包|7.50|预计利润(元/吨)|30|库存周期(天)|剩余时间：|8天|余额：￥ 100,000元|", row(list, 1));
        // With the bid ending today, the time left is shown as an hh:mm:ss countdown, so only its
        // format is checked.
        assertTrue(row(list, 2), row(list, 2).matches("P7\\|7.50\\|.*\\|剩余时间：\\|\\d\\d:\\d\\d:\\d\\d\\|余额：￥ 100,000元\\|"));
        assertTrue(row(list, 3).endsWith("|已售罄|"));
        assertEquals("P9|7.50|预计利润(元/吨)|30|库存周期(天)|计息中|", row(list, 4));
        assertEquals("P10|7.50|预计利润(元/吨)|30|库存周期(天)|计息中|", row(list, 5));
        assertEquals("P11|7.50|预计利润(元/吨)|30|库存周期(天)|已结束|", row(list, 6));
    }

    /** A product's detail: its figures, its page, the login for a guest and buying for a logged-in user, also after another product's detail. */
    @Test
    public void detailShowsProductAndLeadsToBuying() {
        ListView list = productTab(startApp());
        Activity info = detail(list, 1);
        assertEquals("87.60", text(info, R.id.tv_annual));
        assertEquals("136.99吨", text(info, R.id.tv_totalmoney));
        assertEquals("3,650.00元/吨", text(info, R.id.tv_buy_price));
        assertEquals("上海宝山仓", text(info, R.id.tv_warehouse));
        assertEquals("90", text(info, R.id.tv_cycle));
        assertEquals("380,000.00", text(info, R.id.tv_surplusmoney));
        // The date is computed from today's clock, so the assertion does not depend on when the
        // test runs.
        assertEquals(LocalDate.now().plusDays(8).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(info, R.id.tv_begintime));
        assertEquals("立即采购", text(info, R.id.bt_sure));

        ((View) info.findViewById(R.id.tv_label7).getParent()).performClick();
        Activity page = Device.next();
        assertTrue(page instanceof WebViewActivity);
        assertTrue(Device.texts(page).contains("产品详情"));
        assertEquals("https://www.app-host.example/wap/productdetail?id=9f3c2a71", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        info.findViewById(R.id.bt_sure).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A guest is sent to login with GO_BACK set, so after logging in they come back here.
        assertTrue(login.getBooleanExtra("GO_BACK", false));
        register("13800000001", "abc123");
        // Opening another product's detail and then returning to the first checks that buying
        // still uses the first product.
        detail(list, 2);
        Device.returnTo(info);
        info.findViewById(R.id.bt_sure).performClick();
        Activity buy = Device.next();
        assertTrue(buy instanceof FinancialBuyActivity);
        assertTrue(Device.texts(buy).contains("螺纹钢仓储1801期"));
    }

    /** The detail's button and money left by state, the money left as the stand-in has it when the detail opens. */
    @Test
    public void detailFollowsProductState() {
        addProduct(6, 1, 3, ",\"remainMoney\":0");
        addProduct(7, 1, -2, "");
        ListView list = productTab(startApp());
        CustomerInfo buyer = deposit(certifyBindAndSetPayPassword(register("13900000002", "abc123")), "20000");
        // Buys 10000 of product 2 and confirms it, so its detail must show 190,000.00 left.
        call("POST", "/restproduct/order", buyer.getSession(), "id", "2", "kind", "regular", "amount", "10000");
        backend.confirmOrders(buyer.getMobile());

        // Rows are detail positions 2 to 6 in order. Only the sold-out product formats its zero as
        // 0.00; the others show a plain 0.
        String[][] expected = {{"立即采购", "190,000.00"}, {"已售罄", "0.00"}, {"计息中", "0"}, {"计息中", "0"}, {"已结束", "0"}};
        for (int i = 0; i < expected.length; i++) {
            Activity info = detail(list, i + 2);
            assertEquals(expected[i][0], text(info, R.id.bt_sure));
            // Only the first, still on sale, has an enabled button.
            assertEquals(i == 0, info.findViewById(R.id.bt_sure).isEnabled());
            assertEquals(expected[i][1], text(info, R.id.tv_surplusmoney));
            info.finish();
        }
    }

    private static Activity detail(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return Device.next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void addProduct(int id, int status, int bidEndDays, String more) {
        // The extra string is inserted just before the closing brace, so it must be empty or begin
        // with a comma.
        backend.addProduct(String.format("{\"id\":%d,\"code\":\"p%d\",\"name\":\"P%d\",\"productType\":1,\"targetType\":8,\"annualRate\":9,"
                + "\"cycle\":30,\"buyPrice\":1000,\"warehouse\":\"W\",\"totalMoney\":100000,\"soldMoney\":0,\"investLowLimit\":1000,"
                + "\"investStep\":100,\"status\":%d,\"startInterestDelay\":1,\"bidStartDays\":-20,\"bidEndDays\":%d%s}", id, id, id, status, bidEndDays, more));
    }

    private static void pullDown(ListView list) {
        // All four events share one down time, and the pointer moves from y 10 to y 400 at x 100,
        // a drag long enough to trigger the pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
        Device.settle();
    }

    private static ListView productTab(MainActivity main) {
        main.findViewById(R.id.tab_financial).performClick();
        Device.settle();
        return main.findViewById(R.id.listview);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
    }

    private static String row(ListView list, int position) {
        StringBuilder out = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible or gone views and their whole subtrees are skipped. Buttons are TextViews, so
        // their labels are collected too.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Product opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FinancialInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the product that the started detail intent carries under PRODUCT, after checking
        // the intent targets FinancialInfoActivity.
        return (Product) intent.getSerializableExtra("PRODUCT");
    }
}
