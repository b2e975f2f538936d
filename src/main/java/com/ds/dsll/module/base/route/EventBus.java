/*
 * Holds one app-wide publish subject. send passes each event through a serialized wrapper, so
 * calls from several threads emit one at a time.
 */
package com.ds.dsll.module.base.route;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

//消息总线
public class EventBus {

    public static final PublishSubject<EventInfo> SUBJECT = PublishSubject.create();

    private static final Subject<EventInfo> SERIALIZED = SUBJECT.toSerialized();

    public static void send(EventInfo eventInfo) {
        SERIALIZED.onNext(eventInfo);
    }

}
