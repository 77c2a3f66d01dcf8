/*
 * Shows a paged, pull-to-refresh list of products of target type 8. It loads page 1 on each resume
 * and on refresh, and the next page on load-more. Each request goes through getProductList, and
 * the reply reaches setReceivedProductListData through the subscriber built in initSubscribers;
 * that method fills the shared products list, sets each product's status and countdown from the
 * server times, and pushes the list to the adapter via setData. The adapter draws open products
 * with a countdown and all others as disabled rows, and tapping a row or its button opens
 * FinancialInfoActivity with that product. A CountTime handler re-pushes the list and repeats
 * every second while any bid end is past by the device clock; onStop clears the list and cancels
 * pending ticks.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseFragment;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.constant.ProductStatusType;
import com.lanrevik.bail.orm.Product;
import com.lanrevik.bail.utils.DateUtil;
import com.lanrevik.bail.utils.SimpleListAdapter;
import com.lanrevik.bail.utils.StringHelper;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialFragment extends BaseFragment implements XListView.IXListViewListener {
    LinearLayout ll_noData;
    XListView listView;
    /**
     * Page to request next; reset to 1 on resume and refresh, raised by load-more and lowered
     * again if that request fails.
     */
    int page = 1;
    /**
     * Total page count taken from pageParam.totalPage of the last reply, passed with page to the
     * activity's onLoad.
     */
    int maxPage = 1;
    ProductListAdapter adapter;
    ArrayList<Product> products = new ArrayList<>();
    BaseSubscriberOnNextListener getProductListSubscriber;
    private Handler handler;
    /**
     * Sent as the target type of every product-list request this fragment makes.
     */
    public static final int PRODUCT_TARGET_TYPE_TRADE = 8;

    /**
     * Server time from the reply's tmpNowTime; a PUBLISHED product counts as open while its bid
     * end plus 86400 seconds has not passed this value.
     */
    long TmpNowTime;

    public FinancialFragment() {
        // Hands the layout id and name to BaseFragment; onCreateView below inflates the same
        // layout itself.
        fragment_Layout_id = R.layout.activity_financial;
        fragment_name = getClass().getName();
    }

    public static FinancialFragment getInstance() {
        return new FinancialFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_financial, container, false);
        initView(view);
        // The subscriber must exist before the first request, which onResume sends after this view
        // is built.
        initSubscribers();

        return view;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        getMyActivity().setTitleText("仓储");
        v.findViewById(R.id.btn_top_left).setVisibility(View.GONE);

        ll_noData = (LinearLayout) v.findViewById(R.id.no_data_lay);
        ll_noData.setVisibility(View.GONE);
        listView = (XListView) v.findViewById(R.id.listview);
        // Both the list and the empty view start hidden; sendGetDataRequest shows the list and the
        // reply decides whether the empty view appears.
        listView.setVisibility(View.GONE);
        listView.setXListViewListener(this);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row is skipped and each later row maps to the product one index lower
                // in products.
                if (position > 0) {

                    startActivity(new Intent(getMyActivity(), FinancialInfoActivity.class)
                            .putExtra("PRODUCT", products.get(position - 1))
                            .putExtra("PRODUCT_TYPE", "PRODUCT"));


                }
            }
        });

        adapter = new ProductListAdapter(getMyActivity(), products);
        listView.setAdapter(adapter);
        handler = new CountTime();

        getMyActivity().cancelProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Run from onStop so a stopped fragment holds no rows and no pending countdown ticks; onResume
     * reloads page 1.
     */
    private void clearListCache() {
        products.clear();
        adapter.currentArray.clear();
        adapter.notifyDataSetChanged();
        if (handler != null) handler.removeMessages(1);
        getMyActivity().callGc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts again from the first page.
        page = 1;
        sendGetDataRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearListCache();

    }


    private void onLoad(XListView listView) {
        // The reply can arrive after the fragment has left its activity, so the list's loading
        // state is only finished while one is attached.
        if (getActivity() != null) {
            getMyActivity().onLoad(listView, page, maxPage);
        }
    }


    /**
     * Shared by resume, refresh, load-more and loadData; it always requests the current value of
     * page.
     */
    private void sendGetDataRequest() {

        //默认显示列表
        listView.setVisibility(View.VISIBLE);
        //网络请求
        getProductList(page, PRODUCT_TARGET_TYPE_TRADE);

    }


    @Override
    public void loadData() {
        super.loadData();
        sendGetDataRequest();
    }

    private void setReceivedProductListData(JSONObject JObject) {
        // Replaces any queued countdown tick with one immediate tick, so the list is redrawn once
        // per reply.
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }

        listView.setVisibility(View.VISIBLE);

        try {
            if (JObject != null) {

                // A reply with no pageParam or productList throws JSONException, which is only
                // printed below; products added before the throw stay in the list.
                maxPage = JObject.getJSONObject("pageParam").getInt("totalPage");
                // Page 1 replaces the list, while later pages append to it.
                if (page == 1) {
                    products.clear();
                    handler.sendEmptyMessage(1);
                }

                JSONArray array = JObject.getJSONArray("productList");

                // An empty page shows the empty view, leaves the current rows in place and skips
                // setData, so onLoad is not called on this path.
                if (array != null&&array.length()!=0) {
                    ll_noData.setVisibility(View.GONE);

                    TmpNowTime = JObject.getLong("tmpNowTime");

                    long currentTime = JObject.getLong("currentTime");
                    for (int i = 0; i < array.length(); i++) {

                        Product product = Product.objectFromData(array.getJSONObject(i).toString());
                        // A PUBLISHED product whose bid end plus 86400 seconds is before
                        // tmpNowTime is marked EARNINGS here, so the adapter draws it as a
                        // disabled row.
                        if (product.getStatus() == ProductStatusType.PUBLISHED.value()&&(product.getBidEndDate()+86400)<TmpNowTime) {
                            product.setStatus(ProductStatusType.EARNINGS.value());
                        }
                        // Whole days to bid end, by integer division: bid end 200000 s after
                        // currentTime gives 2, and with a start-interest delay of 1 the countdown
                        // is 2 + 1 + 1 = 4.
                        long timeInterval=(product.getBidEndDate()-currentTime)/(24*3600);
                        product.setCountDown(timeInterval+product.getStartInterestDelay()+1);
                        products.add(product);
                    }
                    setData(listView);
                }else {
                    ll_noData.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is only null if initView has not run; the else branch builds and attaches a new
     * one.
     */
    private void setData(XListView listView) {
        if (adapter != null) {
            adapter.reflush(products);
        } else {
            adapter = null;
            adapter = new ProductListAdapter(getMyActivity(), products);
            adapter.reflush(products);
            listView.setAdapter(adapter);
        }

        onLoad(listView);
    }

    @Override
    public void onRefresh() {
        page = 1;
        sendGetDataRequest();

    }

    @Override
    public void onLoadMore() {
        // Undone in getProductListOnError if the request fails, so the same page is asked for
        // again next time.
        page++;
        sendGetDataRequest();
    }


    private void initSubscribers() {
        // onNext casts the reply data to JSONObject; onError routes every failure code to the same
        // handler.
        getProductListSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {

            @Override
            public void onNext(HttpResult data) throws JSONException {
                setReceivedProductListData((JSONObject) data.getData());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult data) {
                getProductListOnError();
            }

        };
    }

    private void getProductList(int page, int targetType) {

        // ProgressSubscriber wraps the listener and the activity, so the reply reaches onNext or
        // onError of getProductListSubscriber.
        ProgressSubscriber subscriber = new ProgressSubscriber<>(getProductListSubscriber, getMyActivity());

        getMyActivity().coreApi.getProductApi().getProductList(subscriber, page, targetType);

    }

    private void getProductListOnError() {
        // Page 1 is never lowered, so a failed refresh still requests page 1 again.
        if (page > 1) page--;
        ll_noData.setVisibility(View.VISIBLE);
        onLoad(listView);
    }


    public class ProductListAdapter extends SimpleListAdapter<Product> {

        ProductListAdapter(Activity context, ArrayList<Product> list) {
            super(context, list);


        }


        /**
         * Two row layouts: type 0 for open products, type 1 for everything else.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Same open test as in setReceivedProductListData, with bid end plus 86400 s at or
            // after TmpNowTime giving type 0.
            if (currentArray.get(position).getStatus() == ProductStatusType.PUBLISHED.value() && (currentArray.get(position).getBidEndDate() + 86400) >= TmpNowTime) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // tv_show and ll_time exist only in the type-0 layout, so they stay null for
                // type-1 holders and are touched below only for type-0 rows.
                if (itemType == 0) {
                    convertView = LinearLayout.inflate(getMyActivity(), R.layout.activity_trade_item, null);
                    holder.tv_show = (TextView) convertView.findViewById(R.id.tv_show);
                    holder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
                } else {
                    convertView = LinearLayout.inflate(getMyActivity(), R.layout.activity_trade_item_disable, null);
                }

                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_red_envelope = (TextView) convertView.findViewById(R.id.tv_red_envelope);
                holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
                holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
                holder.bt_sure = (Button) convertView.findViewById(R.id.bt_sure);
                holder.marginBottom = convertView.findViewById(R.id.margin_bottom);
                holder.marginTop = convertView.findViewById(R.id.margin_top);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Only the first row shows the top margin and only the last row shows the bottom
            // margin; both are reset each time because views are recycled.
            if (position == 0) {
                holder.marginTop.setVisibility(View.VISIBLE);
            } else {
                holder.marginTop.setVisibility(View.GONE);
            }
            final Product currentResource = currentArray.get(position);
            if (position == currentArray.size() - 1) {
                holder.marginBottom.setVisibility(View.VISIBLE);
            } else {
                holder.marginBottom.setVisibility(View.GONE);
            }

            holder.tv_name.setText(currentResource.getName());
            // Rate times cycle times buy price over 36000: rate 5, cycle 30 and price 100 give
            // 15000 / 36000 = 0.4166…, formatted by StringHelper.
            holder.tv_1.setText(StringHelper.formatText((currentResource.getAnnualRate()*currentResource.getCycle()*currentResource.getBuyPrice())/36000.0));
            holder.tv_2.setText("" + currentResource.getCycle());
            if (currentResource.getStatus() == ProductStatusType.PUBLISHED.value() && currentResource.getBidEndDate() + 86400 > TmpNowTime) {
                if (currentResource.getRemainMoney() > 0) {
                    holder.ll_time.setVisibility(View.VISIBLE);
                    holder.bt_sure.setText("余额：￥ "+ StringHelper.formatTextWithoutDecimal(currentResource.getRemainMoney()) + getString(R.string.monetary_unit));
                } else {
                    holder.bt_sure.setText(getResources().getString(R.string.activity_home_lbl_soldout));
                }

                // Both branches set the same gold background; the deprecated setter is used only
                // below API 16.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    holder.bt_sure.setBackgroundResource(R.drawable.btn_bg_gold);
                } else {
                    holder.bt_sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gold));
                }

                long startTime, endTime;
                startTime = System.currentTimeMillis() / 1000;
                endTime = currentResource.getBidEndDate();
             
                // One day is added to the gap between now by the device clock and bid end, in ms:
                // a bid end 100000 s ahead gives 186400000 ms.
                long between = (endTime - startTime) * 1000;//当前时间与结束时间的差值
                between += 24 * 3600 * 1000;
                long count = between / 1000;
                // Under a day shows a clock string from secToTime; a bid end 3600 s ago gives
                // 82800 s. Otherwise 186400000 ms shows 186400000 / 86400000 + 1 = 3 days.
                if (count < 24 * 3600) {
                    holder.tv_show.setText(DateUtil.secToTime((int) count));
                } else {
                    int nowDay = (int) (between / (24 * 3600 * 1000) + 1);
                    holder.tv_show.setText(nowDay + getString(R.string.day));
                }
            } else {
                // ll_time only exists in type-0 rows, so the type is checked before hiding it.
                if (getItemViewType(position) == 0) {
                    holder.ll_time.setVisibility(View.GONE);

                }
                holder.bt_sure.setClickable(false);
                if (currentResource.getStatus() == ProductStatusType.FINISHED.value()) {
                    holder.bt_sure.setText(R.string.activity_home_lbl_finished);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        holder.bt_sure.setBackgroundResource(R.drawable.btn_bg_gray);
                    } else {
                        holder.bt_sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
                    }
                } else if (currentResource.getStatus() == ProductStatusType.EARNINGS.value()) {
                    holder.bt_sure.setText(R.string.activity_home_lbl_bearing);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        holder.bt_sure.setBackgroundResource(R.drawable.btn_bg_gray);
                    } else {
                        holder.bt_sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
                    }
                } else if (currentResource.getStatus() == ProductStatusType.PUBLISHED.value() && (currentResource.getBidEndDate() + 86400) < TmpNowTime) {
                    // The product is switched to EARNINGS during drawing, so later calls to
                    // getItemViewType give it the disabled layout.
                    currentResource.setStatus(ProductStatusType.EARNINGS.value());
                    holder.bt_sure.setText(R.string.activity_home_lbl_bearing);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        holder.bt_sure.setBackgroundResource(R.drawable.btn_bg_gray);
                    } else {
                        holder.bt_sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
                    }
                }

            }

            if (currentResource.getCanHongbao()) {
                holder.tv_red_envelope.setVisibility(View.VISIBLE);
            } else {
                holder.tv_red_envelope.setVisibility(View.INVISIBLE);
            }


            // Each row gets a new listener bound to its current position, so a recycled button
            // opens the product now shown there.
            holder.bt_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getMyActivity(), FinancialInfoActivity.class)
                            .putExtra("PRODUCT", currentArray.get(position))
                            .putExtra("PRODUCT_TYPE", "PRODUCT"));
                }
            });

            return convertView;
        }
    }

    /**
     * Runs on the fragment's handler; each tick with what 1 redraws the list through setData.
     */
    private final class CountTime extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                long timeStart = System.currentTimeMillis();
                boolean refresh = false;
                for (int i = 0; i < products.size(); i++) {
                    long startTime, endTime;
                    startTime = System.currentTimeMillis() / 1000;
                    endTime = products.get(i).getBidEndDate();
             
                    long between = (endTime - startTime) * 1000;//当前时间与结束时间的差值
                    between += 24 * 3600 * 1000;
                    long count = between / 1000;
                    // count equals bid end minus now plus 86400 s, so it drops under a day only
                    // once the bid end is past by the device clock.
                    if (count < 24 * 3600) {
                        refresh = true;
                    }
                }
                // The scan time is taken off the next delay so ticks stay about one second apart;
                // Handler treats a negative delay as zero.
                long timeConsuming = System.currentTimeMillis() - timeStart;
                setData(listView);

                // Ticks stop once no product's bid end is past; the next reply starts them again.
                if (refresh) {
                    handler.sendEmptyMessageDelayed(1, 1000 - timeConsuming);
                }
            }
        }
    }

    /**
     * Caches a row's views on its tag; tv_show and ll_time are filled only for type-0 rows.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_red_envelope;
        TextView tv_1;
        TextView tv_2;
        Button bt_sure;
        View marginTop;
        View marginBottom;
        TextView tv_show;
        LinearLayout ll_time;
    }


}
