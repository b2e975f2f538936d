/*
 * Records the device screen to an MP4 file. A client binds, passes the screen-capture result to
 * setResultData, then calls startRecord, which prepares a MediaRecorder, mirrors the screen into
 * its surface through a VirtualDisplay and starts a once-per-second tick on the main thread.
 * handleMessage counts the seconds, reports elapsed time to TalScreenUtils, and stops the
 * recording when free space runs low or 300 seconds are reached. stopRecord tears down recorder,
 * display and projection, then deletes very short files or hands longer ones to TalFileUtils.
 * mIsRunning gates start and stop so each acts once per session.
 */
package com.ds.dsll.minisdk;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ds.dsll.old.utis.TalFileUtils;
import com.ds.dsll.utis.TalScreenParams;
import com.ds.dsll.utis.TalScreenUtils;

import java.io.File;
import java.io.IOException;

public class TalScreenRecordService extends Service implements Handler.Callback{

    public static final String TAG = "TalScreenRecordService";
    public MediaProjection mMediaProjection;
    public MediaRecorder mMediaRecorder;
    /**
     * Screen width, height and dpi are read once when the service object is built, and the same
     * values size the recorder and the virtual display.
     */
    public final int mRecordWidth = TalScreenParams.getScreenWidth();
    public final int mRecordHeight = TalScreenParams.getScreenHeight();
    public final int mScreenDpi = TalScreenParams.getScreenDpi();
    public VirtualDisplay mVirtualDisplay;

    public MediaProjectionManager mProjectionManager;

    public int mResultCode;
    public Intent mResultData;

    public boolean mIsRunning;

    public String mRecordFilePath;
    /**
     * Counts ticks of the one-second message; it is reset to 0 after each stop.
     */
    public int mRecordSeconds = 0;
    public Handler mHandler;
    public static final int MSG_TYPE_COUNT_DOWN = 110;

    @Override
    public void onCreate() {
        super.onCreate();
        mIsRunning = false;

        mMediaRecorder = new MediaRecorder();

        // Bound to the main looper with this service as callback, so every countdown tick runs
        // handleMessage on the main thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public class RecordBinder extends Binder {
        public TalScreenRecordService getRecordService() {
            return TalScreenRecordService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_COUNT_DOWN:
                // Integer division truncates, so a free-space value of 4,194,303 gives 3 and stops
                // the recording, while 4,194,304 gives 4 and lets it continue.
                boolean isSDcardEnough = (TalFileUtils.getSDFreeMemory() / (1024 * 1024)) < 4;//剩余空间不足4M时停止录制

                if(isSDcardEnough){
                    stopRecord("空间不足");
                    mRecordSeconds = 0;
                }else {
                    mRecordSeconds++;
                    int minute = 0;
                    int second = 0;
                    if (mRecordSeconds >= 60) {
                        minute = mRecordSeconds / 60;
                        second = mRecordSeconds % 60;
                    }else {
                        second = mRecordSeconds;
                    }
                    // For 75 ticks minute is 1 and second 15, giving "01:15"; 9 ticks give
                    // "00:09". The single "0" prefix works because the 300-tick limit keeps
                    // minutes at 5 or less.
                    String strTime = "0" + minute + ":" + (second < 10 ? "0" + second + "" : second + "" );
                    TalScreenUtils.onRecording(strTime);
                    // Ticks are scheduled one at a time, so the count passes through every value
                    // and reaches exactly 300, where the recording stops and no further tick is
                    // queued.
                    if (mRecordSeconds < 300) {
                        mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
                    }else if(mRecordSeconds == 300){
                        stopRecord("录制已到限定时长");
                        mRecordSeconds = 0;
                    }
                }

                break;
            default:
                break;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setResultData(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (null != mProjectionManager) {
            mMediaProjection = mProjectionManager.getMediaProjection(mResultCode, mResultData);

        }
    }

    /**
     * True only after setResultData has produced a projection and until clearRecordElement drops
     * the data.
     */
    public boolean isReady(){
        return (mMediaProjection != null && mResultData != null);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startRecord() {
        if (mIsRunning) {
            return false;
        }
        // stopRecord sets the projection to null, so each new session obtains a fresh one from the
        // stored result.
        if (mMediaProjection == null) {
            mMediaProjection = mProjectionManager.getMediaProjection(mResultCode, mResultData);
        }

        setUpMediaRecorder();
        // setUpMediaRecorder sets the recorder to null when prepare fails, and the start is then
        // refused.
        if (mMediaRecorder == null) {
            return false;
        }
        // The virtual display draws into the recorder's input surface, which exists only after
        // prepare, so it is created after setup and before start.
        createVirtualDisplay();
        mMediaRecorder.start();

        TalScreenUtils.startRecord();

        mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN,1000);

        mIsRunning = true;
        Log.d(TAG, "startRecord ");
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecord(String inMsg ) {
        Log.d(TAG, "stopRecord: first ");

        if (!mIsRunning) {

            return false;
        }
    // Cleared before teardown so a second stop call, for example from the timer and a user action
    // together, returns false at once.
    mIsRunning = false;

        Log.w(TAG, "stopRecord middle");

        // If stop or any release throws, the catch releases whatever is still present, so the
        // recorder always ends null and setUpMediaRecorder builds a new one.
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

            mVirtualDisplay.release();
            mMediaProjection.stop();
            Log.w(TAG, "stopRecord ");
        }catch (Exception e){
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
            Log.w(TAG, "stopRecord exception");

        }

        // Dropping the projection and pending ticks ends the session even on the exception path.
        mMediaProjection = null;
        mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
        TalScreenUtils.stopRecord(inMsg);
        Log.i(TAG, "stopRecord: " + mRecordFilePath);

        // Recordings of two seconds or less are deleted; longer ones go to fileScanVideo with
        // height, width and duration.
        if (mRecordSeconds <= 2) {

            TalFileUtils.deleteSDFile(mRecordFilePath);
        }else {

            TalFileUtils.fileScanVideo(this, mRecordFilePath, mRecordHeight, mRecordWidth, mRecordSeconds);
        }
        mRecordSeconds = 0;

    return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clearRecordElement() {
        clearAll();

        if (null != mMediaRecorder) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mResultData = null;
        mIsRunning = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clearAll() {
        if (null != mMediaProjection) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // Mirrors the screen at the recorded size and dpi into the recorder's surface; no callback
        // or handler is attached.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("MainScreen", mRecordWidth, mRecordHeight, mScreenDpi
                , DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpMediaRecorder() {

    // Files go under the app's external files folder in Videos, named by the current time in whole
    // seconds, so two recordings started within the same second share a path.
    String path = getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        mRecordFilePath = path + ( System.currentTimeMillis() / 1000L ) + ".mp4";
        Log.i(TAG, "setUpMediaRecorder: " + mRecordFilePath);

        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // 这两项需要放在setOutputFormat之前
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        File file = new File(mRecordFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    if (mRecordFilePath != null) {
            mMediaRecorder.setOutputFile(mRecordFilePath);
        }

        //设置录制视频大小
        mMediaRecorder.setVideoSize(mRecordWidth, mRecordHeight);
        //视频格式
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        //音频格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //比特率
        mMediaRecorder.setVideoEncodingBitRate(900 * 1024);
        //帧率
        mMediaRecorder.setVideoFrameRate(20);


    // A failed prepare releases the recorder, and startRecord then returns false.
    try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Pausing needs API 24 or later; on older versions both the recorder and the tick keep
     * running. Removing the tick freezes the elapsed-seconds count.
     */
    public void pauseRecord(){
        if (mMediaRecorder != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mMediaRecorder.pause();
                mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
            }
        }
    }

    public void resumeRecord(){
        if (mMediaRecorder != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mMediaRecorder.resume();
                if (mIsRunning) {
                    // Any pending tick is removed first so resuming never leaves two ticks queued
                    // and the count advances once per second.
                    mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
                    mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
                }
            }
        }
    }

    public boolean ismIsRunning() {
        return mIsRunning;
    }

    public String getRecordFilePath(){
        return mRecordFilePath;
    }
    /**
     * Returns the root path of external storage when it is mounted, otherwise null.
     */
    public String getSaveDirectory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            return Environment.getExternalStorageDirectory().getAbsolutePath();

        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
