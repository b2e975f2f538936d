/*
 * Control component that only switches its own visibility from the player's play state, so
 * whatever is laid out inside it covers the video whenever it is not playing. It ignores the
 * visibility, player-state, progress and lock callbacks.
 */
package com.ds.dsll.product.ipc.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.yc.video.bridge.ControlWrapper;
import com.yc.video.ui.view.InterControlView;

/**
 * Cover of a list item's player (id prepare_view): shown while the item is not playing, hidden
 * once playback starts.
 */
public class VideoReviewControllerView extends FrameLayout implements InterControlView {
    /**
     * Play states of the player: 0 idle, 3 playing, 5 completed.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    private static final int STATE_COMPLETED = 5;
    public ControlWrapper controlWrapper;

    public VideoReviewControllerView(@NonNull Context context) {
        super(context);
    }

    public VideoReviewControllerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty, so the controller's showing and hiding of its components never changes the
     * cover.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Playing hides the cover, while idle and completed show it. Any other state value leaves
        // it as it is.
        if (playState == STATE_PLAYING) {
            setVisibility(GONE);
        } else if (playState == STATE_IDLE || playState == STATE_COMPLETED) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
