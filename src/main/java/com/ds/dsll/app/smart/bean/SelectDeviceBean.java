/*
 * Response holder with a status code, a message and a list of devices. Each device has a name, a
 * picture, a product id and a device id.
 */
package com.ds.dsll.app.smart.bean;

import java.util.List;

/**
 * Devices of a room that can be used in a scene.
 */
public class SelectDeviceBean {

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
        public String name;
        /**
         * Kept as text. The type does no loading or checking.
         */
        public String pic;
        public String productId;
        public String deviceId;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getProductId() {
            return productId;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
