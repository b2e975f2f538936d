package com.ds.dsll.module.http.bean.response;

import java.util.List;

/**
 * App 推送规则列表
 */
public class PushRule extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public long id;
        public String configName;
        public String configType;
        public String deviceType;
        public String userAppStatus;
    }
}
