/*
 * Plays one recording passed in as a Parcelable row and lets the user delete it. initData reads
 * the row, initView fills the title and total duration from it, and setDataToView prepares a
 * MediaPlayer on the row's file URL asynchronously. The play button's selected state means
 * playing; while playing, a Timer polls the player every 50 ms and posts position updates to the
 * UI thread. Deleting broadcasts event 140 and closes the screen; onDestroy stops the timer and
 * releases the player.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.task.RecordDeleteTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.product.t8.bean.RecordBean;
import com.ds.dsll.product.t8.view.MyProgressBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description :录音详情
 */
public class RecordDetailsActivity extends BaseActivity {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView txtRight;
    public MyProgressBar recordProgress;
    public ImageView ivPlay;
    public TextView tvStartTime, tvFinisTime;
    /**
     * Created in setDataToView, released and nulled in onDestroy; the polling task checks for
     * null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set by the prepare callback; until then play taps that are not pauses do nothing.
     */
    private boolean prepared;
    public RecordBean.Rows rows;
    public static final String KEY_DATA = "data";
    @Override
    public int getLayoutId() {
        return R.layout.activity_record_details;
    }

    @Override
    public void initData() {
        super.initData();
        // Must be set before initView, which dereferences it for the title and duration.
        rows = getIntent().getParcelableExtra(KEY_DATA);
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = (ImageView)findViewById(R.id.left_image_view);
        bar_back.setOnClickListener(this);
        bar_title = (TextView)findViewById(R.id.center_text_view);
        bar_title.setText(rows.getName());
        txtRight = (TextView)findViewById(R.id.txt_right);
        txtRight.setOnClickListener(this);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setTextColor(getResources().getColor(R.color.recordDeleteColor));
        txtRight.setText("删除");
        tvStartTime = (TextView)findViewById(R.id.tv_start_time);
        tvFinisTime = (TextView)findViewById(R.id.tv_finish_time);
        // The total time shows the row's duration string as stored, not a value read from the
        // player.
        tvFinisTime.setText(rows.getDuration());
        recordProgress = (MyProgressBar)findViewById(R.id.record_progress);
        recordProgress.setTouch(false);
        ivPlay = (ImageView)findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(this);
    }

    @Override
    public void handleClick(int viewID) {
        super.handleClick(viewID);
        switch(viewID) {
            case R.id.iv_play:
                // Selected means playing: pausing stops polling, so the shown position freezes at
                // the pause point.
                if (ivPlay.isSelected()) {
                    ivPlay.setSelected(false);
                    mediaPlayer.pause();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else if (prepared) {
                    ivPlay.setSelected(true);
                    mediaPlayer.start();
                    // The bar's max comes from the player, so progress and getCurrentPosition
                    // share millisecond units.
                    recordProgress.setMax(mediaPlayer.getDuration());
                    // A timer cancelled on pause or completion is nulled, so a new one is made
                    // here; a cancelled Timer cannot schedule again.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // Every 50 ms, starting immediately, this reads the player and updates the
                    // views on the UI thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The runnable is queued from the timer thread and may run
                                    // after onDestroy has released and nulled the player.
                                    if (mediaPlayer == null) {
                                        return;
                                    }
                                    int position = mediaPlayer.getCurrentPosition();
                                    int duration = mediaPlayer.getDuration();
                                    String time = DateUtil.generateRecordTime(position);
                                    tvStartTime.setText(time);
                                    recordProgress.setProgress(position);
                                    // End of playback resets the button, time label and bar and
                                    // stops polling; the next play tap starts the player again.
                                    if (position >= duration) {
                                        ivPlay.setSelected(false);
                                        tvStartTime.setText("00:00:00");
                                        recordProgress.setProgress(0);
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                    }
                                }
                            });
                        }
                    }, 0, 50);
                }
                break;
            case R.id.left_image_view:
                finish();
                break;
            case R.id.txt_right:
                deleteRecord(String.valueOf(rows.getId()));
                break;
        }
    }
    /**
     * Polling timer while playing, null otherwise.
     */
    public Timer timer;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the player is released so no new tick reads a released
        // player; a tick already posted is caught by the null check.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        });
        try {
            // An IOException here is only logged; prepareAsync is skipped, prepared stays false
            // and the play button does nothing.
            mediaPlayer.setDataSource(rows.getFileUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recordProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Deletes only this recording; a failure leaves the screen open and unchanged.
     */
    private void deleteRecord(String ids) {
        RecordDeleteTask task = new RecordDeleteTask(ids, new TaskResult() {
            @Override
            public void taskComplete(Object object) {
                // 140 tells the record list to reload
                EventBus.send(new EventInfo(140));
                finish();
            }
    
            @Override
            public void taskFailed(int code, String message) {
    
            }
        });
        task.action();
    }
}
