package com.ds.dsll.module.http.bean.response;

import com.ds.dsll.module.http.bean.request.UserBean;

import java.util.List;

/**
 * 设备的管理员与共享用户
 */
public class ShareUser extends BaseResponse {

    public Data data;

    public static class Data {
        public UserBean admin;
        public List<UserBean> shareUser;
    }
}
