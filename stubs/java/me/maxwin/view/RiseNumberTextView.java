/*
 * Stand-in for me.maxwin.view.RiseNumberTextView (kept by the app in the package of the
 * open-source XListView; no registry serves it), written for this project from its callers:
 * AssetFragment (withNumber(float).start(), then setText), AssetCurrentActivity and
 * AssetInvestActivity (cast from layout ids, setText). The numbers are shown the way those
 * callers show the same values: StringHelper.formatText (two decimals, thousands separators from 1000).
 */
package me.maxwin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrevik.bail.utils.StringHelper;

/**
 * 类描述：数字从 0 滚动增长到目标值的 TextView
 */
public class RiseNumberTextView extends TextView {

    /** 滚动时长（毫秒） */
    private static final long DURATION = 1000;

    private float number;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置目标数字
     */
    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        return this;
    }

    /**
     * 开始从 0 滚动到目标数字
     */
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 经字符串转成 double，最后一帧与调用方 formatText(double) 的结果一致
                setText(StringHelper.formatText(Double.valueOf(String.valueOf(value))));
            }
        });
        animator.start();
    }
}
