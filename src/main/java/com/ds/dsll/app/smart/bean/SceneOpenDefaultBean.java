/*
 * Response holder with a status code, a message and a list of device actions. Each action carries
 * its command type, device id and name, action name, and a check flag.
 */
package com.ds.dsll.app.smart.bean;

import java.util.List;

/**
 * Device actions of a recommended scene: each entry is a device command and whether it is on.
 */
public class SceneOpenDefaultBean {

    public int code;
    public String msg;
    public List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        public String commandType;
        public String deviceId;
        public String deviceName;
        public String name;
        /**
         * The only field with a setter, so it is the one state meant to change after parsing.
         */
        public boolean check;

        public String getCommandType() {
            return commandType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getName() {
            return name;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
