/*
 * Serves a fixed list of Views as ViewPager pages, where each page object is the View itself.
 */
package com.lanrevik.bail.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 类描述：以View列表为页面的ViewPager适配器
 */
public class SimpleViewPagerAdapter extends PagerAdapter {

    /**
     * Held by reference and public, so changes to the list show only after notifyDataSetChanged.
     */
    public List<View> mListViews;

    public SimpleViewPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        // The View must not already have a parent here, since addView refuses a child that has
        // one; destroyItem removes it again.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * notifyDataSetChanged 时重新生成所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
