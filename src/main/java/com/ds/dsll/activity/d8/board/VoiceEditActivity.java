/*
 * Records, plays back, saves or deletes a voice note for the message board. The Action currently
 * held by each CallButtonView decides what a tap on it does. The activity drives this button state
 * machine, while VoiceEditViewModel owns the recorder, the player and the upload. Without a
 * BoardMessage extra, only the middle button appears, to start recording. Stopping reveals
 * try-listen and save, and resuming hides them again. With a BoardMessage, the stored duration is
 * shown with play and delete buttons. Buttons are configured only once RECORD_AUDIO is granted,
 * either at once in onCreate or later in onRequestPermissionsResult.
 */
package com.ds.dsll.activity.d8.board;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.dsll.R;
import com.ds.dsll.activity.d8.board.data.BoardMessage;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.CallButtonView;

public class VoiceEditActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_KEY_DATA = "key_data";
    public static final String EXTRA_KEY_POSITION = "key_position";
    public View statusBar;
    public CallButtonView leftBtn;
    public CallButtonView middleBtn;
    public CallButtonView rightBtn;
    public BoardMessage boardMessage;
    public Chronometer recordTimer;
    /**
     * 是否是编辑的音频
     */
    public boolean isEdit = false;
    public String identify = "";
    public int position;
    public String p2pId;
    /**
     * Created once per activity in initView with the activity as its context. It holds the
     * recording path across taps.
     */
    public VoiceEditViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_edit);
        initView();
        Utils.fullScreen(this, false);
        // Storage permission is requested as well, but only the first result, RECORD_AUDIO, is
        // checked later. If it is denied, setDataToView never runs and the buttons keep their
        // layout defaults.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1013);
        } else {
            setDataToView();
        }
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        lp.height = Utils.getStatusBarHeight(this);
        identify = getIntent().getStringExtra("identify");
        p2pId = getIntent().getStringExtra("p2pId");
        boardMessage = (BoardMessage) getIntent().getSerializableExtra(EXTRA_KEY_DATA);
        position = getIntent().getIntExtra(EXTRA_KEY_POSITION, 0);
        viewModel = new VoiceEditViewModel(this);
        recordTimer = findViewById(R.id.voice_time);
        // "%s" shows the chronometer's own elapsed text unchanged, for example "00:05". The save
        // and delete branch compares against that exact form.
        recordTimer.setFormat("%s");
        findViewById(R.id.back).setOnClickListener(this);
        leftBtn = findViewById(R.id.left_btn);
        rightBtn = findViewById(R.id.right_btn);
        middleBtn = findViewById(R.id.middle_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
    }


    private void setDataToView() {
        if (boardMessage == null) {
            //第一次编辑
            isEdit = true;
            middleBtn.setVisibility(View.VISIBLE);
            middleBtn.setAction(CallButtonView.Action.StartRecord);
        } else {
            isEdit = true;
            //编辑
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                viewModel.stopPlay();
                finish();
                break;
            case R.id.left_btn:
                CallButtonView.Action leftBtnAction = leftBtn.getAction();
                // While audio plays, the left button shows StopRecord, so the next tap stops
                // playback. playRecord prefers the file just recorded and falls back to the
                // message's voice URL.
                if (leftBtnAction == CallButtonView.Action.TryListen || leftBtnAction == CallButtonView.Action.PlayRecord) {
                    leftBtn.setAction(CallButtonView.Action.StopRecord);
                    viewModel.playRecord(boardMessage);
                } else if (leftBtnAction == CallButtonView.Action.StopRecord) {
                    // setDataToView sets isEdit to true in both of its branches. Once it has run,
                    // this branch labels the button PlayRecord.
                    if (isEdit) {
                        leftBtn.setAction(CallButtonView.Action.PlayRecord);
                    } else {
                        leftBtn.setAction(CallButtonView.Action.TryListen);
                    }
                    viewModel.stopPlay();
                }
                break;
            case R.id.middle_btn:
                CallButtonView.Action action = middleBtn.getAction();
                if (action == CallButtonView.Action.StartRecord) {
                    middleBtn.setAction(CallButtonView.Action.StopRecord);
                    // The base resets to now, so the timer counts from 00:00 for each recording.
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    recordTimer.setVisibility(View.VISIBLE);
                    recordTimer.start();
                    viewModel.startRecord();
                } else if (action == CallButtonView.Action.StopRecord) {
                    recordTimer.stop();
                    leftBtn.setAction(CallButtonView.Action.TryListen);
                    middleBtn.setAction(CallButtonView.Action.ResumeRecord);
                    rightBtn.setAction(CallButtonView.Action.Save);
                    leftBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.VISIBLE);
                    viewModel.stopRecord();
                } else if (action == CallButtonView.Action.ResumeRecord) {
                    //继续录制
                    viewModel.stopPlay();
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    middleBtn.setAction(CallButtonView.Action.StopRecord);
                    // The timer restarts from zero because startRecord deletes the previous file
                    // and records into a new one. Resuming therefore replaces the earlier take,
                    // and the timer matches the new file.
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    recordTimer.start();
                    viewModel.startRecord();
                }
                break;
            case R.id.right_btn:
                CallButtonView.Action rightAction = rightBtn.getAction();
                // "00:00" means less than one second since the timer base. This check also runs
                // for DeleteRecord, where the text is the stored duration description, so delete
                // is refused when that description reads "00:00".
                String duration = recordTimer.getText().toString();
                if (duration.equals("00:00")) {
                    Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rightAction == CallButtonView.Action.Save) {
                    // The chronometer text, such as "00:07", becomes the duration string stored
                    // with the uploaded note.
                    String text = recordTimer.getText().toString();
                    LogUtil.d("recordTimer", "duration:" + text);
                    // The upload finishes asynchronously in the view model. Finishing the activity
                    // right away does not cancel it, since onDestroy only stops playback and recording.
                    viewModel.saveRecord(text, identify, p2pId);
                    finish();
                } else if (rightAction == CallButtonView.Action.DeleteRecord) {
                    if (null != boardMessage) {
                        viewModel.deleteRecord(boardMessage, identify, p2pId);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording is in progress only while the middle button shows StopRecord.
        // MediaRecorder.stop can throw a RuntimeException when no audio was captured, which is why
        // this call is caught.
        if (middleBtn.getAction() == CallButtonView.Action.StopRecord) {
            try {
                viewModel.stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            viewModel.stopPlay();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted
        if (requestCode == 1013 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDataToView();
        }
    }
}
