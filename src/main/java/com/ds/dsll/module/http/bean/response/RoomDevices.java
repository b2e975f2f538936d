package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 房间（或家庭）下的设备列表
 */
public class RoomDevices extends BaseResponse {

    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String id;
        private String deviceId;
        private String name;
        private String productNo;
        private String productId;
        private String productName;
        private String deviceType;
        private String identify;
        private String p2pid;
        private String sn;
        private String mac;
        private String bleBindKey;
        /** 设备详情 JSON 文本 */
        private String data;
        private String pic;
        private String deviceStatus;
        private int power;
        private String roomId;
        /** "ip:port" */
        private String serviceAddress;
        private String homeShareTag;
        private Object wifi;
        private Object fourG;
        private Object uuid;
        private boolean select;

        public String isHomeShare;
        public String roomName;
        public String adminType;
        public String dinstechModel;
        public String gatewayDeviceP2PId;
        public String deviceSwitchStatus;

        public String getId() {
            return id;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getName() {
            return name;
        }

        public String getProductNo() {
            return productNo;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getIdentify() {
            return identify;
        }

        public String getP2pid() {
            return p2pid;
        }

        public String getSn() {
            return sn;
        }

        public String getMac() {
            return mac;
        }

        public String getBleBindKey() {
            return bleBindKey;
        }

        public String getData() {
            return data;
        }

        public String getPic() {
            return pic;
        }

        public String getDeviceStatus() {
            return deviceStatus;
        }

        public int getPower() {
            return power;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getServiceAddress() {
            return serviceAddress;
        }

        public String getHomeShareTag() {
            return homeShareTag;
        }

        public Object getWifi() {
            return wifi;
        }

        public Object getFourG() {
            return fourG;
        }

        public Object getUuid() {
            return uuid;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
