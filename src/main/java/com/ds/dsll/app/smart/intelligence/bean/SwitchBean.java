package com.ds.dsll.app.smart.intelligence.bean;

/**
 * Switch status string. SwitchAction's description reads commandParams, not this.
 */
public class SwitchBean {
    public String status;

    public SwitchBean(String status) {
        this.status = status;
    }
}
