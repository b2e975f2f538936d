/*
 * Turns commands for one camera into request messages published over MQTT to that camera's command
 * topic. Each public method builds a Request from a command name, the current rid and mqttId, may
 * attach JSON data, and passes it to sendAction. All methods share the rid counter, so ids rise by
 * one per request from this instance.
 */
package com.ds.dsll.product.ipc.core;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.ipc.home.ResolutionDialog;
import com.ds.dsll.product.ipc.protocol.AudioCfgBean;
import com.ds.dsll.product.ipc.protocol.Request;
import com.ds.dsll.product.ipc.protocol.VideoCfgBean;

public class IpcAction implements IAction {
    /**
     * For ipcId "abc" the topic is "ipc/abc/cmd"; the %1s width of one leaves non-empty ids
     * unchanged.
     */
    public final String pubTopic;
    /**
     * Post-incremented by every request, e.g. starting at 5 the first request carries 5 and the
     * next 6.
     */
    public int rid;
    public final MqttManager manager;

    public final String userId;
    public final String mqttId;

    public IpcAction(String ipcId, int rid) {
        this.pubTopic = String.format("ipc/%1s/cmd", ipcId);
        manager = AppContext.getMqtt();
        this.rid = rid;
        userId = UserData.INSTANCE.getUserId();
        // Read once here, so requests keep the id derived from the user who was current at
        // construction.
        mqttId = CallSession.getP2pId(userId);
    }

    /**
     * Logs and publishes the serialized request; every action method sends through here.
     */
    private void sendAction( Request request) {
        LogUtil.d("pcm", "send ipc action request:" + request.getRequestString());
        manager.sendMqttMsg(pubTopic,request.getRequestString());
    }

    @Override
    public void restart() {
        LogUtil.d("pcm", "reset ipc");
        sendAction( new Request("Reboot", rid++,  mqttId));
    }

    @Override
    public void setResolution(FragmentManager manager, boolean isSuperMan, VideoCfgBean.Data data) {
        // Nothing is sent here; the request is built only when the user picks an entry in the
        // dialog.
        ResolutionDialog resolutionDialog = new ResolutionDialog(isSuperMan);
        resolutionDialog.setSelect(new ResolutionDialog.ISelect() {
            @Override
            public void selectRate(int index) {
                // index is the position picked in the dialog
                int res = IAction.RE_RATIO_UNDEF;
                // Dialog positions 0, 1 and 2 map to 480P, 720P and 1080P; any other index leaves
                // res at RE_RATIO_UNDEF (-1), and the request below still goes out with it.
                switch (index) {
                    case 0:
                        res = IAction.RE_RATIO_480;
                        LogUtil.d("pcm", "set select resolution to 480P");
                        break;
                    case 1:
                        res = IAction.RE_RATIO_720P;
                        LogUtil.d("pcm", "set select resolution to 720P");
                        break;
                    case 2:
                        res = IAction.RE_RATIO_1080P;
                        LogUtil.d("pcm", "set select resolution to 1080P");
                        break;
                }
                // The rid is taken when the user selects, not when the dialog is shown.
                Request request = new Request("SetVideoCfg", rid++,  mqttId);
                // Writes into the caller's data object, so the chosen resolution stays in it after
                // sending.
                data.chn1PicWh = res;
                request.setData((JSONObject) JSON.toJSON(data));
                sendAction( request);
            }
        });
        resolutionDialog.show(manager, "selectResolution");
    }

    @Override
    public void defend() {
        sendAction( new Request("SetDefend", rid++,  mqttId));
    }

    @Override
    public void rotate(Rotate rotate) {
        LogUtil.d("pcm", "set ipc rotate to:" + rotate);
        Request request = new Request("DevCMD",rid++,  mqttId);
        JSONObject rotateJson = new JSONObject();
        // Value is always 0; only Cmd varies, e.g. Left sends Value 0 with Cmd 22.
        rotateJson.put("Value", 0);
        rotateJson.put("Cmd", rotate.getCmd());
        request.setData(rotateJson);
        sendAction( request);
    }

    @Override
    public void setVolume(Volume volume, AudioCfgBean.Data audioCfgBean) {
        LogUtil.d("pcm", "set ipc volume to:" + volume);
        Request request = new Request("SetAudioCfg",rid++,  mqttId);
        // With a null config the request is still sent, just without data.
        if (audioCfgBean != null) {
            // Input and output volume get the same level, written into the caller's object, e.g.
            // Middle sets both to 66.
            audioCfgBean.AiVol = volume.getValue();
            audioCfgBean.AoVol = volume.getValue();
            request.setData((JSONObject) JSON.toJSON(audioCfgBean));
        }
        sendAction( request);
    }

    @Override
    public void getVolume() {
        LogUtil.d("pcm", "get ipc volume");
        sendAction( new Request("GetAudioCfg",rid++,  mqttId));
    }
}
