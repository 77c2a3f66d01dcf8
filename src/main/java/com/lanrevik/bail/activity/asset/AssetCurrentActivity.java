/*
 * Shows the signed-in user's current-deposit balance as a header row above a paged list of dated
 * interest amounts. Each load, whether from onResume, pull-to-refresh or load-more, first fetches
 * the balance and stores it on the application's user. Only after that succeeds does it request
 * the interest page held in page. Interest results replace the list on page 1 and are appended on
 * later pages; a failure in either request rolls page back and ends the list's loading state
 * through onLoad. The adapter reads its header figures from the stored user Balance, not from the
 * list rows.
 */
package com.lanrevik.bail.activity.asset;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.financial.CurrentCashActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.Balance;
import com.lanrevik.bail.orm.RevenueAmountMode;
import com.lanrevik.bail.utils.DateUtil;
import com.lanrevik.bail.utils.SimpleListAdapter;
import com.lanrevik.bail.utils.StringHelper;

import java.util.ArrayList;

import me.maxwin.view.RiseNumberTextView;
import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetCurrentActivity extends BaseActivity implements XListView.IXListViewListener {

    XListView listview;

    BaseSubscriberOnNextListener getBalanceSubscriber;
    BaseSubscriberOnNextListener getCurrentInterestListSubscriber;

    /**
     * Page number of the next interest request; starts at 1, and onResume and onRefresh reset it
     * to 1.
     */
    int page = 1;
    /**
     * Total page count from the last interest response, passed with page to the base onLoad.
     */
    int maxPage = 1;
    /**
     * Interest rows collected across pages; cleared when page 1 arrives and again in onStop.
     */
    ArrayList<RevenueAmountMode> amounts = new ArrayList<RevenueAmountMode>();
    /**
     * Built while the fields initialize, with this activity as context and amounts as its starting
     * rows.
     */
    IncomeListAdapter adapter = new IncomeListAdapter(this, amounts);

    /**
     * Sets the inherited layout id and activity name before any lifecycle method runs.
     */
    public AssetCurrentActivity() {
        super();
        this.activity_LayoutId = R.layout.activity_asset_detail;
        this.activity_name = getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers this activity for the XListView's refresh and load-more callbacks and attaches the
     * adapter. Subscribers are created here, and the request methods depend on them being set.
     */
    @Override
    protected void initView() {
        super.initView();

        this.setTitleText(getString(R.string.act_asset_cdb_lbl_title));

        listview = (XListView) this.findViewById(R.id.listview);
        listview.setXListViewListener(this);

        listview.setDivider(null);

        listview.setAdapter(adapter);

        this.initSubscribers();

    }

    /**
     * With no signed-in user, switches the main screen to its first tab and skips loading, because
     * getBalance reads the user id. Otherwise each return to the screen starts again from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SwimmingpoolAppApplication.getUsers() == null) {
            MainActivity.tab(0);
            return;
        }
        page = 1;
        this.loadData();
    }

    /**
     * Empties the rows when the screen stops, so the next onResume rebuilds from page 1 instead of
     * adding to old rows.
     */
    @Override
    protected void onStop() {
        super.onStop();
        amounts.clear();
        adapter.currentArray.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the current page and maxPage to the base onLoad along with the list.
     */
    private void onLoad(XListView xListView) {
        super.onLoad(xListView, page, maxPage);
    }

    /**
     * Gives amounts to the adapter, then ends the list's loading state.
     */
    private void setData(XListView xListView) {
        adapter.reflush(amounts);
        this.onLoad(xListView);
    }

    @Override
    public void onRefresh() {
        page = 1;
        this.loadData();
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; a failed request undoes this in onError.
        page = page + 1;
        this.loadData();
    }

    @Override
    protected void loadData() {
        // Loading always begins with the balance; the interest page is requested later, from
        // setBalanceData.
        this.getBalance();
    }

    private void initSubscribers() {
        this.getBalanceSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                AssetCurrentActivity.this.setBalanceData((JSONObject) httpResult.getData());
            }

            @Override
            public void onError(int errorCode, String message, HttpErrorResult httpErrorResult) {
                super.onError(errorCode, message, httpErrorResult);
                // Undoes the increment from onLoadMore so the same page is tried again. For
                // example, a failure loading page 3 leaves page at 2, and the next load-more asks
                // for 3 again; page 1 stays 1.
                if (page > 1) page--;
                AssetCurrentActivity.this.onLoad(listview);
            }
        };

        this.getCurrentInterestListSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                AssetCurrentActivity.this.setInterestData(httpResult.getPageParams(), (JSONArray) httpResult.getData());
            }

            @Override
            public void onError(int errorCode, String message, HttpErrorResult httpErrorResult) {
                super.onError(errorCode, message, httpErrorResult);
                if (page > 1) page--;
                AssetCurrentActivity.this.onLoad(listview);
            }
        };

    }

    private void getBalance() {
        coreApi.getCustomerApi().getBalance(new ProgressSubscriber(getBalanceSubscriber, this),
                SwimmingpoolAppApplication.getUsers().getId());
    }

    private void getCurrentInterestList(int page) {
        coreApi.getCustomerApi().getCurrentInterestList(new ProgressSubscriber(getCurrentInterestListSubscriber, this),
                SwimmingpoolAppApplication.getUsers().getId(), page);
    }

    /**
     * A non-null response stores the Balance on the user, redraws so the header shows it, and then
     * requests the interest page. A null response neither redraws nor requests the interest list.
     */
    private void setBalanceData(JSONObject data) {
        if (data != null) {
            SwimmingpoolAppApplication.getUsers().setBalance(Balance.objectFromData(data.toString()));
            this.setData(listview);
            this.getCurrentInterestList(page);
        }
    }

    private void setInterestData(JSONObject pageParams, JSONArray data) {
        // The first page replaces earlier rows; later pages add to them.
        if (page == 1) {
            amounts.clear();
        }
        // optInt gives 0 when totalPage is absent.
        maxPage = pageParams.optInt("totalPage");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jObject = data.optJSONObject(i);
                // Each row keeps time as a long and profit as a double; optLong yields 0 and
                // optDouble NaN for a missing key.
                amounts.add(new RevenueAmountMode(jObject.optLong("time"), jObject.optDouble("profit")));
            }
        }
        this.setData(listview);
    }

    /**
     * Turns amounts into rows, with the balance header drawn inside the first row.
     */
    class IncomeListAdapter extends SimpleListAdapter<RevenueAmountMode> {

        public IncomeListAdapter(Activity mContext, ArrayList<RevenueAmountMode> currentArray) {
            super(mContext, currentArray);
        }

        @Override
        public int getCount() {
            // Reports one row when there are no entries, so the header with the balance figures
            // still appears.
            if (currentArray.size() == 0) {
                return 1;
            } else {
                return currentArray.size();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder vh;
            // Inflates and looks up views only for new rows; recycled rows reuse the ViewHolder
            // kept in their tag.
            if (convertView == null) {
                vh = new ViewHolder();
                view = LinearLayout.inflate(AssetCurrentActivity.this, R.layout.layout_income_current_item, null);
                vh.tv_date = (TextView) view.findViewById(R.id.tv_date);
                vh.tv_money = (TextView) view.findViewById(R.id.tv_money);
                vh.ll_header = (LinearLayout) view.findViewById(R.id.income_listview_current_header);
                vh.ll_asset_current = (LinearLayout) view.findViewById(R.id.ll_asset_current);
                vh.ll_income_list_item = (LinearLayout) view.findViewById(R.id.ll_income_list_item);
                vh.rl_list_title = (RelativeLayout) view.findViewById(R.id.rl_current_list_title);
                vh.tv_yesterday_revenue = (RiseNumberTextView) view.findViewById(R.id.tv_yesterday_revenue);
                vh.tv_total_revenue = (TextView) view.findViewById(R.id.tv_total_revenue);
                vh.tv_investSum = (TextView) view.findViewById(R.id.tv_investSum);
                vh.tv_annualRate = (TextView) view.findViewById(R.id.tv_annualRate);
                vh.tv_extremeIncome = (TextView) view.findViewById(R.id.tv_extremeIncome);
                vh.btn_cash = (Button) view.findViewById(R.id.btn_cash);
                //兑付按键监听
                vh.btn_cash.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(
                                AssetCurrentActivity.this,
                                CurrentCashActivity.class);
                        startActivity(intent);
                    }
                });
                // Both branches apply the same background; the API 16 check only picks which
                // setter is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vh.ll_asset_current.setBackgroundResource(R.drawable.bg_asset_cdb);
                } else {
                    vh.ll_asset_current.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_asset_cdb));
                }

                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) convertView.getTag();
            }

            // With no entries, the single row shows only the header and hides the item line and
            // the list title.
            if (currentArray == null || currentArray.size() == 0) {
                showEntity(vh);
                vh.ll_income_list_item.setVisibility(View.GONE);
                vh.rl_list_title.setVisibility(View.GONE);

            } else {
                vh.ll_income_list_item.setVisibility(View.VISIBLE);
                vh.rl_list_title.setVisibility(View.VISIBLE);

                // Only position 0 shows the header, which also still shows its own entry.
                // Visibility is set on every bind because a recycled row may have had the header
                // shown.
                if (position == 0) {
                    showEntity(vh);
                } else {
                    vh.ll_header.setVisibility(View.GONE);
                }
                vh.tv_date.setText(DateUtil.dateFormat(getString(R.string.lbl_date_year_month_day), currentArray.get(position).getDisplayCreateTime()));
                // Amounts are shown with a leading plus sign.
                vh.tv_money.setText("+" + StringHelper.formatText(currentArray.get(position).getInvestrevenue()));
            }
            return view;
        }

        /**
         * Fills the header from the Balance that setBalanceData stored on the user, adding a
         * percent sign to the annual rate.
         */
        private void showEntity(ViewHolder vh) {

            Balance balance = SwimmingpoolAppApplication.getUsers().getBalance();
            vh.ll_header.setVisibility(View.VISIBLE);
            vh.tv_yesterday_revenue.setText(StringHelper.formatText(balance.getCurrentInterestYesterday()));
            vh.tv_total_revenue.setText(StringHelper.formatText(balance.getCurrentInterestTotal()));
            vh.tv_investSum.setText(StringHelper.formatText(balance.getCurrentAmount()));
            vh.tv_annualRate.setText(StringHelper.formatText(balance.getAnnualRate()) + "%");
            vh.tv_extremeIncome.setText(StringHelper.formatText(balance.getCurrentInterestPadding()));

        }


    }

    /**
     * Views found once per inflated row and reused through the row's tag.
     */
    class ViewHolder {
        TextView tv_date;
        TextView tv_money;
        LinearLayout ll_header;
        LinearLayout ll_asset_current;
        LinearLayout ll_income_list_item;
        RelativeLayout rl_list_title;

        TextView tv_yesterday_revenue;
        TextView tv_total_revenue;
        TextView tv_investSum;
        TextView tv_annualRate;
        TextView tv_extremeIncome;
        //兑付按钮
        Button btn_cash;

    }

}
