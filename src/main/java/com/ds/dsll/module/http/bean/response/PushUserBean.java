package com.ds.dsll.module.http.bean.response;

import java.util.List;

/**
 * 门锁开门推送：推送方式与各门锁用户的开关
 */
public class PushUserBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String userOpenAppType;
        public List<SwitchListBean> switchList;

        public static class SwitchListBean {
            public String lockUserId;
            public String lockUserName;
            public String appPushStatus;
        }
    }
}
