package com.ds.dsll.old.bean;

import android.content.Intent;

/**
 * One tile of a device home grid: its label, icon, whether it can be tapped and the screen it
 * opens.
 */
public class DeviceTypeBean {
    private String name;
    private int resId;
    public boolean clickable;
    public Intent intent;

    public DeviceTypeBean(String name, int resId, boolean clickable) {
        this(name, resId, clickable, null);
    }

    public DeviceTypeBean(String name, int resId, boolean clickable, Intent intent) {
        this.name = name;
        this.resId = resId;
        this.clickable = clickable;
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
