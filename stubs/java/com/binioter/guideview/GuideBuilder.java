// Stand-in for GuideView (binioter, not served by any registry): collects the settings of one guide overlay
// (target view, mask alpha, highlight corner/padding, components, listener) and creates the Guide.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
    View targetView;
    int alpha = 150;
    int highTargetCorner;
    int highTargetPadding;
    boolean overlayTarget;
    boolean outsideTouchable;
    OnVisibilityChangedListener onVisibilityChangedListener;
    final List<Component> components = new ArrayList<>();

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Mask alpha, 0..255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /** Corner radius of the highlight, in dp. */
    public GuideBuilder setHighTargetCorner(int corner) {
        this.highTargetCorner = Math.max(0, corner);
        return this;
    }

    /** Space around the target inside the highlight, in dp. */
    public GuideBuilder setHighTargetPadding(int padding) {
        this.highTargetPadding = Math.max(0, padding);
        return this;
    }

    /** true: the mask covers the target too (no highlight hole). */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** true: a touch on the mask dismisses the guide and also reaches the views under it. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.onVisibilityChangedListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
