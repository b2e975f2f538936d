/*
 * Stores a max and a clamped progress, and onDraw turns their ratio into the arc sweep and the
 * whole-number percentage. setProgressWithAnimation feeds animated values through setProgress, so
 * the animated values are clamped and redrawn the same way as direct calls.
 */
package com.ds.dsll.old.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top in proportion to progress / max, with the percentage in
 * its middle (storage use on the NAS state screen).
 */
public class CircleProgress extends View {
    public int mMax = 100;
    public int mProgress = 0;
    public final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF mRect = new RectF();
    public ValueAnimator mAnimator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(8 * density);
        mBackPaint.setColor(0xFFE5E5E5);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(8 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFF3D7AF5);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * density);
    }

    public void setMax(int max) {
        // A max of zero or less becomes 1, so the divisions in onDraw never divide by zero.
        mMax = max > 0 ? max : 1;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        // Progress is kept within 0..mMax. setMax does not re-clamp a progress that was already
        // set.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Runs the ring from 0 up to progress.
     */
    public void setProgressWithAnimation(int progress) {
        // Cancelling the previous run keeps two animators from setting the progress in turn.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The ring always restarts from 0, even if it already showed some progress. A target above
        // mMax stops at mMax through setProgress.
        mAnimator = ValueAnimator.ofInt(0, progress);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mBackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        // The square is inset by half the stroke width on each side, so the 8 dp stroke stays
        // inside the view.
        mRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mRect, 0, 360, false, mBackPaint);
        // Example: progress 25 of 100 sweeps 90 degrees clockwise from the top.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mProgressPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moves the baseline by the middle of ascent and descent, so the text is centred
        // vertically.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        // Integer division rounds down: 1 of 3 shows "33%".
        canvas.drawText(mProgress * 100 / mMax + "%", getWidth() / 2f, baseline, mTextPaint);
    }
}
