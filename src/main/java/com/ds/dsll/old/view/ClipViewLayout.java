/*
 * The image is shown through one Matrix that maps bitmap pixels to view coordinates. Fitting,
 * pinch scaling and single-finger panning all change that matrix, and clip() draws the bitmap
 * through the same matrix, so the result matches what is on screen inside the frame. onSizeChanged
 * sets the frame, and both it and setImageSrc refit the image, so the fit happens whichever of the
 * two comes last. FrameView reads the same mFrame to draw the mask.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Crop area: the image can be moved and pinch-zoomed under a fixed square frame in the middle,
 * and clip() returns the part of the image inside the frame.
 */
public class ClipViewLayout extends FrameLayout {
    /**
     * Gap between the frame and the left and right edges, in dp.
     */
    public static final int HORIZONTAL_PADDING_DP = 30;

    public final ImageView mImageView;
    public final View mFrameView;
    /**
     * Shared by the ImageView (MATRIX scale type) and clip(). Every change must be followed by
     * setImageMatrix to show up on screen.
     */
    public final Matrix mMatrix = new Matrix();
    /**
     * The crop square in this layout's coordinates. It stays empty until the first size change.
     */
    public final RectF mFrame = new RectF();
    public Bitmap mBitmap;
    /**
     * Last pointer position, used to work out each pan step.
     */
    public float mLastX, mLastY;
    public final ScaleGestureDetector mScaleDetector;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image view, so the mask is drawn on top of the image.
        mFrameView = new FrameView(context);
        addView(mFrameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the pinch focus, so the point between the fingers stays in place.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = HORIZONTAL_PADDING_DP * getResources().getDisplayMetrics().density;
        float side = Math.min(w - 2 * padding, h - 2 * padding);
        // Example: w=1080, h=1920, density 3 gives a padding of 90 and side = min(900, 1740) =
        // 900, so the frame is (90, 510, 990, 1410).
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // A new size resets any zoom or pan to the fitted position.
        fitImage();
    }

    /**
     * Loads the picture at uri; nothing is shown if it cannot be read.
     */
    public void setImageSrc(Uri uri) {
        if (uri == null) {
            return;
        }
        // try-with-resources closes the stream. Any failure, including a missing provider, leaves
        // mBitmap null, so the image view is cleared.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            mBitmap = null;
        }
        mImageView.setImageBitmap(mBitmap);
        fitImage();
    }

    /**
     * Scales the image so that it just covers the frame, centred on it.
     */
    private void fitImage() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        // The larger of the two ratios makes the image cover the frame. Example: a 900 px frame
        // and a 3000×2000 bitmap give max(0.3, 0.45) = 0.45, so the bitmap becomes 1350×900.
        float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled bitmap on the frame. In the example above, with the frame centre at
        // (540, 960), the offset is (-135, 510).
        mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
                mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it can follow a pinch even when the switch below
        // ignores the event.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only while one finger is down and no pinch is running keeps the two
                // gestures from adding their moves together.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mImageView.setImageMatrix(mMatrix);
                }
                // The last position is updated even when no pan happens, so the next pan step is
                // measured from the current point.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The part of the image under the frame, at screen size; null when no image is loaded.
     */
    public Bitmap clip() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return null;
        }
        // The output takes the frame's size in view pixels, truncated to int, not the bitmap's own
        // resolution.
        Bitmap result = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the canvas so that the frame's top-left corner becomes the origin of the result.
        canvas.translate(-mFrame.left, -mFrame.top);
        // Uses the on-screen matrix, so any zoom or pan is kept; the filter flag smooths the
        // scaled pixels.
        canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Darkens everything outside the frame and outlines the frame.
     */
    public class FrameView extends View {
        public final Paint mMaskPaint = new Paint();
        public final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Path mMaskPath = new Path();

        public FrameView(Context context) {
            super(context);
            mMaskPaint.setColor(0x99000000);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mMaskPath.reset();
            // With EVEN_ODD, the frame rectangle inside the full-view rectangle becomes a hole, so
            // only the area outside the frame is darkened.
            mMaskPath.setFillType(Path.FillType.EVEN_ODD);
            mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mMaskPath.addRect(mFrame, Path.Direction.CW);
            canvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawRect(mFrame, mBorderPaint);
        }
    }
}
