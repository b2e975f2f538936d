package com.ds.dsll.old.bean;

/**
 * A day heading of the lock journal.
 */
public class BeautyListBean {
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
