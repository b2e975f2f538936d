package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 他人分享给我、待确认的设备
 */
public class ShareDevice extends BaseResponse {

    public List<Data> data;

    public static class Data implements Serializable {
        public String id;
        /** "1" 普通设备，"2" D8，"3" S8 */
        public String type;
        public String deviceName;
        public String nickname;
        public String pic;
    }
}
