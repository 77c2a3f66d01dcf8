/*
 * Shows the list of provinces from the config API. Picking a province stores it on the current
 * user's card bank and opens ChooseCityActivity, passing that province under the "province" extra.
 * When the city screen has saved a city and closed, this screen resumes, sees a city on the bank,
 * and finishes itself, so both pickers close together. Pull-to-refresh and loadData both
 * re-request the list through data(). The response is parsed into the shared provinces list, and
 * the adapter then redraws.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.orm.Bank;
import com.lanrevik.bail.orm.BankProvince;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.utils.SimpleListAdapter;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseProvinceActivity extends BaseActivity implements XListView.IXListViewListener {

    XListView listview;
    int page = 1;
    int maxPage = 1;
    CityListAdapter adapter;
    /**
     * The same instance is given to the adapter and refilled in place by setBankProvinceListData.
     * The click handler indexes into it with a shift of one.
     */
    ArrayList<BankProvince> provinces = new ArrayList<BankProvince>();
    BaseSubscriberOnNextListener getBankProvinceListSubscriber;
    public ChooseProvinceActivity() {
        this.activity_LayoutId = R.layout.activity_listview_with_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.cancelFullProgressView();

    }

    @Override
    protected void initView() {
        super.initView();
        super.setTitleText("选择省份");
        adapter = new CityListAdapter(this, provinces);
        listview = (XListView) findViewById(R.id.listview);
        listview.setXListViewListener(this);
        listview.setDivider(null);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 is ignored, so tapping position 1 stores provinces.get(0).
                if (position>0){
                    CardInfo cardInfo = SwimmingpoolAppApplication.getUsers().getCardInfo();
                    // A bank is created when the card info has none, so that setProvince has an
                    // object to write to.
                    if (cardInfo.getBank() == null){
                        cardInfo.setBank(new Bank());
                    }

                    cardInfo.getBank().setProvince(provinces.get(position-1));
                    SwimmingpoolAppApplication.setBank(cardInfo);

                    // The selected province goes to the city picker as an extra, and the city
                    // picker uses its id to request the cities.
                    ChooseProvinceActivity.this.startActivity(new Intent(ChooseProvinceActivity.this,ChooseCityActivity.class).putExtra("province",provinces.get(position-1)));
                }

            }
        });
        listview.setAdapter(adapter);
        initSubscribers();
    }

    @Override
    public void onRefresh() {
        // Unlike the city picker, a refresh here sends a fresh request for the province list.
        data();
    }

    private void data() {
        getBankProvinceList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first display. Any time a city is already set on the
        // user's card bank, this screen closes at once, and this is how it leaves after the city
        // picker returns.
        if (SwimmingpoolAppApplication.getUsers().getCardInfo().getBank()!=null && SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getCity()!=null){
            finish();
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Ends the list's refresh state, with page and maxPage both fixed at 1.
     */
    private void onLoad(XListView listview) {
        super.onLoad(listview, page, maxPage);
    }

    @Override
    protected void loadData() {
        super.loadData();
        data();
    }

    /**
     * The adapter is redrawn from provinces, and then the loading state is ended.
     */
    private void setData(XListView listview) {
        adapter.reflush(provinces);
        onLoad(listview);
    }

    class CityListAdapter extends SimpleListAdapter<BankProvince> {

        public CityListAdapter(Activity context, ArrayList<BankProvince> dataSource) {
            super(context, dataSource);
        }

        /**
         * Same recycling scheme as the city picker on the shared row layout, but it shows the
         * province name and the right button and hides the city name.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LinearLayout.inflate(ChooseProvinceActivity.this, R.layout.activity_choose_city_item, null);

                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_province_name);
                vh.tv_name.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tv_city_name).setVisibility(View.GONE);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_name.setText(currentArray.get(position).getName());

            return convertView;
        }
    }

    class ViewHolder {

        TextView tv_name;
    }

    /**
     * onNext casts the response data to a JSONArray. onError lets the base listener handle the
     * failure, then ends the refresh state so the list does not stay in loading mode.
     */
    private void initSubscribers(){
        getBankProvinceListSubscriber = new BaseSubscriberOnNextListener<HttpResult>(){
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setBankProvinceListData((JSONArray)httpResult.getData());
            }

            @Override
            public void onError(int code, String mess, HttpErrorResult errorResult) {
                super.onError(code, mess, errorResult);
                onLoad(listview);
            }
        };
    }
    private void getBankProvinceList(){
        coreApi.getConfigApi().getBankProvinceList(new ProgressSubscriber<HttpResult>(getBankProvinceListSubscriber,ChooseProvinceActivity.this));
    }

    /**
     * Clears before rebuilding, so a refresh replaces the list rather than extending it. For
     * example, a 34-element array gives exactly 34 rows.
     */
    private void setBankProvinceListData(JSONArray jsonArray)throws JSONException{
        provinces.clear();
        for(int i = 0;i<jsonArray.length();i++){
            BankProvince bankProvince=BankProvince.objectFromData(jsonArray.getJSONObject(i).toString());
            provinces.add(bankProvince);
        }
        setData(listview);
    }
}
