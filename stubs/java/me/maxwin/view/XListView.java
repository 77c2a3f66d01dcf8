/*
 * Stand-in for the open-source XListView (me.maxwin.view), written for this project from its
 * callers: BaseActivity.onLoad (stopRefresh, stopLoadMore, setRefreshTime, setPullLoadEnable) and
 * the list screens that implement IXListViewListener (FinancialFragment, CertificationBankActivity,
 * ChooseProvinceActivity, ChooseCityActivity, AssetCurrentActivity, AssetInvestActivity,
 * FundsFlowActivity, InvestRecordsActivity). The pull-to-refresh header is row 0, so the callers'
 * onItemClick uses position - 1. Header and footer are built in code: this class uses no resources.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 类描述：下拉刷新、上拉加载更多的 ListView。
 * 在顶部下拉超过 PULL_REFRESH_DISTANCE（dp）后松手调用 onRefresh，直到 stopRefresh；
 * 允许加载更多时，滑动到最后一条或点击底部“加载更多”调用 onLoadMore，直到 stopLoadMore 前只调用一次。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉超过该距离（dp）松手即刷新，刷新时头部保持该高度 */
    private static final int PULL_REFRESH_DISTANCE = 60;

    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    private static final String FOOTER_NORMAL = "加载更多";
    private static final String FOOTER_LOADING = "正在加载...";

    private IXListViewListener mListViewListener;

    // 头部：下拉刷新
    private TextView mHeaderView;
    private int mRefreshHeight;
    private int mHeaderHeight;
    private String mRefreshTime;
    private boolean mPullRefreshing;
    private boolean mPulling;
    private float mLastY = -1;
    private float mDownY;

    // 底部：加载更多
    private TextView mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    private int mScrollState = SCROLL_STATE_IDLE;
    private int mTouchSlop;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (PULL_REFRESH_DISTANCE * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayout headerLayout = new LinearLayout(context);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        headerLayout.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerLayout, null, false);
        updateHeaderText();

        LinearLayout footerLayout = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setText(FOOTER_NORMAL);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerLayout.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerLayout, null, false);

        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * 是否允许加载更多（显示或隐藏底部“加载更多”）
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置最后更新时间，显示在下拉头部
     */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        updateHeaderText();
    }

    /**
     * 刷新结束，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // The header drops to zero height at once; the open-source XListView scrolls it back
            // with an animation instead.
            setHeaderHeight(0);
        }
    }

    /**
     * 加载更多结束，之后可再次加载
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText(FOOTER_NORMAL);
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
        updateHeaderText();
    }

    private void updateHeaderText() {
        String hint;
        if (mPullRefreshing) {
            hint = HEADER_REFRESHING;
        } else if (mHeaderHeight >= mRefreshHeight) {
            hint = HEADER_READY;
        } else {
            hint = HEADER_NORMAL;
        }
        if (mRefreshTime != null) {
            hint += "\n最后更新：" + mRefreshTime;
        }
        mHeaderView.setText(hint);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        mListViewListener.onRefresh();
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListViewListener != null) {
            mPullLoading = true;
            mFooterView.setText(FOOTER_LOADING);
            mListViewListener.onLoadMore();
        }
    }

    /** 最后一条数据已显示 */
    private boolean isLastItemVisible() {
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return dataCount > 0 && getLastVisiblePosition() >= getCount() - getFooterViewsCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
            mDownY = mLastY;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mPulling || deltaY > 0)) {
                    if (!mPulling) {
                        // 开始下拉：让 ListView 放弃这次滑动和点击
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderHeight((int) (mHeaderHeight + deltaY));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderHeight >= mRefreshHeight
                            && mListViewListener != null) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // 在底部向上拖动后松手（列表不满一屏时不会滚动）
                if (ev.getAction() == MotionEvent.ACTION_UP && mDownY - ev.getRawY() > mTouchSlop
                        && isLastItemVisible()) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滑动（拖动或惯性滚动）到最后一条时加载更多
        if (mScrollState != SCROLL_STATE_IDLE && isLastItemVisible()) {
            // This stub loads more as soon as a scroll reaches the last row. The open-source
            // XListView's onScroll only passes the event on, and it loads more only when the
            // footer is pulled up far enough or clicked.
            startLoadMore();
        }
    }
}
