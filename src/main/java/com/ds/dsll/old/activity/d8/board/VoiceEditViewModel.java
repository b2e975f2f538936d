/*
 * Wraps MediaRecorder and MediaPlayer for the voice edit screen and passes saved recordings to an
 * upload task and then to MessageViewModel. voiceSavedPath is the shared state. startRecord fills
 * it and writes there, playRecord prefers it over a message's URL, and saveRecord uploads that
 * file. The recorder and player are created on first use, and stopRecord and stopPlay release them
 * and null the fields, so the next start builds new ones.
 */
package com.ds.dsll.old.activity.d8.board;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.widget.Toast;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.activity.d8.board.data.BoardMessage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceEditViewModel {

    public MediaPlayer mediaPlayer;
    public MediaRecorder mediaRecorder;
    public final Context context;
    /**
     * Null until the first startRecord; after that it names the file of the latest recording.
     */
    public String voiceSavedPath;

    public VoiceEditViewModel(Context context) {
        this.context = context;
    }

    //删除
    public void deleteRecord(BoardMessage boardMessage, String identify, String p2pId) {
        // Playback is stopped before the message is removed. msgId is turned into a String by
        // concatenating it with "".
        stopPlay();
        MessageViewModel.getInstance().delete(boardMessage.getMsgId()+"", identify, p2pId);
    }

    public String getVoiceSavedPath() {
        // Once a path is set it comes back unchanged, so recording again reuses the same file name
        // after startRecord deletes the old file.
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            return voiceSavedPath;
        }
        // Builds the path: the app's external files directory plus "voice", created if missing,
        // and a name made from System.currentTimeMillis at call time.
        String voiceDir = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "voice";
        File dir = new File(voiceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return voiceDir + File.separator + "voice_record_" + System.currentTimeMillis() + ".mp3";
    }

    //播放录音
    public void playRecord(BoardMessage boardMessage) {
        // A set local path takes priority. If its file is missing nothing plays, and the message
        // URL is not tried instead.
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            if (new File(voiceSavedPath).exists()) {
                startPlay(voiceSavedPath);
            }
        } else if (boardMessage != null && !TextUtils.isEmpty(boardMessage.getVoiceUrl())) {
            startPlay(boardMessage.getVoiceUrl());
        }
    }

    //上传后保存
    public void saveRecord(String voiceDuration, String deviceKey, String p2pId) {
        // Does nothing when nothing was recorded or the file is gone; otherwise playback is
        // stopped so the file is not in use during upload.
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            File file = new File(voiceSavedPath);
            if (file.exists()) {
                stopPlay();
                UploadFileTask uploadFileTask = new UploadFileTask(2, file, new TaskResult<String>() {
                    @Override
                    public void taskComplete(String uploadRst) {
                        LogUtil.d("pcm", "uploadFile OK:" + uploadRst);
                        // An empty upload result is dropped with no toast; otherwise it goes to
                        // addData along with the duration text, device key and p2pId.
                        if (!TextUtils.isEmpty(uploadRst)) {
                            MessageViewModel.getInstance().addData("", deviceKey, "", null, uploadRst, voiceDuration, p2pId);
                        }
                    }

                    @Override
                    public void taskFailed(int errorCode, String errorMsg) {
                        // Uses the application context, which stays valid after the activity
                        // finishes, as it does right after calling saveRecord.
                        Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
                uploadFileTask.action();
            }
        }
    }

    //开始播放
    public void startPlay(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // prepare blocks, especially for a remote URL, so it runs on a background thread. Each
        // call creates a new executor, shut down once its task has run.
        final MediaPlayer player = mediaPlayer;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(path);
                    player.setLooping(false);
                    player.prepare();
                    player.start();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    player.release();
                    // Nulls the field only if no newer player has replaced it since this task was
                    // queued.
                    if (mediaPlayer == player) {
                        mediaPlayer = null;
                    }
                }
            }
        });
        executor.shutdown();
    }

    //开始录音
    public void startRecord() {
        // stopRecord nulls the recorder, so each take after a stop gets a new MediaRecorder.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            File oldFile = new File(voiceSavedPath);
            // Removes the previous take so a new recording replaces it.
            if (oldFile.exists()) {//重新录制
                oldFile.delete();
            }
        }
        voiceSavedPath = getVoiceSavedPath();
        // MediaRecorder needs this order before prepare: source, output format, encoder, then
        // output file.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(voiceSavedPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            // A failed prepare is only printed, but voiceSavedPath is already set; playRecord and
            // saveRecord still check that the file exists.
            e.printStackTrace();
        }
    }

    //停止播放
    public void stopPlay() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never got prepared, for
                // example while prepare is still running on the background thread. It is caught so
                // release always follows.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //结束录音
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when stopped too soon after start
                // with no valid data. It is caught so the recorder is still released.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
