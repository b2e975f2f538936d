/*
 * Captures 16 kHz mono 16-bit PCM from the voice-communication microphone source and hands each
 * chunk it reads to a P2pTask through sendAudio. startRecord creates the AudioRecord if there is
 * none, starts it, and starts a capture thread if none exists. stop signals that thread, stops the
 * recorder so a blocked read returns, joins the thread and then releases the recorder. Both the
 * capture thread and callers use audioRecord and bufferSize, and both may call stopRecord.
 */
package com.ds.dsll.product.d8.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.d8.conncetion.P2pTask;

public class AudioRecordTask {
    public final P2pTask p2pTask;
    public AudioRecord audioRecord;

    /**
     * Null while no capture thread exists; startRecord starts a thread only when this is null, and
     * stop clears it.
     */
    public AudioRecordThread audioThread = null;
    public int bufferSize = 0;

    public final int audioChn = 1;
    public final int sampleRateInHz = 16000;
    public final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public class AudioRecordThread extends Thread {
        /**
         * Volatile so a false written by stopThread on another thread is seen by the loop in run.
         */
        public volatile boolean keepAlive;

        public AudioRecordThread(String name) {
            super(name);
            this.keepAlive = true;
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            byte[] buffer = new byte[bufferSize];
            while (keepAlive) {
                // Blocks until data arrives; a negative error code gives a negative sample count,
                // which the check below skips.
                int readBytes = audioRecord.read(buffer, 0, bufferSize);
                // Each frame is channels times 2 bytes for 16-bit PCM, e.g. 320 bytes / (1 * 2) =
                // 160 samples, i.e. 10 ms at 16000 Hz.
                int numberOfSamples = readBytes / (audioChn * 2);
                // Checked again after the blocking read so data read after stop was requested is
                // dropped, not sent.
                if (keepAlive) {
                    if (numberOfSamples > 0) {
                        p2pTask.sendAudio(buffer, numberOfSamples, sampleRateInHz);
                    }
                }
            }
            stopRecord();
        }

        public void stopThread() {
            LogUtil.d("pcm", "stopThread");
            this.keepAlive = false;
        }
    }

    @SuppressLint("MissingPermission")
    public AudioRecordTask(P2pTask p2pTask) {
        this.p2pTask = p2pTask;

        // 320 bytes are read per frame. startRecord sizes the AudioRecord buffer to at least this.
        bufferSize = 320;

    }

    private void releaseAudioResources() {
        LogUtil.d("pcm","releaseAudioResources");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public boolean startRecord() {
        if (audioRecord == null) {
            LogUtil.d("pcm","audioRecord is null");
            // Uses the larger of 320 bytes and the platform minimum, so the internal buffer can
            // always hold one read.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    sampleRateInHz, channelConfig, audioFormat,
                    Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRateInHz,
                            channelConfig, audioFormat)));
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {// 录制异常
            return false;
        }

        // startRecording can return without throwing and still not be recording, so the state is
        // checked as well.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }

        // An existing thread is kept, so after stopRecord and a new startRecord the same loop goes
        // on reading.
        if (audioThread == null) {
            audioThread = new AudioRecordThread("AudioRecordThread");
            audioThread.start();
        }
        return true;
    }


    public boolean stop() {
        LogUtil.d("pcm","stopRecording");
        AudioRecordThread thread = audioThread;
        if (thread != null) {
            thread.stopThread();
            // Stopping the recorder lets a read blocked in the capture thread return, so the loop
            // can see keepAlive is false and end.
            stopRecord();
            boolean interrupted = false;
            // Joins until the thread is dead; an interrupt during the wait is remembered and
            // restored afterwards, not lost.
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        audioThread = null;

        // Released only after the join, so the capture thread never reads from a released
        // recorder.
        releaseAudioResources();
        return true;
    }


    /**
     * Does nothing when no recorder exists; a stop failure is logged, not thrown.
     */
    public void stopRecord() {
        try {
            if (null != audioRecord) {
                audioRecord.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e("pcm","AudioRecord.stop failed: " + e.getMessage());
        }
    }
}
