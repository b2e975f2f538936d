package com.ds.dsll.app.smart.intelligence.bean;

/**
 * Switch status string: "1" on, "0" off.
 */
public class SwitchBean {
    public String status;

    public SwitchBean(String status) {
        this.status = status;
    }
}
