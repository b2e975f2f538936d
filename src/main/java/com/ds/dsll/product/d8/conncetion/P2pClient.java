package com.ds.dsll.product.d8.conncetion;

import com.ds.dsll.module.base.util.LogUtil;
import com.ixretro.sdk.base.IClient;

/**
 * 将 SDK 的 IClient 回调转发给当前设置的 Callback。
 */
public class P2pClient implements IClient {
    /**
     * A single shared instance. Only one Callback receives SDK events at a time.
     */
    public static P2pClient client = new P2pClient();
    /**
     * While this is null, every SDK event is dropped, apart from the logging in OnData and
     * onBinaryData.
     */
    public Callback callback;

    @Override
    public void OnBroadData(String s, String s1) {
        if (callback != null) {
            callback.onBroadData(s, s1);
        }
    }

    @Override
    public void OnConneced(long l, String s) {
        if (callback != null) {
            callback.onConnect(l, s);
        }
    }

    @Override
    public void OnConnectFail(String s) {
        if (callback != null) {
            callback.onConnectFail(s);
        }
    }

    @Override
    public void OnData(long l, String s) {
        // The payload is logged for every data event, even when no callback is set.
        LogUtil.d("testForDirInfo", "onData:" + s);
        if (callback != null) {
            callback.onData(l, s);
        }
    }

    @Override
    public void OnDiscon(long l, String s) {
        if (callback != null) {
            callback.onDiscon(l, s);
        }
    }

    @Override
    public void OnFrame(String cid, int chn, int w, int h, byte[] y0, int ys, byte[] u1, int us, byte[] v1, int vs) {
        Callback cb = callback;
        if (cb != null) {
            cb.onFrame(cid, chn, w, h, y0, ys, u1, us, v1, vs);
        }
    }

    @Override
    public void OnIncoming(long l, String s) {
        if (callback != null) {
            callback.onIncoming(l, s);
        }
    }

    @Override
    public void OnReqTimeOut(int i, String s, String s1) {
        if (callback != null) {
            callback.onReqTimeOut(i, s, s1);
        }
    }

    @Override
    public void OnRtpSsrcEvent(String s, int i, long l, int i1, int i2) {
        if (callback != null) {
            callback.onRtpSsrcEvent(s, i, l, i1, i2);
        }
    }

    @Override
    public void SetObjectId(long l) {
        if (callback != null) {
            callback.setObjectId(l);
        }
    }

    @Override
    public void onBinaryData(String s, byte[] bytes, int i) {
        LogUtil.d("p2p", "onBinary:" + i);
        if (callback != null) {
            callback.onBinaryData(s, bytes, i);
        }
    }

    /**
     * Replaces the previous callback rather than adding another. P2pTask installs its own callback
     * in its constructor, and P2pTask.stop() sets it to null.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onBinaryData(String s, byte[] bytes, int i);

        void onBroadData(String s, String s1);

        void onConnect(long l, String s);

        void onConnectFail(String s);

        void onData(long l, String s);

        void onDiscon(long l, String s);

        void onFrame(String cid, int chn, int w, int h, byte[] y0, int ys, byte[] u1, int us, byte[] v1, int vs);

        void onIncoming(long l, String s);

        void onReqTimeOut(int i, String s, String s1);

        void onRtpSsrcEvent(String s, int i, long l, int i1, int i2);

        void setObjectId(long l);
    }
}
