/*
 * Captures 16 kHz mono 16-bit PCM through one shared AudioRecord and passes each 320-byte block to
 * the MiniSdkBase native callback. startRecording picks an audio source, startAudio builds and
 * checks the recorder, and startRecordThread reads in a loop on a new thread until the volatile
 * isRecording flag is cleared. The recorder is released under the instance lock, either by that
 * thread after its loop ends or by onDestroy when no recording is running. The static AudioManager
 * is set in the constructor and is used only for speakerphone switching.
 */
package com.ds.dsll.old.minisdk.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.ds.dsll.app.AppContext;
import com.ixretro.sdk.base.MiniSdkBase;

public class PcmRecordManager {

    /**
     * Written by callers and by the reader thread; clearing it ends the read loop after the
     * current block.
     */
    public volatile boolean isRecording = false;
    public static PcmRecordManager instance = null;
    public AudioRecord audioRecord = null;
    public int bufferSize = 0;
    public int audiochn = 1;
    public int sampleRateInHz = 16000;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public String TAG = "AudioRecordManager";
    public MiniSdkBase mSdk = new MiniSdkBase();
    public static AudioManager audioManager;

    public PcmRecordManager() {
        //获取声音管理器
        audioManager = (AudioManager) AppContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        sampleRateInHz = 16000;
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        // 320 bytes per channel: 10 ms of 16-bit audio at 16 kHz
        bufferSize = audiochn * 320;
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock before constructing
     * it.
     */
    public static PcmRecordManager getInstance() {
        if (instance == null) {
            synchronized (PcmRecordManager.class) {
                if (instance == null) {
                    instance = new PcmRecordManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reuses any existing recorder, otherwise builds one for the given source with a buffer of at
     * least the platform minimum. On a bad state it releases and clears the field so the next call
     * starts fresh; returns whether the recorder is usable.
     */
    private boolean startAudio(int resource) {
        Log.e(TAG, "startRecording1111");
        if (audioRecord == null) {
            Log.e(TAG, "audioRecord == null");
            audioRecord = new AudioRecord(resource, sampleRateInHz, channelConfig, audioFormat,
                    Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)));
        }

        Log.e(TAG, "audioRecord_state:" + audioRecord.getState());
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            return true;
        } else {
            audioRecord.release();
            audioRecord = null;
            return false;
        }
    }

    private void startRecordThread() {
        // Set before the thread starts, so a second startRecording call returns early at once.
        isRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[bufferSize];
                    audioRecord.startRecording();

                    while (isRecording) {
                        // samples per channel read into the buffer (16-bit samples)
                        int read = audioRecord.read(buffer, 0, bufferSize);
                        // A negative read is an error code; leaving the loop lets the cleanup
                        // below release the recorder.
                        if (read < 0) {
                            isRecording = false;
                            break;
                        }
                        // With 320 bytes read and one channel this gives 320 / 1 / 2 = 160
                        // samples.
                        int bufferReadResult = read / audiochn / 2;
                        mSdk.Jni_RecordedDataIsAvailable(buffer, bufferReadResult, 2, 1,
                                sampleRateInHz, 100, 0, 0);
                    }

                    // Locked on the instance, as in onDestroy, so the recorder is released and
                    // cleared by only one path.
                    synchronized (PcmRecordManager.this) {
                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                            audioRecord = null;
                        }
                    }
                    Log.e(TAG, "audioRecord.stop()");
                } catch (Throwable t) {
                    Log.e(TAG, "Recording Failed");
                    isRecording = false;
                    synchronized (PcmRecordManager.this) {
                        if (audioRecord != null) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * While recording, only clears the flag and leaves the release to the reader thread; otherwise
     * releases any idle recorder here.
     */
    public void onDestroy() {
        if (isRecording) {
            isRecording = false;
            return;
        }
        synchronized (this) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public void setSpeakModel() {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        // Each call flips the speakerphone state after switching to in-call mode.
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }

    public void startRecording() {
        if (isRecording) {
            return;
        }
        // Tries the voice-communication, default and microphone sources in turn. A failed attempt
        // has already cleared the recorder, so each later try builds a new one.
        if (startAudio(MediaRecorder.AudioSource.VOICE_COMMUNICATION))
            startRecordThread();
        else if (startAudio(MediaRecorder.AudioSource.DEFAULT))
            startRecordThread();
        else if (startAudio(MediaRecorder.AudioSource.MIC))
            startRecordThread();
        else
            Log.e(TAG, "不能初始化录音");

    }

}
