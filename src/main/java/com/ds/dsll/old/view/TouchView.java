/*
 * Lets the user tap up to six points and draws them as a chain. Each tap down stores its position
 * in list and triggers a redraw. onDraw paints a dot at each point, joins consecutive points with
 * lines, and closes the shape once six points exist. ClearData empties the points and redraws, and
 * getXYList hands the stored points out.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchView extends View {

	/**
	 * 存放坐标
	 */
	public final List<RoundBall> list = new ArrayList<RoundBall>();

	/**
	 * 
	 * 连接 各个“球”之间的线
	 */
	public Paint linePaint;
	/**
	 * 
	 * 绘制“球”的画笔
	 */
	public Paint ballPaint;

	public TouchView(Context context) {
		this(context, null);
		init();
	}

	public TouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化一些 "球"的画笔,连线的画笔
	 */
	private void init() {

		ballPaint = new Paint();// 球的画笔
		ballPaint.setColor(0xffff0000);// 设置颜色
		ballPaint.setAntiAlias(true);// 抗锯齿
		ballPaint.setStyle(Paint.Style.FILL);// 填充比较好

		linePaint = new Paint();// 连线的画笔
		linePaint.setColor(0xffff0000);
		linePaint.setAntiAlias(true);// 抗锯齿
		linePaint.setStrokeWidth(5);
		list.clear();
	}

	
	public void ClearData(){
		if(list!=null){
			list.clear();
		}
		invalidate();
	}
	
	
	/**
	 * 获取坐标List，没有坐标时返回null
	 */
	public List<RoundBall> getXYList() {
		// Returns the live list rather than a copy, so callers see later taps; an empty list
		// yields null.
		if (list != null && list.size() > 0) {
			return list;
		}
		return null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);// 调用父类方法，绘制控件背景
		// 绘制手指点击位置的球
		if (list != null && list.size() > 0)
			for (int i = 0; i < list.size(); i++) {
				// 绘制“球”
				canvas.drawCircle(list.get(i).getCurrentX(), list.get(i)
						.getCurrentY(), 30, ballPaint);
				// 绘制画线
				if (i > 0)
					canvas.drawLine(list.get(i - 1).getCurrentX(), list
							.get(i - 1).getCurrentY(), list.get(i)
							.getCurrentX(), list.get(i).getCurrentY(), linePaint);
			}

			// Six is the tap limit set in onTouchEvent, so the closing line from the last point
			// back to the first is drawn only once input is full.
			if (list.size() == 6) {
				
				canvas.drawLine(list.get(0).getCurrentX(), list.get(0)
						.getCurrentY(), list.get(list.size() - 1).getCurrentX(), list
						.get(list.size() - 1).getCurrentY(), linePaint);
			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Coordinates are truncated to whole pixels.
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Taps beyond the sixth are ignored but still trigger a redraw.
			if (list.size() < 6) {
				RoundBall tmpBall = new RoundBall();
				tmpBall.setCurrentX(x);
				tmpBall.setCurrentY(y);
				list.add(tmpBall);
			}
			invalidate();
		}
		// Returning true claims the whole gesture, so this view keeps receiving events after the
		// down.
		return true;
	}

	public class RoundBall {
		/** 当前x坐标 */
		public int currentX = 0;
		/** 当前y坐标 */
		public int currentY = 0;

		public int getCurrentX() {
			return currentX;
		}

		public int getCurrentY() {
			return currentY;
		}

		public void setCurrentX(int currentX) {
			this.currentX = currentX;
		}

		public void setCurrentY(int currentY) {
			this.currentY = currentY;
		}

	}

}
