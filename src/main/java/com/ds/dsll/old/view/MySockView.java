/*
 * Draws a slide-to-unlock control: a keyhole background centred in the view and a key bitmap the
 * user drags sideways. onMeasure works out where the background sits and where the key's track
 * ends, and onDraw clamps the key into that track. onTouchEvent moves the key only while a touch
 * that began on it is moving. A release at the right end calls OnUnlockListener.setUnlock. Any
 * release puts the key back at the start, and the handler steps it left every 5 ms.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ds.dsll.R;

public class MySockView extends View{
	public Bitmap jiesuo_bg,jiesuo_button;
	public int currentX;//当前布局距离左边的距离
	public int currentY;
	public OnUnlockListener onUnlockListener;
	public Paint paint;
	public int screenWidth,jiesuo_bgWidth,jiesuo_bgHeight,left,top,right;
	
	public int jiesuo_buttonWidth;//按钮图片的宽度
	public int screenHweight;

    public boolean onBlock;//是否在按钮上
	
	public MySockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	public MySockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MySockView(Context context) {
		super(context);
		init();
	}
	private void init(){
		// Both bitmaps are loaded once, and their sizes are cached for the layout arithmetic in
		// onMeasure and isOnBlock.
		jiesuo_bg=getBitmap(getContext(),R.mipmap.bg_h1lock_remote_unlock_keyhole);
		jiesuo_button=getBitmap(getContext(),R.mipmap.ico_h1lock_remote_unlock_key);
		jiesuo_bgWidth=jiesuo_bg.getWidth();
		jiesuo_bgHeight=jiesuo_bg.getHeight();
		jiesuo_buttonWidth=jiesuo_button.getWidth();
	}
	public void setUnOnClick(OnUnlockListener onUnlockListener){
		this.onUnlockListener=onUnlockListener;
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		screenHweight=getMeasuredHeight();
		screenWidth=getMeasuredWidth();
		// Example: with a 1080-wide view, a 600-wide background and a 100-wide key, left = 540 -
		// 300 = 240 and right = 540 + 300 - 100 - 9 = 731, so onDraw keeps the key between 255 and
		// 722.
		left=screenWidth/2-jiesuo_bgWidth/2;
		top=screenHweight/2-jiesuo_bgHeight/2;
		right=screenWidth/2+jiesuo_bgWidth/2-jiesuo_buttonWidth-9;
		//右边减去jiesuo—button距离屏幕的距离
		currentX=left+15;
		currentY=top+17;
		paint=new Paint();
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(jiesuo_bg,left, top, paint);
		// 画button
		if(currentX<left+15){
			currentX=left+15;
		}else if(currentX>right-9){
			currentX=right-9;
		}
		canvas.drawBitmap(jiesuo_button, currentX, currentY, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press inside the key's circle arms dragging. Pending snap-back messages
				// are dropped so they cannot pull the key away while it is held.
				onBlock=isOnBlock(event.getX(),event.getY());
				if(onBlock){
                       handler.removeCallbacksAndMessages(null);
                    }
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
                onBlock=false;
                // Unlock fires only when the key is at or past right-9 (where onDraw stops it) on
                // release. Either way, the key resets to left+15.
                if (event.getAction() == MotionEvent.ACTION_UP && currentX >= right - 9) {
                    if (onUnlockListener != null) {
                        onUnlockListener.setUnlock();
                    }
                    currentX = left + 15;
                    handler.sendEmptyMessageDelayed(0, 5);
				} else {
                    currentX = left + 15;
                    handler.sendEmptyMessageDelayed(0, 5);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if(onBlock) {
					float touchX = event.getX();
					event.getY();
					// Centres the key under the finger; a touch at x = 500 with a 100-wide key
					// gives currentX = 450, which onDraw then clamps.
					currentX = (int) (touchX - jiesuo_buttonWidth / 2);
					invalidate();
				}
				break;


		}
		// Returning true for every action keeps the later MOVE and UP events of the gesture coming
		// to this view.
		return true;
	}

	/**
	 * 判断圆中是否触摸到一点
	 */
	public boolean isOnBlock(float x,float y){
        // The key is treated as a circle whose diameter is its width, used for both axes; the
        // distance uses integer half-widths.
        int cx=currentX+jiesuo_buttonWidth/2;
        int cy=currentY+jiesuo_buttonWidth/2;
        double sqrt=Math.sqrt((x-cx)*(x-cx)+(y-cy)*(y-cy));
        if(sqrt>jiesuo_buttonWidth/2){
            return false;
        }else{
            return true;
        }
    }

	public static Bitmap getBitmap(Context context, int vectorDrawableId) {
		Bitmap bitmap = null;
		// On versions newer than Lollipop, the drawable, which may be a vector, is rendered at its
		// intrinsic size into an ARGB_8888 bitmap; older versions decode the resource as a raster
		// image.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
			bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
					vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			vectorDrawable.draw(canvas);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
		}
		return bitmap;
	}

	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After a release at left + 15, two steps give left + 5 and then left - 5, where the
			// loop stops; onDraw still draws the key at left + 15.
			if(currentX>left){
				currentX=currentX-10;
				invalidate();
				sendEmptyMessageDelayed(0, 5);

			}
		}
	};


	public interface OnUnlockListener{
		void setUnlock();
	}
}
