/*
 * Immutable event message sent on EventBus. what picks the event type, arg1 carries an int and
 * arg2/arg3 carry objects. The shorter constructors default arg1 to 0 and both objects to null.
 */
package com.ds.dsll.module.base.route;

public class EventInfo {
    public final int what, arg1;
    public final Object arg2, arg3;

    public EventInfo(int what) {
        this(what, 0, null, null);
    }

    public EventInfo(int what, int arg1) {
        this(what, arg1, null, null);
    }

    public EventInfo(int what, Object arg2) {
        this(what, 0, arg2, null);
    }

    public EventInfo(int what, int arg1, Object arg2) {
        this(what, arg1, arg2, null);
    }

    public EventInfo(int what, Object arg2, Object arg3) {
        this(what, 0, arg2, arg3);
    }

    public EventInfo(int what, int arg1, Object arg2, Object arg3) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
}
