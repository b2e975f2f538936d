package com.ds.dsll.app.smart.intelligence.bean;

/**
 * Automation to start (flag 1) or stop (flag 0), with its id and name.
 */
public class AutoBean {

    public int flag;
    public String name;
    public int id;

    public AutoBean(int flag, String name, int id) {
        this.flag = flag;
        this.name = name;
        this.id = id;
    }
}
