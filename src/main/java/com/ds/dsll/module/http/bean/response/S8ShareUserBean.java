package com.ds.dsll.module.http.bean.response;

import java.util.List;

/**
 * S8 网盘共享用户列表
 */
public class S8ShareUserBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public boolean isAdmin;
        public int shareId;
        public String permissionJson;
        public UserBean user;

        public static class UserBean {
            public int userId;
            public String nickName;
            public String mobile;
            public String pic;
        }
    }
}
