/*
 * Lists the banks supported for cards, fetched from the config API and shown as logos in a
 * pull-to-refresh list. Without a "type" extra the list is view-only. With one, tapping a row
 * builds a new CardInfo for that bank and carries over the province, city and mobile already on
 * the user's card info. It then passes that CardInfo to the application through setBank and
 * closes. Both the initial load and a pull refresh go through data() and replace the whole list,
 * with no paging.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.orm.Bank;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.SimpleListAdapter;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 受理银行列表 
 */
public class CertificationBankActivity extends BaseActivity implements XListView.IXListViewListener{
	
	XListView listview;
	BankListAdapter adapter;
	
	/**
	 * Both stay 1 because the whole list arrives in one response; they are only passed on to
	 * onLoad.
	 */
	int page = 1, maxPage = 1;
	ArrayList<Bank> banks = new ArrayList<>();

	BaseSubscriberOnNextListener getBankListSubscriber;

	/**
	 * Set from the "type" extra; when MassageUtils.isEmpty reports it empty, rows are not
	 * selectable.
	 */
	String choose = "";
	
	public CertificationBankActivity() {
        activity_LayoutId = R.layout.activity_listview_with_title;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		choose = getIntent().getStringExtra("type");
		adapter = new BankListAdapter(this, banks);
		listview = (XListView) findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setDivider(null);
		listview.setAdapter(adapter);
		
		if (MassageUtils.isEmpty(choose)) {
			setTitleText("支持银行");
		}else{
			setTitleText("选择银行");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 0 is the list header
					if (position > 0) {
						CardInfo cardInfo = new CardInfo();
						// Row positions are shifted by one for the header, so tapping the first
						// bank (position 1) picks banks.get(0).
						cardInfo.setBank(banks.get(position - 1));
						// Keeps an address and phone chosen earlier, so picking a different bank
						// does not wipe them.
						if (SwimmingpoolAppApplication.getUsers().getCardInfo() != null && SwimmingpoolAppApplication.getUsers().getCardInfo().getBank() != null){
							cardInfo.getBank().setProvince(SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getProvince());
							cardInfo.getBank().setCity(SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getCity());
							cardInfo.getBank().setMobile(SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getMobile());
						}
						SwimmingpoolAppApplication.setBank(cardInfo);
						finish();
					}
				}
			});
		}
		initSubscribers();
	}

	private void data() {
		getBankList();
	}
	
    @Override
    protected void loadData() {
        super.loadData();
        data();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        banks.clear();
    }

	@Override
	public void onRefresh() {
		data();
	}

	/**
	 * Left empty because page and maxPage are both 1, so there is nothing beyond the first
	 * response.
	 */
	@Override
	public void onLoadMore() {
	}

	private void onLoad(XListView listview) {
		super.onLoad(listview, page, maxPage);
	}
	
	private void setData(XListView xListView){
        adapter.reflush(banks);
		onLoad(xListView);
	}

	private void initSubscribers() {
		getBankListSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {

			@Override
			public void onNext(HttpResult result) throws JSONException {
				setBankListData((JSONArray) result.getData());
			}

			@Override
			public void onError(int code, String msg, HttpErrorResult result) {
				super.onError(code, msg, result);
				// Failure also goes through onLoad, just as setData does on success.
				onLoad(listview);
			}
		};
	}

	private void getBankList() {
		coreApi.getConfigApi().getBankList(
				new ProgressSubscriber<>(getBankListSubscriber,
						this));
	}

	/**
	 * Clears first so that a refresh replaces the list instead of appending to it; the adapter is
	 * then refreshed with this same list instance.
	 */
	private void setBankListData(JSONArray array) throws JSONException {
		banks.clear();
		for (int i = 0; i < array.length(); i++) {
			Bank bank = Bank.objectFromData(array.getJSONObject(i).toString());
			banks.add(bank);
		}
		setData(listview);
	}
	
	class ViewHolder {
		ImageView iv_bankLogo;
	}

	class BankListAdapter extends SimpleListAdapter<Bank> {

        public BankListAdapter(Activity activity, ArrayList<Bank> list) {
            super(activity, list);
        }

        /**
         * Each row shows only the bank icon; a recycled row reuses its ViewHolder instead of
         * looking up the ImageView again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LinearLayout.inflate(CertificationBankActivity.this,
                        R.layout.activity_certificationbank_item, null);
                holder.iv_bankLogo = (ImageView) convertView.findViewById(R.id.iv_bankLogo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SwimmingpoolAppApplication.displayImage(currentArray.get(position).getIcon(), holder.iv_bankLogo, SwimmingpoolAppApplication.options);
            return convertView;
        }
    }
}
