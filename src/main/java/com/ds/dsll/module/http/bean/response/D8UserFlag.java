/*
 * Response carrying four boolean flags for a D8 user; any flag that is not set stays false.
 */
package com.ds.dsll.module.http.bean.response;

public class D8UserFlag extends BaseResponse{
    public Data data;

    public static class Data {
        public boolean view;
        public boolean pic;
        public boolean help;
        public boolean isAdmin;
    }
}
