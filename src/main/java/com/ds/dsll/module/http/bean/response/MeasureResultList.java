/*
 * Response listing measurement records; each entry repeats the AddMeasureBean fields, with userId
 * as an int, and adds id, evaluateResult, phone and timestamps.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class MeasureResultList extends BaseResponse implements Serializable {

    public List<DataBean> data;

    public static class DataBean implements Serializable{

        public int id;
        public String updateTime;
        /**
         * evaluateResult is an int and stays 0 when not set.
         */
        public int evaluateResult;
        public int dxpLength;
        public int dxpWidth;
        public int dxpType;
        public int userId;
        public String pic4;
        public String pic1;
        public String phone;
        public int doorWidth;
        public int mkbWidth;
        public int mkbLength;
        public String createTime;
    }
}
