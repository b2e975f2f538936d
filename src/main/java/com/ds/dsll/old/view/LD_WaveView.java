/*
 * onDraw clips to the circle, fills a sine-like wave surface up to the level given by mProgress,
 * and then draws the outline. While progress is between 0 and 100 and the view is shown, each draw
 * moves mWaveOffset and schedules the next draw, which animates the wave. The loop stops at 0 or
 * 100, or when the view is hidden, and starts again with the next invalidate, for example from
 * setmProgress.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view filled with a moving wave up to mProgress percent (binding progress).
 */
public class LD_WaveView extends View {
    public int mProgress = 0;
    /**
     * Horizontal shift of the wave in pixels. It wraps every wavelength.
     */
    public float mWaveOffset = 0;
    public final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path mWavePath = new Path();
    public final Path mClipPath = new Path();

    public LD_WaveView(Context context) {
        this(context, null);
    }

    public LD_WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCirclePaint.setColor(0xFF3D7AF5);
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(0x993D7AF5);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setmProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getmProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f;
        // A view with zero size draws nothing and starts no animation.
        if (radius <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        // Clipping to the circle keeps the wave fill inside the round shape.
        canvas.clipPath(mClipPath);

        // Example: radius 100, cy 100 and progress 30 give level 100 + 100 - 60 = 140, which is 60
        // px above the circle's bottom at 200.
        float level = cy + radius - 2 * radius * mProgress / 100f;
        float amplitude = radius / 10f;
        float waveLength = 2 * radius;
        mWavePath.reset();
        mWavePath.moveTo(-waveLength + mWaveOffset, level);
        // Each pass adds one wavelength: a rise to a crest, then a dip to a trough. Starting one
        // wavelength to the left means the shifted wave still covers the left edge.
        for (float x = -waveLength + mWaveOffset; x < width + waveLength; x += waveLength) {
            mWavePath.rQuadTo(waveLength / 4, -amplitude, waveLength / 2, 0);
            mWavePath.rQuadTo(waveLength / 4, amplitude, waveLength / 2, 0);
        }
        // Closing the path along the bottom fills everything below the wave surface.
        mWavePath.lineTo(width + waveLength, height);
        mWavePath.lineTo(-waveLength, height);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
        canvas.restoreToCount(save);

        // Drawn after restore, so the outline is not cut by the clip.
        canvas.drawCircle(cx, cy, radius - mCirclePaint.getStrokeWidth() / 2, mCirclePaint);

        // The wave keeps moving while the view is shown and not yet full.
        if (mProgress > 0 && mProgress < 100 && isShown()) {
            // Moves 1/60 of a wavelength every 30 ms, so a full wavelength takes about 1.8 s; the
            // modulo keeps the offset below one wavelength.
            mWaveOffset = (mWaveOffset + waveLength / 60) % waveLength;
            postInvalidateDelayed(30);
        }
    }
}
