/*
 * Holds one list of call-log records as a message, a total count and the CallLogBean rows; total
 * is stored as given and is not derived from the size of rows.
 */
package com.ds.dsll.product.t8.bean;

import java.util.List;

public class CallLogListBean {

    public String msg;
    public int total;
    public List<CallLogBean> rows;

    public String getMsg() {
        return msg;
    }

    public List<CallLogBean> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRows(List<CallLogBean> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
