package com.ds.dsll.rtc.route;

import androidx.annotation.NonNull;

import com.ds.dsll.rtc.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Subscribes itself to EventBus in the constructor, so events flow until it is disposed.
 */
public abstract class EventObserver extends DisposableObserver<EventInfo> {

    public EventObserver(boolean eventDealThread) {
        // true delivers on the main thread for view work; false on the single background
        // scheduler.
        if (eventDealThread) {
            EventBus.SUBJECT.subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        } else {
            EventBus.SUBJECT.subscribeOn(Schedulers.single())
                    .observeOn(Schedulers.single())
                    .subscribe(this);
        }
    }


    public abstract void onEvent(EventInfo eventInfo);//客户端监听处理消息在此处回调
    @Override
    public final void onNext(@NonNull EventInfo eventInfo) {
        // An exception from onEvent is logged and swallowed, so later events keep arriving.
        try {
            onEvent(eventInfo);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("pcm",e.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

}
