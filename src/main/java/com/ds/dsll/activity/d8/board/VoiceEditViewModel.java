/*
 * Wraps MediaRecorder, MediaPlayer and the upload call used by the voice editor. voiceSavedPath is
 * their shared state. startRecord points it at a new timestamped file in the app's external
 * "voice" folder, playRecord prefers it over a message's remote URL, and saveRecord uploads it.
 * After a successful upload, a non-empty returned URL is added as a voice note through
 * MessageViewModel. The recorder and player are created lazily, then released and nulled by
 * stopRecord and stopPlay, so each start after a stop builds a fresh instance.
 */
package com.ds.dsll.activity.d8.board;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.widget.Toast;

import com.ds.dsll.MyApplication;
import com.ds.dsll.activity.d8.board.data.BoardMessage;
import com.ds.dsll.bean.Response;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VoiceEditViewModel {

    public String voiceSavedPath;
    public Context context;
    public MediaRecorder mediaRecorder;
    public MediaPlayer mediaPlayer;
    public String selfId;
    public String token;
    public SharePerenceUtils sharePerenceUtils;

    public VoiceEditViewModel(Context context) {
        this.context = context;
        sharePerenceUtils = new SharePerenceUtils(MyApplication.getAppContext());
        // The token is read once at construction, and every upload from this instance uses that
        // value.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
    }

    /**
     * Slot 0 holds the upload subscription, which is disposed as soon as the response arrives.
     */
    public DisposeArray disposeArray = new DisposeArray(3);

    private String getVoiceSavedPath() {
        File file = context.getExternalFilesDir("");
        // Produces a path such as <external files>/voice/voice_record_<millis>.mp3, creating the
        // folder on first use. Names are unique per millisecond.
        String path = file.getAbsolutePath() + File.separator + "voice";
        File fileDir = new File(path);
        if (!fileDir.exists()) fileDir.mkdirs();
        path = path + File.separator + "voice_record_" + System.currentTimeMillis() + ".mp3";
        return path;
    }

    public void deleteRecord(BoardMessage boardMessage, String identify, String p2pId) {
        stopPlay();
        MessageViewModel.getInstance().delete(boardMessage.getMsgId() + "", identify, p2pId);
    }

    public void playRecord(BoardMessage boardMessage) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // A local recording wins over the message URL. If its file is gone, nothing plays.
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            File file = new File(voiceSavedPath);
            if (!file.exists()) {
                return;
            }
            try {
                mediaPlayer.setDataSource(voiceSavedPath);
                // With looping on, playback repeats until stopPlay is called.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed prepare, the player is released and nulled so the next call
                // builds a new one.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if (null != boardMessage && !TextUtils.isEmpty(boardMessage.getVoiceUrl())) {
            try {
                mediaPlayer.setDataSource(boardMessage.getVoiceUrl());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void saveRecord(String duration, String identify, String p2pId) {
        // Does nothing when no recording was made through this instance or when its file has
        // vanished.
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            File file = new File(voiceSavedPath);
            if (!file.exists()) {
                return;
            }
            stopPlay();
            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("multipart/form-data"), file))
                    .build();
            disposeArray.set(0, HttpContext.apply(HttpContext.getApi().uploadFile(multipartBody, token)).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int code, Response response) {
                    disposeArray.dispose(0);
                    // The response data is expected to be the uploaded file's URL as a String.
                    String url = response == null ? null : (String) response.data;
                    LogUtil.d("pcm", "uploadFile OK:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        // A voice note carries an empty title and text, plus the URL and the
                        // duration string.
                        MessageViewModel.getInstance().addData("", identify, "", url, duration, p2pId);
                    } else {
                        // Uses the application context because the activity calls finish right
                        // after saveRecord and may be gone by now.
                        Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }));
        }
    }

    public void startRecord() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // Only the latest take is kept. Each start deletes the previous file, so resuming records
        // afresh rather than appending.
        if (!TextUtils.isEmpty(voiceSavedPath)) {
            File file = new File(voiceSavedPath);
            if (file.exists()) {
                file.delete();
            }
        }
        voiceSavedPath = getVoiceSavedPath();
        // MediaRecorder requires this order: audio source, output format, encoder, output file,
        // then prepare and start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(voiceSavedPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            // The player is stopped, released and nulled, so a later playRecord creates a new one.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopRecord() {
        if (mediaRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no audio was captured, and that
            // exception propagates to the caller.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
