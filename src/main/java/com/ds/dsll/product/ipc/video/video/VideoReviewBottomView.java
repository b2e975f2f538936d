/*
 * Control component for the player that inflates a ruler and two buttons and turns their events
 * into OnListener calls. The tracking flag links both directions. A touch on the ruler sets it,
 * which silences progress from the player until the owner calls onStopTrackingTouch, so the ruler
 * does not jump under the finger. The listener may be null, and each callback checks for that.
 */
package com.ds.dsll.product.ipc.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.yc.video.bridge.ControlWrapper;
import com.yc.video.ui.view.InterControlView;

/**
 * Bottom bar of the playback controller: its own time ruler plus snapshot and record buttons.
 * Playback progress goes to the listener unless the user is touching the ruler; a ruler move
 * becomes changeTime.
 */
public class VideoReviewBottomView extends LinearLayout implements InterControlView {
    public final MyTimeRuleView timeRuleView;
    public OnListener listener;
    public ControlWrapper controlWrapper;
    /**
     * True from the first touch of a ruler until onStopTrackingTouch.
     */
    public boolean tracking;

    public VideoReviewBottomView(Context context) {
        this(context, null);
    }

    public VideoReviewBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_ipc_video_review_bottom, this, true);
        timeRuleView = findViewById(R.id.time_rule_view);
        // Ruler moves go straight to changeTime. The ruler's touch start comes back to this view
        // to set tracking.
        timeRuleView.setOnTimeChangedListener(new MyTimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int newTimeValue) {
                if (listener != null) {
                    listener.changeTime(newTimeValue);
                }
            }

            @Override
            public void onStartTouch() {
                VideoReviewBottomView.this.onStartTouch();
            }
        });
        // iv_cutdown triggers cutDown, and iv_screen_record below triggers screenRecord.
        findViewById(R.id.iv_cutdown).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cutDown();
                }
            }
        });
        findViewById(R.id.iv_screen_record).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.screenRecord();
                }
            }
        });
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public MyTimeRuleView getTimeRuleView() {
        return timeRuleView;
    }

    public void onStartTouch() {
        tracking = true;
    }

    /**
     * Nothing in this view clears tracking, so the owner must call this after handling a seek or
     * progress stays silenced.
     */
    public void onStopTrackingTouch() {
        tracking = false;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Follows the controller's show and hide of its components. The animation is ignored.
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
        // Only the position is forwarded, and the duration is dropped.
        if (!tracking && listener != null) {
            listener.onProgress(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    public interface OnListener {
        /**
         * The user moved the ruler to newTime (seconds of the day).
         */
        void changeTime(int newTime);

        void cutDown();

        /**
         * Playback position of the current clip, in milliseconds.
         */
        void onProgress(int progress);

        void screenRecord();
    }
}
