package com.ds.dsll.module.http.bean.response;

/**
 * 修改昵称/头像后的用户资料
 */
public class UserProfile extends BaseResponse {

    public Data data;

    public static class Data {
        public String nickName;
        public String pic;
    }
}
