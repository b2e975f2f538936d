/*
 * Custom View that draws a horizontally scrollable paired bar chart: for each data item a pale bar
 * for getJhs sits left of the item's x position and a blue bar for getWcs sits right of it, with
 * time labels below and fixed labels 0 to 200 on the left. updateThisData stores the list and
 * scroll bounds. Every onDraw then recomputes bar tops through getPoints from the shared scroll
 * offset firstPointX before drawing labels, bars and the y axis. The gesture listener changes
 * firstPointX on drags and picks doubleData on taps, and both redraw.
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

import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskAppCountBean;

import java.util.ArrayList;
import java.util.List;

public class DoubleColumnarView extends View {
    // 左侧y轴从0开始
    public  final float minValueY = 0;
    //y轴最大值
    public  final float maxValueY = 250;

    // x轴坐标间隔
    public  final int intervalX = 130;
    //y轴坐标间隔
    public  final int intervalY = 80;

    //第一个点的x值
    public int firstPointX;

    public  final int leftRightExtra = 130;//左右多的间距
    public  final int paddingLeft = dip2px(20);//原点的x坐标
    public  final int paddingRight = dip2px(20);
    public  final int paddingBottom = dip2px(20);//原点距底部的距离

    /**
     * Recomputed in every onLayout from the view size; originY is the bar baseline, paddingBottom
     * above the bottom edge.
     */
    public int originX ;//原点的x坐标
    public int originY ; //原点的y坐标
    public int height ;//视图高度
    public int weight ;//视图宽度

    //第一个点允许滑动的最小x值
    public int firstMinX;
    //第一个点允许滑动的最大x值
    public int firstMaxX;

    /**
     * Set to true the first time a selection is drawn; drawX highlights the selected item's label
     * only while it is true.
     */
    public boolean isColor=false;

    /**
     * 直方图及文字的画笔
     * */
    public Paint mSettingPaint;
    public Paint mAccomplishPaint;
    public Paint mTextPaint;
    public Paint mTextAxlePaint;
    public Paint paintBack;

    /**
     * 定义顶点的坐标
     */
    public final List<PointF> mSettingPoints = new ArrayList<>();
    public final List<PointF> mFinishPoints = new ArrayList<>();

    /**
     * 纵坐标轴的文字
     */
    public final String[] y_title = new String[]{"0","50","100","150","200"};

    public final int lableCountY = y_title.length;

    /**
     * 需要展示的数据
     */
    public List<SelectTaskAppCountBean.Data> mData=new ArrayList<>();
    /**
     * Currently tapped item, or null; the tap handler writes its x and y, and its x is refreshed
     * from the bar positions on each draw.
     */
    public SelectTaskAppCountBean.Data doubleData;

    public final GestureDetector gestureDetector;


    public DoubleColumnarView(Context context) {
        this(context, null, 0);
    }

    public DoubleColumnarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleColumnarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        gestureDetector=new GestureDetector(context,new MyOnGestureListener());
    }


    private void init() {
        mSettingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSettingPaint.setColor(Color.parseColor("#E7F5FF"));
        mSettingPaint.setStyle(Paint.Style.FILL);
        mSettingPaint.setStrokeWidth(3f);
        mAccomplishPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAccomplishPaint.setColor(Color.parseColor("#0090FF"));
        mAccomplishPaint.setStyle(Paint.Style.FILL);
        mAccomplishPaint.setStrokeWidth(3f);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#344969"));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(sp2px(10));
        mTextAxlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextAxlePaint.setColor(Color.parseColor("#B6BBC2"));
        mTextAxlePaint.setStyle(Paint.Style.FILL);
        mTextAxlePaint.setTextSize(sp2px(10));
        paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBack.setColor(Color.WHITE);
        paintBack.setStyle(Paint.Style.FILL);
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // updateThisData reads weight and originX, so it yields correct scroll bounds only after
        // this has run at least once.
        weight = getWidth();//得到View的宽
        height = getHeight();//得到View的高
        originX =  paddingLeft;//原点
        originY = height - paddingBottom;


    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw so the bar positions follow the latest firstPointX from
        // scrolling.
        getPoints();//初始化需要绘制的坐标点
        if(mData.size()<=0){
            return;
        }
        if(doubleData!=null){
            drawTouchPoint(canvas);
        }
        // Order matters: drawRect paints a white strip over the left edge after the x labels and
        // bars, hiding whatever has scrolled under the axis, and drawY then writes the axis labels
        // on top of that strip.
        drawX(canvas);
        drawRect(canvas);
        drawY(canvas);
    }

    public void drawTouchPoint(Canvas canvas) {
        isColor=true;
        // Moves the callout to the selected item's current bar x so it follows scrolling, while y
        // stays where the tap stored it; if the item is no longer in mData, the old x is kept.
        int index = mData.indexOf(doubleData);
        if(index>=0){
            doubleData.setX(mSettingPoints.get(index).x);
        }
        String settingText="设定数:" + doubleData.getJhs();
        String accomplishText="完成数:" + doubleData.getWcs();
        // The completion count sits one text height above the stored y, and the setting count sits
        // one more text height above that.
        canvas.drawText(accomplishText, doubleData.getX()-getTextWidth(mTextPaint,accomplishText)/2, doubleData.getY()-getTextHeight(mTextPaint,accomplishText), mTextPaint);
        canvas.drawText(settingText, doubleData.getX()-getTextWidth(mTextPaint,settingText)/2, doubleData.getY()-getTextHeight(mTextPaint,settingText)
                -getTextHeight(mTextPaint,accomplishText), mTextPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, together with onDown returning true, keeps the whole
        // gesture flowing to the detector.
        gestureDetector.onTouchEvent(event);
        return true;
    }
    public   class MyOnGestureListener implements   GestureDetector.OnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // An item is selected when the tap's x lies within 50 px of its bar x; with bars 130
            // px apart, at most one window matches. A tap between windows keeps the previous
            // selection but still redraws.
            for(int i = 0; i<mData.size(); i++){
                PointF pointF=mSettingPoints.get(i);
                SelectTaskAppCountBean.Data data=mData.get(i);
                float x=pointF.x;
                float dataX=e.getX();
                if(x-50<dataX&&x+50>dataX){
                    data.setX(pointF.x);
                    data.setY(pointF.y);
                    doubleData=data;
                }
            }
            invalidate();
            return false;
        }

        /**
         * 此处是滑动事件
         * */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With fewer than seven items the chart does not scroll.
            if(mData.size()<7){
                return false;
            }
            // Only drags that start inside the plot area, between the axis and the right padding
            // and above the baseline, move the chart.
            if(e1.getX()>originX&&e1.getX()<weight- paddingRight&&e1.getY()>0&&e1.getY()<height-paddingBottom){
                // distanceX is positive when the finger moves left, so subtracting it moves the
                // bars with the finger. The result is clamped to firstMinX..firstMaxX, and when
                // firstMinX exceeds firstMaxX, Math.min pins the offset at firstMaxX.
                if(firstPointX +(-distanceX) > firstMaxX){
                    //滑动过界时
                    firstPointX = firstMaxX;
                }else if(firstPointX +(-distanceX) < firstMinX){
                    //滑动过界时
                    firstPointX = Math.min(firstMinX, firstMaxX);
                }else{
                    firstPointX +=-distanceX;
                }
                invalidate();//刷新绘制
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
     * 绘制直方图
     */
    private void drawRect(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < mSettingPoints.size(); i++) {
            PointF pointF = mSettingPoints.get(i);
            float x = pointF.x;
            float y = pointF.y;
            // Each setting bar spans 17 dp to the left of its x, from its top down to originY.
            canvas.drawRect(
                    new RectF(x - dip2px(17), y, x, originY),
                    mSettingPaint);
        }
        for (int i = 0; i < mFinishPoints.size(); i++) {
            PointF pointF = mFinishPoints.get(i);
            float x = pointF.x;
            float y = pointF.y;
            // Each completion bar uses x and x plus 17 dp as its horizontal edges, so the pair
            // meets at x.
            canvas.drawRect(
                    new RectF(x+ dip2px(17), y, x, originY),
                    mAccomplishPaint);
        }
        // SRC_OVER gives an opaque white fill from the left edge to 20 dp past originX, masking
        // bars and labels scrolled into the axis area.
        paintBack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(new RectF(0,0,originX+dip2px(20),height),paintBack);

        canvas.restore();
    }

    /**设置x轴坐标 */
    private void drawX(Canvas canvas) {
        for (int i = 0; i < mData.size(); i++) {
            // The selected item's label uses the darker mTextPaint and every other label uses
            // mTextAxlePaint; both branches lay text out the same way.
            if(doubleData!=null&&doubleData.getTime().equals(mData.get(i).getTime())&&isColor){//点击颜色改变
                String text = mData.get(i).getTime();
                // A range such as yyyy-MM-dd~yyyy-MM-dd becomes two lines, MM-dd~ above MM-dd;
                // each side must split on the dash into at least three parts.
                String[] strings=mData.get(i).getTime().split("~");
                if(strings.length>1){
                    String[] stringsOne=strings[0].split("-");
                    String[] stringsTwo=strings[1].split("-");
                    String time=stringsOne[1]+"-"+stringsOne[2]+"~";
                    String time1=stringsTwo[1]+"-"+stringsTwo[2];
                    // The x position matches the bar formula in getPoints, minus half the text
                    // width to center the label; the width is measured with mTextAxlePaint, which
                    // has the same text size as mTextPaint.
                    canvas.drawText(time, firstPointX+leftRightExtra + i*intervalX - getTextWidth(mTextAxlePaint,time)/2,
                            originY+dip2px(20) - getTextHeight(mTextPaint,time1), mTextPaint);
                    canvas.drawText(time1, firstPointX+leftRightExtra + i*intervalX  - getTextWidth(mTextAxlePaint,time1)/2,
                            originY+dip2px(20), mTextPaint);
                }else {
                    // A single time keeps only its second and third dash parts, so yyyy-MM-dd
                    // shows as MM-dd; other shapes are drawn unchanged.
                    String[] stringsOne=text.split("-");
                    if(stringsOne.length>=3){
                        text=stringsOne[1]+"-"+stringsOne[2];
                    }
                    canvas.drawText(text, firstPointX+leftRightExtra + i*intervalX  - getTextWidth(mTextAxlePaint,text)/2,
                            originY+dip2px(20), mTextPaint);
                }

            }else {
                String text = mData.get(i).getTime();
                String[] strings=mData.get(i).getTime().split("~");
                if(strings.length>1){
                    String[] stringsOne=strings[0].split("-");
                    String[] stringsTwo=strings[1].split("-");
                    String time=stringsOne[1]+"-"+stringsOne[2]+"~";
                    String time1=stringsTwo[1]+"-"+stringsTwo[2];
                    canvas.drawText(time, firstPointX+leftRightExtra + i*intervalX - getTextWidth(mTextAxlePaint,time)/2,
                            originY+dip2px(20) - getTextHeight(mTextAxlePaint,time1), mTextAxlePaint);
                    canvas.drawText(time1, firstPointX+leftRightExtra + i*intervalX  - getTextWidth(mTextAxlePaint,time1)/2,
                            originY+dip2px(20), mTextAxlePaint);
                }else {
                    String[] stringsOne=text.split("-");
                    if(stringsOne.length>=3){
                        text=stringsOne[1]+"-"+stringsOne[2];
                    }
                    canvas.drawText(text, firstPointX+leftRightExtra + i*intervalX  - getTextWidth(mTextAxlePaint,text)/2,
                            originY+dip2px(20), mTextAxlePaint);
                }
            }

        }
    }

    /**
     * 绘制Y轴坐标
     * @param canvas
     */
    private void drawY(Canvas canvas) {
        Path path = new Path();//绘制路径

        path.moveTo(minValueY,height);//移至左下角
        //绘制y轴刻度值
        for (int i = 0; i < lableCountY; i++) {
            path.lineTo(originX, height - i*intervalY);
            // Label i marks the value i*50 at i*80 px above the baseline, matching the 1.6 px per
            // unit scale in getPoints, and is shifted down half its text height to center on that
            // level.
            canvas.drawText(String.valueOf(y_title[i]), originX, originY - i * intervalY + getTextHeight(mTextAxlePaint,String.valueOf(y_title[i]))/2, mTextAxlePaint);
        }
    }


    /**
     * 返回指定笔和指定字符串的长度
     *
     * @param paint 画笔
     * @param str   字符串
     * @return 返回指定笔和指定字符串的长度
     */
    private int getTextWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
    }
    /**
     * 算出文字的高度
     * @param text
     * @return
     */
    private int getTextHeight(Paint p, String text) {
        // Uses the height of the string's actual glyph bounds, so the result varies with the
        // characters drawn.
        int iRet = 0;
        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(), rect);
        iRet = rect.height();
        return iRet;
    }

    /**
     * 获取坐标点的x,y坐标
     */
    private void getPoints(){
        mSettingPoints.clear();
        mFinishPoints.clear();
        // Pixels per data unit: 5 labels * 80 px / (250 - 0) = 1.6, so a value of 100 puts the bar
        // top 160 px above the baseline.
        float calsub =  lableCountY*intervalY / (maxValueY - minValueY);
        for (int i = 0; i < mData.size(); i++) {
            SelectTaskAppCountBean.Data  item=mData.get(i);
            float itemSettion= item.getJhs();
            float accomplish=item.getWcs();
            float x_point;
            // With firstPointX at a paddingLeft of 40 px, items sit at 170, 300, 430 px and so on;
            // the bar tops below are truncated to whole pixels.
            x_point=firstPointX + leftRightExtra + i * intervalX;
            float j_y = (int) (height - paddingBottom - itemSettion  * calsub);
            float y = (int) (height - paddingBottom - accomplish  * calsub);
            mSettingPoints.add(new PointF(x_point,j_y));
            mFinishPoints.add(new PointF(x_point,y));
        }
    }

    /**
     * dp转px
     */
    public int dip2px(int dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the value rounds: 17 dp at density 2.75 gives 46.75 + 0.5,
        // truncated to 47 px.
        return (int) (dipValue * scale + 0.5);
    }

    /**
     * sp 2 px
     * @param spValue
     * @return
     */
    public int sp2px(int spValue) {
        // Uses scaledDensity so text follows the user's font size setting.
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 更新数据 刷新绘制
     * */
    public void updateThisData(List<SelectTaskAppCountBean.Data> mData){
        // Keeps a reference to the caller's list and resets scrolling to the start. firstMinX lets
        // the last item reach weight - originX: with width 1080, originX 40 and 10 items it is
        // 1080 - 40 - 9*130 - 130 = -260, which puts the last bar at -260 + 130 + 9*130 = 1040. A
        // null list fails at size().
        this.mData=mData;
        firstPointX = paddingLeft;
        firstMinX = weight - originX - (this.mData.size()-1) * intervalX-leftRightExtra;//第一个点允许滑动的最小x值
        firstMaxX = firstPointX;
        invalidate();
    }
}
