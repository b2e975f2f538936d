package com.ds.dsll.product.a8.rtc;

import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.ipc.core.IpcRtc;

/**
 * Live view of a lock's cat-eye camera through the RTC server at ip:port. While it runs it is
 * registered in SessionManager, so other incoming calls count the user as busy.
 */
public class RtcEyeSession {
    public final String p2pId;
    public final IpcRtc rtc;

    public RtcEyeSession(String ip, String port, String p2pId) {
        this.p2pId = p2pId;
        this.rtc = new IpcRtc(ip, port, p2pId);
    }

    public void start(RtcCallBack callBack) {
        SessionManager.getInstance().setRtcEyeSession(this);
        rtc.setCallBack(callBack);
        rtc.start();
    }

    public void stop() {
        rtc.setCallBack(null);
        rtc.stop();
        if (SessionManager.getInstance().rtcEyeSession == this) {
            SessionManager.getInstance().setRtcEyeSession(null);
        }
    }

    public IpcRtc getRtc() {
        return rtc;
    }
}
