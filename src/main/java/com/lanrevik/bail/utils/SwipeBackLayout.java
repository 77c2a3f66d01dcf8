/*
 * A FrameLayout that can be inserted between a content view and its parent.
 */
package com.lanrevik.bail.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 类描述：右滑返回的布局（R.layout.base 的根布局）。attachToActivity 后包住页面内容
 */
public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把页面内容移到本布局中，本布局放在内容原来的位置
     */
    public void attachToActivity(Activity activity, FrameLayout contentView) {
        // contentView must already sit in a parent ViewGroup. Its index and layout params are read
        // before removal, so this layout takes the exact slot and size the content had, while the
        // content now fills this layout.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        parent.removeView(contentView);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, index, params);
    }
}
