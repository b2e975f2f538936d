/*
 * Plays one recorded event video from a URL passed in the Intent, shows its capture type and time,
 * and lets the user save it as an .mp4 file. initData reads the URL, name, type and time extras.
 * initView binds the views, reads productNo and shows two overlay surfaces when LockType.needCrop
 * accepts it. setDataToView fills the labels and starts playback, so it expects initView to have
 * bound the views first. The same needCrop check also picks the folder a download is saved to.
 */
package com.ds.dsll.module.device.preview;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.product.lock.core.LockType;
import com.hb.dialog.myDialog.MyAlertDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;

public class A8EventPreviewActivity extends BaseActivity {
    public String videoUrl;
    public String videoName;
    public String eventType;
    public String videoTime;
    public TextView timeTv,typeTv;

    public JCVideoPlayerStandard videoPlayer;
    public VideoSurface topMaskVs, bottomMaskVs;
    public String productNo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_preview_video;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.tv_download:
                download();
                break;
        }
    }

    /**
     * Asks for confirmation, then does the network and file work on a new worker thread so it
     * stays off the UI thread. Cancelling only closes the dialog.
     */
    private void download() {
        new MyAlertDialog(this).builder().setTitle("确认下载").setMsg("确认下载" +videoName+".mp4"+"吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The A8 video folder is the default. It is replaced by the L8
                                    // video folder when needCrop accepts productNo.
                                    String saveFilePath = PathManager.getA8VideoPath(A8EventPreviewActivity.this);
                                    if (LockType.needCrop(productNo)) {
                                        saveFilePath = PathManager.getL8VideoPath(A8EventPreviewActivity.this);
                                    }
                                    // Saves under videoName plus .mp4, the same name shown in the
                                    // confirmation message.
                                    FileUtils.downPhotos(videoUrl, saveFilePath, videoName, ".mp4");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Posted from the click handler as soon as the worker thread starts,
                        // without waiting for the download.
                        Toast.makeText(A8EventPreviewActivity.this, "视频已保存本地相册", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoName = intent.getStringExtra("videoName");
        eventType = intent.getStringExtra("eventType");
        videoTime = intent.getStringExtra("videoTime");
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.tv_shooting_time);
        typeTv = (TextView) findViewById(R.id.tv_shooting_type);
        videoPlayer = (JCVideoPlayerStandard)findViewById(R.id.video_player);
        // productNo is read here rather than in initData. It is set before the needCrop check
        // below and before any download can be confirmed.
        productNo = getIntent().getStringExtra("productNo");
        topMaskVs = (VideoSurface) findViewById(R.id.top_mask);
        bottomMaskVs = (VideoSurface) findViewById(R.id.bottom_mask);

        if(LockType.needCrop(productNo))
        {
            topMaskVs.setVisibility(View.VISIBLE);
            bottomMaskVs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player instance, so playback stops once this screen is paused.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        typeTv.setText("抓拍类型：" + eventType);
        timeTv.setText("抓拍时间：" + videoTime);
        play();
    }

    private void play() {
        // After setUp and start, the player's tiny-window back, back and fullscreen controls are
        // hidden, leaving the layout's own back arrow.
        videoPlayer.setUp(videoUrl, 2,"");
        videoPlayer.startVideo();
        videoPlayer.tinyBackImageView.setVisibility(View.GONE);
        videoPlayer.backButton.setVisibility(View.GONE);
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
    }
}
