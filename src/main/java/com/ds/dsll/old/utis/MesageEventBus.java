/*
 * A plain mutable holder with getters and setters and no logic of its own. A sender fills only the
 * fields its event needs before posting, and receivers read them. Unset fields keep Java defaults:
 * null for the texts, false for check and 0 for ble_status. A receiver cannot tell these defaults
 * apart from values that were set on purpose.
 */
package com.ds.dsll.old.utis;

/**
 * Payload posted on the greenrobot EventBus between the old screens (file selection, NAS
 * transfers, Bluetooth state).
 */
public class MesageEventBus {
    private String msg;
    private String titleCode;
    private boolean check;
    private int ble_status;
    private String safetyVerification;

    public String getSafetyVerification() {
        return safetyVerification;
    }

    public void setSafetyVerification(String safetyVerification) {
        this.safetyVerification = safetyVerification;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitleCode() {
        return titleCode;
    }

    public void setTitleCode(String titleCode) {
        this.titleCode = titleCode;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getBle_status() {
        return ble_status;
    }

    public void setBle_status(int ble_status) {
        this.ble_status = ble_status;
    }
}
