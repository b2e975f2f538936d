/*
 * Reply bean whose version, action, rid and sid mirror the P8MqttRequest fields; info lists
 * sub-devices by MAC, model and protocol.
 */
package com.ds.dsll.product.p8.bean;

import java.util.ArrayList;
import java.util.List;

public class GetSubDeviceResponse {

    public String version;
    public String action;
    public String rid;
    public long sid;
    public Object error;
    public Integer code;
    public String msg;
    /**
     * Starts as an empty list, so a reply that omits info leaves it empty rather than null.
     */
    public List<InfoDTO> info = new ArrayList<>();

    public static class InfoDTO {
        public String mac;
        public String version;
        public String model;
        public String pincode;
        public String protocol;
    }
}
