/*
 * Draws up to three percentage curves (a main series plus a "time limit" and a "common" series) on
 * one chart, with a 0–100% y-axis, date labels on the x-axis and a shaded gradient under each
 * curve. setYValues supplies the lists, onLayout fixes the axis origin and the scroll bounds, and
 * each onDraw rebuilds every point's screen position from the shared firstPointX before drawing.
 * Horizontal drags move firstPointX within [firstMinX, firstMaxX], and taps choose the point in
 * each series near the tap x, which drawTouchPoint then marks. All three series share the same x
 * spacing and start, so entry i of each lies in the same column.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ds.dsll.product.d8.ui.grow.bean.PointDataBean;

import java.util.ArrayList;
import java.util.List;

public class GrowthCurveView extends View {
    public static final String TAG = "LineView";
    public static final float SMOOTHNESS = 0.5f;
    /**
     * Horizontal distance in raw pixels between neighbouring points. It is also the step used to
     * work out how far the chart can scroll.
     */
    public final int intervalX = 130;//刻度间隔
    /**
     * Vertical distance in raw pixels between y-axis labels, so the five labels span 4 * 80 = 320
     * px.
     */
    public final int intervalY = 80;//刻度间隔
    public int mHeight;//view高度
    public int mWidth;//view宽度
    /**
     * paddingTop and paddingBottom are raw pixels, while the left and right paddings are converted
     * from dp.
     */
    public final int paddingTop = 40;
    /**
     * Field initialisers run after super() returns, so getContext() inside dip2px already has a
     * context here.
     */
    public final int paddingLeft = dip2px(50);
    public final int paddingRight = dip2px(30);
    public final int paddingBottom = 80;
    public final int xScaleHeight = dip2px(6);
    public Paint linePaint;
    public Paint mTimeLimitPaint;
    public Paint mCommonPaint;
    public Paint baseShadow, mTimeLimitBaseShadow, mCommonBaseShadow;
    public Paint paintBack;
    public Paint paintText;
    public Paint paintRectangle;
    public Paint circlePaint;
    public Paint circleFramePaint;
    public Paint mTimeLimitCircleFramePaint;//限时提醒的点（圆）框
    public Paint mCommonCircleFramePaint;//通用提醒的点（圆）框
    public Paint textPaint;
    public Paint mTimeLimitTextPaint;//显示当前选中的数值（限时提醒）
    public Paint mCommonTextPaint;//显示当前选中的数值（通用提醒）
    public final int xyTextSize = sp2px(10);
    public final int textToXYAxisGap = dip2px(10);
    /**
     * Five evenly spaced labels, bottom to top. getPoints scales values so that 100 lands on the
     * last label's row.
     */
    public final String[] yLables = {"0%", "25%", "50%", "75%", "100%",};
    public final int lableCountY = yLables.length;
    /**
     * Gap between the y-axis and paddingLeft. It also serves as the distance kept after the last
     * point when computing firstMinX.
     */
    public final int leftRightExtra = 43;
    public final float minValueY = 0;
    public final float maxValueY = 100;
    public final int bigCircleR = 7;
    public final int smallCircleR = 5;
    public final int backGroundColor = Color.parseColor("#FFFFFF");

    /**
     * Set in onLayout to paddingLeft - 43 and mHeight - paddingBottom. At density 2, paddingLeft
     * is 100, so originX is 57.
     */
    public int originX;//y轴与x轴的交点
    public int originY;
    public int firstPointX;//第一个点的x坐标
    public int firstMinX;//第一个点的x的最小值（计算能滑动的范围）
    /**
     * Upper scroll bound, equal to the unscrolled start paddingLeft, so the first point can never
     * be dragged right of its initial place.
     */
    public int firstMaxX;

    /**
     * These hold the caller's list objects as passed to setYValues. onDraw calls size() on each
     * one, so none may be null.
     */
    public List<PointDataBean> mPointDataBeanList = new ArrayList<>();
    public List<PointDataBean> mTimeLimitList = new ArrayList<>();//限时提醒
    public List<PointDataBean> mCommonList = new ArrayList<>();//通用提醒
    /**
     * Screen coordinates rebuilt by getPoints on every draw. Each is index-aligned with its data
     * list, and the tap handler relies on that.
     */
    public final List<PointF> mShowPoints = new ArrayList<>();
    public final List<PointF> mTimeLimitPoints = new ArrayList<>();
    public final List<PointF> mCommonPoints = new ArrayList<>();
    public final Context mContext;
    public final GestureDetector gestureDetector;
    /**
     * Per-series selection set by a tap. They stay null until the first tap, and onDraw uses that
     * to choose between drawTouchPoint and the plain left mask.
     */
    public PointDataBean pointDataBean;
    public PointDataBean mTimeLimitPointDataBean;
    public PointDataBean mCommonPointDataBean;

    public GrowthCurveView(Context context) {
        this(context, null);
    }

    public GrowthCurveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrowthCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initPaint();
        gestureDetector = new GestureDetector(context, new MyOnGestureListener());
    }

    /**
     * Turns raw touches from onTouchEvent into scroll and tap callbacks that change firstPointX or
     * the selections and then request a redraw.
     */
    public class MyOnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //点击DOWN事件会被调用
            Log.d("wzd", "onDown()");
            // Reports the press as handled. Scroll and tap callbacks still arrive because
            // onTouchEvent feeds every event to the detector.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i(TAG, "onFling: ");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i(TAG, "onLongPress: ");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling is off for a main series of fewer than 7 points; the other two lists are
            // not counted.
            if (mPointDataBeanList.size() < 7) return false;
            // Only drags that began inside the plot area (right of the y-axis, left of the right
            // padding, between the top padding and the x-axis) scroll the chart.
            if (e1.getX() > originX && e1.getX() < mWidth - paddingRight && e1.getY() > paddingTop && e1.getY() < mHeight - paddingBottom) {
                // distanceX is the previous x minus the current x, so a leftward drag gives a
                // positive value and moves the curve left.
                float needDistanceX = firstPointX + (-distanceX);
                // Clamp example at density 2 with width 1080 and 10 points: firstMaxX = 100 and
                // firstMinX = 1080 - 57 - 9*130 - 43 = -190, so firstPointX stays within [-190,
                // 100].
                if (needDistanceX > firstMaxX) {
                    firstPointX = firstMaxX;
                } else if (needDistanceX < firstMinX) {
                    firstPointX = firstMinX;
                } else {
                    firstPointX = (int) (firstPointX + (-distanceX));
                }
                invalidate();
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(TAG, "onShowPress: ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("wzd", "onSingleTapUp()");
            // A fresh bean on every tap clears the old selection. If the tap hits no point, the
            // bean is left as constructed.
            pointDataBean = new PointDataBean();
            // The local pointDataBean below hides the field, so the field must be written through
            // GrowthCurveView.this.
            for (int i = 0; i < mPointDataBeanList.size(); i++) {
                PointF pointF = mShowPoints.get(i);
                PointDataBean pointDataBean = mPointDataBeanList.get(i);
                float x1 = pointDataBean.getX() - 50;
                float x2 = pointDataBean.getX() + 50;
                float x3 = e.getX();
                Log.d("wzd", "x1:" + x1);
                Log.d("wzd", "x2:" + x2);
                Log.d("wzd", "x3:" + x3);
                // A point counts as hit when the tap x is within 50 px on either side of the x
                // stored by the last getPoints. Every hit overwrites the one before, so the last
                // matching index wins.
                if (x1 < x3 && x2 > x3) {
                    GrowthCurveView.this.pointDataBean.setTime(pointDataBean.getTime());
                    GrowthCurveView.this.pointDataBean.setValue(pointDataBean.getValue());
                    GrowthCurveView.this.pointDataBean.setX(pointF.x);
                    GrowthCurveView.this.pointDataBean.setY(pointF.y);
                }
            }
            //限时提醒
            mTimeLimitPointDataBean = new PointDataBean();
            // Same ±50 px test for the time-limit series, using its own x positions. This
            // selection is independent of the main series.
            for (int i = 0; i < mTimeLimitList.size(); i++) {
                PointF pointF = mTimeLimitPoints.get(i);
                PointDataBean pointDataBean = mTimeLimitList.get(i);
                float x1 = pointDataBean.getX() - 50;
                float x2 = pointDataBean.getX() + 50;
                float x3 = e.getX();
                if (x1 < x3 && x2 > x3) {
                    mTimeLimitPointDataBean.setTime(pointDataBean.getTime());
                    mTimeLimitPointDataBean.setValue(pointDataBean.getValue());
                    mTimeLimitPointDataBean.setX(pointF.x);
                    mTimeLimitPointDataBean.setY(pointF.y);
                }
            }
            // Same test for the common series.
            mCommonPointDataBean = new PointDataBean();
            for (int i = 0; i < mCommonList.size(); i++) {
                PointF pointF = mCommonPoints.get(i);
                PointDataBean pointDataBean = mCommonList.get(i);
                float x1 = pointDataBean.getX() - 50;
                float x2 = pointDataBean.getX() + 50;
                float x3 = e.getX();
                if (x1 < x3 && x2 > x3) {
                    mCommonPointDataBean.setTime(pointDataBean.getTime());
                    mCommonPointDataBean.setValue(pointDataBean.getValue());
                    mCommonPointDataBean.setX(pointF.x);
                    mCommonPointDataBean.setY(pointF.y);
                }
            }
            // Redraw so drawTouchPoint shows the new selection.
            invalidate();
            return false;
        }
    }

    private void initPaint() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#0090FF"));
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
        //限时提醒
        mTimeLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeLimitPaint.setColor(Color.parseColor("#FCAF7F"));
        mTimeLimitPaint.setStrokeWidth(5);
        mTimeLimitPaint.setStyle(Paint.Style.STROKE);
        //通用提醒
        mCommonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCommonPaint.setColor(Color.parseColor("#CA9FF9"));
        mCommonPaint.setStrokeWidth(5);
        mCommonPaint.setStyle(Paint.Style.STROKE);
        //清空遮住开始的线的部分
        paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBack.setColor(Color.WHITE);
        paintBack.setStyle(Paint.Style.FILL);
        //绘制正常字体
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.parseColor("#B6BBC2"));
        paintText.setTextSize(xyTextSize);
        paintText.setStrokeWidth(2);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(3);

        circleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFramePaint.setColor(Color.parseColor("#7392FC"));
        circleFramePaint.setStyle(Paint.Style.STROKE);
        circleFramePaint.setStrokeWidth(3);

        mTimeLimitCircleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeLimitCircleFramePaint.setColor(Color.parseColor("#FCA673"));
        mTimeLimitCircleFramePaint.setStyle(Paint.Style.STROKE);
        mTimeLimitCircleFramePaint.setStrokeWidth(3);

        mCommonCircleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCommonCircleFramePaint.setColor(Color.parseColor("#CA9FF9"));
        mCommonCircleFramePaint.setStyle(Paint.Style.STROKE);
        mCommonCircleFramePaint.setStrokeWidth(3);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#7392FC"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(16f);

        mTimeLimitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeLimitTextPaint.setColor(Color.parseColor("#FCA673"));
        mTimeLimitTextPaint.setStyle(Paint.Style.FILL);
        mTimeLimitTextPaint.setTextSize(16f);

        mCommonTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCommonTextPaint.setColor(Color.parseColor("#CA9FF9"));
        mCommonTextPaint.setStyle(Paint.Style.FILL);
        mCommonTextPaint.setTextSize(16f);

        paintRectangle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRectangle.setColor(Color.parseColor("#66DBDBDB"));
        paintRectangle.setStyle(Paint.Style.FILL);
        paintRectangle.setStrokeWidth(3);

        baseShadow = new Paint();
        baseShadow.setAntiAlias(true);
        baseShadow.setColor(0x50FFFFFF);
        baseShadow.setStyle(Paint.Style.FILL);

        mTimeLimitBaseShadow = new Paint();
        mTimeLimitBaseShadow.setAntiAlias(true);
        mTimeLimitBaseShadow.setColor(0x50FFFFFF);
        mTimeLimitBaseShadow.setStyle(Paint.Style.FILL);

        mCommonBaseShadow = new Paint();
        mCommonBaseShadow.setAntiAlias(true);
        mCommonBaseShadow.setColor(0x50FFFFFF);
        mCommonBaseShadow.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {//确定了控件的大小才能画出来
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        // Derived again on every layout because both depend on the view's current size.
        originX = paddingLeft - leftRightExtra;
        originY = mHeight - paddingBottom;
        // Every layout resets the scroll to the start. With firstMinX below, the last main point
        // sits at mWidth - originX - 43 when fully scrolled, e.g. -190 + 9*130 = 980 for the
        // numbers in onScroll.
        firstPointX = paddingLeft;
        //计算第一个点x的最小值（能滑动的最小距离）
        firstMinX = mWidth - originX - (mPointDataBeanList.size() - 1) * intervalX - leftRightExtra;
        // Only the main list's size sets the scroll range.
        firstMaxX = firstPointX;
        setBackgroundColor(backGroundColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw: ");
        // Positions are rebuilt before drawing so they reflect the latest firstPointX, height and
        // data. The tap handler later reads these same positions.
        getPoints();
        // Nothing is drawn, not even the axes, when all three series are empty.
        if (mPointDataBeanList.size() <= 0 && mTimeLimitList.size() <= 0 && mCommonList.size() <= 0) {
            return;
        }
        drawX(canvas);
        drawLine(canvas);
        // After the first tap, all three selection beans are non-null, so drawTouchPoint can read
        // each of them.
        if (pointDataBean != null || mTimeLimitPointDataBean != null || mCommonPointDataBean != null) {
            drawTouchPoint(canvas);
        } else {
            // Paints the background colour over the strip left of the y-axis so that curves and
            // labels scrolled past it are hidden. drawTouchPoint ends with the same mask.
            canvas.drawRect(new RectF(0, 0, originX, mHeight), paintBack);
        }
        // Y labels are drawn last so that the mask never covers them.
        drawY(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent: ");
        // Every event goes to the gesture detector. Returning true keeps this view receiving the
        // rest of each gesture after the initial down event.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void drawX(Canvas canvas) {
        for (int i = 0; i < mPointDataBeanList.size(); i++) {
            String text_xValue = mPointDataBeanList.get(i).getTime();
            // Only the main series supplies x labels. A "~" in the time string marks a range,
            // which is drawn as two lines.
            String[] text_xValues = mPointDataBeanList.get(i).getTime().split("~");
            // Each side of the range must split on "-" into at least three parts, since parts 1
            // and 2 are read. For "a-b-c~d-e-f", the upper line is "b-c~" and the lower line is
            // "e-f".
            if (text_xValues.length > 1) {//占两行
                String[] text_xValues1 = text_xValues[0].split("-");
                String[] text_xValues2 = text_xValues[1].split("-");
                String text_x1 = text_xValues1[1] + "-" + text_xValues1[2] + "~";
                String text_x2 = text_xValues2[1] + "-" + text_xValues2[2];
                // The upper line is lifted above the lower one by the lower text's height. Both
                // lines are shifted by half the upper text's width around the point's x.
                canvas.drawText(text_x1, firstPointX + i * intervalX - getTextWidth(paintText, text_x1) / 2, originY + dip2px(20) - getTextHeight(paintText, text_x2), paintText);
                canvas.drawText(text_x2, firstPointX + i * intervalX - getTextWidth(paintText, text_x1) / 2, originY + dip2px(20), paintText);
            } else {
                String[] text_xValues1 = mPointDataBeanList.get(i).getTime().split("-");
                // A single time with three or more "-" parts shows only its second and third
                // parts; anything else is shown whole.
                if (text_xValues1.length >= 3) {
                    text_xValue = text_xValues1[1] + "-" + text_xValues1[2];
                }
                // The label is centred horizontally on the point's x and placed dip2px(20) below
                // the x-axis.
                canvas.drawText(text_xValue, firstPointX + i * intervalX - getTextWidth(paintText, text_xValue) / 2, originY + dip2px(20), paintText);
            }
        }
    }

    private void drawY(Canvas canvas) {
        Path path = new Path();//y轴值
        path.moveTo(originX, originY);
        // Label n sits at mHeight - 80 - 43 - n*80. With a height of 600, that puts 0% at 477 and
        // 100% at 157.
        for (int n = 0; n < lableCountY; n++) {
            //y轴0刻度位于x轴上方43像素处
            int labelY = mHeight - paddingBottom - 43 - n * intervalY;
            path.lineTo(originX, labelY);
            // Adding half the text's measured height centres the label vertically on its row. The
            // label is right of x = originX - dip2px(25).
            canvas.drawText(String.valueOf(yLables[n]), originX - dip2px(25), labelY + getTextHeight(paintText, yLables[n]) / 2, paintText);
        }
    }

    private void getPoints() {
        mShowPoints.clear();
        mTimeLimitPoints.clear();
        mCommonPoints.clear();
        // Pixels per percentage point: (5 - 1) * 80 / 100 = 3.2.
        float ratio = (lableCountY - 1) * intervalY / 100.f;
        //添加点的坐标
        for (int i = 0; i < mPointDataBeanList.size(); i++) {
            PointDataBean pointDataBean = mPointDataBeanList.get(i);
            float value = pointDataBean.getValue();
            int x = firstPointX + i * intervalX;
            // Example with a height of 600 and value 50: 600 - 80 - 43 - 160 = 317. Value 100
            // gives 157, the 100% label row. The int cast truncates.
            int y = (int) (mHeight - paddingBottom - 43 - value * ratio + minValueY * ratio);
            // The bean keeps its screen position so the tap handler can hit-test against it
            // without recomputing.
            pointDataBean.setX(x);
            pointDataBean.setY(y);
            mShowPoints.add(new PointF(x, y));
        }
        for (int i = 0; i < mTimeLimitList.size(); i++) {
            PointDataBean pointDataBean = mTimeLimitList.get(i);
            float value = pointDataBean.getValue();
            int x = firstPointX + i * intervalX;
            int y = (int) (mHeight - paddingBottom - 43 - value * ratio + minValueY * ratio);
            pointDataBean.setX(x);
            pointDataBean.setY(y);
            mTimeLimitPoints.add(new PointF(x, y));
        }
        for (int i = 0; i < mCommonList.size(); i++) {
            PointDataBean pointDataBean = mCommonList.get(i);
            float value = pointDataBean.getValue();
            int x = firstPointX + i * intervalX;
            int y = (int) (mHeight - paddingBottom - 43 - value * ratio + minValueY * ratio);
            pointDataBean.setX(x);
            pointDataBean.setY(y);
            mCommonPoints.add(new PointF(x, y));
        }
    }

    private void drawLine(Canvas canvas) {
        //for循环计算控制点
        canvas.save();
        PointF ctrlPointF1 = new PointF();
        PointF ctrlPointF2 = new PointF();
        Path path = new Path();

        // A path is started only for a point list that has at least one entry.
        if (mShowPoints.size() > 0) path.moveTo(mShowPoints.get(0).x, mShowPoints.get(0).y);
        // Each segment is a cubic with both control points at the horizontal midpoint, one at the
        // start's height and one at the end's. This gives flat tangents at every data point, so
        // the curve never overshoots a point's value between them.
        for (int i = 0; i < mShowPoints.size() - 1; i++) {
            PointF startP = mShowPoints.get(i);
            PointF endP = mShowPoints.get(i + 1);
            float wt = (startP.x + endP.x) / 2;
            ctrlPointF1 = new PointF();
            ctrlPointF2 = new PointF();
            ctrlPointF1.y = startP.y;
            ctrlPointF1.x = wt;
            ctrlPointF2.y = endP.y;
            ctrlPointF2.x = wt;
            path.cubicTo(ctrlPointF1.x, ctrlPointF1.y, ctrlPointF2.x, ctrlPointF2.y, endP.x, endP.y);
            // The stroke is drawn here, before drawArea extends the same path downward. Stroking
            // afterwards would also outline the baseline and the closing edges.
            canvas.drawPath(path, linePaint);
        }
        // drawArea appends to this path, so the fill shares the curve's exact outline.
        drawArea(canvas, mShowPoints, path, 1);

        //限时提醒
        Path timeLimitPath = new Path();
        if (mTimeLimitPoints.size() > 0) timeLimitPath.moveTo(mTimeLimitPoints.get(0).x, mTimeLimitPoints.get(0).y);
        for (int i = 0; i < mTimeLimitPoints.size() - 1; i++) {
            PointF startP = mTimeLimitPoints.get(i);
            PointF endP = mTimeLimitPoints.get(i + 1);
            float wt = (startP.x + endP.x) / 2;
            ctrlPointF1 = new PointF();
            ctrlPointF2 = new PointF();
            ctrlPointF1.y = startP.y;
            ctrlPointF1.x = wt;
            ctrlPointF2.y = endP.y;
            ctrlPointF2.x = wt;
            timeLimitPath.cubicTo(ctrlPointF1.x, ctrlPointF1.y, ctrlPointF2.x, ctrlPointF2.y, endP.x, endP.y);
            canvas.drawPath(timeLimitPath, mTimeLimitPaint);
        }
        drawArea(canvas, mTimeLimitPoints, timeLimitPath, 2);

        //通用提醒
        Path commonPath = new Path();
        if (mCommonPoints.size() > 0) commonPath.moveTo(mCommonPoints.get(0).x, mCommonPoints.get(0).y);
        for (int i = 0; i < mCommonPoints.size() - 1; i++) {
            PointF startP = mCommonPoints.get(i);
            PointF endP = mCommonPoints.get(i + 1);
            float wt = (startP.x + endP.x) / 2;
            ctrlPointF1 = new PointF();
            ctrlPointF2 = new PointF();
            ctrlPointF1.y = startP.y;
            ctrlPointF1.x = wt;
            ctrlPointF2.y = endP.y;
            ctrlPointF2.x = wt;
            commonPath.cubicTo(ctrlPointF1.x, ctrlPointF1.y, ctrlPointF2.x, ctrlPointF2.y, endP.x, endP.y);
            canvas.drawPath(commonPath, mCommonPaint);
        }
        drawArea(canvas, mCommonPoints, commonPath, 3);

        canvas.restore();
    }

    private void drawArea(Canvas canvas, List<PointF> points, Path path, int flag) {
        if (flag == 1) {
            // A vertical gradient over the view's measured height, with colour stops at 50%, 65%
            // and 85% of it (300, 390 and 510 px for a height of 600). The part above mid-height
            // gets the first colour.
            Shader mShader1 = new LinearGradient(0, 0, 0, getMeasuredHeight(), new int[]{Color.parseColor("#0090FF"), Color.parseColor("#800090FF"), Color.parseColor("#0077C5FF")}, new float[]{0.5f, 0.65f, 0.85f}, Shader.TileMode.REPEAT);
            baseShadow.setShader(mShader1);
            // A series with no points gets no fill.
            if (points.size() > 0 && mShowPoints != null && mShowPoints.size() > 0) {
                // The outline drops to y = mHeight - 80, which equals originY, so the fill stops
                // at the x-axis. It then runs back under the first point, and close() returns it
                // to the start.
                path.lineTo(mShowPoints.get(points.size() - 1).x, mHeight - 80);
                path.lineTo(mShowPoints.get(0).x, mHeight - 80);
                path.close();
                canvas.drawPath(path, baseShadow);
            }
        } else if (flag == 2) {
            Shader mShader1 = new LinearGradient(0, 0, 0, getMeasuredHeight(), new int[]{Color.parseColor("#FCAF7F"), Color.parseColor("#80FCAF7F"), Color.parseColor("#0077C5FF")}, new float[]{0.5f, 0.65f, 0.85f}, Shader.TileMode.REPEAT);
            mTimeLimitBaseShadow.setShader(mShader1);
            if (points.size() > 0 && mTimeLimitPoints != null && mTimeLimitPoints.size() > 0) {
                path.lineTo(mTimeLimitPoints.get(points.size() - 1).x, mHeight - 80);
                path.lineTo(mTimeLimitPoints.get(0).x, mHeight - 80);
                path.close();
                canvas.drawPath(path, mTimeLimitBaseShadow);
            }
        } else {
            // Any flag other than 1 or 2 takes this branch, which uses the common series' list and
            // paint.
            Shader mShader1 = new LinearGradient(0, 0, 0, getMeasuredHeight(), new int[]{Color.parseColor("#CA9FF9"), Color.parseColor("#80CA9FF9"), Color.parseColor("#0077C5FF")}, new float[]{0.5f, 0.65f, 0.85f}, Shader.TileMode.REPEAT);
            mCommonBaseShadow.setShader(mShader1);
            if (points.size() > 0 && mCommonPoints != null && mCommonPoints.size() > 0) {
                path.lineTo(mCommonPoints.get(points.size() - 1).x, mHeight - 80);
                path.lineTo(mCommonPoints.get(0).x, mHeight - 80);
                path.close();
                canvas.drawPath(path, mCommonBaseShadow);
            }
        }
    }

    public void drawTouchPoint(Canvas canvas) {
        // Reads all three selections together, which onDraw allows only after a tap has created
        // all of them.
        float x1 = pointDataBean.getX();
        float y1 = pointDataBean.getY();

        float x3 = mTimeLimitPointDataBean.getX();
        float y3 = mTimeLimitPointDataBean.getY();

        float x5 = mCommonPointDataBean.getX();
        float y5 = mCommonPointDataBean.getY();

        int height = canvas.getHeight();//画布的高度

        String text = String.valueOf(pointDataBean.getValue());
        // The value text is centred on the point's x. Its baseline is 26 px above the point,
        // adjusted by half the text height.
        canvas.drawText(text, (int) x1 - getTextWidth(textPaint, text) / 2, (int) y1 - 16 - 10 + getTextHeight(textPaint, text) / 2, textPaint);

        canvas.drawText(String.valueOf(mTimeLimitPointDataBean.getValue()), (int) x3 - getTextWidth(mTimeLimitTextPaint, String.valueOf(mTimeLimitPointDataBean.getValue())) / 2, (int) y3 - 16 - 10 + getTextHeight(mTimeLimitTextPaint, String.valueOf(mTimeLimitPointDataBean.getValue())) / 2, mTimeLimitTextPaint);

        canvas.drawText(String.valueOf(mCommonPointDataBean.getValue()), (int) x5 - getTextWidth(mCommonTextPaint, String.valueOf(mCommonPointDataBean.getValue())) / 2, (int) y5 - 16 - 10 + getTextHeight(mCommonTextPaint, String.valueOf(mCommonPointDataBean.getValue())) / 2, mCommonTextPaint);

        // A 100 px wide translucent band spans the whole canvas height around the main selection's
        // x, which matches the ±50 px tap window.
        canvas.drawRoundRect(new RectF(x1 - 50, height, x1 + 50, 0), 0, 0, paintRectangle);
        // Each marker is a white disc of radius bigCircleR + 3 = 10 with a ring in the series
        // colour drawn over it.
        canvas.drawCircle(x1, y1, bigCircleR + 3, circlePaint);
        canvas.drawCircle(x1, y1, bigCircleR + 3, circleFramePaint);

        canvas.drawCircle(x3, y3, bigCircleR + 3, circlePaint);
        canvas.drawCircle(x3, y3, bigCircleR + 3, mTimeLimitCircleFramePaint);

        canvas.drawCircle(x5, y5, bigCircleR + 3, circlePaint);
        canvas.drawCircle(x5, y5, bigCircleR + 3, mCommonCircleFramePaint);

        //清空超出y轴的部分
        paintBack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The same left mask as in onDraw. It is drawn after the markers, so a marker scrolled
        // left of the y-axis is hidden as well.
        canvas.drawRect(new RectF(0, 0, originX, mHeight), paintBack);
    }

    //测量字符串高度
    private int getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        // Measures the bounds of the actual glyphs, so the height depends on the characters in the
        // text and not only on the text size.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    //测量字符串宽度
    private int getTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public int dip2px(int dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. 50 dp at density 2.75 gives
        // 137.5 + 0.5, which becomes 138.
        return (int) (dipValue * scale + 0.5);
    }

    public int sp2px(int spValue) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }

    public void setYValues(List<PointDataBean> pointDataBeanList, List<PointDataBean> timeLimitList, List<PointDataBean> commonList) {
        // The lists are stored by reference, so later changes the caller makes to them appear on
        // the next draw.
        mPointDataBeanList = pointDataBeanList;
        mTimeLimitList = timeLimitList;
        mCommonList = commonList;
        // New data resets the scroll to the start. The selection beans are kept.
        firstPointX = paddingLeft;
        //计算第一个点x的最小值（能滑动的最小距离）
        firstMinX = mWidth - originX - (mPointDataBeanList.size() - 1) * intervalX - leftRightExtra;
        firstMaxX = firstPointX;
        // Requests a redraw, which rebuilds every point's position through getPoints.
        invalidate();
    }

}
