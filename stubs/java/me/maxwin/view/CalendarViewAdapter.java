/*
 * Stand-in for me.maxwin.view.CalendarViewAdapter (kept by the app in the package of the
 * open-source XListView; no registry serves it), written for this project from its caller
 * RepaymentCalendarActivity: new CalendarViewAdapter<>(CalendarCard[3]), setCurrentItem(498),
 * getAllItems()[position % 3].leftSlide()/rightSlide(). A near-endless pager over a few recycled views.
 */
package me.maxwin.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类描述：循环使用几个 View 的“无限”翻页适配器，第 position 页显示 views[position % views.length]
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

    /** 页数：足够大，从中间（498）开始左右都能翻 */
    private static final int PAGE_COUNT = 1000;

    private V[] views;

    public CalendarViewAdapter(V[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = views[position % views.length];
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 视图被循环使用，由 instantiateItem 移到新位置，这里不移除
    }

    public V[] getAllItems() {
        return views;
    }
}
