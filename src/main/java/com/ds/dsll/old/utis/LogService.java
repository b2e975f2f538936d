package com.ds.dsll.old.utis;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.ds.dsll.app.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's log in files/log/app.log so it can be sent with a feedback. start() copies the
 * app's logcat lines into the file on a thread of its own; where logcat can't be read, the lines
 * of LogUtil are written instead. stop() ends the copy so the file can be uploaded.
 */
public enum LogService {
    INSTANCE;

    private static final String TAG = "LogService";

    private Writer writer;
    private java.lang.Process logcat;
    private Thread reader;

    public synchronized void start() {
        if (writer != null) {
            return;
        }
        File file = getLogFile();
        if (file == null) {
            return;
        }
        try {
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            Log.e(TAG, "open log file failed", e);
            return;
        }
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "--pid=" + Process.myPid()});
        } catch (IOException | RuntimeException e) {
            logcat = null;
            return;
        }
        final java.lang.Process process = logcat;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        write(line);
                    }
                } catch (IOException e) {
                    // the process was stopped
                }
            }
        }, TAG);
        reader.start();
    }

    public synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        reader = null;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "close log file failed", e);
            }
            writer = null;
        }
    }

    /** The log file under the app's files dir, or null before the application is created. */
    public File getLogFile() {
        Context context = AppContext.getApplicationContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "app.log");
    }

    /** A LogUtil line; written only while started and without a logcat copy. */
    synchronized void append(String level, String msg) {
        if (writer != null && logcat == null) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            write(time + " " + level + "/" + LogUtil.TAG + ": " + msg);
        }
    }

    private synchronized void write(String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(line);
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "write log failed", e);
        }
    }
}
