/*
 * Draws a horizontally scrollable bar chart. Each item's getZsl() ratio becomes a blue bar against
 * a fixed 0% to 100% scale, with date labels under the bars and percent labels on a white left
 * margin. onLayout fixes the origin, and updateThisData stores the list and the scroll limits.
 * Each onDraw rebuilds bar positions from firstPointX, then paints the bars, the labels and the Y
 * axis. A GestureDetector feeds taps, which select the bar under the finger as doubleData, and
 * drags, which shift firstPointX within its limits and redraw. Spacing uses raw pixels (intervalX,
 * intervalY), while paddings and bar widths are in dp.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskDurationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图
 */
public class SingleColumnarView extends View {

    //原点坐标
    public int originX, originY;

    //控件宽高
    public int weight, height;

    //X间隔
    public final int intervalX = 130;
    //Y间隔
    public final int intervalY = 80;
    //自定义X轴多余距离
    public final int leftRightExtra = 130;
    //Y轴最小值
    public final float minValueY = 0;
    //Y轴最大值
    public final float maxValueY = 125;

    //内边距
    public final int paddingLeft = dip2px(20);
    public final int paddingRight = dip2px(20);
    public final int paddingBottom = dip2px(20);

    //第一个点的X坐标
    public int firstPointX;
    //记录手势移动（右滑动）极限时的X坐标
    public int firstMaxX;
    //记录手势移动（左滑动）极限时的X坐标
    public int firstMinX;


    /**
     * mPaint fills the bars, mTextPaint draws the label of the tapped item, and mTextAxlePaint
     * draws every other X label and all Y labels; both text paints are 10 sp.
     */
    public Paint mPaint;
    public Paint mTextPaint;
    public Paint mTextAxlePaint;
    public Paint paintBack;

    /**
     * Set true by drawTouchPoint whenever doubleData is non-null and never set back to false here;
     * drawX needs it, together with a matching time, to pick the highlight paint.
     */
    public boolean isColor = false;

    //手势识别
    public final GestureDetector gestureDetector;

    /**
     * Cleared and refilled on every draw, so index i always pairs with mData index i;
     * onSingleTapUp relies on that pairing.
     */
    public final List<PointF> mSettingPoints = new ArrayList<>();

    /**
     * Y轴刻度标题
     */
    public final String[] y_title = new String[]{"0%", "25%", "50%", "75%", "100%"};

    /**
     * Five labels spaced intervalY apart: "0%" sits at originY and "100%" at originY - 320.
     */
    public final int lableCountY = y_title.length;


    public List<SelectTaskDurationBean.Data> mData = new ArrayList<>();
    /**
     * The last tapped item, matched to chart items by comparing getTime() strings.
     */
    public SelectTaskDurationBean.Data doubleData;

    public SingleColumnarView(Context context) {
        this(context, null);
    }

    public SingleColumnarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, building the paints and then the detector that routes touches
     * to the inner listener.
     */
    public SingleColumnarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        gestureDetector = new GestureDetector(context, new MyOnGestureListener());
    }

    private void init() {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#0090FF"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3f);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#344969"));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(sp2px( 10));

        mTextAxlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextAxlePaint.setColor(Color.parseColor("#B6BBC2"));
        mTextAxlePaint.setStyle(Paint.Style.FILL);
        mTextAxlePaint.setTextSize(sp2px( 10));

        paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBack.setColor(Color.WHITE);
        paintBack.setStyle(Paint.Style.FILL);
    }

    /**
     * Rounds to the nearest pixel, e.g. 20 dp at density 2.625 gives 52.5 + 0.5 = 53 px.
     */
    public int dip2px(int dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    public int sp2px(int spValue) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5F);
    }

    /**
     * Uses the tight glyph bounds, so the height depends on the actual characters, not just the
     * font size.
     */
    private int getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    private int getTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // weight holds the view width; the baseline sits paddingBottom above the bottom edge, and
        // bars start right of paddingLeft.
        weight = getWidth();
        height = getHeight();

        originX = paddingLeft;
        originY = height - paddingBottom;
    }

    private void getPoints() {
        mSettingPoints.clear();

        // Pixels per percent: 5 * 80 / 125 = 3.2, so 100% reaches 320 px above the baseline, level
        // with the "100%" label.
        float moveY = lableCountY * intervalY / (maxValueY - minValueY);
        for (int i = 0; i < mData.size(); i++) {
            // The ratio times 100 is a percent, e.g. 0.5 gives 50, so y = originY - 160; x steps
            // 130 px per item, starting 130 px right of firstPointX.
            double port = mData.get(i).getZsl() * 100;
            int x = firstPointX + leftRightExtra + i * intervalX;
            int y = (int) (height - paddingBottom - port * moveY);
            mSettingPoints.add(new PointF(x, y));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs before the empty check, so an empty list also clears points left from older data.
        getPoints();

        if (mData.size() <= 0) {
            return;
        }

        // Must run before drawX, because it sets the isColor flag that drawX reads.
        if (doubleData != null) {
            // 标记已选中的点
            drawTouchPoint(canvas);
        }

        //绘制X轴
        drawX(canvas);

        // Bars go before drawY because drawRect ends by painting the white left margin over bars
        // scrolled under the axis, and the percent labels must land on top of it.
        drawRect(canvas);

        //绘制Y轴
        drawY(canvas);
    }

    private void drawRect(Canvas canvas) {

        canvas.save();

        for (int i = 0; i < mSettingPoints.size(); i++) {
            PointF pointF = mSettingPoints.get(i);
            float x = pointF.x;
            float y = pointF.y;

            // Each bar is 18 dp wide, centered on the point's x, and runs from the point's y down
            // to the baseline.
            RectF rectF = new RectF(x - dip2px(9), y, x + dip2px(9), originY);
            canvas.drawRect(rectF, mPaint);
        }

        paintBack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Covers from the left edge to 20 dp past originX over the full height; SRC_OVER is
        // ordinary opaque blending.
        canvas.drawRect(new RectF(0,0, originX+dip2px(20),height),paintBack);

        canvas.restore();
    }

    public void drawTouchPoint(Canvas canvas) {
        isColor = true;
    }

    private void drawX(Canvas canvas) {
        for (int i = 0; i < mData.size(); i++) {
            // The highlighted label uses mTextPaint but is centered with widths from
            // mTextAxlePaint; both paints share the 10 sp size, so the centering matches.
            if (doubleData != null && doubleData.getTime().equals(mData.get(i).getTime()) && isColor) {
                String text = mData.get(i).getTime();
                // A range such as "a-b-c~d-e-f" becomes "b-c~" over "e-f"; each half must split
                // into at least three dash parts.
                String[] s = mData.get(i).getTime().split("~");
                if (s.length > 1) {
                    String[] startParts = s[0].split("-");
                    String[] endParts = s[1].split("-");

                    String text1 = startParts[1] + "-" + startParts[2] + "~";
                    String text2 = endParts[1] + "-" + endParts[2];

                    // The first line is raised by the second line's text height so the two lines
                    // stack, with the second line's baseline 20 dp below originY.
                    canvas.drawText(text1, firstPointX + leftRightExtra + i * intervalX - getTextWidth(mTextAxlePaint, text1) / 2, originY + dip2px(20) - getTextHeight(mTextPaint, text2), mTextPaint);
                    canvas.drawText(text2, firstPointX + leftRightExtra + i * intervalX - getTextWidth(mTextAxlePaint, text2) / 2, originY + dip2px(20), mTextPaint);

                } else {
                    // A single time with three or more dash parts shows only parts 1 and 2;
                    // otherwise the full string is drawn.
                    String[] parts = mData.get(i).getTime().split("-");

                    if (parts.length >= 3) {
                        text = parts[1] + "-" + parts[2];
                    }
                    canvas.drawText(text, firstPointX + leftRightExtra + i * intervalX - getTextWidth(mTextAxlePaint, text) / 2, originY + dip2px(20), mTextPaint);
                }

            } else {

                // Same layout as the highlighted branch, but with the grey axis paint.
                String text = mData.get(i).getTime();
                String[] s = mData.get(i).getTime().split("~");
                if (s.length > 1) {
                    String[] startParts = s[0].split("-");
                    String[] endParts = s[1].split("-");

                    String text1 = startParts[1] + "-" + startParts[2] + "~";
                    String text2 = endParts[1] + "-" + endParts[2];

                    canvas.drawText(text1, firstPointX + leftRightExtra + i * intervalX - getTextWidth(mTextAxlePaint, text1) / 2, originY + dip2px(20) - getTextHeight(mTextAxlePaint, text2), mTextAxlePaint);
                    canvas.drawText(text2, firstPointX + leftRightExtra + i * intervalX - getTextWidth(mTextAxlePaint, text2) / 2, originY + dip2px(20), mTextAxlePaint);
                } else {
                    String[] parts = mData.get(i).getTime().split("-");

                    if (parts.length >= 3) {
                        text = parts[1] + "-" + parts[2];
                    }

                    canvas.drawText(text, firstPointX + leftRightExtra + i * intervalX - getTextWidth(mTextAxlePaint, text) / 2, originY + dip2px(20), mTextAxlePaint);
                }

            }
        }

    }

    private void drawY(Canvas canvas) {
        Path mPath = new Path();
        mPath.moveTo(0, height);
        // Adding half the text height to each baseline centers the label on its level, e.g. "25%"
        // centers on originY - 80.
        for (int i = 0; i < lableCountY; i++) {
            mPath.lineTo(originX, height - i * intervalY);
            canvas.drawText(String.valueOf(y_title[i]),
                    originX, originY - i * intervalY + getTextHeight(mTextAxlePaint, String.valueOf(y_title[i])) / 2, mTextAxlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }


    public class MyOnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Bar centers are 130 px apart and the hit window is 50 px each side, so at most one
            // bar matches. A miss keeps the previous selection but still redraws.
            for (int i = 0; i < mData.size(); i++) {
                PointF pointF = mSettingPoints.get(i);
                SelectTaskDurationBean.Data data = mData.get(i);
                float x = pointF.x;
                float touchX = e.getX();
                float range = 50;


                if ((x - range) < touchX && (x + range) > touchX) {

                    doubleData = data;
                }
            }

            invalidate();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Dragging is enabled only with 7 or more items.
            if (mData.size() < 7) {
                return false;
            }

            //点击坐标轴不滑动
            if ((e1.getX() > originX && e1.getX() < weight - paddingRight) && (e1.getY() > 0 && (e1.getY() < height - paddingBottom))) {
                // distanceX is positive when the finger moves left, so bars follow the finger.
                // firstPointX is clamped to firstMinX..firstMaxX; if firstMinX exceeds firstMaxX,
                // Math.min pins it to firstMaxX.
                if (firstPointX + (-distanceX) > firstMaxX) {
                    firstPointX = firstMaxX;
                } else if ((firstPointX + (-distanceX) < firstMinX)) {
                    firstPointX = Math.min(firstMinX, firstMaxX);
                } else {
                    firstPointX += (-distanceX);
                }

                invalidate();
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }

    /**
     * Resets scrolling to the start. The left limit uses weight, so it depends on layout having
     * run. E.g. weight 1080, originX 60 and 10 items give 1080 - 60 - 1170 - 130 = -280; there the
     * last bar's x is -280 + 130 + 1170 = 1020, originX from the right edge.
     */
    public void updateThisData(List<SelectTaskDurationBean.Data> data) {
        mData = data;

        //记录初始第一个点的X坐标
        firstPointX = paddingLeft;
        //记录移动（左滑动）极限时的X坐标
        firstMinX = weight - originX - (mData.size() - 1) * intervalX - leftRightExtra;
        //记录移动（右滑动）极限时的X坐标，同初始第一个点的X坐标一致
        firstMaxX = firstPointX;

        invalidate();
    }

}
