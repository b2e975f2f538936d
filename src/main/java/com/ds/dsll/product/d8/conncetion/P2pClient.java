/*
 * Adapts the SDK's IClient events to one replaceable listener: the SDK calls the shared instance,
 * and each method passes its arguments unchanged to whatever Callback is set at that moment. Each
 * method checks for null first, so events that arrive while no listener is set are dropped. The
 * listener is a single public field replaced by setCallback, so a newer P2pTask takes over every
 * event from an older one. OnData and onBinaryData also write a debug log line before forwarding.
 */
package com.ds.dsll.product.d8.conncetion;

import com.ds.dsll.module.base.util.LogUtil;
import com.ixretro.sdk.base.IClient;

/**
 * 将 SDK 的 IClient 回调转发给当前设置的 Callback。
 */
public class P2pClient implements IClient {
    /**
     * Single shared instance on which P2pTask installs and clears its listener, so only one
     * listener receives SDK events at a time.
     */
    public static P2pClient client = new P2pClient();
    public Callback callback;

    @Override
    public void OnBroadData(String remoteId, String data) {
        if (callback != null) {
            callback.onBroadData(remoteId, data);
        }
    }

    @Override
    public void OnConneced(long objectId, String remoteId) {
        if (callback != null) {
            callback.onConnect(objectId, remoteId);
        }
    }

    @Override
    public void OnConnectFail(String err) {
        if (callback != null) {
            callback.onConnectFail(err);
        }
    }

    @Override
    public void OnData(long objectId, String data) {
        LogUtil.d("testForDirInfo", "onData:" + data);
        if (callback != null) {
            callback.onData(objectId, data);
        }
    }

    @Override
    public void OnDiscon(long objectId, String remoteId) {
        if (callback != null) {
            callback.onDiscon(objectId, remoteId);
        }
    }

    @Override
    public void OnFrame(String cid, int chn, int w, int h, byte[] y0, int ys, byte[] u1, int us, byte[] v1, int vs) {
        // Reads the field once into a local, so a setCallback(null) between the check and the call
        // cannot cause a null dereference; the other methods read the field twice.
        Callback cb = callback;
        if (cb != null) {
            cb.onFrame(cid, chn, w, h, y0, ys, u1, us, v1, vs);
        }
    }

    @Override
    public void OnIncoming(long objectId, String remoteId) {
        if (callback != null) {
            callback.onIncoming(objectId, remoteId);
        }
    }

    @Override
    public void OnReqTimeOut(int reqType, String reqId, String remoteId) {
        if (callback != null) {
            callback.onReqTimeOut(reqType, reqId, remoteId);
        }
    }

    @Override
    public void OnRtpSsrcEvent(String remoteId, int mediaType, long ssrc, int sendOrRec, int added) {
        if (callback != null) {
            callback.onRtpSsrcEvent(remoteId, mediaType, ssrc, sendOrRec, added);
        }
    }

    @Override
    public void SetObjectId(long objectId) {
        if (callback != null) {
            callback.setObjectId(objectId);
        }
    }

    @Override
    public void onBinaryData(String remoteId, byte[] bytes, int len) {
        LogUtil.d("p2p", "onBinary:" + len);
        if (callback != null) {
            callback.onBinaryData(remoteId, bytes, len);
        }
    }

    /**
     * Replaces the previous callback rather than adding another. P2pTask installs its own callback
     * in its constructor, and P2pTask.stop() sets it to null while it is still that task's.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Mirrors IClient one to one, with lower-camel names; P2pTask's listener acts only on onFrame
     * and leaves the rest empty.
     */
    public interface Callback {
        void onBinaryData(String remoteId, byte[] bytes, int len);

        void onBroadData(String remoteId, String data);

        void onConnect(long objectId, String remoteId);

        void onConnectFail(String err);

        void onData(long objectId, String data);

        void onDiscon(long objectId, String remoteId);

        void onFrame(String cid, int chn, int w, int h, byte[] y0, int ys, byte[] u1, int us, byte[] v1, int vs);

        void onIncoming(long objectId, String remoteId);

        void onReqTimeOut(int reqType, String reqId, String remoteId);

        void onRtpSsrcEvent(String remoteId, int mediaType, long ssrc, int sendOrRec, int added);

        void setObjectId(long objectId);
    }
}
