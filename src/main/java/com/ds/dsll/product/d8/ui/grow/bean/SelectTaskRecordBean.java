/*
 * Response bean extending BaseResponse with a nested Data object holding one double and two int
 * values, each a public field with a plain getter and setter.
 */
package com.ds.dsll.product.d8.ui.grow.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

public class SelectTaskRecordBean extends BaseResponse {
    /**
     * Stays null unless assigned, so anything reading getData must allow for a missing payload.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        public double jhwcl;
        public int jhwcs;
        public int pbts;

        public double getJhwcl() {
            return jhwcl;
        }

        public int getJhwcs() {
            return jhwcs;
        }

        public int getPbts() {
            return pbts;
        }

        public void setJhwcl(double jhwcl) {
            this.jhwcl = jhwcl;
        }

        public void setJhwcs(int jhwcs) {
            this.jhwcs = jhwcs;
        }

        public void setPbts(int pbts) {
            this.pbts = pbts;
        }
    }



}
