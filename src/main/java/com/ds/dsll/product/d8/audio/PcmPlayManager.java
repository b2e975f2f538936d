/*
 * Plays the far end's audio as a singleton: one thread pulls 160-sample frames of 16 kHz mono
 * 16-bit PCM from the native SDK and writes them to a streaming AudioTrack. startPlay and stopPlay
 * steer that thread only through m_isRunIng and m_PcmPlayThread. stopPlay does not join, so the
 * loop sees the change on its next pass and releases its own track.
 */
package com.ds.dsll.product.d8.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ixretro.sdk.base.MiniSdkBase;

public class PcmPlayManager {

    public static PcmPlayManager instance;

    public AudioTrack audioTrack;

    /**
     * Identity of the current playback thread; a loop keeps running only while it is still this
     * thread, so an old loop ends even if a new start sets m_isRunIng back to 1.
     */
    public volatile Thread m_PcmPlayThread;
    public volatile int m_isRunIng = 0;

    public MiniSdkBase mJnisdk_ = null;

    /**
     * Double-checked locking: the lock is taken only when no instance exists yet.
     */
    public static PcmPlayManager getInstance() {
        if (instance == null) {
            synchronized (PcmPlayManager.class) {
                if (instance == null) {
                    instance = new PcmPlayManager();
                }
            }
        }
        return instance;
    }

    public PcmPlayManager() {
        mJnisdk_ = new MiniSdkBase();
    }

    /**
     * 播放
     */
    public final Runnable playPCMRecordRun = new Runnable() {
        @Override
        public void run() {
            // A new track per run; 320 bytes is one frame of 160 samples at 2 bytes each.
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 320, AudioTrack.MODE_STREAM);
            audioTrack = track;
            track.play();
            try {
                int chnNum = 1;
                int dataSize = 2 * chnNum;
                int readLen = 160;              //采样点数
                byte[] readBuf = new byte[320];
                int outLen = 0;
                while (m_isRunIng == 1 && m_PcmPlayThread == Thread.currentThread()) {
                    // The return value is used as a sample count; it is multiplied by 2 bytes, so
                    // 160 fills the whole 320-byte readBuf.
                    outLen = mJnisdk_.Jni_Get_NeedMorePlayData(readLen, dataSize, chnNum, 16000, readBuf);

                    int len = outLen * dataSize;
                    track.write(readBuf, 0, len);
                }
                // Only the thread that still owns playback clears the flag, so a replaced loop
                // cannot switch off a newer one.
                if (m_PcmPlayThread == Thread.currentThread()) {
                    m_isRunIng = 0;
                }
            } catch (Exception e) {
                Log.e("pcm", "play loop failed", e);
            } finally {
                // Released in finally, so the track is freed on normal exit and on an exception.
                track.release();
            }
        }
    };

    public void startPlay() {
        // At most one playback thread; a call while one is registered returns at once.
        if (m_PcmPlayThread != null) {
            return;
        }
        Log.d("pcm", "====p2p=======startPlay");
        m_isRunIng = 1;
        m_PcmPlayThread = new Thread(playPCMRecordRun);
        m_PcmPlayThread.start();
    }

    public void stopPlay() {
        if (m_PcmPlayThread == null) {
            return;
        }
        Log.d("pcm", "====p2p=======stopPlay");
        m_isRunIng = 0;
        m_PcmPlayThread = null;
    }


}
