/*
 * Serializable message holder with a method name and a nested payload of operation and time
 * strings.
 */
package com.ds.dsll.product.a8.ui.call;

import java.io.Serializable;

public class RtcHeartBeat implements Serializable {

    public String method;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String operation;
        public String time;
    }
}
