/*
 * Response whose data is a list of entries. Each entry pairs a time string with three double
 * values, ptrwl, xsrwl and zrwl. The data and every field are reached through plain getters and
 * setters, which only read or write the field.
 */
package com.ds.dsll.product.d8.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.util.List;

public class SelectTaskRateBean extends BaseResponse {

    public List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One list element; the doubles start at 0.0 and time at null until set.
     */
    public static class Data {

        public String time;

        public double ptrwl;

        public double xsrwl;

        public double zrwl;

        public double getPtrwl() {
            return ptrwl;
        }

        public String getTime() {
            return time;
        }

        public double getXsrwl() {
            return xsrwl;
        }

        public double getZrwl() {
            return zrwl;
        }

        public void setPtrwl(double ptrwl) {
            this.ptrwl = ptrwl;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setXsrwl(double xsrwl) {
            this.xsrwl = xsrwl;
        }

        public void setZrwl(double zrwl) {
            this.zrwl = zrwl;
        }

    }


}
