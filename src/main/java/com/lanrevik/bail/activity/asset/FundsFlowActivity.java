/*
 * Shows the logged-in user's funds flow as a pager of five filtered lists, under a row of five tab
 * labels with a sliding cursor. A tab click or a swipe selects a pager page, and onPageSelected
 * then calls initTab. initTab moves the cursor, recolours the labels, sets the state filter and
 * calls data() for page 1. Each response goes through getFundsFlowData into the single records
 * list that all five adapters share, and setData then refreshes only the current page.
 * Pull-to-refresh and load-more on any list reuse this path, changing page before calling data().
 */
package com.lanrevik.bail.activity.asset;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
import com.lanrevik.bail.orm.FundsFlow;
import com.lanrevik.bail.utils.SimpleListAdapter;
import com.lanrevik.bail.utils.SimpleViewPagerAdapter;
import com.lanrevik.bail.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener, so every page's list reports refresh and load-more here, and
 * all of them share one page counter.
 */
public class FundsFlowActivity extends BaseActivity implements XListView.IXListViewListener{


    /**
     * Built once by initSubscribers; each new ProgressSubscriber made in data() wraps this same
     * listener, so responses for any tab reach getFundsFlowData.
     */
    BaseSubscriberOnNextListener getFundsFlowSubscriber;
    ProgressSubscriber fundsFlowRequest;// 进行中的请求，发出新请求（如换标签页）时取消


    /**
     * One no-data layout per pager page, indexed like the pages and the tab indexes 0 to 4.
     */
    ArrayList<LinearLayout> noDataLayoutList = new ArrayList<>();



    /**
     * Next page to request; 1 means a fresh load, which clears records before new items are added.
     */
    int page = 1;
    /**
     * Total page count from the last response's totalPage field, passed with page to the base
     * onLoad; optInt gives 0 when that field is absent.
     */
    int maxPage = 1;
    private int currIndex = 0;// 当前页卡编号
    private int tempIndex = 0;

    /**
     * Filter value sent with each request; initTab sets it from the tab index, and it starts as
     * all.
     */
    String state = FUNDS_FLOW_ALL;

    /**
     * Server filter values; initTab maps tab 0 to all, 1 to deposit, 2 to withdraw, 3 to invest
     * and 4 to repay.
     */
    private final static String FUNDS_FLOW_WITHDRAW = "withdraw";
    private final static String FUNDS_FLOW_RECHARGE = "deposit";
    private final static String FUNDS_FLOW_INVESTMENT = "invest";
    private final static String FUNDS_FLOW_REPAYMENT = "repay";
    private final static String FUNDS_FLOW_ALL = "all";


    private ImageView cursor;
    /**
     * Static, so the values set by InitImageView are shared by every instance; cursor_width is the
     * drawn cursor width and left_padding the gap on each side of it within one tab slot.
     */
    private static float cursor_width;
    private static float left_padding;

    TextView tv_all;
    TextView tv_collecting;
    TextView tv_repaing;
    TextView tv_timeout;
    TextView tv_remoney;

    /**
     * Resolved from resources in initView; the row adapter and initTab read them, so initView has
     * to run before any row or tab is coloured.
     */
    private static int color_title_deactivate;
    private static int color_title_active;
    private static int color_processing_status;
    private static int color_finished_status;
    private static int color_error_status;

    private ViewPager recordViewPager;
    private MoneyWaterViewPagerAdapter recordViewPagerAdapter;
    /**
     * The five inflated page views in tab order, handed to the pager adapter.
     */
    private ArrayList<View> recordViews = new ArrayList<View>();

    /**
     * Single list shared by all five adapters; each response for the current filter replaces it on
     * page 1 or extends it on later pages.
     */
    ArrayList<FundsFlow> records = new ArrayList<>();

    ArrayList<XListView> listviewList = new ArrayList<>();
    ArrayList<FinancialRecordListAdapter> recordAdapterList = new ArrayList<>();

    /**
     * Row time pattern: month and day, then hours and minutes on a 24-hour clock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");

    /**
     * Month header pattern: four-digit year and month.
     */
    SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy年M月");

    /**
     * Sets the inherited layout id and name in the constructor, so both are in place before any
     * lifecycle method runs.
     */
    public FundsFlowActivity() {
        activity_LayoutId = R.layout.activity_funds_flow;
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        color_title_deactivate = getResources().getColor(R.color.gray_light);
        color_title_active = getResources().getColor(R.color.orange);
        color_processing_status = getResources().getColor(R.color.gold_txt);
        color_finished_status = getResources().getColor(R.color.gray_light);
        color_error_status = getResources().getColor(R.color.red);

        setTitleText("资金流水");

        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_collecting = (TextView) findViewById(R.id.tv_collecting);
        tv_repaing = (TextView) findViewById(R.id.tv_repaing);
        tv_timeout = (TextView) findViewById(R.id.tv_timeout);
        tv_remoney = (TextView) findViewById(R.id.tv_remoney);
        // Each label gets a fixed pager index, and this order decides the mapping, so tv_remoney
        // is page 2 and tv_repaing page 3, although the fields are declared in another order.
        tv_all.setOnClickListener(new MyOnClickListener(0));
        tv_collecting.setOnClickListener(new MyOnClickListener(1));
        tv_remoney.setOnClickListener(new MyOnClickListener(2));
        tv_repaing.setOnClickListener(new MyOnClickListener(3));
        tv_timeout.setOnClickListener(new MyOnClickListener(4));


        cursor = (ImageView) findViewById(R.id.cursor);
        // Needs cursor to be found first, because it resizes that view.
        InitImageView();


        recordViewPager = (ViewPager) findViewById(R.id.viewpager_moneywater);
        LayoutInflater inflater = getLayoutInflater();
        // Builds one page per tab, each with its own list, no-data layout and adapter, and every
        // adapter wraps the same records list. add(i, ...) appends, because each list holds
        // exactly i entries at that point.
        for (int i = 0; i < 5; i++) {
            currIndex = i;
            View recordView = inflater.inflate(R.layout.activity_viewpager_list, null);
            noDataLayoutList.add(i, (LinearLayout) recordView.findViewById(R.id.no_data_lay));
            noDataLayoutList.get(i).setVisibility(View.GONE);
            listviewList.add(i, (XListView) recordView.findViewById(R.id.listview));
            listviewList.get(i).setXListViewListener(this);
            listviewList.get(i).setDivider(null);
            recordAdapterList.add(i, new FinancialRecordListAdapter(FundsFlowActivity.this, records));
            listviewList.get(i).setAdapter(recordAdapterList.get(i));
            recordViews.add(recordView);
            // Passes each new list through the base onLoad with the shared page counters.
            onLoad(listviewList.get(i));
        }
        // The loop leaves currIndex at 4; setting it back to 0 matches the pager's first page,
        // which initTab and the response handlers treat as current.
        currIndex = 0;
        recordViewPagerAdapter = new MoneyWaterViewPagerAdapter(recordViews);
        recordViewPager.setAdapter(recordViewPagerAdapter);
        // Page changes from swipes and from setCurrentItem in MyOnClickListener both arrive here,
        // so initTab is the one place where the filter changes.
        recordViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int index) {
                initTab(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The listener has to exist before data() wraps it in a ProgressSubscriber.
        initSubscribers();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When not logged in, MainActivity.tab(0) is called and no request is sent, because data()
        // reads the logged-in user's id.
        if (!SwimmingpoolAppApplication.isLogin()) {
            MainActivity.tab(0);
        }
        // Each resume starts again from page 1 with the current filter.
        page = 1;
        if (SwimmingpoolAppApplication.isLogin()) data();
        onLoad(listviewList.get(currIndex));
        cancelFullProgressView();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes getFundsFlowData clear records before filling the list again.
        page = 1;
        data();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page; if that request fails, onError steps page back, for example from
        // 3 to 2, so the next attempt asks for the same page again.
        page++;
        tempIndex = currIndex;
        data();
    }

    /**
     * Delegates to the base onLoad with the shared page and maxPage; it runs after every load and
     * every error.
     */
    private void onLoad(XListView xlv) {
        super.onLoad(xlv, page, maxPage);
    }


    /**
     * Refreshes only the current page's adapter and no-data layout. The layout depends on the
     * whole records list, so a later page that returns nothing still hides it while earlier items
     * remain.
     */
    private void setData(XListView xlv) {
        recordAdapterList.get(currIndex).reflush(records);
        if (records != null && records.size() != 0)
            noDataLayoutList.get(currIndex).setVisibility(View.GONE);
        else
            noDataLayoutList.get(currIndex).setVisibility(View.VISIBLE);
        onLoad(xlv);
        recordViewPagerAdapter.notifyDataSetChanged();
    }


    /**
     * Sizes the cursor to one fifth of the screen width minus a margin on each side. For a
     * 1080-pixel screen and a 16-pixel margin, 1080 / 5 is 216 (integer division comes first), so
     * the cursor is 216 - 32 = 184 pixels wide.
     */
    private void InitImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        left_padding = getResources().getDimension(R.dimen.activity_horizontal_margin);
        cursor_width = dm.widthPixels / 5 - left_padding * 2;
        ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
        layoutParams.width = (int) cursor_width;
        cursor.setLayoutParams(layoutParams);
        // Starts the cursor image with no offset; initTab later moves the view with animations.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);
    }


    /**
     * Switches the current tab: builds a cursor animation from the old currIndex to the new index,
     * recolours the labels, sets state, keeps the old index, then requests page 1. The switch
     * reads currIndex before it is overwritten, so that update has to stay after it.
     */
    private void initTab(int index) {
        // Each offset is a whole number of tab slots, since one slot is cursor_width plus both
        // paddings; with the 184 and 16 example, one is 216, two 432, three 648 and four 864
        // pixels.
        float one = cursor_width + 2 * left_padding;
        float two = cursor_width * 2 + 4 * left_padding;
        float three = cursor_width * 3 + 6 * left_padding;
        float four = cursor_width * 4 + 8 * left_padding;

        Animation animation = null;
        // Each case animates from the old slot's offset to the new one; for example, going from
        // tab 1 to tab 3 moves the cursor from one to three, that is from 216 to 648 pixels.
        switch (index) {
            case 0:
                if (this.currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (this.currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                } else if (this.currIndex == 3) {
                    animation = new TranslateAnimation(three, 0, 0, 0);
                } else if (this.currIndex == 4) {
                    animation = new TranslateAnimation(four, 0, 0, 0);
                }
                state = FUNDS_FLOW_ALL;
                tv_all.setTextColor(color_title_active);
                tv_collecting.setTextColor(color_title_deactivate);
                tv_repaing.setTextColor(color_title_deactivate);
                tv_timeout.setTextColor(color_title_deactivate);
                tv_remoney.setTextColor(color_title_deactivate);
                break;
            case 1:
                if (this.currIndex == 0) {
                    animation = new TranslateAnimation(0, one, 0, 0);
                } else if (this.currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                } else if (this.currIndex == 3) {
                    animation = new TranslateAnimation(three, one, 0, 0);
                } else if (this.currIndex == 4) {
                    animation = new TranslateAnimation(four, one, 0, 0);
                }
                state = FUNDS_FLOW_RECHARGE;
                tv_all.setTextColor(color_title_deactivate);
                tv_collecting.setTextColor(color_title_active);
                tv_remoney.setTextColor(color_title_deactivate);
                tv_repaing.setTextColor(color_title_deactivate);
                tv_timeout.setTextColor(color_title_deactivate);
                break;
            case 2:
                if (this.currIndex == 0) {
                    animation = new TranslateAnimation(0, two, 0, 0);
                } else if (this.currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                } else if (this.currIndex == 3) {
                    animation = new TranslateAnimation(three, two, 0, 0);
                } else if (this.currIndex == 4) {
                    animation = new TranslateAnimation(four, two, 0, 0);
                }
                state = FUNDS_FLOW_WITHDRAW;
                tv_all.setTextColor(color_title_deactivate);
                tv_collecting.setTextColor(color_title_deactivate);
                tv_remoney.setTextColor(color_title_active);
                tv_repaing.setTextColor(color_title_deactivate);
                tv_timeout.setTextColor(color_title_deactivate);
                break;
            case 3:
                if (this.currIndex == 0) {
                    animation = new TranslateAnimation(0, three, 0, 0);
                } else if (this.currIndex == 1) {
                    animation = new TranslateAnimation(one, three, 0, 0);
                } else if (this.currIndex == 2) {
                    animation = new TranslateAnimation(two, three, 0, 0);
                } else if (this.currIndex == 4) {
                    animation = new TranslateAnimation(four, three, 0, 0);
                }
                state = FUNDS_FLOW_INVESTMENT;
                tv_all.setTextColor(color_title_deactivate);
                tv_collecting.setTextColor(color_title_deactivate);
                tv_remoney.setTextColor(color_title_deactivate);
                tv_repaing.setTextColor(color_title_active);
                tv_timeout.setTextColor(color_title_deactivate);
                break;
            case 4:
                if (this.currIndex == 0) {
                    animation = new TranslateAnimation(0, four, 0, 0);
                } else if (this.currIndex == 1) {
                    animation = new TranslateAnimation(one, four, 0, 0);
                } else if (this.currIndex == 2) {
                    animation = new TranslateAnimation(two, four, 0, 0);
                } else if (this.currIndex == 3) {
                    animation = new TranslateAnimation(three, four, 0, 0);
                }
                state = FUNDS_FLOW_REPAYMENT;
                tv_all.setTextColor(color_title_deactivate);
                tv_collecting.setTextColor(color_title_deactivate);
                tv_remoney.setTextColor(color_title_deactivate);
                tv_repaing.setTextColor(color_title_deactivate);
                tv_timeout.setTextColor(color_title_active);
                break;
        }
        tempIndex = this.currIndex;
        this.currIndex = index;
        // Fill-after keeps the cursor at its end position once the 300 ms animation finishes;
        // without it, a TranslateAnimation returns the view to where it started.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
        // A new filter always starts again at page 1, so the response replaces records instead of
        // extending them.
        page = 1;
        data();
    }


    /**
     * Holds a row's child views, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout rl_month_title;
        TextView tv_month_title;
        TextView tv_FinancialType;
        TextView tv_transamt;
        TextView tv_DisplayCreateTime;
        TextView tv_feeamt;
        TextView tv_process_status;
    }

    /**
     * Row adapter over the shared records list; each row reads its record from the inherited
     * currentArray by position.
     */
    public class FinancialRecordListAdapter extends SimpleListAdapter<FundsFlow> {
        public FinancialRecordListAdapter(Activity activity, ArrayList<FundsFlow> array) {
            super(activity, array);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a new row only when no recycled view is given; otherwise it reuses
            // the tagged holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LinearLayout.inflate(FundsFlowActivity.this, R.layout.activity_funds_flow_item, null);
                holder.rl_month_title = (RelativeLayout) convertView.findViewById(R.id.rl_month_title);
                holder.tv_month_title = (TextView) convertView.findViewById(R.id.tv_month_title);
                holder.tv_FinancialType = (TextView) convertView.findViewById(R.id.tv_FinacialType);
                holder.tv_transamt = (TextView) convertView.findViewById(R.id.tv_transamt);
                holder.tv_DisplayCreateTime = (TextView) convertView.findViewById(R.id.tv_DisplayCreateTime);
                holder.tv_feeamt = (TextView) convertView.findViewById(R.id.tv_feeamt);
                holder.tv_process_status = (TextView) convertView.findViewById(R.id.tv_process_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows the year-month header above the first row and above each row whose month
            // differs from the row before, so a run of records from one month gets a single
            // header.
            if (monthChanged(position)) {
                holder.rl_month_title.setVisibility(View.VISIBLE);
                holder.tv_month_title.setText(yearMonthFormat.format(currentArray.get(position).getDisplayCreateTime()));
            } else {
                holder.rl_month_title.setVisibility(View.GONE);
            }
            // Service types 1, 4 and 5 are shown as outgoing with a minus sign, and types 2, 3 and
            // 6 as incoming with a plus sign; types 1 and 5 share one label.
            if (currentArray.get(position).getServiceType() == 1 || currentArray.get(position).getServiceType() == 5) {
                holder.tv_FinancialType.setText("采购");
                holder.tv_transamt.setText("-" + StringHelper.formatText(currentArray.get(position).getTransAmt()));
            } else if (currentArray.get(position).getServiceType() == 4) {
                holder.tv_FinancialType.setText("提现");
                holder.tv_transamt.setText("-" + StringHelper.formatText(currentArray.get(position).getTransAmt()));
            } else if (currentArray.get(position).getServiceType() == 2) {
                holder.tv_FinancialType.setText("回购");
                holder.tv_transamt.setText("+" + StringHelper.formatText(currentArray.get(position).getTransAmt()));
            } else if (currentArray.get(position).getServiceType() == 3) {
                holder.tv_FinancialType.setText("充值");
                holder.tv_transamt.setText("+" + StringHelper.formatText(currentArray.get(position).getTransAmt()));
            }else if (currentArray.get(position).getServiceType() == 6) {
                holder.tv_FinancialType.setText("赎回");
                holder.tv_transamt.setText("+" + StringHelper.formatText(currentArray.get(position).getTransAmt()));
            }
            holder.tv_DisplayCreateTime.setText(dateFormat.format(currentArray.get(position).getDisplayCreateTime()));

            holder.tv_feeamt.setText(StringHelper.formatTextWithoutDecimal(currentArray.get(position).getFeeAmt()));

            // Statuses 1, 2 and 3 each set both the text and its colour, using the processing,
            // finished and error colours read in initView.
            switch (currentArray.get(position).getStatus()) {
                case 1:
                    holder.tv_process_status.setText("处理中");
                    holder.tv_process_status.setTextColor(color_processing_status);
                    break;
                case 2:
                    holder.tv_process_status.setText("处理成功");
                    holder.tv_process_status.setTextColor(color_finished_status);

                    break;
                case 3:
                    holder.tv_process_status.setText("处理失败");
                    holder.tv_process_status.setTextColor(color_error_status);
                    break;
            }
            return convertView;
        }

        /**
         * Compares this row's year and month with the previous row's; checking the year as well
         * means the same month in two different years still counts as a change.
         */
        private boolean monthChanged(int position) {
            if (position == 0) {
                return true;
            }
            Calendar c1 = Calendar.getInstance();
            c1.setTime(currentArray.get(position).getDisplayCreateTime());
            Calendar c2 = Calendar.getInstance();
            c2.setTime(currentArray.get(position - 1).getDisplayCreateTime());
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only passes the page views on to SimpleViewPagerAdapter.
     */
    public class MoneyWaterViewPagerAdapter extends SimpleViewPagerAdapter {
        public MoneyWaterViewPagerAdapter(List<View> list) {
            super(list);
        }
    }

    private void initSubscribers() {
        // Shared by every request that data() sends.
        getFundsFlowSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                // Hands the page info and the data array to getFundsFlowData; the cast requires
                // the data field to hold a JSON array.
                getFundsFlowData(httpResult.getPageParams(), (JSONArray) httpResult.getData());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult result) {
                super.onError(code, msg, result);
                // Undoes the increment from onLoadMore; page 1 is never decremented, so a failed
                // first load leaves page at 1.
                if (page > 1) page--;
                onLoad(listviewList.get(currIndex));
            }
        };
    }

    private void data() {
        if (fundsFlowRequest != null) fundsFlowRequest.unsubscribe();
        fundsFlowRequest = new ProgressSubscriber(getFundsFlowSubscriber, FundsFlowActivity.this, false);
        // Sends the logged-in user's id with the current page and state, so callers have to set
        // both before calling.
        coreApi.getCustomerApi().getFundsFlow(fundsFlowRequest, SwimmingpoolAppApplication.getUsers().getId(), page, state);
    }

    private void getFundsFlowData(JSONObject pageParams, JSONArray jsonArray) {
        // maxPage is updated first, so the onLoad reached through setData sees the new total.
        maxPage = pageParams.optInt("totalPage");
        // Only page 1 clears the list; later pages append, so page 2's items follow those of page
        // 1.
        if (page == 1)
            records.clear();
        // A null or empty array shows the no-data layout here, but setData below decides again
        // from the whole list.
        if (jsonArray == null || jsonArray.length() == 0) {
            noDataLayoutList.get(currIndex).setVisibility(View.VISIBLE);
        } else {
            noDataLayoutList.get(currIndex).setVisibility(View.GONE);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into a string and parsed by
                // FundsFlow.objectFromData.
                records.add(FundsFlow.objectFromData(jsonArray.optJSONObject(i).toString()));
            }
        }
        // The response goes to whichever page is current when it arrives.
        setData(listviewList.get(currIndex));
    }

    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Clicking the current tab does nothing; otherwise setCurrentItem fires
            // onPageSelected, which calls initTab.
            if (index == currIndex) {
                return;
            }
            recordViewPager.setCurrentItem(index);
        }
    }

}
