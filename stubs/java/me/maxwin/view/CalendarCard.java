/*
 * Stand-in for me.maxwin.view.CalendarCard (kept by the app in the package of the open-source
 * XListView; no registry serves it), written for this project from its caller
 * RepaymentCalendarActivity: new CalendarCard(this, this), leftSlide(), rightSlide(), and the
 * OnCellClickListener it implements (clickDate, changeDate, changeYear). The repayment days
 * come from RepaymentCalendarActivity.getPayBackDays() ("yyyy-MM-dd") when the card's Context is
 * that activity; those days are marked. Drawn in code: this class uses no resources.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanrevik.bail.activity.asset.RepaymentCalendarActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：月历卡片，7 列（周日在前）6 行，标出回款日；左右滑动切换月份
 */
public class CalendarCard extends View {

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    /** 几张卡片共用的当前月份，左右滑动都以它为准（ViewPager 循环使用卡片） */
    private static CustomDate sCurrentDate;

    private OnCellClickListener mCellClickListener;
    /** 本卡片显示的月份 */
    private CustomDate mShowDate;

    private Paint mTextPaint;
    private Paint mMarkPaint;
    private int mTouchSlop;
    private float mDownX, mDownY;

    public interface OnCellClickListener {
        /** 点击某一天 */
        void clickDate(CustomDate date);

        /** 显示的月份变了 */
        void changeDate(CustomDate date);

        /** 显示的年份变了 */
        void changeYear(CustomDate date);
    }

    public CalendarCard(Context context, OnCellClickListener listener) {
        super(context);
        mCellClickListener = listener;
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkPaint.setStyle(Paint.Style.FILL);
        mMarkPaint.setColor(Color.parseColor("#F5A623"));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Calendar today = Calendar.getInstance();
        sCurrentDate = new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        mShowDate = new CustomDate(sCurrentDate.year, sCurrentDate.month, sCurrentDate.day);
        // as the original card does when it fills its dates: the listener learns the month (and year) shown first
        if (mCellClickListener != null) {
            mCellClickListener.changeDate(mShowDate);
            mCellClickListener.changeYear(mShowDate);
        }
    }

    public CustomDate getShowDate() {
        return mShowDate;
    }

    /**
     * 显示月份的第 day 天是否为回款日
     */
    public boolean isMarked(int day) {
        if (!(getContext() instanceof RepaymentCalendarActivity)) {
            return false;
        }
        List<String> payBackDays = ((RepaymentCalendarActivity) getContext()).getPayBackDays();
        return payBackDays.contains(String.format(Locale.US, "%04d-%02d-%02d",
                mShowDate.year, mShowDate.month, day));
    }

    /**
     * 向左滑：显示上一个月
     */
    public void leftSlide() {
        slide(-1);
    }

    /**
     * 向右滑：显示下一个月
     */
    public void rightSlide() {
        slide(1);
    }

    private void slide(int months) {
        int oldYear = sCurrentDate.year;
        Calendar calendar = Calendar.getInstance();
        calendar.set(sCurrentDate.year, sCurrentDate.month - 1, 1);
        calendar.add(Calendar.MONTH, months);
        sCurrentDate = new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        mShowDate = new CustomDate(sCurrentDate.year, sCurrentDate.month, sCurrentDate.day);
        invalidate();
        if (mCellClickListener != null) {
            mCellClickListener.changeDate(mShowDate);
            if (mShowDate.year != oldYear) {
                mCellClickListener.changeYear(mShowDate);
            }
        }
    }

    /** 显示月份 1 号是星期几，周日为 0 */
    private int firstDayOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mShowDate.year, mShowDate.month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mShowDate.year, mShowDate.month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        mTextPaint.setTextSize(Math.min(cellWidth, cellHeight) / 3);
        float radius = Math.min(cellWidth, cellHeight) / 2 * 0.8f;

        int offset = firstDayOffset();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            int cell = offset + day - 1;
            float centerX = (cell % COLUMNS + 0.5f) * cellWidth;
            float centerY = (cell / COLUMNS + 0.5f) * cellHeight;
            if (isMarked(day)) {
                canvas.drawCircle(centerX, centerY, radius, mMarkPaint);
                mTextPaint.setColor(Color.WHITE);
            } else {
                mTextPaint.setColor(Color.BLACK);
            }
            float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(day), centerX, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    clickCell(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void clickCell(float x, float y) {
        int column = (int) (x / (getWidth() / (float) COLUMNS));
        int row = (int) (y / (getHeight() / (float) ROWS));
        int day = row * COLUMNS + column - firstDayOffset() + 1;
        if (day >= 1 && day <= daysInMonth() && mCellClickListener != null) {
            mCellClickListener.clickDate(new CustomDate(mShowDate.year, mShowDate.month, day));
        }
    }
}
