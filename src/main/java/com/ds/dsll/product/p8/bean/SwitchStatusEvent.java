/*
 * Event bean for a status report: identify, time, rssi and network type of the reporter, plus a
 * list of identify/status pairs.
 */
package com.ds.dsll.product.p8.bean;

import java.util.List;

public class SwitchStatusEvent {
    public String productNo;
    public String method;
    public DataDTO data;

    public static class DataDTO {
        public String identify;
        public String time;
        public Integer rssi;
        public String netType;
        public List<StatusListDTO> statusList;

        public static class StatusListDTO {
            public String identify;
            public Integer status;
        }
    }
}
