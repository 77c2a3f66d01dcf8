/*
 * Main screen with four bottom tabs. The chosen tab is kept in a static tabIndex, so tab() can be
 * called from any screen. It takes effect at once only while an instance is in the foreground,
 * which shownActivity tracks between onResume and onPause. showTab recolours the labels, sets the
 * title and swaps in a fragment, and it skips the work when that index is already shown. The
 * no-network retry and permission results are forwarded to the current fragment.
 */
package com.lanrevik.bail.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseFragment;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.asset.AssetFragment;
import com.lanrevik.bail.activity.center.MyCenterFragment;
import com.lanrevik.bail.activity.financial.FinancialFragment;

/**
 * 类描述：主界面，底部四个标签页：0 首页、1 仓储、2 资产、3 我的
 */
public class MainActivity extends BaseActivity {

    /**
     * 要显示的标签页；主界面不在前台时先记下，回到前台时切换
     */
    private static int tabIndex = 0;
    /**
     * 正在前台显示的主界面
     */
    private static MainActivity shownActivity;

    private TextView[] tabViews;
    private BaseFragment fragment;
    private int shownIndex = -1;

    public MainActivity() {
        // BaseActivity reads this layout id, so it must be set in the constructor, before
        // onCreate.
        activity_LayoutId = R.layout.activity_main; // 布局文件
        activity_name = this.getClass().getName();
    }

    /**
     * 切换标签页，主界面未创建或不在前台时也可调用
     *
     * @param index 0 首页、1 仓储、2 资产、3 我的
     */
    public static void tab(int index) {
        tabIndex = index;
        if (shownActivity != null) {
            shownActivity.showTab(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's own full-screen progress is removed at once; each tab shows its own
        // loading.
        cancelFullProgressView();//主界面的加载由各标签页处理
    }

    @Override
    protected void initView() {
        super.initView();
        buttonLeft.setVisibility(View.GONE);
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_financial),
                (TextView) findViewById(R.id.tab_asset),
                (TextView) findViewById(R.id.tab_mycenter)};
        // The final copy of i is needed by the anonymous listener. Clicks go through tab(), so
        // tabIndex always records the last choice.
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab(index);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shownActivity is set before showTab, so from here until onPause any tab() call switches
        // directly.
        shownActivity = this;
        showTab(tabIndex);
        // 在标签页恢复（onResume）之前换好，被换下的标签页不会再恢复
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once cleared, tab() only records the index, which the next onResume applies.
        shownActivity = null;
    }

    /**
     * 无网络界面的重新请求：由当前标签页重新加载
     */
    @Override
    protected void loadData() {
        // isResumed excludes a fragment that is added but not yet running; in that case the
        // activity's own loadData runs.
        if (fragment != null && fragment.isResumed()) {
            fragment.loadData();
        } else {
            super.loadData();
        }
    }

    /**
     * 首页申请存储权限（ActivityCompat.requestPermissions）的结果送到 Activity，转给当前标签页
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 主界面按返回键：程序退到后台，不回到流程中留下的界面
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void showTab(int index) {
        // shownIndex starts at -1, so the first onResume of each instance always builds a
        // fragment. For example, tab(2) while tab 2 is shown does nothing, while tab(2) from tab 0
        // colours tab 2 orange and the other labels gray.
        if (index == shownIndex) {
            return;
        }
        shownIndex = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(getResources().getColor(i == index ? R.color.orange : R.color.gray_middle));
        }
        // The title is the tab label's text, so renaming a tab in the layout also renames the
        // screen.
        setTitleText(tabViews[index].getText().toString());
        fragment = newFragment(index);
        // The commit runs asynchronously; onResume flushes it with executePendingTransactions.
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_fragment, fragment).commit();
    }

    private BaseFragment newFragment(int index) {
        // Index 0 and any other value fall to HomeFragment, but showTab reads tabViews[index]
        // first, so only 0 to 3 reach this switch.
        switch (index) {
            case 1:
                return FinancialFragment.getInstance();
            case 2:
                return AssetFragment.getInstance();
            case 3:
                return MyCenterFragment.getInstance();
            default:
                return HomeFragment.getInstance();
        }
    }
}
