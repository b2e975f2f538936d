/*
 * Pairs a device id with its stream info text, both empty by default.
 */
package com.ds.dsll.minisdk;

public class DevStreamInfo {
    public String mstrDevId = "";
    public String mstrDevStremInfo = "";
}
