/*
 * Builds page-indicator dots inside a given LinearLayout and switches which dot shows the selected
 * image. Callers set the count and the two image resources, then call initView, which rebuilds the
 * dots. They then call selectedViewIndex whenever the page changes.
 */
package com.lanrevik.bail.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：翻页指示圆点，放在传入的LinearLayout中，当前页显示选中图片
 */
public class GroupChooseView {

    private Context context;
    private LinearLayout layout;
    /**
     * 圆点之间的间距（dp）
     */
    private int space;
    private int count;
    private int selectedResId;
    private int normalResId;
    /**
     * The dots created by the last initView, in position order; selectedViewIndex works only on
     * these.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();

    public GroupChooseView(Context context, LinearLayout layout, int space) {
        this.context = context;
        this.layout = layout;
        this.space = space;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageResource(int selectedResId, int normalResId) {
        this.selectedResId = selectedResId;
        this.normalResId = normalResId;
    }

    /**
     * 生成圆点，默认选中第一个
     */
    public void initView() {
        // Clearing both first lets initView run again after the count changes without duplicating
        // dots.
        layout.removeAllViews();
        imageViews.clear();
        // Converts dp to pixels; space 4 at density 2 gives 8 pixels on each side, so neighbouring
        // dots sit 16 pixels apart.
        int margin = (int) (space * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(params);
            layout.addView(imageView);
            imageViews.add(imageView);
        }
        selectedViewIndex(0);
    }

    /**
     * 选中第index个圆点
     */
    public void selectedViewIndex(int index) {
        for (int i = 0; i < imageViews.size(); i++) {
            // An index outside 0 to count - 1 leaves every dot on the normal image.
            imageViews.get(i).setImageResource(i == index ? selectedResId : normalResId);
        }
    }
}
