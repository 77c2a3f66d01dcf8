/*
 * Shows the logged-in user's investment records in four tabbed pages (all, raising, bearing,
 * finished), each a pull-to-refresh XListView inside a ViewPager. A tab tap moves the pager, and
 * every page selection runs initTab, which slides the cursor, recolors the titles, resets page to
 * 1 and calls data(). data() maps currIndex to a state string and requests it through
 * getRegularInvestRecord; the reply reaches getInvestSubscriber, which fills the single shared
 * trades list and renders it into the current tab. page, maxPage and currIndex are shared by all
 * tabs, so only the current tab's list holds fresh data, and each new request cancels the one
 * before it.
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
import com.lanrevik.bail.constant.ProductStatusType;
import com.lanrevik.bail.orm.InvestDto;
import com.lanrevik.bail.utils.SimpleListAdapter;
import com.lanrevik.bail.utils.SimpleViewPagerAdapter;
import com.lanrevik.bail.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecordsActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView cursor;
	private TextView tv_all, tv_raising, tv_bearing, tv_finished;
	private ViewPager investViewPager;
	private InvestViewPagerAdapter investViewPagerAdapter;
	/**
	 * Computed once in InitImageView as a quarter of the screen width minus left_padding on both
	 * sides; initTab derives the per-tab step from it.
	 */
	private static float cursor_width;

	/**
	 * Read from resources in initView and used by initTab to mark the selected title versus the
	 * other three.
	 */
	private static int color_title_active;
	private static int color_title_deactivate;
	private static float left_padding;

	/**
	 * Holds one "no data" layout per tab, stored at the tab's index (0 to 3) so currIndex can look
	 * it up directly.
	 */
	ArrayList<LinearLayout> noDataLayoutList = new ArrayList<LinearLayout>();

	/**
	 * page is the page number of the next request and maxPage is the server's totalPage; both go
	 * to the base onLoad to set the list's loading state.
	 */
	int page = 1;
	int maxPage = 1;
	/**
	 * Holds the records of whichever tab is current; all four adapters are built over this same
	 * list, and it is cleared when a page-1 reply arrives.
	 */
	ArrayList<InvestDto> trades = new ArrayList<InvestDto>();
	ArrayList<TradeRecordListAdapter> tradeRecordAdapterList = new ArrayList<InvestRecordsActivity.TradeRecordListAdapter>();
	ArrayList<XListView> listviewList = new ArrayList<XListView>();

	BaseSubscriberOnNextListener getInvestSubscriber;
	ProgressSubscriber<HttpResult> investRequest;// 进行中的请求，发出新请求（如换标签页）时取消
	int tempIndex = 0;
	
    String state = InvestRecordsActivity.INVEST_STATE_ALL;
    /**
     * These values are sent as the state and product-type parameters of the record request; data()
     * picks the state from currIndex.
     */
    private static final String INVEST_STATE_ALL = "all";
    private static final String INVEST_STATE_RAISING = "raising";
    private static final String INVEST_STATE_BEARING = "bearing";
    private static final String INVEST_STATE_FINISHED = "finished";
    private static final String INVEST_TYPE_TRADE = "trade";

	/**
	 * dateTimeFormat renders the invest time of a row, dateFormat its expiry date.
	 */
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private int currIndex = 0;// 当前选中的标签页
	private ArrayList<View> investViews = new ArrayList<View>();

	/**
	 * Sets the layout id and activity name as fields, so they hold values before onCreate runs.
	 */
	public InvestRecordsActivity() {
		activity_LayoutId = R.layout.activity_invest_records;
		activity_name = this.getClass().getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();

		color_title_active = getResources().getColor(R.color.orange);
		color_title_deactivate = getResources().getColor(R.color.gray_middle);

		setTitleText("仓储记录");

		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_raising = (TextView) findViewById(R.id.tv_raising);
		tv_bearing = (TextView) findViewById(R.id.tv_bearing);
		tv_finished = (TextView) findViewById(R.id.tv_finished);

		tv_all.setOnClickListener(new MyOnClickListener(0));
		tv_raising.setOnClickListener(new MyOnClickListener(1));
		tv_bearing.setOnClickListener(new MyOnClickListener(2));
		tv_finished.setOnClickListener(new MyOnClickListener(3));

		cursor = (ImageView) findViewById(R.id.cursor);
		InitImageView();

		investViewPager = (ViewPager) findViewById(R.id.viewpager_invest_records);

		LayoutInflater inflater = getLayoutInflater();

		// Builds the four pages in tab order; currIndex is set to i during the loop and reset to 0
		// afterwards, so the pager opens on the "all" tab.
		for (int i = 0; i < 4; i++) {
			currIndex = i;
			View view = inflater.inflate(R.layout.activity_viewpager_list, null);

			// add(i, ...) on lists that start empty keeps each list's position equal to its tab
			// index.
			noDataLayoutList.add(i, (LinearLayout) view.findViewById(R.id.no_data_lay));
			noDataLayoutList.get(i).setVisibility(View.GONE);

			listviewList.add(i, (XListView)view.findViewById(R.id.listview));
			listviewList.get(i).setXListViewListener(this);
			listviewList.get(i).setDivider(null);

			tradeRecordAdapterList.add(i, new TradeRecordListAdapter(this, trades));
			listviewList.get(i).setAdapter(tradeRecordAdapterList.get(i));
			investViews.add(view);

			onLoad(listviewList.get(i));
		}

		currIndex = 0;
		investViewPagerAdapter = new InvestViewPagerAdapter(investViews);
		investViewPager.setAdapter(investViewPagerAdapter);
		// Swipes and tab taps both end in onPageSelected, so initTab is the one place where a tab
		// change is handled.
		investViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				initTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// getInvestSubscriber is handed to every request, so data() must not run before this has
		// set it.
		initSubscribers();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		trades.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A logged-out user is sent to main tab 0 and no request is made, but the list's loading
		// state is still reset below.
		if (!SwimmingpoolAppApplication.isLogin()) {
			MainActivity.tab(0);
		}
		
		// Each resume reloads the first page of the current tab, replacing whatever trades held.
		page = 1;
		if (SwimmingpoolAppApplication.isLogin()) data();
		onLoad(listviewList.get(currIndex));
		cancelFullProgressView();
	}

	@Override
	public void onRefresh() {
		page = 1;
		data();
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request; onError steps it back if the request fails, so the
		// next load-more asks for the same page again.
		page++;
		tempIndex = currIndex;
		data();
	}

	private void onLoad(XListView listView) {
		super.onLoad(listView, page, maxPage);
	}

	/**
	 * Uses currIndex for the adapter and the no-data layout; only the list passed in receives the
	 * onLoad call. The no-data layout shows when trades is empty after the refresh.
	 */
	private void setData(XListView listView) {

		tradeRecordAdapterList.get(currIndex).reflush(trades);


		if (trades == null || trades.size() == 0) {
			noDataLayoutList.get(currIndex).setVisibility(View.VISIBLE);
		} else {
			noDataLayoutList.get(currIndex).setVisibility(View.GONE);
		}

		
		onLoad(listView);
		
		investViewPagerAdapter.notifyDataSetChanged();

	}

	public class InvestViewPagerAdapter extends SimpleViewPagerAdapter {

		public InvestViewPagerAdapter(List<View> viewList) {
			super(viewList);
		}
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {

		// Worked example: a 1080-pixel-wide screen with left_padding 30 gives 1080 / 4 = 270
		// (integer division), minus 60, so the cursor is 210 pixels wide.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		left_padding = getResources().getDimension(
				R.dimen.activity_horizontal_large_margin);
		cursor_width = dm.widthPixels / 4 - (left_padding * 2);

		ViewGroup.LayoutParams para;
		para = cursor.getLayoutParams();
		para.width = (int) cursor_width;
		cursor.setLayoutParams(para);

		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

	}

	private void initTab(int index) {

		Animation animation = null;
		// One tab's width: cursor_width plus both paddings, which is 270 in the example above. Tab
		// n's cursor sits at n * padding, so moving from tab 1 to tab 3 animates x from 270 to
		// 810.
		float padding = cursor_width + left_padding * 2;

		switch (index) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(padding, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(padding * 2, 0, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(padding * 3, 0, 0, 0);
			}

			state = InvestRecordsActivity.INVEST_STATE_ALL;

			tv_all.setTextColor(color_title_active);
			tv_raising.setTextColor(color_title_deactivate);
			tv_bearing.setTextColor(color_title_deactivate);
			tv_finished.setTextColor(color_title_deactivate);

			break;

		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, padding, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(padding * 2, padding, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(padding * 3, padding, 0, 0);
			}

			state = InvestRecordsActivity.INVEST_STATE_RAISING;

			tv_all.setTextColor(color_title_deactivate);
			tv_raising.setTextColor(color_title_active);
			tv_bearing.setTextColor(color_title_deactivate);
			tv_finished.setTextColor(color_title_deactivate);

			break;

		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, padding * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(padding, padding * 2, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(padding * 3, padding * 2, 0, 0);
			}

			state = InvestRecordsActivity.INVEST_STATE_BEARING;

			tv_all.setTextColor(color_title_deactivate);
			tv_raising.setTextColor(color_title_deactivate);
			tv_bearing.setTextColor(color_title_active);
			tv_finished.setTextColor(color_title_deactivate);

			break;

		case 3:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, padding * 3, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(padding, padding * 3, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(padding * 2, padding * 3, 0, 0);
			}

			state = InvestRecordsActivity.INVEST_STATE_FINISHED;

			tv_all.setTextColor(color_title_deactivate);
			tv_raising.setTextColor(color_title_deactivate);
			tv_bearing.setTextColor(color_title_deactivate);
			tv_finished.setTextColor(color_title_active);

			break;
		}

		// currIndex changes only after the switch because each case reads the old value as the
		// animation's start position.
		tempIndex = currIndex;
		currIndex = index;
		// setFillAfter keeps the cursor at its end position once the 300 ms slide finishes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

		// A tab change always starts over at page 1 for the new tab's state.
		page = 1;
		data();
	}

	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tapping the active tab does nothing; any other tab only moves the pager, and
			// onPageSelected then runs initTab.
			if (index == currIndex)
				return;
			investViewPager.setCurrentItem(index);
		}

	}

	

	/**
	 * Unknown indices fall back to the "all" state.
	 */
	private void data() {
		switch (currIndex) {
		case 0:
			getRegularInvestRecord(page, InvestRecordsActivity.INVEST_STATE_ALL, InvestRecordsActivity.INVEST_TYPE_TRADE);
			break;
		case 1:
			getRegularInvestRecord(page, InvestRecordsActivity.INVEST_STATE_RAISING, InvestRecordsActivity.INVEST_TYPE_TRADE);
			break;
		case 2:
			getRegularInvestRecord(page, InvestRecordsActivity.INVEST_STATE_BEARING, InvestRecordsActivity.INVEST_TYPE_TRADE);
			break;
		case 3:
			getRegularInvestRecord(page, InvestRecordsActivity.INVEST_STATE_FINISHED, InvestRecordsActivity.INVEST_TYPE_TRADE);
			break;
		default:
			getRegularInvestRecord(page, InvestRecordsActivity.INVEST_STATE_ALL, InvestRecordsActivity.INVEST_TYPE_TRADE);
			break;
		}
	}

	private void initSubscribers() {
		getInvestSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {

			@Override
			public void onNext(HttpResult httpResult) throws JSONException {
				// The reply's page params feed maxPage, and its data is cast to a JSONArray of
				// records.
				setRegularInvestRecordData(httpResult.getPageParams(), (JSONArray) httpResult.getData());
			}

			@Override
			public void onError(int code, String msg, HttpErrorResult result) {
				super.onError(code, msg, result);
				// Undoes the increment from onLoadMore without letting page drop below 1, then
				// resets the current list's loading state.
				if (page > 1) page--;
				onLoad(listviewList.get(currIndex));
			}
		};
	}

	private void getRegularInvestRecord(int page, String state, String productType) {
		// Unsubscribing the previous request keeps a late reply for an older tab or page from
		// reaching setRegularInvestRecordData and overwriting trades.
		if (investRequest != null) investRequest.unsubscribe();
		investRequest = new ProgressSubscriber<>(getInvestSubscriber, this, false);
		// Records are requested for the logged-in user's id, the given page, the state and the
		// "trade" type.
		coreApi.getCustomerApi().getRegularInvest(investRequest,
				SwimmingpoolAppApplication.getUsers().getId(), page, state, productType);
	}

	private void setRegularInvestRecordData(JSONObject pageParams, JSONArray invests) {
		// optInt yields 0 when totalPage is missing, and that value is passed on to onLoad.
		maxPage = pageParams.optInt("totalPage");

		// Page 1 replaces the list; later pages append to it.
		if (page == 1) {
			trades.clear();
		}

		// An empty reply still runs setData, so an empty first page shows the no-data layout,
		// while an empty later page keeps the rows already loaded.
		if (invests == null || invests.length() == 0) {
			setData(listviewList.get(currIndex));
			return;
		}

		noDataLayoutList.get(currIndex).setVisibility(View.GONE);

		for (int i = 0; i < invests.length(); i++) {
			// Each array element is turned back into a JSON string and parsed into an InvestDto.
			trades.add(InvestDto.objectFromData(invests.optJSONObject(i).toString()));
		}

		setData(listviewList.get(currIndex));

	}

	/**
	 * Renders one InvestDto per row from currentArray, the list held by SimpleListAdapter.
	 */
	class TradeRecordListAdapter extends SimpleListAdapter<InvestDto> {

		public TradeRecordListAdapter(Activity context, ArrayList<InvestDto> dataArray) {
			super(context, dataArray);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row inflates the item layout once and caches its child views in a ViewHolder
			// tag; a recycled row reuses that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(InvestRecordsActivity.this, R.layout.activity_invest_records_item_trade, null);

				holder.tv_productName = (TextView) convertView.findViewById(R.id.tv_AliasProductName);
				holder.tv_investTime = (TextView) convertView.findViewById(R.id.tv_InvestTime);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_productStatus = (TextView) convertView.findViewById(R.id.tv_ProductStatus);
				holder.tv_investMoney = (TextView) convertView.findViewById(R.id.tv_InvestMoney);
				holder.tv_estimatedRevenue = (TextView) convertView.findViewById(R.id.tv_EstimateRevenue);
				holder.tv_startInterestDelay = (TextView) convertView.findViewById(R.id.tv_startInterestDelay);
				holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
				holder.tv_expireTime = (TextView) convertView.findViewById(R.id.tv_ExpireTime2);

				holder.lbl_red_envelope = (TextView) convertView.findViewById(R.id.lbl_red_envelope);
				holder.tv_red_envelope_amount = (TextView) convertView.findViewById(R.id.tv_red_envelope_amount);
				holder.rl_red_envelope_amount = (RelativeLayout) convertView.findViewById(R.id.rl_red_envelope_amount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Invest time is stored in seconds and multiplied by 1000 to get the milliseconds that
			// Date expects.
			holder.tv_investTime.setText(dateTimeFormat.format(new Date(currentArray.get(position).getInvestTime() * 1000)));
			// Record status 0 shows "pending confirmation"; any other value shows "confirmed".
			if (currentArray.get(position).getStatus() == 0) {
				holder.tv_status.setText("待确认");
			} else {
				holder.tv_status.setText("已确认");
			}

			holder.tv_productName.setText(currentArray.get(position).getProduct().getName());
			// Product status picks the label; unknown statuses set empty text, so a recycled row
			// never keeps an old label.
			if (currentArray.get(position).getProduct().getStatus() == ProductStatusType.PUBLISHED.value()) {
				// 待建仓
				holder.tv_productStatus.setText("待建仓");
			} else if (currentArray.get(position).getProduct().getStatus() == ProductStatusType.FINISHED.value()) {
				// 已清库
				holder.tv_productStatus.setText("已清库");
			} else if (currentArray.get(position).getProduct().getStatus() == ProductStatusType.EARNINGS.value()) {
				holder.tv_productStatus.setText(R.string.activity_home_lbl_bearing);
			} else {
				holder.tv_productStatus.setText("");
			}
			holder.tv_investMoney.setText(StringHelper.formatText(currentArray.get(position).getInvestMoney()));
			// The estimated-revenue field shows principal plus estimated revenue; for example,
			// 1000 invested with 50 estimated shows the formatted value of 1050.
			holder.tv_estimatedRevenue.setText(StringHelper.formatText(currentArray.get(position).getInvestMoney()
					+ currentArray.get(position).getEstimateRevenue()));
			holder.tv_startInterestDelay.setText(currentArray.get(position).getProduct().getStartInterestDelay()
					+ InvestRecordsActivity.this.getString(R.string.day));
			holder.tv_cycle.setText(currentArray.get(position).getProduct().getCycle()
					+ InvestRecordsActivity.this.getString(R.string.day));
			// When the record has no repayment time of its own, the product's repayment time is
			// shown instead.
			if (currentArray.get(position).getRepaymentTime() == null) {
				holder.tv_expireTime.setText(dateFormat.format(new Date(currentArray.get(position).getProduct().getRepaymentTime() * 1000)));
			} else {
				holder.tv_expireTime.setText(dateFormat.format(new Date(currentArray.get(position).getRepaymentTime() * 1000)));
			}

			// The red-envelope label and amount appear only when one was used; otherwise both are
			// hidden, so a recycled row does not show a stale amount.
			if (currentArray.get(position).getUseRedEnvelope()) {
				holder.lbl_red_envelope.setVisibility(View.VISIBLE);
				holder.rl_red_envelope_amount.setVisibility(View.VISIBLE);
				holder.tv_red_envelope_amount.setText(StringHelper.formatText(currentArray.get(position).getHongbaoAmount()));
			} else {
				holder.lbl_red_envelope.setVisibility(View.GONE);
				holder.rl_red_envelope_amount.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView does not search for them again on each bind.
	 */
	class ViewHolder {

		TextView tv_productName;
		TextView tv_investTime;
		TextView tv_investMoney;
		TextView tv_estimatedRevenue;
		TextView tv_expireTime;
		TextView tv_status;
		TextView tv_productStatus;
		TextView tv_cycle;
		TextView tv_startInterestDelay;

		TextView lbl_red_envelope;
		TextView tv_red_envelope_amount;
		RelativeLayout rl_red_envelope_amount;

	}
}
