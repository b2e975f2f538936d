package com.ds.dsll.module.http.bean.response;

/**
 * 会员状态
 */
public class MemberStatus extends BaseResponse {

    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean isMember;

        public boolean isIsMember() {
            return isMember;
        }
    }
}
