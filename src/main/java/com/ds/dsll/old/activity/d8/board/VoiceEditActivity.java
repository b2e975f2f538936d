/*
 * Drives a screen for recording a new voice message, or playing back or deleting an existing one.
 * initView reads the intent extras and wires the views. setDataToView then picks the mode: with no
 * BoardMessage only the middle button shows, offering StartRecord; with one, the stored duration
 * shows and the left button plays while the right button deletes. The action each CallButtonView
 * currently holds decides what its next click does, so those actions act as the screen's state.
 * All recording and playback goes through one VoiceEditViewModel.
 */
package com.ds.dsll.old.activity.d8.board;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.d8.board.data.BoardMessage;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.CallButtonView;

public class VoiceEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True only when a BoardMessage arrived in the intent; after playback stops it decides whether
     * the left button goes back to PlayRecord or to TryListen.
     */
    public boolean isEdit = false;
    public static final String EXTRA_KEY_DATA = "key_data";
    public static final String EXTRA_KEY_POSITION = "key_position";

    public CallButtonView leftBtn;
    public CallButtonView rightBtn;
    public CallButtonView middleBtn;
    public Chronometer recordTimer;

    public VoiceEditViewModel viewModel;
    public View statusBar;
    public BoardMessage boardMessage;
    public String identify = "";
    public String p2pId;
    public int position;

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // Sizes the placeholder view to the value Utils.getStatusBarHeight returns, so the content
        // starts below the status bar.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this);
        identify = getIntent().getStringExtra("identify");
        p2pId = getIntent().getStringExtra("p2pId");
        // A missing extra gives null, and null selects new-recording mode in setDataToView.
        boardMessage = (BoardMessage) getIntent().getSerializableExtra(EXTRA_KEY_DATA);
        // Falls back to 0 when the extra is absent.
        position = getIntent().getIntExtra(EXTRA_KEY_POSITION, 0);
        viewModel = new VoiceEditViewModel(this);
        recordTimer = (Chronometer) findViewById(R.id.voice_time);
        // With format "%s" the chronometer shows its plain elapsed text, such as "00:05", which
        // the right button compares against "00:00".
        recordTimer.setFormat("%s");
        findViewById(R.id.back).setOnClickListener(this);

        leftBtn = (CallButtonView) findViewById(R.id.left_btn);
        rightBtn = (CallButtonView) findViewById(R.id.right_btn);
        middleBtn = (CallButtonView) findViewById(R.id.middle_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
    }

    private void setDataToView() {
        // New recording: only the middle button is shown until the first recording stops.
        if (boardMessage == null) {
            isEdit = false;
            middleBtn.setVisibility(View.VISIBLE);
            middleBtn.setAction(CallButtonView.Action.StartRecord);
        } else {
            isEdit = true;
            // In edit mode the timer only displays the stored duration text and is never started.
            recordTimer.setText(boardMessage.getDurationDesc());
            recordTimer.setVisibility(View.VISIBLE);
            middleBtn.setVisibility(View.GONE);
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
            leftBtn.setAction(CallButtonView.Action.PlayRecord);
            rightBtn.setAction(CallButtonView.Action.DeleteRecord);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_edit);
        initView();
        Utils.fullScreen(this, false);
        // Only RECORD_AUDIO is checked, although storage is requested too. Request code 1013 must
        // match the check in onRequestPermissionsResult, and the buttons get no actions until
        // setDataToView runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1013);
        } else {
            setDataToView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A middle button showing StopRecord means a recording is running, so the recorder is
        // stopped and released. Exceptions are only printed so that teardown continues to
        // stopPlay.
        if (middleBtn.getAction() == CallButtonView.Action.StopRecord) {
            try {
                viewModel.stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            viewModel.stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, which is RECORD_AUDIO's because it is first in the request, is
        // checked. If it is denied, setDataToView never runs and the buttons keep no action.
        if (requestCode == 1013 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDataToView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                viewModel.stopPlay();
                finish();
            }
            break;

            case R.id.right_btn: {
                CallButtonView.Action action = rightBtn.getAction();
                // The check runs before either action, so Delete is blocked as well when the timer
                // reads "00:00". A recording under one second also shows "00:00", and the user
                // then stays on the screen.
                String rTime = recordTimer.getText().toString();
                if (rTime.equals("00:00")) {
                    Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (action == CallButtonView.Action.Save) {
                    // The timer text, for example "00:07", is passed on as the duration
                    // description. The upload runs in the background and finish does not wait for
                    // it.
                    String duration = recordTimer.getText().toString();
                    LogUtil.d("recordTimer", "duration:" + duration);
                    viewModel.saveRecord(duration, identify, p2pId);
                    finish();
                } else if (action == CallButtonView.Action.DeleteRecord) {
                    // A new, unsaved recording has no message, so there is nothing to delete and
                    // the screen just closes.
                    if (boardMessage != null) {
                        viewModel.deleteRecord(boardMessage, identify, p2pId);
                    }
                    finish();
                }
            }
            break;

            case R.id.middle_btn: {
                CallButtonView.Action action = middleBtn.getAction();
                if (action == CallButtonView.Action.StartRecord) {
                    middleBtn.setAction(CallButtonView.Action.StopRecord);
                    // Setting the base to now makes the timer count up from "00:00".
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    recordTimer.setVisibility(View.VISIBLE);
                    recordTimer.start();
                    viewModel.startRecord();
                } else if (action == CallButtonView.Action.StopRecord) {
                    // Freezes the timer at the recorded length and offers three choices: listen
                    // (left), record again (middle) and save (right).
                    recordTimer.stop();
                    leftBtn.setAction(CallButtonView.Action.TryListen);
                    middleBtn.setAction(CallButtonView.Action.ResumeRecord);
                    rightBtn.setAction(CallButtonView.Action.Save);
                    leftBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.VISIBLE);
                    viewModel.stopRecord();
                } else if (action == CallButtonView.Action.ResumeRecord) {
                    // Starts a fresh take. Playback is stopped, the extra buttons are hidden and
                    // the timer restarts at zero; startRecord deletes the previous file first.
                    viewModel.stopPlay();
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    middleBtn.setAction(CallButtonView.Action.StopRecord);
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    recordTimer.start();
                    viewModel.startRecord();
                }
            }
            break;

            case R.id.left_btn: {
                CallButtonView.Action action = leftBtn.getAction();
                if (action == CallButtonView.Action.TryListen
                        || action == CallButtonView.Action.PlayRecord) {
                    // While playing, the left button holds StopRecord, so the next tap reaches the
                    // branch below. The view model plays the local recording if one exists,
                    // otherwise the message's voice URL.
                    leftBtn.setAction(CallButtonView.Action.StopRecord);
                    viewModel.playRecord(boardMessage);
                } else if (action == CallButtonView.Action.StopRecord) {
                    // Gives the left button back the label that fits the mode.
                    if (isEdit) {
                        leftBtn.setAction(CallButtonView.Action.PlayRecord);
                    } else {
                        leftBtn.setAction(CallButtonView.Action.TryListen);
                    }
                    viewModel.stopPlay();
                }
            }
            break;
        }
    }

}
