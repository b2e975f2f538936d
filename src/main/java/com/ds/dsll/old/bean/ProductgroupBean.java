package com.ds.dsll.old.bean;

import java.util.List;
import java.util.Map;

/**
 * Answer of the product list request (HttpUrl.GETPRODUCTLIST): data holds one map per product.
 */
public class ProductgroupBean {
    private int code;
    private String msg;
    private List<Map<String, Object>> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }
}
