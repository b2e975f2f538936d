/*
 * Countdown timer that runs on the main looper. start records an end time, then a self-reposting
 * tick calls onTick with the time left until that time passes, then calls onFinish once. cancel
 * and start share the object lock with the tick, and the cancelled flag stops a tick that still
 * runs after cancel.
 */
package com.ds.dsll.module.base.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：start() 后每隔 countDownInterval 回调 onTick(剩余毫秒)，到时回调 onFinish()；
 * 回调在主线程。总时长可用 setMillisInFuture 修改，下次 start() 生效。
 */
public abstract class CountTimerUtil {
    /**
     * Read only by start, so a change through setMillisInFuture applies to the next start, not to
     * a running countdown.
     */
    private long millisInFuture;
    private final long countDownInterval;
    /**
     * Absolute end time on the elapsedRealtime clock, which keeps counting through sleep and
     * ignores wall-clock changes.
     */
    private long stopTimeInFuture;
    private boolean cancelled = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountTimerUtil.this) {
                // Covers a tick that was already posted or running when cancel cleared the queue.
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long start = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // The wait is shortened by onTick's own run time and never passes the end.
                    // Example with an interval of 1000: 2500 left and a 30ms onTick gives 970.
                    // With 400 left it gives 370, so the next run lands on the end time and calls
                    // onFinish.
                    long delay = Math.min(millisLeft, countDownInterval) - (SystemClock.elapsedRealtime() - start);
                    // Clamped at 0 when onTick took longer than the interval, so the next tick
                    // runs at once.
                    handler.postDelayed(this, Math.max(delay, 0));
                }
            }
        }
    };

    public CountTimerUtil(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public final synchronized CountTimerUtil start() {
        cancelled = false;
        // Removes any queued tick, so calling start on a running timer restarts it instead of
        // running two chains.
        handler.removeCallbacks(tick);
        // A duration of zero or less calls onFinish at once on the caller's thread, and onTick is
        // never called.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
