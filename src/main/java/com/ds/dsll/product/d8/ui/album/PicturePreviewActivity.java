/*
 * Shows one album file whose path arrives in the KEY_IMAGE_PATH extra. A path that
 * FileUtil.isCommonVideo accepts plays in a VideoView with a play button, seek bar and elapsed and
 * total time labels; anything else is loaded into an ImageView with Glide. setDataToView reads
 * path and the view fields, so it relies on initData and initView having run first. Playback
 * starts when the play button sets the video path, the prepared listener then starts a polling
 * thread, and the completion listener resets the controls; into and sumDuration are shared between
 * those two.
 */
package com.ds.dsll.product.d8.ui.album;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;

public class PicturePreviewActivity extends BaseActivity {
    public static final String KEY_IMAGE_PATH = "key_image_path";
    public static final String KEY_IMAGE_TYPE = "key_image_type";
    public ImageView previewImage;
    public VideoView previewVideo;
    public String path;
    public LinearLayout llPlay;
    public ImageView ivPlay;
    public SeekBar seekBar;
    public TextView tvStopTime;
    public TextView tvStartTime;

    /**
     * Turns milliseconds into minutes:seconds, dropping partial seconds: 125000 gives 125 s, then
     * 2 min 5 s, so "02:05". Minutes are not wrapped at an hour, so 3725000 gives "62:05".
     */
    private String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        return String.format("%02d:%02d", minutes, remainingSeconds);
    }

    public boolean into = true;
    public int sumDuration = 0;

    /**
     * Pauses a running video and clears the button's selected state; otherwise sets the path on
     * the VideoView, which loads the file so that onPrepared starts playback, and marks the button
     * selected. handleClick calls this only when nothing is playing, so from a tap it always takes
     * the second branch.
     */
    private void pause() {
        if (previewVideo != null && previewVideo.isPlaying()) {
            previewVideo.pause();
            ivPlay.setSelected(false);
        } else {
            Log.d("wzd", "path:" + path);
            previewVideo.setVideoPath(path);
            ivPlay.setSelected(true);
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // The back arrow closes the screen, and a play tap while playing only shows a toast. Other
        // ids, ll_play included, reach only the superclass handler.
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.iv_play) {
            if (previewVideo.isPlaying()) {
                Toast.makeText(this, "正在播放中", Toast.LENGTH_SHORT).show();
            } else {
                pause();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        path = intent.getStringExtra(KEY_IMAGE_PATH);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        previewImage = findViewById(R.id.preview_image);
        previewVideo = findViewById(R.id.preview_video);
        ivPlay = findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(this);
        llPlay = findViewById(R.id.ll_play);
        llPlay.setOnClickListener(this);
        seekBar = findViewById(R.id.seekBar);
        tvStopTime = findViewById(R.id.tv_stop_time);
        tvStartTime = findViewById(R.id.tv_start_time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        if (FileUtil.isCommonVideo(path)) {
            previewImage.setVisibility(View.GONE);
            previewVideo.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.VISIBLE);
            llPlay.setVisibility(View.VISIBLE);

            // Returning false leaves the error unhandled, which under MediaPlayer's contract makes
            // the completion listener run next.
            previewVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                    return false;
                }
            });

            previewVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Pins the bar and elapsed label to the full duration, and sets into back to
                    // true so the next playback records a fresh offset.
                    seekBar.setProgress(previewVideo.getDuration());
                    tvStartTime.setText(formatTime(previewVideo.getDuration()));
                    ivPlay.setSelected(false);
                    into = true;

                }
            });

            previewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    previewVideo.start();
                    seekBar.setMax(previewVideo.getDuration());//最大值
                    tvStopTime.setText(formatTime(previewVideo.getDuration()));
                    // Polls once a second while the video plays. The loop, and the thread with it,
                    // ends once playback pauses or completes, and each prepare starts a new
                    // thread. An interrupt during the sleep is rethrown unchecked.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            int currentPosition;
                            try {
                                while (previewVideo != null && previewVideo.isPlaying()) {
                                    currentPosition = previewVideo.getCurrentPosition();
                                    // When the reported position exceeds the duration, the first
                                    // pass while into is true records that position as sumDuration
                                    // and clears into once it is nonzero; later positions are
                                    // shown relative to it. With duration 10000 and position
                                    // 10500, 0 is shown, and a second later 11500 shows 1000.
                                    if (currentPosition > previewVideo.getDuration()) {
                                        if (into) {
                                            if (previewVideo.getCurrentPosition() != 0) {
                                                into = false;
                                            }
                                            sumDuration = previewVideo.getCurrentPosition();
                                        }
                                        currentPosition = previewVideo.getCurrentPosition() - sumDuration;
                                    }
                                    String time = formatTime(currentPosition);

                                    // The label is set through runOnUiThread because this loop
                                    // runs off the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvStartTime.setText(time);
                                        }
                                    });
                                    seekBar.setProgress(currentPosition);
                                    sleep(1000);
                                }
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }.start();
                }
            });
        } else {
            previewImage.setVisibility(View.VISIBLE);
            previewVideo.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            llPlay.setVisibility(View.GONE);
            Glide.with(this).load(path).into(previewImage);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_preview;
    }
}
