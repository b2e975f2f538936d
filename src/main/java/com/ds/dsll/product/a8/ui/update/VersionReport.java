/*
 * Bean that fastjson fills from a lock's VersionReport MQTT message. MqttUpdate reads
 * data.event.wifiFWVersion or appVersion from it to confirm that an upgrade landed.
 */
package com.ds.dsll.product.a8.ui.update;

import java.io.Serializable;

public class VersionReport implements Serializable {

    public DataBean data;
    public String method;

    public static class DataBean implements Serializable {

        public EventBean event;

        public static class EventBean implements Serializable{

            public String androidVersion;
            public String appVersion;
            public String imei;
            public String iccid;
            public String imsi;
            public String wifiFWVersion;
        }
    }
}
