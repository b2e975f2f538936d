/*
 * A slide-to-unlock control that draws a keyhole background centred in the view and a key bitmap
 * that the user drags horizontally along it. onMeasure derives the track bounds from the view size
 * and bitmap sizes and resets the key. onTouchEvent moves the key while a drag that began on it
 * continues. On release it calls the listener if the key is near the right end, puts the key back
 * at its start, and starts the handler, which keeps stepping the key left and redrawing. init must
 * load the bitmaps before onMeasure, because the layout maths uses their sizes.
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

public class MyA8SockView extends View {

    public Bitmap jiesuo_bg;
    public Bitmap jiesuo_button;
    public int jiesuo_bgWidth;
    public int jiesuo_bgHeight;
    public int jiesuo_buttonWidth;
    public int screenHweight;
    public int screenWidth;
    /**
     * left and top hold the background's top-left corner, and right holds the largest key x that
     * onDraw allows.
     */
    public int left;
    public int right;
    /**
     * The key's top-left corner; only x changes during a drag.
     */
    public int currentX;
    public int currentY;
    public int top;
    /**
     * Records whether the current gesture began on the key, so that moves from a touch started
     * elsewhere are ignored.
     */
    public boolean onBlock;

    public Paint paint;
    public OnUnlockListener onUnlockListener;

    public MyA8SockView(Context context) {
        super(context);
        init();
    }

    public static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        // Above API 21 the drawable is rendered at its intrinsic size into an ARGB_8888 bitmap,
        // which also handles vector resources; at API 21 and below the resource is decoded as a
        // raster image.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            int w = vectorDrawable.getIntrinsicWidth();
            int h = vectorDrawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }


    private void init() {
        jiesuo_bg = getBitmap(getContext(), R.mipmap.bg_lock_remote_unlock_keyhole);
        jiesuo_button = getBitmap(getContext(), R.mipmap.ico_lock_remote_unlock_key);
        jiesuo_bgWidth = jiesuo_bg.getWidth();
        jiesuo_bgHeight = jiesuo_bg.getHeight();
        jiesuo_buttonWidth = jiesuo_button.getWidth();
    }

    public MyA8SockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyA8SockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isOnBlock(float downX, float downY) {
        // Treats the key as a circle whose diameter is its width, using the width for both axes.
        // With currentX=100, currentY=50 and width 80, the centre is (140,90) and the radius is
        // 40, so a touch at (170,90), at distance 30, hits.
        int centerX = currentX + jiesuo_buttonWidth / 2;
        int centerY = currentY + jiesuo_buttonWidth / 2;
        double v = Math.sqrt((downX - centerX) * (downX - centerX) + (downY - centerY) * (downY - centerY));
        return v <= jiesuo_buttonWidth / 2;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(jiesuo_bg, left, top, paint);
        // Clamps the key into the range left+15 to right-3 before drawing, whatever value a drag
        // or the handler set.
        if (currentX < left + 15) {
            currentX = left + 15;
        } else if (currentX > right - 3) {
            currentX = right - 3;
        }
        canvas.drawBitmap(jiesuo_button, currentX, currentY, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenHweight = getMeasuredHeight();
        screenWidth = getMeasuredWidth();
        // Centres the background. With a width of 1080, a background 600 wide and a key 120 wide:
        // left=240, right=540+300-120-3=717, and currentX starts at 255. Each measure pass resets
        // the key to this start.
        this.left = screenWidth / 2 - jiesuo_bgWidth / 2;
        this.top = screenHweight / 2 - jiesuo_bgHeight / 2;
        right = screenWidth / 2 + jiesuo_bgWidth / 2 - jiesuo_buttonWidth - 3;
        currentX = left + 15;
        currentY = top + 11;
        paint = new Paint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onBlock = isOnBlock(event.getX(), event.getY());
                if (onBlock) {
                    // Cancels pending return-animation steps so they don't pull the key away while
                    // it is being dragged.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onBlock) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // Puts the key's horizontal centre under the finger.
                    float tempX = moveX - jiesuo_buttonWidth / 2;
                    currentX = (int) tempX;
                    invalidate();
                }
                break;
            // A cancelled gesture is handled like a release, but it can never unlock.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onBlock = false;
                //滑到接近右端时视为解锁
                if (event.getAction() == MotionEvent.ACTION_UP && currentX >= right - 100) {
                    //解锁了
                    if (onUnlockListener != null) {
                        onUnlockListener.setUnlock();
                    }
                    //重置
                    currentX = left + 15;
                    handler.sendEmptyMessageDelayed(0, 5);
                } else {
                    //重置
                    currentX = left + 15;
                    handler.sendEmptyMessageDelayed(0, 5);
                }
                invalidate();
                break;
            }
        }
        // Consuming every event, including a DOWN that misses the key, keeps the following MOVE
        // and UP events coming to this view.
        return true;
    }

    public interface OnUnlockListener {
        void setUnlock();
    }

    public void setUnOnClick(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the steps
     * run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each step moves the key 10 px left and schedules another step 5 ms later, for as
            // long as the key lies right of left.
            if (currentX > left) {
                currentX = currentX - 10;
                invalidate();
                handler.sendEmptyMessageDelayed(0, 5);
            }
        }
    };
}
