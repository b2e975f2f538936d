/*
 * Plays a video from the URL passed under EXTRA_FILE_PATH, with two overlay masks shown when
 * LockType.needCrop accepts productNo. initData reads the extras and initView binds the player and
 * starts playback at once. Back presses and onPause go through the player library first.
 */
package com.ds.dsll.module.device.preview;

import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.product.lock.core.LockType;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class PreviewVideoActivity extends BaseActivity {

    public final static String EXTRA_FILE_PATH = "fileUrl";

    public String fileUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_preview;
    }
    public VideoSurface topMaskVs, bottomMaskVs;
    public  JCVideoPlayerStandard playView ;
    public String productNo;
    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        fileUrl = getIntent().getStringExtra(EXTRA_FILE_PATH);
        productNo = getIntent().getStringExtra("productNo");
    }

    @Override
    public void initView() {
        super.initView();
        playView = (JCVideoPlayerStandard)findViewById(R.id.player_standard);
        findViewById(R.id.img_back).setOnClickListener(this);
        topMaskVs = (VideoSurface) findViewById(R.id.top_mask);
        bottomMaskVs = (VideoSurface) findViewById(R.id.bottom_mask);

        if(LockType.needCrop(productNo))
        {
            topMaskVs.setVisibility(View.VISIBLE);
            bottomMaskVs.setVisibility(View.VISIBLE);
        }

        // Playback starts inside initView, so fileUrl from initData must already be set. The
        // tiny-window, back and fullscreen controls are hidden afterwards.
        playView.setUp(fileUrl, 2,"");
        playView.startVideo();
        playView.tinyBackImageView.setVisibility(View.GONE);
        playView.backButton.setVisibility(View.GONE);
        playView.fullscreenButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When the player library consumes the back press, the activity stays open. Otherwise the
        // normal back handling runs.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player instance so playback stops when the screen is paused.
        JCVideoPlayer.releaseAllVideos();
    }
}
