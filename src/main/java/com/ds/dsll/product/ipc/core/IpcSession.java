/*
 * Runs a request/reply command channel over MQTT with the one camera named by p2pId. Requests are
 * built by sendMessage as a Request that carries a command name, a fresh rid and the user's own
 * p2p id, and are published to the camera's topic. Replies come back as event 109 and go to
 * handleIpcCmd. There each reply is matched by the command name it contains, and its result is
 * either kept in a field read by a getter or posted again on EventBus under a numeric code.
 * Construction subscribes and at once asks for device info and video settings; stop ends the RTC
 * link and disposes the observer.
 */
package com.ds.dsll.product.ipc.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.ipc.protocol.AlertCfgBean;
import com.ds.dsll.product.ipc.protocol.AudioCfgBean;
import com.ds.dsll.product.ipc.protocol.GetDevInfoResponse;
import com.ds.dsll.product.ipc.protocol.GetIpInfoResponse;
import com.ds.dsll.product.ipc.protocol.IoAlaEventBean;
import com.ds.dsll.product.ipc.protocol.MirrorBean;
import com.ds.dsll.product.ipc.protocol.OsdInfoBean;
import com.ds.dsll.product.ipc.protocol.Request;
import com.ds.dsll.product.ipc.protocol.SDBaseInfoBean;
import com.ds.dsll.product.ipc.protocol.SetAlertCfgBean;
import com.ds.dsll.product.ipc.protocol.StoreInfoBean;
import com.ds.dsll.product.ipc.protocol.VideoCfgBean;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class IpcSession {

    public final String userId;
    public final String p2pId;  // 设备的p2pId
    public final IpcAction ipcAction;
    public final IpcRtc ipcRtc;

    public MqttManager mqttManager;
    public String pubTopic, subTopic;
    public final Disposable disposable;
    /**
     * Request id counter. requestDevInfo sends it unchanged (1), while sendMessage raises it
     * before each use, so the first requests carry 1 (GetDevInfo), then 2 (GetVideoCfg from
     * initMqtt), then 3 for the next call.
     */
    public int rid = 1;

    public IpcSession(String p2pId, IpcRtc ipcRtc) {
        this.p2pId = p2pId;
        this.ipcRtc = ipcRtc;
        // IpcAction gets the int value 2 (rid + 1) at construction; it does not follow later
        // changes to rid.
        this.ipcAction = new IpcAction(this.p2pId, rid + 1);
        userId = UserData.INSTANCE.getUserId();
        // The replies forwarded as event 109 are routed to handleIpcCmd. arg3 must hold the raw
        // reply string. Every camera answers on the same per-user topic, so only this camera's
        // replies (by their DevId) are taken.
        disposable = new EventObserver(false) {
            @Override
            public void onEvent(EventInfo info) {
                // IPC 指令消息
                if (info.what == 109 && p2pId.equals(JSON.parseObject((String) info.arg3).getString("DevId"))) {
                    handleIpcCmd((String) info.arg3);
                }
            }
        };
        // Runs last, after the observer exists, so the handler is in place before the first
        // requests go out.
        initMqtt();
    }

    public IpcAction getIpcAction() {
        return ipcAction;
    }

    public IpcRtc getIpcRtc() {
        return ipcRtc;
    }

    /**
     * Stops the RTC link and disposes the reply observer; after this, replies are no longer
     * handled and the cached settings stop updating.
     */
    public void stop() {
        ipcRtc.stop();
        disposable.dispose();
    }

    private void initMqtt() {
        mqttManager = AppContext.getMqtt();
        // %1s only sets a minimum width of one, so the result is the plain id inside the pattern,
        // e.g. "ipc/<camera id>/cmd"; the camera's id makes the publish topic, while the user's
        // own id makes the subscribe topic.
        pubTopic = String.format("ipc/%1s/cmd", p2pId);
        subTopic = String.format("ipc/%1s/cmd", CallSession.getP2pId(userId));
        LogUtil.d("pcm", String.format("sub:%1s ,pub: %2s", subTopic, pubTopic));
        mqttManager.subscribe(subTopic, 0);
        requestDevInfo();
        getResolution();
    }

    private void requestDevInfo() {
        Request request = new Request("GetDevInfo", rid, CallSession.getP2pId(userId));
        LogUtil.d("pcm", "requestDevInfo:" + request.getRequestString());
        mqttManager.sendMqttMsg(pubTopic, request.getRequestString());
    }

    // 设备信息
    public GetDevInfoResponse.DataBean.DevInfoBean deviceInfo;

    /**
     * Null until a GetDevInfo reply with a DevInfo part arrives; a later reply without one keeps
     * the previous value.
     */
    public GetDevInfoResponse.DataBean.DevInfoBean getDeviceInfo() {
        return deviceInfo;
    }

    // 视频设置
    public VideoCfgBean.Data VideoCfgData;

    /**
     * Null until the first GetVideoCfg reply is parsed; it is refreshed after each SetVideoCfg
     * acknowledgement.
     */
    public VideoCfgBean.Data getVideoCfgData() {
        return VideoCfgData;
    }

    // 音频设置
    public AudioCfgBean.Data audioCfgData;

    /**
     * Null until a GetAudioCfg reply with data is parsed; a SetAudioCfg reply only posts event 127
     * and does not re-read it.
     */
    public AudioCfgBean.Data getAudioCfgData() {
        return audioCfgData;
    }

    /**
     * Matches by substring, not by a parsed type field, and the first branch that matches wins, so
     * a message that contains several command names is handled only by the earliest one in this
     * chain. Get replies with a data part are stored or posted with their data (118, 119, 121,
     * 123, 124, 128, 130); Set acknowledgements post a bare code (120, 122, 125, 127) or trigger a
     * fresh Get request.
     */
    private void handleIpcCmd(String message) {
        // GetDevInfo 获取设备信息
        if (message.contains("GetDevInfo")) {
            GetDevInfoResponse response = new Gson().fromJson(message, GetDevInfoResponse.class);
            if (response != null && response.data != null && response.data.DevInfo != null) {
                deviceInfo = response.data.DevInfo;
            }
            // GetIpInfo网络设置
        } else if (message.contains("GetIpInfo")) {
            GetIpInfoResponse response = new Gson().fromJson(message, GetIpInfoResponse.class);
            if (response != null && response.data != null) {
                EventBus.send(new EventInfo(118, response.data));
            }
            // GetSDBaseInfo获取SD卡基本信息
        } else if (message.contains("GetSDBaseInfo")) {
            SDBaseInfoBean bean = new Gson().fromJson(message, SDBaseInfoBean.class);
            if (bean != null && bean.data != null) {
                EventBus.send(new EventInfo(123, bean.data));
            }
            //GetVideoCfg获取视频流设置
        } else if (message.contains("GetVideoCfg")) {
            VideoCfgBean videoCfgBean = new Gson().fromJson(message, VideoCfgBean.class);
            if (videoCfgBean != null && videoCfgBean.data != null) {
                VideoCfgData = videoCfgBean.data;
            }
        } else if (message.contains("SetVideoCfg")) {
            // A video settings change is answered by fetching GetVideoCfg again, whose reply then
            // replaces VideoCfgData.
            getResolution();
        }else if(message.contains("SetDefend")){
            // 布放防
        }
        // GetOsdInfo Osd功能
        else if (message.contains("GetOsdInfo")) {
            OsdInfoBean bean = new Gson().fromJson(message, OsdInfoBean.class);
            if (bean != null && bean.data != null) {
                EventBus.send(new EventInfo(119, bean.data));
            }
            // SetOsdInfo Osd功能
        } else if (message.contains("SetOsdInfo")) {
            EventBus.send(new EventInfo(120));
            // GetMirror 上下左右翻转
        } else if (message.contains("GetMirror")) {
            MirrorBean bean = new Gson().fromJson(message, MirrorBean.class);
            if (bean != null && bean.data != null) {
                // Only the mirror value is posted, not the whole data object.
                EventBus.send(new EventInfo(121, bean.data.value));
            }
            // SetMirror 上下左右翻转
        } else if (message.contains("SetMirror")) {
            EventBus.send(new EventInfo(122));
            // GetAlarnCfg报警功能
        } else if (message.contains("GetAlarnCfg")) {
            AlertCfgBean alertCfgBean = new Gson().fromJson(message, AlertCfgBean.class);
            if (alertCfgBean != null && alertCfgBean.data != null) {
                EventBus.send(new EventInfo(124, alertCfgBean.data));
            }
            // SetAlarnCfg布放防
        } else if (message.contains("SetAlarnCfg")) {
            EventBus.send(new EventInfo(125));
            // GetAudioCfg音频设置
        } else if (message.contains("GetAudioCfg")) {
            AudioCfgBean audioCfgBean = new Gson().fromJson(message, AudioCfgBean.class);
            if (audioCfgBean != null && audioCfgBean.data != null) {
                audioCfgData = audioCfgBean.data;
            }
        } else if (message.contains("SetAudioCfg")) {
            EventBus.send(new EventInfo(127));
            // GetStoreInfo存储设置-本地视频存储
        } else if (message.contains("GetStoreInfo")) {
            StoreInfoBean storeInfoBean = new Gson().fromJson(message, StoreInfoBean.class);
            if (storeInfoBean != null && storeInfoBean.data != null) {
                EventBus.send(new EventInfo(128, storeInfoBean.data));
            }
        } else if (message.contains("GetIoAlaEvent")) {
            IoAlaEventBean ioAlaEventBean = new Gson().fromJson(message, IoAlaEventBean.class);
            if (ioAlaEventBean != null && ioAlaEventBean.data != null) {
                EventBus.send(new EventInfo(130, ioAlaEventBean.data));
            }
        } else if (message.contains("SetIoAlaEvent")) {
            // After a change, IO alarm settings are re-read; that reply is posted as event 130.
            getGetIoAlaEvent();
        }
    }

    // 获取分辨率
    public void getResolution() {
        // Sends an empty JSON object, so setData is called and the request gets a data part,
        // unlike the getters that pass null and leave setData uncalled.
        sendMessage("GetVideoCfg", new JSONObject());
    }

    // 获取IP信息
    public void getGetIpInfo() {
        sendMessage("GetIpInfo", null);
    }

    // 获取SD卡基本信息
    public void getGetSDBaseInfo() {
        sendMessage("GetSDBaseInfo", null);
    }

    // 获取OSD
    public void getGetOsdInfo() {
        JSONObject data = new JSONObject();
        data.put("index", 1);
        sendMessage("GetOsdInfo", data);
    }

    // 设置OSD
    public void setOsdInfo(int chn) {
        JSONObject data = new JSONObject();
        // Only the show flag comes from the caller; alignment, position, text, index, font size
        // and region size are fixed values.
        data.put("show", chn);
        data.put("textalign",1);
        data.put("pos",2);
        data.put("osdtext","示例公司");
        data.put("index",1);
        data.put("FontSize",32);
        data.put("RgnWidth",400);
        data.put("RgnHeight",100);
        sendMessage("SetOsdInfo", data);
    }

    // 获取翻转
    public void getGetMirror() {
        sendMessage("GetMirror", null);
    }

    // 设置翻转
    public void setSetMirror(int chn) {
        JSONObject data = new JSONObject();
        // Channel is fixed at 0; the argument, despite its name, becomes the mirror value.
        data.put("chn", 0);
        data.put("value", chn);
        sendMessage("SetMirror", data);
    }

    // 获取报警
    public void getGetAlarmCfg() {
        sendMessage("GetAlarnCfg", null);
    }

    // 设置布放防
    public void setSetAlarmCfg(boolean figureEnable,boolean mdenable) {
        SetAlertCfgBean setAlertCfgBean = new SetAlertCfgBean();
        // Booleans are sent as 1 or 0.
        setAlertCfgBean.FigureEnable = figureEnable? 1 : 0;
        setAlertCfgBean.MdEnable = mdenable? 1 : 0;
        ArrayList<SetAlertCfgBean.Area> areas = new ArrayList<>();
        SetAlertCfgBean.Area area = new SetAlertCfgBean.Area();
        area.id = 1;
        area.isShow = 1;
        area.name = "all";
        ArrayList<SetAlertCfgBean.Point> points = new ArrayList<>();
        // One area with id 1, named "all", given as the four corners of the square from (0,0) to
        // (500,500).
        points.add(new SetAlertCfgBean.Point(0, 0));
        points.add(new SetAlertCfgBean.Point(500, 0));
        points.add(new SetAlertCfgBean.Point(500,500));
        points.add(new SetAlertCfgBean.Point(0, 500));
        area.list = points;
        areas.add(area);
        setAlertCfgBean.areas = areas;
        // fastjson turns a plain bean into a JSONObject, which is why this cast holds.
        final JSONObject jsonObject = (JSONObject) JSON.toJSON(setAlertCfgBean);
        sendMessage("SetAlarnCfg", jsonObject);
    }

    // 设置录像
    public void setSetStoreInfo(boolean enable, StoreInfoBean.Data data) {
        JSONObject j = new JSONObject();
        j.put("Enable", enable ? 1 : 0);
        // data must not be null; the cycle and duration are copied from it, such as a store info
        // object earlier posted as event 128, so only Enable changes.
        j.put("FileCycle", data.fileCycle);
        j.put("FileStoreLong", data.fileStoreLong);
        sendMessage("SetStoreInfo", j);
    }

    // 获取IO报警
    public void getGetIoAlaEvent() {
        sendMessage("GetIoAlaEvent", null);
    }

    // 设置IO报警
    public void setIoAlaEvent(int bFirstSec, int bAction, int aFirstSec, int aAction) {
        JSONObject entity = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject a = new JSONObject();
        // The a-arguments fill AlarmType 0 and the b-arguments fill AlarmType 1, in that list
        // order; TwoSec is fixed at 1.
        a.put("AlarmType", 0);
        a.put("FirstSec", aFirstSec);
        a.put("TwoSec", 1);
        a.put("Action", aAction);
        JSONObject b = new JSONObject();
        b.put("AlarmType", 1);
        b.put("FirstSec", bFirstSec);
        b.put("TwoSec", 1);
        b.put("Action", bAction);
        array.add(a);
        array.add(b);
        entity.put("list", array);
        sendMessage("SetIoAlaEvent", entity);
    }

    // 去除IO报警
    public void removeIoAlaEvent() {
        JSONObject j = new JSONObject();
        // Sending an empty list through the same SetIoAlaEvent command clears the entries, and its
        // acknowledgement also triggers a re-read.
        j.put("list", new JSONArray());
        sendMessage("SetIoAlaEvent", j);
    }

    public void getGetStoreInfo() {
        sendMessage("GetStoreInfo", null);
    }

    public void update() {
        JSONObject ilsData = new JSONObject();
        ilsData.put("force", 0);
        sendMessage("AppUpdate", ilsData);
    }

    private void sendMessage(String type, JSONObject jsonObject) {
        // Raised before the Request is built, so every request from here gets a new id, one above
        // the last one sent.
        rid = rid + 1;
        Request request = new Request(type, rid, CallSession.getP2pId(userId));
        if (jsonObject != null) {
            request.setData(jsonObject);
        }
        LogUtil.d("pcm", type + " : " + request.getRequestString());
        mqttManager.sendMqttMsg(pubTopic, request.getRequestString());
    }
}
