/*
 * Waits duration milliseconds using an RxJava timer and delivers on the Android main thread. It
 * then passes duration, boxed to a Long, to taskComplete. cancel disposes the timer so completion
 * never fires.
 */
package com.ds.dsll.module.task;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

/**
 * 计时器任务
 */
public class TimerTask extends Task {
        public final long duration;

        public TimerTask(long duration, TaskResult result) {
        super(result);
        this.duration = duration;
    }


    @Override
    public void action() {
        disposable = Observable.timer(duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long value) {

                    }

                    // Errors are swallowed, so result hears nothing if the timer fails.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                        // result must be non-null here, since it is called without a check.
                        result.taskComplete(duration);
                    }
                });
    }

    /**
     * Must be called after action, since disposable is null until action assigns it.
     */
    public void cancel() {
        this.disposable.dispose();
    }
}
