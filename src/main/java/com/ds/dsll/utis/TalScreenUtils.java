package com.ds.dsll.utis;

import android.content.Intent;
import android.util.Log;

import com.ds.dsll.minisdk.TalScreenRecordService;

/**
 * Between the rtc screen and its bound screen-recording service: hands the capture consent to
 * the service, which then records, and keeps what the service reports (running, time so far).
 */
public class TalScreenUtils {
    public static final String TAG = "TalScreenUtils";
    private static TalScreenRecordService service;
    private static boolean recording;
    private static String recordTime;

    public static void setScreenService(TalScreenRecordService recordService) {
        service = recordService;
    }

    /** Starts a recording with the consent the user gave; without a bound service it throws. */
    public static void setUpData(int resultCode, Intent data) {
        if (service == null) {
            throw new IllegalStateException("screen record service not bound");
        }
        service.setResultData(resultCode, data);
        service.startRecord();
    }

    /** The file of the current recording, null before one has started. */
    public static String getScreenRecordFilePath() {
        return service == null ? null : service.getRecordFilePath();
    }

    /** Stops a recording still running and forgets the service. */
    public static void clear() {
        if (service != null && service.ismIsRunning()) {
            service.stopRecord("");
        }
        service = null;
        recording = false;
        recordTime = null;
    }

    public static void startRecord() {
        recording = true;
        Log.d(TAG, "record started");
    }

    public static void onRecording(String time) {
        recordTime = time;
    }

    public static void stopRecord(String msg) {
        recording = false;
        Log.d(TAG, "record stopped: " + msg);
    }
}
