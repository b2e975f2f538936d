/*
 * Keeps at most one session of each call type in a process-wide singleton and reports whether a
 * call is in progress. Callers set a session when a call starts and clear it with the matching
 * remove method, or by setting null where there is none. isOnCall is true while any of
 * videoSession, clientSession, callC8Session, callT8Session or rtcEyeSession is non-null;
 * ipcSession is not counted.
 */
package com.ds.dsll.product.d8.conncetion;

import com.ds.dsll.product.a8.rtc.RtcEyeSession;
import com.ds.dsll.product.c8.C8CallSession;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.t8.conncetion.CallT8Session;

public class SessionManager {
    public static SessionManager instance;

    /**
     * Creates the instance lazily on the first call, checking again under the class lock.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public IpcSession ipcSession;

    public ClientSession clientSession;


    public CallSession videoSession;

    public CallT8Session callT8Session;

    public RtcEyeSession rtcEyeSession;


    public C8CallSession callC8Session;


    /**
     * Always false: the field is final and the constructor sets it once.
     */
    public final boolean hasDialog;

    public SessionManager() {
        hasDialog = false;
    }

    public C8CallSession getCallC8Session() {
        return callC8Session;
    }

    public CallT8Session getCallT8Session() {
        return callT8Session;
    }

    public CallSession getSession() {
        return videoSession;
    }

    public boolean isOnCall() {
        return videoSession != null || clientSession != null || callC8Session != null
                || callT8Session != null
                || rtcEyeSession != null;
    }

    public void removeSession() {
        this.videoSession = null;
    }


    public void removeT8Session() {
        this.callT8Session = null;
    }


    public void setC8Session(C8CallSession callC8Session) {
        this.callC8Session = callC8Session;
    }

    public void setCallT8Session(CallT8Session callT8Session) {
        this.callT8Session = callT8Session;

    }

    public void setRtcEyeSession(RtcEyeSession session) {
        this.rtcEyeSession = session;
    }

    public void setSession(CallSession session) {

        this.videoSession = session;
    }


}
