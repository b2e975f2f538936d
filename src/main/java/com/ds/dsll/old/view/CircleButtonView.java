/*
 * Draws a disc with a progress ring and turns touches into a tap, a hold start, an early release
 * or a full hold. ACTION_DOWN posts mLongPressRunnable, and if the finger stays down past the
 * system long-press timeout, startRecord runs an animator whose values become mProgress, which
 * onDraw paints. On release the code either cancels that animator and reports the time held, or
 * performs a click if no long press fired. isRecording is shared by the touch path and the
 * animator's end callback, so only one of the two outcomes is reported.
 */
package com.ds.dsll.old.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Round press-and-hold button. A long press starts a ring that fills over mMaxTime ms; holding
 * until it is full reports onRecordFinishedListener, letting go earlier reports onNoMinRecord
 * with the ms held. A short tap is an ordinary click.
 */
public class CircleButtonView extends View {

    public interface OnLongClickListener {
        void onLongClick();

        void onNoMinRecord(int currentTime);

        void onRecordFinishedListener();
    }

    /**
     * Hold length in ms, used for the ring animator and so for the full-hold report. startRecord
     * reads it, so a change takes effect at the next long press.
     */
    public int mMaxTime = 1500;
    public float mProgress = 0;
    public boolean isRecording = false;
    /**
     * Set when the long press starts, so the release after a hold does not also count as a click.
     * ACTION_DOWN clears it.
     */
    private boolean mLongPressFired = false;
    public long mStartTime;
    public OnLongClickListener onLongClickListener;
    public ValueAnimator mProgressAnimator;
    public final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF mRect = new RectF();

    /**
     * Posted on ACTION_DOWN and removed on release, so it runs only if the finger stays down for
     * the long-press timeout.
     */
    public final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    public CircleButtonView(Context context) {
        this(context, null);
    }

    public CircleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInnerPaint.setColor(0xFF3D7AF5);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(0xFF36C46F);
        setClickable(true);
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    /**
     * mStartTime is taken here, not at ACTION_DOWN, so the time passed to onNoMinRecord counts
     * from when the ring started.
     */
    private void startRecord() {
        isRecording = true;
        mLongPressFired = true;
        mStartTime = SystemClock.uptimeMillis();
        if (onLongClickListener != null) {
            onLongClickListener.onLongClick();
        }
        // The values are sweep angles in degrees: halfway through a 1500 ms hold the value is 180,
        // which is half a ring. Each long press builds a new animator and listener.
        mProgressAnimator = ValueAnimator.ofFloat(0, 360);
        mProgressAnimator.setDuration(mMaxTime);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mProgressAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() sets this. A cancelled animator still calls onAnimationEnd, and this flag
            // keeps an early release from also reporting a full hold.
            public boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || !isRecording) {
                    return;
                }
                isRecording = false;
                resetProgress();
                if (onLongClickListener != null) {
                    onLongClickListener.onRecordFinishedListener();
                }
            }
        });
        mProgressAnimator.start();
    }

    private void resetProgress() {
        mProgress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts unmarked, so a tap after an earlier long press still clicks.
                mLongPressFired = false;
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing before the timeout removes the pending start, so no ring appears.
                removeCallbacks(mLongPressRunnable);
                if (isRecording) {
                    isRecording = false;
                    if (mProgressAnimator != null) {
                        mProgressAnimator.cancel();
                    }
                    resetProgress();
                    if (onLongClickListener != null) {
                        // Example: a release 900 ms after the ring started reports 900, however
                        // long the finger was down before that.
                        onLongClickListener.onNoMinRecord((int) (SystemClock.uptimeMillis() - mStartTime));
                    }
                } else if (!mLongPressFired && event.getAction() == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP with no long press clicks; ACTION_CANCEL never does.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc's radius stays two stroke widths inside the shorter side, which leaves a gap
        // inside the ring. With a 100 px view and an 8 px stroke the disc has radius 34.
        canvas.drawCircle(cx, cy, size / 2 - stroke * 2, mInnerPaint);
        // The rectangle is inset by half a stroke so that the stroke, centred on it, ends at the
        // view edge: in the same example the ring is drawn from radius 42 to 50.
        mRect.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2,
                cx + size / 2 - stroke / 2, cy + size / 2 - stroke / 2);
        if (mProgress > 0) {
            // A start angle of -90 places the start at the top, and the arc grows clockwise.
            canvas.drawArc(mRect, -90, mProgress, false, mRingPaint);
        }
    }
}
