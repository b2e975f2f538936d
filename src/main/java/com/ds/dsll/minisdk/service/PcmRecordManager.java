/*
 * Captures 16 kHz mono 16-bit PCM on a background thread and passes each chunk to the native SDK.
 * startRecording starts a reader thread, which loops while the volatile isRecording flag stays
 * true. Clearing the flag through setRecording(false) or onDestroy ends the loop, and the thread
 * then stops and releases the AudioRecord. Every release happens under the instance monitor and
 * nulls the field, so the recorder is freed once and rebuilt on the next start.
 */
package com.ds.dsll.minisdk.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.ds.dsll.MyApplication;
import com.ixretro.sdk.base.MiniSdkBase;

public class PcmRecordManager {
    public int audiochn = 1;
    public int sampleRateInHz = 16000;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public volatile boolean isRecording = false;
    public AudioRecord audioRecord = null;
    public int bufferSize = 0;

    public  static  PcmRecordManager instance;
    public static AudioManager audioManager;
    public String TAG = "AudioRecordManager";
    public MiniSdkBase  mSdk = new MiniSdkBase();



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

    public PcmRecordManager() {
        audioManager = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        sampleRateInHz = 16000;

        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,  channelConfig,audioFormat);
        // Each read is 320 bytes: 160 16-bit samples per channel, which is 10 ms at 16 kHz mono.
        bufferSize = audiochn * 320 ;

        // The recorder's internal buffer is the larger of 320 bytes and the platform minimum,
        // while each read still takes bufferSize bytes.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHz,
                channelConfig, audioFormat, Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)));

    }

    public void onDestroy() {
        // While a capture thread is running, only the flag is cleared. That thread then stops and
        // releases the recorder itself.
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


    public void setRecording(boolean recording) {
        isRecording = recording;
    }


    public void setSpeakModel() {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        // Toggles the speakerphone on each call, so two calls restore the earlier routing.
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }


    public void startRecording() {
        Log.e(TAG, "startRecording1111");
        if (isRecording) {
            return;
        }
        // A finished session or onDestroy nulls the recorder, so it is rebuilt here, this time
        // with the MIC source.
        if (audioRecord == null) {
            Log.e(TAG, "audioRecord == null");

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz,
                    channelConfig, audioFormat,  Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)));

        }
        Log.e(TAG, "audioRecord_state:" + audioRecord.getState());
        // The flag is set before the thread starts, so a second startRecording call returns early
        // instead of starting another reader.
        isRecording = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    final byte data[] = new byte[bufferSize];
                    audioRecord.startRecording();
                    while (isRecording) {
                        int read = audioRecord.read(data, 0, bufferSize);
                        // A negative read is an AudioRecord error code, and it ends the session.
                        if (read < 0) {
                            isRecording = false;
                            break;
                        }
                        // samples per channel, 16-bit PCM
                        int in_audio_len =  read / audiochn / ( 2);

                        // After a full 320-byte read, 160 samples are handed to the native layer
                        // together with the sample rate. The same data buffer is reused for the
                        // next read.
                        mSdk.Jni_RecordedDataIsAvailable(data,in_audio_len,2,1,sampleRateInHz,100,0,0);



                    }

                    // Locks the same monitor as onDestroy, so the recorder is stopped and released
                    // only once and the field is nulled for the next start.
                    synchronized (PcmRecordManager.this) {
                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                            audioRecord = null;
                        }
                    }
                    Log.e(TAG, "audioRecord.stop()");

                } catch (Throwable t) {
                    // Any failure ends this recording thread, logs and releases the recorder.
                    Log.e(TAG, "Recording Failed");
                    // Clearing the flag here lets a later startRecording begin a new session.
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


}
