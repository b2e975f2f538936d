package com.ds.dsll.module.base.route;

import androidx.annotation.NonNull;

import com.ds.dsll.module.base.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Subscribes itself to EventBus in the constructor, so events flow until it is disposed. The type
 * parameter is the EventInfo type onEvent receives; it may be left out.
 */
public abstract class EventObserver<T extends EventInfo> extends DisposableObserver<EventInfo> {

    public EventObserver(boolean eventDealThread) {
        // true delivers on the main thread for view work; false on the single background
        // scheduler.
        if (eventDealThread) {
            EventBus.SUBJECT.subscribeOn(Schedulers.trampoline())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        } else {
            EventBus.SUBJECT.subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.single())
                    .subscribe(this);
        }
    }


    public abstract void onEvent(T eventInfo);//客户端监听处理消息在此处回调
    @Override
    @SuppressWarnings("unchecked")
    public final void onNext(@NonNull EventInfo eventInfo) {
        // An exception from onEvent is logged and swallowed, so later events keep arriving.
        try {
            onEvent((T) eventInfo);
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
