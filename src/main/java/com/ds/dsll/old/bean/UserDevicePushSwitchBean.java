/*
 * Holds the push switch answer: code, msg and one DataBean per device with its name, ids, status
 * and thumbnail. The getters and setters pass values through unchanged. Since status is a string,
 * a check for "on" must compare it with "1" as a string.
 */
package com.ds.dsll.old.bean;

import java.util.List;

/**
 * Answer of the per-device push switch list request.
 */
public class UserDevicePushSwitchBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * deviceDetaiMapper is kept as the name stands; it is a plain string with no parsing here.
         */
        private String deviceDetaiMapper;
        private String deviceName;
        /**
         * id and deviceId are two separate ints, and nothing here links them.
         */
        private int id;
        private int deviceId;
        /** "1": push on. */
        private String status;
        /**
         * thumb is a plain string; nothing here loads it.
         */
        private String thumb;

        public String getDeviceDetaiMapper() {
            return deviceDetaiMapper;
        }

        public void setDeviceDetaiMapper(String deviceDetaiMapper) {
            this.deviceDetaiMapper = deviceDetaiMapper;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
