/*
 * Wraps one native peer-to-peer session from MiniSdkBase for file data. start() creates the
 * dialogue, registers a listener and opens a KCP stream; after that, the ICE and SDP getters and
 * setters exchange connection details and sendBinaryData pushes packets. The dialogue id from
 * start() is used by every native call, so start() must run before the others, and stop() closes
 * that dialogue. Incoming type 5 packets and ICE status changes are passed to the Callback.
 */
package com.ds.dsll.nas.task;

import android.util.Log;

import com.ds.dsll.nas.packet.DataPacket;
import com.ds.dsll.rtc.util.LogUtil;
import com.ixretro.sdk.base.IRtcIceLis;
import com.ixretro.sdk.base.MiniSdkBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DataP2pTask {
    public static final int ICE_STATUS_OK = 1;
    public static final int ICE_STATUS_FAILED = 0;
    public static final int ICE_STATUS_CLOSED = 2;
    /**
     * Initial value; start() overwrites it with the id returned by dialogue creation, so any call
     * made before start() passes 1000.
     */
    public long rtcDialogId = 1000;
    public MiniSdkBase miniSdkBase;
    public Callback callback;
    public String userId;
    public String remoteId;
    public int sessionType = 0;
    /**
     * Own and remote KCP stream ids. start() sets them as opposite pairs so both ends agree, and
     * sendBinaryData passes them with every packet.
     */
    public int nOwerKcpId = 0;
    public int nRemoteKcpId = 0;

    public DataP2pTask(String remoteId, String userId, Callback callbak, int sessionType) {
        this.userId = userId;
        this.remoteId = remoteId;
        this.callback = callbak;
        this.sessionType = sessionType;
        miniSdkBase = new MiniSdkBase();
    }

    //获取ice信息
    public String getIceInfo() {
        String candinfo = miniSdkBase.Jni_RtcOp_CommGetSelfCandinfo(rtcDialogId);
        Log.d("pcm","candidates:" + candinfo);
        return candinfo;
    }


    //获取sdp信息
    public String getSdpInfo() {
        String sdp = miniSdkBase.Jni_RtcOp_CommGetDigIceSafetyInfo(rtcDialogId);
        Log.d("pcm", "getSdpInfo sdp:" + sdp);
        return sdp;
    }

    public int sendBinaryData(byte[] binaryData, int length) {
        return miniSdkBase.Jni_RtcOp_CommSendKcpData(rtcDialogId, nOwerKcpId, nRemoteKcpId, binaryData, length);
    }

    public void setIce(String ice) {
        JSONObject candinfo = new JSONObject();
        try {
            // The raw candidate string is wrapped as {"candidate": ice} before it is handed to the
            // SDK; the SDK's result code is only logged.
            candinfo.put("candidate", ice);

            LogUtil.d("pcm", "candidate：" + candinfo.toString());
            int ret = miniSdkBase.Jni_RtcOp_CommAddRemoteCandinfo(rtcDialogId, candinfo.toString());
            LogUtil.d("pcm", "AddRemoteCandinfo：" + ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //set sdp info
    public void setSdpInfo(String sdp) {
        Log.d("pcm", "setSdpInfo sdp:" + sdp);
        miniSdkBase.Jni_RtcOp_CommSetDigIceSafetyInfo(rtcDialogId, sdp);

    }

    //创建会话与kcp流
    public void start()  {

        // The last argument is 1 only when sessionType is 0; any other type passes 0.
        rtcDialogId = miniSdkBase.Jni_RtcOp_CommCreateDialogue("203.0.113.10:3478", "TURN_USERNAME","TURN_PASSWORD", "turn.example", "", (sessionType == 0)? 1: 0);

        // Type 1 uses own 250 and remote 255, and every other type uses the reverse, so a type 1
        // side and a type 0 side each see the other's own id as their remote id.
        if (sessionType == 1) {
            nOwerKcpId = 250;
            nRemoteKcpId = 255;
        } else {
            nOwerKcpId = 255;
            nRemoteKcpId = 250;
        }
        LogUtil.d("pcm", "p2p start dialog" + rtcDialogId);
        miniSdkBase.Jni_RtcOp_CommSetRtcIceLis(rtcDialogId, new IRtcIceLis() {
            @Override
            public void OnIceConnStatus(int status) {
                LogUtil.d("pcm","OnIceConnStatus" + status);
                if (callback != null) {
                    callback.iceStatusChange(status);
                }
            }

            @Override
            public void OnRtcData(int handle, int data_1, byte[] data) {
                int size = data.length;
                // Data of 20 bytes or less is dropped; only type 5 packets reach the callback,
                // together with the listener's data_1 value.
                if (size > 20) {
                    DataPacket packet = new DataPacket(data, size);

                    switch (packet.getType()) {
                        case 5:
                            if (callback != null) {
                                callback.onReceiveFileSeg(data_1, packet);
                            }
                            break;
                    }
                }
            }
        });

        // Runs after the listener is registered, on the dialogue id just created.
        miniSdkBase.Jni_RtcOp_CommCreateKcpStream(rtcDialogId, nOwerKcpId, nRemoteKcpId);
    }

    public void stop() {
        Log.d("pcm", "onDestroy:" + "Jni_RtcOp_CommDelDataKcpStream");
        miniSdkBase.Jni_RtcOp_CommCloseDialogue(rtcDialogId);
    }

    public interface Callback {
        void iceStatusChange(int status);
        void onReceiveFileSeg(int data_1, DataPacket packet);
    }

}
