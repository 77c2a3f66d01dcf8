/*
 * Shows the logged-in user's investment totals above a paged list of finished investment records.
 * Every load (resume, pull-to-refresh, load-more) first fetches the balance and stores it on the
 * application's user object. Only after that succeeds does it request the list page held in
 * `page`. The list reply sets maxPage and either replaces or extends `amounts`, which the adapter
 * draws below a header built from the stored balance. Errors on either request step `page` back
 * and end the list's loading state.
 */
package com.lanrevik.bail.activity.asset;

import android.app.Activity;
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
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.Balance;
import com.lanrevik.bail.orm.InvestDto;
import com.lanrevik.bail.utils.SimpleListAdapter;
import com.lanrevik.bail.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.maxwin.view.RiseNumberTextView;
import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资产->投资。
 */
public class AssetInvestActivity extends BaseActivity implements XListView.IXListViewListener {
    XListView listview;

    /**
     * page is the next 1-based page to request; maxPage takes the server's totalPage and both are
     * handed to the base onLoad with the list.
     */
    int page = 1, maxPage = 1;
    ArrayList<InvestDto> amounts = new ArrayList<>();
    /**
     * Built over amounts; new rows reach the adapter's own currentArray only through reflush in
     * setData.
     */
    IncomeListAdapter adapter = new IncomeListAdapter(this, amounts);

    BaseSubscriberOnNextListener getBalanceSubscriber, getInvestInterestListSubscriber;

    public AssetInvestActivity() {
        activity_LayoutId = R.layout.activity_asset_detail;
        activity_name = getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.act_asset_invest_lbl_title));
        listview = (XListView) findViewById(R.id.listview);
        listview.setXListViewListener(this);
        listview.setDivider(null);//分割线去掉
        listview.setAdapter(adapter);
        initSubscribers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen restarts from page 1; a logged-out user is sent to main tab 0
        // instead of loading.
        page = 1;
        if (!SwimmingpoolAppApplication.isLogin()) {
            MainActivity.tab(0);
        } else loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both the activity's list and the adapter's copy are emptied, so after a resume the
        // adapter shows only the header row until new data arrives.
        amounts.clear();
        adapter.currentArray.clear();
        adapter.notifyDataSetChanged();
    }

    private void onLoad(XListView listView) {
        super.onLoad(listView, page, maxPage);
    }

    private void setData(XListView listView) {
        adapter.reflush(amounts);
        onLoad(listView);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The increment happens before loading; the subscribers' onError undoes it, so a failed
        // load-more can be retried for the same page, e.g. 2 becomes 3, fails, and returns to 2.
        page++;
        loadData();
    }

    @Override
    protected void loadData() {
        // The list request is chained from setBalanceData's non-null branch, so the header's
        // balance is stored before any rows are drawn.
        getBalance();
    }

    /*数据初始化-订阅者
    * */
    private void initSubscribers() {
        getBalanceSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setBalanceData((JSONObject) httpResult.getData());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult result) {
                super.onError(code, msg, result);
                // Only steps back pages above 1, so a failed first-page load stays at page 1.
                if (page > 1) page--;
                onLoad(listview);
            }
        };
        getInvestInterestListSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setInterestData(httpResult.getPageParams(), (JSONArray) httpResult.getData());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult result) {
                super.onError(code, msg, result);
                if (page > 1) page--;
                onLoad(listview);
            }
        };
    }

    /*获取用户资金总额*/
    private void getBalance() {
        coreApi.getCustomerApi().getBalance(new ProgressSubscriber(this.getBalanceSubscriber, this), SwimmingpoolAppApplication.getUsers().getId());
    }

    /*获取回款记录*/
    private void getInvestInterestList(int page, String status, String investstatus) {
        coreApi.getCustomerApi().getInvestInterestList(new ProgressSubscriber(this.getInvestInterestListSubscriber, this), SwimmingpoolAppApplication.getUsers().getId(), page, status, investstatus);
    }

    /*资金总额数据处理*/
    private void setBalanceData(JSONObject data) {
        if (data != null) {
            SwimmingpoolAppApplication.getUsers().setBalance(Balance.objectFromData(data.toString()));
            // Redraws the header with the new balance right away, before the list reply comes
            // back.
            setData(this.listview);
            getInvestInterestList(page, "finished", "all");
        }
    }

    private void setInterestData(JSONObject pageParams, JSONArray data) {
        // Page 1 replaces the rows and later pages append; optInt gives 0 when totalPage is
        // absent.
        if (this.page == 1)
            this.amounts.clear();
        maxPage = pageParams.optInt("totalPage");
        if (data != null) for (int i = 0; i < data.length(); i++) {
            this.amounts.add(InvestDto.objectFromData(data.optJSONObject(i).toString()));
        }
        setData(this.listview);
    }

    /**
     * Adapter whose first row doubles as the balance header and which shows one header-only row
     * when there is no data.
     */
    class IncomeListAdapter extends SimpleListAdapter<InvestDto> {

        public IncomeListAdapter(Activity context, ArrayList<InvestDto> invests) {
            super(context, invests);
        }

        @Override
        public int getCount() {
            // Reporting 1 for an empty list keeps a single row, so the header with totals is still
            // drawn.
            if (currentArray.size() == 0)
                return 1;
            else return currentArray.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Views are inflated once and their holder is kept in the tag for reuse by
                // recycled rows.
                convertView = LinearLayout.inflate(AssetInvestActivity.this, R.layout.layout_income_invest_item, null);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
                holder.ll_header = (LinearLayout) convertView.findViewById(R.id.income_listview_invest_header);

                holder.tv_investRevenue = (RiseNumberTextView) convertView.findViewById(R.id.tv_investRevenue);
                holder.tv_investsum = (TextView) convertView.findViewById(R.id.tv_investsum);
                holder.tv_estimatesum = (TextView) convertView.findViewById(R.id.tv_estimatesum);
                holder.btn_buy = (Button) convertView.findViewById(R.id.btn_buy);
                holder.btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buy button closes this screen and switches the main screen to tab 1.
                        AssetInvestActivity.this.finish();
                        MainActivity.tab(1);
                    }
                });
                holder.ll_asset_invest = (LinearLayout) convertView.findViewById(R.id.ll_asset_invest);
                holder.ll_income_list_item = (LinearLayout) convertView.findViewById(R.id.ll_income_list_item);
                holder.rl_list_title = (RelativeLayout) convertView.findViewById(R.id.rl_invest_list_title);
                setBackgroundImage(holder.ll_asset_invest, 1080, 425, 0, R.drawable.bg_asset_cdb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With no rows, only the header is visible and the record content and list title are
            // hidden.
            if (currentArray == null || currentArray.size() == 0) {
                showEntity(holder);
                holder.ll_income_list_item.setVisibility(View.GONE);
                holder.rl_list_title.setVisibility(View.GONE);
                return convertView;
            } else {
                holder.ll_income_list_item.setVisibility(View.VISIBLE);
                holder.rl_list_title.setVisibility(View.VISIBLE);
                // Row 0 carries both the header and the first record; other rows hide the header,
                // which a recycled row 0 view may still show.
                if (position == 0)
                    showEntity(holder);
                else holder.ll_header.setVisibility(View.GONE);
            }

            //对日期进行转换
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // repaymentTime is multiplied by 1000, treating it as seconds and giving
            // SimpleDateFormat milliseconds.
            holder.tv_date.setText(format.format(currentArray.get(position).getRepaymentTime() * 1000));
            // When actual revenue is exactly 0.0, the estimated revenue is shown instead.
            if (currentArray.get(position).getInvestRevenue() == 0.0)
                holder.tv_money.setText("+" + StringHelper.formatText(currentArray.get(position).getEstimateRevenue()));
            else
                holder.tv_money.setText("+" + StringHelper.formatText(currentArray.get(position).getInvestRevenue()));
            holder.tv_product_name.setText(currentArray.get(position).getProduct().getName());
            return convertView;
        }

        /**
         * Fills the header from the balance stored by setBalanceData, so it depends on that call
         * having run.
         */
        private void showEntity(ViewHolder holder) {
            Balance balance = SwimmingpoolAppApplication.getUsers().getBalance();
            holder.ll_header.setVisibility(View.VISIBLE);
            holder.tv_investRevenue.setText(StringHelper.formatText(balance.getInvestInterest()));
            holder.tv_investsum.setText(StringHelper.formatText(balance.getInvestAmount()));
            holder.tv_estimatesum.setText(StringHelper.formatText(balance.getInvestInterestPadding()));
        }
    }

    class ViewHolder {
        LinearLayout ll_income_list_item;
        LinearLayout ll_header;
        LinearLayout ll_asset_invest;
        RelativeLayout rl_list_title;
        //头
        RiseNumberTextView tv_investRevenue;
        TextView tv_investsum;
        TextView tv_estimatesum;
        Button btn_buy;

        //内容
        TextView tv_date, tv_money, tv_product_name;
    }
}
