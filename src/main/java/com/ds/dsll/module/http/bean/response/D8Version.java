/*
 * Response holding a D8 device's frame and system version Strings inside a Serializable data
 * object.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;

public class D8Version extends BaseResponse implements Serializable{
    public DataBean data;

    public static class DataBean implements Serializable{
        public String frameVersion;
        public String systemVersion;
    }
}
