/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and hands each 320-byte chunk to a P2pTask
 * for sending. The constructor builds the AudioRecord. startRecord starts capture and, if none
 * exists, a worker thread that loops on read and sendAudio. stop clears the worker's volatile
 * keepAlive flag, stops capture, waits for the worker to end and only then releases the recorder,
 * because the worker reads from audioRecord until it exits.
 */
package com.ds.dsll.rtc.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.ds.dsll.rtc.conncetion.P2pTask;
import com.ds.dsll.rtc.util.LogUtil;

public class AudioRecordTask {
    public AudioRecord audioRecord;
    public int bufferSize = 0;
    public int audioChn = 1;
    public int sampleRateInHz = 16000;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public AudioRecordThread audioThread;
    public P2pTask p2pTask;

    @SuppressLint("MissingPermission")
    public AudioRecordTask(P2pTask p2pTask) {
        this.p2pTask = p2pTask;
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        // 320 bytes per channel is 160 samples, 10 ms of audio at 16 kHz; the capture loop reads
        // this size. The AudioRecord buffer is at least this and at least the device minimum.
        bufferSize = audioChn * 320;
        // The rate, channel mask and encoding here must match what the worker assumes when it
        // turns bytes into samples.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHz, channelConfig, audioFormat,
                Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)));
    }

    private void releaseAudioResources() {
        LogUtil.d("pcm", "releaseAudioResources");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Returns false without starting a worker when startRecording throws or the recorder does not
     * then report the recording state. A worker is created only once, so a later call after
     * stopRecord restarts capture for the existing thread.
     */
    public boolean startRecord() {
        try {
            //启动录音
            audioRecord.startRecording();
        } catch (IllegalStateException e) {

            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {


            return false;
        }
        if (audioThread == null) {
            audioThread = new AudioRecordThread("AudioRecordThread");
            audioThread.start();
        }
        return true;
    }

    public boolean stop() {
        LogUtil.d("pcm", "stopRecording");
        AudioRecordThread thread = audioThread;
        if (thread != null) {
            // The flag is cleared before the recorder is stopped, so whatever the pending read
            // returns, the loop exits without passing it on.
            thread.stopThread();
            stopRecord();
            boolean interrupted = false;
            // The join is retried until the worker is dead, so the recorder is never released
            // under it. An interrupt is remembered and restored for the caller.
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
        releaseAudioResources();
        return true;
    }

    /**
     * Stops capture but keeps the recorder and worker. An IllegalStateException from a recorder in
     * the wrong state is logged and swallowed. The worker's exit and stop may both call it.
     */
    public void stopRecord() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e("pcm", "AudioRecord.stop failed: " + e.getMessage());

        }
    }

    public class AudioRecordThread extends Thread {
        public volatile boolean keepAlive = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            //设置线程的优先级
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            byte[] bytes = new byte[bufferSize];
            while (keepAlive) {
                int readBytes = audioRecord.read(bytes, 0, bufferSize);
                // Bytes become samples per channel at 2 bytes each, so 320 / 1 / 2 = 160. A
                // negative error code from read gives a value not above 0, so nothing is sent.
                int readShorts = readBytes / audioChn / 2;
                // keepAlive is checked again because stop may have run while read was waiting.
                if (keepAlive && readShorts > 0) {
                    p2pTask.sendAudio(bytes, readShorts, sampleRateInHz);
                }
            }
            stopRecord();
        }

        public void stopThread() {
            LogUtil.d("pcm", "stopThread");
            keepAlive = false;
        }
    }
}
