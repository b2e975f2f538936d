/*
 * Response body whose nested Data holds a list of role strings. Apart from that, it only adds a
 * data field to BaseResponse.
 */
package com.ds.dsll.product.c8.ui.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.util.List;

/**
 * Reply of getSmartAppMenusByPhoneNum: the door-access (SaaS) roles of the user.
 */
public class FunctionBean extends BaseResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The list may be null when no role was set.
         */
        public List<String> role;

        public List<String> getRole() {
            return role;
        }

        public void setRole(List<String> role) {
            this.role = role;
        }
    }
}
