/*
 * Response listing D8 task statuses, each pairing an mdate String with an int status.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class D8TaskStatus extends BaseResponse implements Serializable {
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String mdate;
        public int status;
    }
}
