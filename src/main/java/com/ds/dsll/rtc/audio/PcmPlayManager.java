/*
 * Plays 16 kHz mono 16-bit PCM that is pulled from the native SDK on a dedicated thread, through a
 * lazily created shared instance. startPlay starts the thread only when none is registered.
 * stopPlay clears the run flag and the thread reference without waiting. The thread notices this
 * at its next loop check and releases its own AudioTrack.
 */
package com.ds.dsll.rtc.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ixretro.sdk.base.MiniSdkBase;

public class PcmPlayManager {
    public static PcmPlayManager instance;
    public AudioTrack audioTrack;
    public volatile Thread m_PcmPlayThread;
    public volatile int m_isRunIng = 0;
    public MiniSdkBase mJnisdk_ = null;
    public PcmPlayManager() {
        mJnisdk_ = new MiniSdkBase();
    }

    /**
     * Double-checked locking on the class, so concurrent first calls create one instance.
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

    public void startPlay() {
        if (m_PcmPlayThread != null) {
            return;
        }
        Log.d("pcm", "====p2p=======startPlay");
        m_isRunIng = 1;
        m_PcmPlayThread = new Thread(playPCMRecordRun);
        m_PcmPlayThread.start();
    }

    public Runnable playPCMRecordRun = new Runnable() {
        @Override
        public void run() {
            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 320, AudioTrack.MODE_STREAM);
            audioTrack = track;

            track.play();
            try {
                byte[] writeBuffer = new byte[320];
                int nBufferFrameSize = 160;
                int SampleRateInHz = 16000;
                int numChannels = 1;
                int byte_size = 2;
                int nDataLen = 0;
                // The identity check makes a thread that was replaced by a stopPlay and then a
                // startPlay leave its loop, even though the shared flag is back at 1.
                while (m_isRunIng == 1 && m_PcmPlayThread == Thread.currentThread()) {
                    int nFrameLen =  mJnisdk_.Jni_Get_NeedMorePlayData(
                            nBufferFrameSize, byte_size, numChannels, SampleRateInHz,
                            writeBuffer);
                    // The SDK returns a sample count. At 2 bytes per mono sample, 160 samples give
                    // 320 bytes, the full buffer.
                    nDataLen = nFrameLen * byte_size;
                    track.write(writeBuffer, 0, nDataLen);
                }
                // Only the thread still registered resets the flag, so a replaced thread cannot
                // stop its successor.
                if (m_PcmPlayThread == Thread.currentThread()) {
                    m_isRunIng = 0;
                }
            } catch (Exception e) {
                Log.e("PCM", "playPCMRecord: e : " + e);
            } finally {
                track.release();
            }
        }
    };

    //停止播放pcm
    public void stopPlay() {
        if (m_PcmPlayThread == null) {
            return;
        }
        Log.d("pcm", "====p2p=======stopPlay");
        m_isRunIng = 0;
        m_PcmPlayThread = null;
    }


}
