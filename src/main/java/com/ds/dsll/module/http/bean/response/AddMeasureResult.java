/*
 * Response to adding a measurement, with a Serializable data object holding an id and an int
 * result.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;

public class AddMeasureResult extends BaseResponse implements Serializable {

    public DataBean data;

    public static class DataBean implements Serializable {
        public int id;
        public int result;
    }
}
