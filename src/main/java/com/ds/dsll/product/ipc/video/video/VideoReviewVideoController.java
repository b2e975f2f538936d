package com.ds.dsll.product.ipc.video.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ds.dsll.product.ipc.video.VideoReviewFragment;
import com.yc.video.controller.BaseVideoController;

/**
 * Player controller of the SD-card playback. It carries the bottom bar and the clip being played,
 * whose startTime maps playback progress onto the time of day.
 */
public class VideoReviewVideoController extends BaseVideoController {
    public final VideoReviewBottomView bottomView;
    public VideoReviewFragment.VideoBean videoBean;

    public VideoReviewVideoController(@NonNull Context context) {
        super(context);
        bottomView = new VideoReviewBottomView(context);
        addControlComponent(bottomView, false);
    }

    public VideoReviewBottomView getBottomView() {
        return bottomView;
    }

    public VideoReviewFragment.VideoBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoReviewFragment.VideoBean videoBean) {
        this.videoBean = videoBean;
    }
}
