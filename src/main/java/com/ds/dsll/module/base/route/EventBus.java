package com.ds.dsll.module.base.route;

import io.reactivex.subjects.PublishSubject;

//消息总线
public class EventBus {

    /**
     * PublishSubject keeps no history: observers only see events sent after they subscribe.
     */
    public static final PublishSubject<EventInfo> SUBJECT = PublishSubject.create();

    public static void send(EventInfo eventInfo) {
        SUBJECT.onNext(eventInfo);
    }

}
