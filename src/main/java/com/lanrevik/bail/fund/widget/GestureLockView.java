/*
 * Draws a three-by-three gesture lock and turns a finger's path into a digit string. The
 * constructor lays out the nine GesturePoint centres from the screen width. onTouchEvent passes
 * each touch position to selectPoint, which marks the point under the finger and appends it to
 * selectedPoints. On ACTION_UP the listener receives getPassword(), the indices of those points in
 * order. onDraw renders from the shared point states and selectedPoints, so every change ends with
 * invalidate(), and a caller can then use showWrong() to paint the gesture red and clear it a
 * second later, or clear() to reset it at once.
 */
package com.lanrevik.bail.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanrevik.bail.R;
import com.lanrevik.bail.fund.common.AppUtil;
import com.lanrevik.bail.fund.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：手势密码九宫格。点按行从左到右编号 0-8，手指依次划过的点组成手势密码（如"0125"），
 * 抬起手指时交给 OnGestureFinishListener
 */
public class GestureLockView extends View {

    /**
     * Points per row and per column; the grid holds LINE_COUNT * LINE_COUNT points with indices 0
     * to 8.
     */
    private static final int LINE_COUNT = 3;

    /**
     * All nine points in index order; their state fields are the only record of which points are
     * normal, selected or wrong.
     */
    private final List<GesturePoint> points = new ArrayList<>();
    /**
     * Points in the order the finger reached them; this order gives both the password digits and
     * the lines drawn between points.
     */
    private final List<GesturePoint> selectedPoints = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int viewWidth;
    /**
     * Used both as the touch radius and as the drawn ring radius, a quarter of one grid cell.
     */
    private final int radius;
    private final int colorNormal;
    private final int colorSelected;
    private final int colorWrong;
    /**
     * Last touch position, kept so onDraw can draw the line from the last selected point to the
     * finger.
     */
    private float moveX;
    private float moveY;
    private boolean isDrawing = false;
    private OnGestureFinishListener onGestureFinishListener;

    /**
     * One shared instance so removeCallbacks can cancel the delayed clear posted by showWrong.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes come from the screen width, not the measured width; for a 1080-pixel width each
        // cell is 360, the radius 90 and the stroke width 11.25.
        viewWidth = AppUtil.getScreenDispaly(context)[0];
        int blockWidth = viewWidth / LINE_COUNT;
        radius = blockWidth / 4;
        for (int i = 0; i < LINE_COUNT * LINE_COUNT; i++) {
            // Column is i % 3 and row is i / 3; for i = 5 with 360-pixel cells the centre is x = 2
            // * 360 + 180 = 900, y = 1 * 360 + 180 = 540.
            int centerX = (i % LINE_COUNT) * blockWidth + blockWidth / 2;
            int centerY = (i / LINE_COUNT) * blockWidth + blockWidth / 2;
            points.add(new GesturePoint(i, centerX, centerY));
        }
        colorNormal = getResources().getColor(R.color.gray_light);
        colorSelected = getResources().getColor(R.color.gold_txt);
        colorWrong = getResources().getColor(R.color.red);
        paint.setStrokeWidth(radius / 8f);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener onGestureFinishListener) {
        this.onGestureFinishListener = onGestureFinishListener;
    }

    /**
     * 清除手势，所有点恢复正常状态
     */
    public void clear() {
        for (GesturePoint point : points) {
            point.state = Constants.POINT_STATE_NORMAL;
        }
        selectedPoints.clear();
        invalidate();
    }

    /**
     * 把画出的手势显示为错误状态，一秒后清除
     */
    public void showWrong() {
        // Only the points of the current gesture turn red; the others stay normal.
        for (GesturePoint point : selectedPoints) {
            point.state = Constants.POINT_STATE_WRONG;
        }
        invalidate();
        // The clear runs after 1000 ms unless a new ACTION_DOWN removes it first.
        postDelayed(clearRunnable, 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square as wide as the screen, matching the grid laid out in the constructor; the
        // measure specs are not consulted.
        setMeasuredDimension(viewWidth, viewWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a pending clear from showWrong so it cannot wipe the gesture the user is
                // starting now.
                removeCallbacks(clearRunnable);
                clear();
                isDrawing = true;
                selectPoint(moveX, moveY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) {
                    selectPoint(moveX, moveY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDrawing) {
                    isDrawing = false;
                    // A touch that hit no point produces no callback, so the listener never
                    // receives an empty string.
                    if (!selectedPoints.isEmpty() && onGestureFinishListener != null) {
                        onGestureFinishListener.onGestureFinish(getPassword());
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of this touch coming to this view.
        return true;
    }

    /**
     * 手指所在的点还没选中时选中它
     */
    private void selectPoint(float x, float y) {
        for (GesturePoint point : points) {
            // Only NORMAL points can be taken, so each point joins a gesture at most once, and the
            // return adds at most one point per event.
            if (point.state == Constants.POINT_STATE_NORMAL
                    && Math.hypot(x - point.centerX, y - point.centerY) <= radius) {
                point.state = Constants.POINT_STATE_SELECTED;
                selectedPoints.add(point);
                return;
            }
        }
    }

    /**
     * 选中的点的编号依次连成的手势密码
     */
    public String getPassword() {
        StringBuilder password = new StringBuilder();
        for (GesturePoint point : selectedPoints) {
            // Indices are single digits 0 to 8, so the string length equals the number of selected
            // points, for example "0125" for four.
            password.append(point.index);
        }
        return password.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 选中的点之间的连线
        for (int i = 1; i < selectedPoints.size(); i++) {
            GesturePoint from = selectedPoints.get(i - 1);
            GesturePoint to = selectedPoints.get(i);
            // Each segment takes the colour of its end point, so it turns red together with the
            // points after showWrong.
            paint.setColor(getStateColor(to.state));
            canvas.drawLine(from.centerX, from.centerY, to.centerX, to.centerY, paint);
        }
        // 最后一个点到手指的连线
        if (isDrawing && !selectedPoints.isEmpty()) {
            GesturePoint last = selectedPoints.get(selectedPoints.size() - 1);
            paint.setColor(colorSelected);
            canvas.drawLine(last.centerX, last.centerY, moveX, moveY, paint);
        }
        // 九个点
        for (GesturePoint point : points) {
            paint.setColor(getStateColor(point.state));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(point.centerX, point.centerY, radius, paint);
            // Selected and wrong points get a filled inner dot, a third of the radius, inside the
            // ring.
            if (point.state != Constants.POINT_STATE_NORMAL) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(point.centerX, point.centerY, radius / 3f, paint);
            }
        }
    }

    private int getStateColor(int state) {
        switch (state) {
            case Constants.POINT_STATE_SELECTED:
                return colorSelected;
            case Constants.POINT_STATE_WRONG:
                return colorWrong;
            default:
                // Any state other than selected or wrong draws in the normal colour.
                return colorNormal;
        }
    }

    /**
     * 手势绘制完成的监听
     */
    public interface OnGestureFinishListener {
        /**
         * Called from onTouchEvent on ACTION_UP, always with a non-empty password.
         */
        void onGestureFinish(String password);
    }

    /**
     * 九宫格中的一个点
     */
    private static class GesturePoint {
        int index;
        int centerX;
        int centerY;
        /**
         * Holds one of the Constants.POINT_STATE values; selectPoint, showWrong and clear are the
         * places that change it.
         */
        int state = Constants.POINT_STATE_NORMAL;

        GesturePoint(int index, int centerX, int centerY) {
            this.index = index;
            this.centerX = centerX;
            this.centerY = centerY;
        }
    }
}
