/*
 * Base class for tab pages. A subclass sets fragment_Layout_id before its view is created.
 * onCreateView then inflates that layout, finds the lay_content frame and calls loadData. The base
 * loadData only asks the hosting BaseActivity to check the network.
 */
package com.lanrevik.bail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 类描述：主界面各标签页（首页、仓储、资产、我的）的基类，由 MainActivity 承载
 */
public class BaseFragment extends Fragment {
    /**
     * -1 is not a valid layout, so any subclass that relies on onCreateView must assign a real id
     * first.
     */
    protected int fragment_Layout_id = -1;
    protected String fragment_name = "";
    protected FrameLayout contentView;

    /**
     * 加载布局 fragment_Layout_id，初始化界面后加载数据
     * （自己加载布局的子类不经过这里，由 MainActivity 在重新请求时调用 loadData）
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(fragment_Layout_id, container, false);
        initView(view);
        loadData();
        return view;
    }

    protected void initView(View view) {
        // The layout must contain a FrameLayout with id lay_content, or contentView is null or the
        // cast fails.
        contentView = (FrameLayout) view.findViewById(R.id.lay_content);
    }

    /**
     * 加载数据，基类只检查网络（无网络时由 Activity 显示无网络界面）
     */
    public void loadData() {
        getMyActivity().checkNet();
    }

    /**
     * 权限申请结果，由 MainActivity 转发（support-v4 的 Fragment 没有这个回调），需要的子类重写
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public BaseActivity getMyActivity() {
        // Returns null while the fragment is detached, and the cast fails if the host is not a
        // BaseActivity.
        return (BaseActivity) getActivity();
    }
}
