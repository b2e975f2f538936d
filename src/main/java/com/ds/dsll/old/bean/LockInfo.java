/*
 * Gson fills this answer. Its JSON keys that start with a digit can't be Java identifiers, so they
 * are mapped to valid field names.
 */
package com.ds.dsll.old.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Network parameters a lock reports (answer of its GetParam command).
 */
public class LockInfo {
    public int code;
    public String method;
    public DataBean data;

    public static class DataBean {
        /**
         * Maps the JSON key "4gEnable" to enable4g, and "4gSignal" below to signal4g.
         */
        @SerializedName("4gEnable")
        public boolean enable4g;
        @SerializedName("4gSignal")
        public int signal4g;
        public boolean isSimAvailable;
        public boolean wifiEnable;
        public int wifiSignal;
        public String wifiSSID;
    }
}
