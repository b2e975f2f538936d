// Stand-in for GuideView (binioter, not served by any registry): a guide overlay. show(activity) lays a mask over
// the activity's decor view with a hole around the target view and the components placed next to it; a tap on
// the mask dismisses it.
package com.binioter.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder builder;
    private MaskView maskView;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        if (maskView != null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;

        RectF target = new RectF();
        if (builder.targetView != null) {
            int[] decorPos = new int[2];
            int[] pos = new int[2];
            decor.getLocationInWindow(decorPos);
            builder.targetView.getLocationInWindow(pos);
            float pad = builder.highTargetPadding * density;
            float left = pos[0] - decorPos[0];
            float top = pos[1] - decorPos[1];
            target.set(left - pad, top - pad, left + builder.targetView.getWidth() + pad,
                    top + builder.targetView.getHeight() + pad);
        }

        maskView = new MaskView(activity, target, builder.highTargetCorner * density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            maskView.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            maskView.place(view, component, density);
        }
        // The mask is added at once with no enter animation, and dismiss removes it with no exit
        // animation, though the library can play both; no back-key listener is set here either, so
        // only a touch or a call to dismiss hides the guide.
        decor.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.onVisibilityChangedListener != null) {
            builder.onVisibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        if (maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
        if (builder.onVisibilityChangedListener != null) {
            builder.onVisibilityChangedListener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {
        private final RectF target;
        private final float corner;
        private final Paint maskPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF target, float corner) {
            super(context);
            this.target = target;
            this.corner = corner;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(0xFF000000);
            maskPaint.setAlpha(builder.alpha);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        /** Places a component's view beside the target by its anchor, fit position and dp offsets. */
        void place(final View view, final Component component, final float density) {
            view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    int w = v.getWidth();
                    int h = v.getHeight();
                    float x;
                    float y;
                    switch (component.getAnchor()) {
                        case Component.ANCHOR_LEFT:
                            x = target.left - w;
                            y = fit(component.getFitPosition(), target.top, target.bottom, h);
                            break;
                        case Component.ANCHOR_RIGHT:
                            x = target.right;
                            y = fit(component.getFitPosition(), target.top, target.bottom, h);
                            break;
                        case Component.ANCHOR_TOP:
                            x = fit(component.getFitPosition(), target.left, target.right, w);
                            y = target.top - h;
                            break;
                        case Component.ANCHOR_OVER:
                            x = target.centerX() - w / 2f;
                            y = target.centerY() - h / 2f;
                            break;
                        case Component.ANCHOR_BOTTOM:
                        default:
                            x = fit(component.getFitPosition(), target.left, target.right, w);
                            y = target.bottom;
                            break;
                    }
                    v.setX(x + component.getXOffset() * density);
                    v.setY(y + component.getYOffset() * density);
                }
            });
        }

        private float fit(int fitPosition, float start, float end, int size) {
            if (fitPosition == Component.FIT_START) {
                return start;
            } else if (fitPosition == Component.FIT_END) {
                return end - size;
            }
            return (start + end) / 2f - size / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (!builder.overlayTarget && !target.isEmpty()) {
                canvas.drawRoundRect(target, corner, corner, clearPaint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (builder.outsideTouchable) {
                // The touch goes on to the views under the mask.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    }
}
