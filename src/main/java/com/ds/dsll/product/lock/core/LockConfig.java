/*
 * Builds a lock's settings from one RoomDevices.Data record: the constructor sets productNo and a
 * lowercased identify, initMqttTopic derives the subscribe and publish topic strings from the
 * product series via LockType, and LockInfo copies device fields and resolves the BLE bind key and
 * server address.
 */
package com.ds.dsll.product.lock.core;

import android.text.TextUtils;

import com.ds.dsll.module.http.bean.request.DeviceDetail;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.google.gson.Gson;

public class LockConfig {

    public String subscribeTopic;
    public String publishTopic;

    public String identify;
    public final String productNo;

    public LockInfo lockInfo;


    public LockConfig(RoomDevices.Data data) {
        this.productNo = data.getProductNo();
        // identify is lowercased and assigned before initMqttTopic runs, because the topics are
        // built from it and from productNo.
        this.identify = data.getIdentify().toLowerCase();
        initMqttTopic();
        lockInfo = new LockInfo(data);
    }

    /**
     * A8 is tested first, then L8, then H8; a productNo matching none leaves both topics null. For
     * example identify abc on an A8-series product gives doorlock/a8/abc/event and
     * doorlock/a8/abc/cmd.
     */
    private void initMqttTopic() {
        if (LockType.isA8Series(productNo)) {
            subscribeTopic = "doorlock/a8/" + identify + "/event";
            publishTopic = "doorlock/a8/" + identify + "/cmd";
        } else if (LockType.isL8Series(productNo)) {
            subscribeTopic = "doorlock/l8/" + identify + "/event";
            publishTopic = "doorlock/l8/" + identify + "/cmd";
        } else if (LockType.isH8Series(productNo)) {
            subscribeTopic = "doorlock/h8/" + identify + "/event";
            publishTopic = "doorlock/h8/" + identify + "/cmd";
        }
    }


    public static class LockInfo {
        public  String bleBindKey;

        /*
          是否存在RTC实时对话
         */
        public  String serverIp;
        public  String serverPort;

        public String deviceId;
        public String deviceName;
        public String id;
        public String mac;
        public String pic;

        public final int power;


        public String status;
        public  String productNo;

        public  String extraData;


        public LockInfo(RoomDevices.Data data) {
            // When the record has no bind key, the key is read from the JSON in data.getData()
            // through Gson; if that yields nothing, bleBindKey is an empty string rather than
            // null.
            if (TextUtils.isEmpty(data.getBleBindKey())) {
                DeviceDetail detail = new Gson().fromJson(data.getData(), DeviceDetail.class);
                if (detail != null && !TextUtils.isEmpty(detail.bleBindKey)) {
                    this.bleBindKey = detail.bleBindKey;
                } else {
                    this.bleBindKey = "";
                }
            } else {
                this.bleBindKey = data.getBleBindKey();
            }

            if (LockType.hasRTC(data.getProductNo())) {
                String serviceAddress = data.getServiceAddress();
                if (!TextUtils.isEmpty(serviceAddress)) {
                    // Only products where hasRTC is true reach here; a value such as host:9000
                    // gives serverIp host and serverPort 9000, and a value without a colon leaves
                    // both null.
                    String[] split = serviceAddress.split(":");
                    if (split != null && split.length > 1) {
                        serverIp = split[0];
                        serverPort = split[1];
                    }
                }
            }
            deviceId = data.getDeviceId();
            deviceName = data.getName();
            id = data.getId();
            mac = data.getMac();
            pic = data.getPic();
            power = data.getPower();
            status = data.getDeviceStatus();
            productNo = data.getProductNo();
        }


    }
}
