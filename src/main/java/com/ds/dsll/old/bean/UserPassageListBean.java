package com.ds.dsll.old.bean;

import java.util.List;

/**
 * Answer of HttpService.queryUserPassageList: the passes recorded by a C8 device.
 */
public class UserPassageListBean {
    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String name;
        public String nowImg;
        /** Pass method code, see PasserOfPassageAdapter. */
        public int otype;
        public String passTs;
        /** 1: a stranger. */
        public int status;
    }
}
