/*
 * Adapts the native SDK's IClient events to one settable Callback. Each event is forwarded
 * unchanged to the callback, or dropped when none is set. The static instance means all users
 * share that single listener.
 */
package com.ds.dsll.rtc.conncetion;

import com.ds.dsll.rtc.util.LogUtil;
import com.ixretro.sdk.base.IClient;

public class P2pClient implements IClient {

    public Callback callback;

    /**
     * Shared instance. Whoever sets its callback last receives every event.
     */
    public static P2pClient client = new P2pClient();

    @Override
    public void OnConneced(long l, String s) {
        if (callback != null) {
            callback.onConnect(l, s);
        }
    }

    @Override
    public void OnFrame(String s, int i, int i1, int i2, byte[] bytes, int i3, byte[] bytes1, int i4, byte[] bytes2, int i5) {
        if (callback != null) {

            callback.onFrame(s, i, i1, i2, bytes, i3, bytes1, i4, bytes2, i5);
        }
    }

    @Override
    public void OnDiscon(long l, String s) {
        if (callback != null) {
            callback.onDiscon(l, s);
        }
    }

    @Override
    public void OnBroadData(String s, String s1) {
        if (callback != null) {
            callback.onBroadData(s, s1);
        }
    }

    @Override
    public void onBinaryData(String s, byte[] bytes, int i) {
        // The length is logged even when no callback is set.
        LogUtil.d("p2p", "onBinary:" + i);
        if (callback != null) {
            callback.onBinaryData(s, bytes, i);
        }
    }

    @Override
    public void SetObjectId(long l) {
        if (callback != null) {
            callback.setObjectId(l);
        }
    }

    @Override
    public void OnData(long l, String s) {
        if (callback != null) {
            callback.onData(l, s);
        }
    }

    @Override
    public void OnConnectFail(String s) {
        if (callback != null) {
            callback.onConnectFail(s);
        }
    }

    @Override
    public void OnIncoming(long l, String s) {
        if (callback != null) {
            callback.onIncoming(l, s);
        }
    }

    @Override
    public void OnRtpSsrcEvent(String s, int i, long l, int i1, int i2) {
        if (callback != null) {
            callback.onRtpSsrcEvent(s, i, l, i1, i2);
        }
    }

    @Override
    public void OnReqTimeOut(int i, String s, String s1) {
        if (callback != null) {
            callback.onReqTimeOut(i, s, s1);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Mirrors the IClient events with lower-case names and the same argument order.
     */
    public interface Callback {


        void onConnect(long l, String s);

        void onDiscon(long l, String s);

        void onBroadData(String context, String fromId);

        void onData(long l, String c);

        void onFrame(String context, int type, int putorget, int stream, byte[] iceinfolen, int width, byte[] len, int buf, byte[] h, int w);

        void onBinaryData(String s, byte[] bytes, int i);

        void setObjectId(long objectid);

        void onConnectFail(String s);

        void onIncoming(long l, String s);

        void onRtpSsrcEvent(String media_id, int type, long ssrc, int payload, int stream_id);

        void onReqTimeOut(int time, String s, String s1);
    }
}
