// Stand-in for YCVideoPlayer (not served by any registry): the controller layer a VideoPlayer shows over its video.
// It holds control views (InterControlView), attaches them to the player and passes on the play/player states and,
// while playing, the progress once a second. Subclasses may override the protected hooks.
package com.yc.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.yc.video.bridge.ControlWrapper;
import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.InterControlView;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoController extends FrameLayout {
    private final List<InterControlView> components = new ArrayList<>();
    private ControlWrapper controlWrapper;
    private VideoPlayer player;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                int duration = (int) player.getDuration();
                int position = (int) player.getCurrentPosition();
                setProgress(duration, position);
                postDelayed(this, 1000);
            }
        }
    };

    public BaseVideoController(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoController(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a control view. A dissociated one stays where it is (e.g. in a list row) and only gets the callbacks;
     * otherwise its view is added over the video.
     */
    public void addControlComponent(InterControlView component, boolean isDissociate) {
        components.add(component);
        if (controlWrapper != null) {
            component.attach(controlWrapper);
        }
        if (!isDissociate) {
            addView(component.getView(), 0);
        }
    }

    /** Called by VideoPlayer.setController. */
    public void setMediaPlayer(VideoPlayer player) {
        this.player = player;
        controlWrapper = new ControlWrapper(player, this);
        for (InterControlView component : components) {
            component.attach(controlWrapper);
        }
    }

    /** Called by VideoPlayer on each play state change. */
    public void setPlayState(int playState) {
        removeCallbacks(progressTask);
        onPlayStateChanged(playState);
        if (player != null && player.isPlaying()) {
            post(progressTask);
        }
    }

    /** Called by VideoPlayer on each player (screen) state change. */
    public void setPlayerState(int playerState) {
        onPlayerStateChanged(playerState);
    }

    protected void onPlayStateChanged(int playState) {
        for (InterControlView component : components) {
            component.onPlayStateChanged(playState);
        }
    }

    protected void onPlayerStateChanged(int playerState) {
        for (InterControlView component : components) {
            component.onPlayerStateChanged(playerState);
        }
    }

    protected void setProgress(int duration, int position) {
        for (InterControlView component : components) {
            component.setProgress(duration, position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTask);
        super.onDetachedFromWindow();
    }
}
