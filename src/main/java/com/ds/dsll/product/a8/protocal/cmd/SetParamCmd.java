/*
 * Builds a set-parameter payload: a length byte, code 10, the parameter type byte and
 * caller-supplied hex content. The constants are the type values a caller passes, and len must be
 * the byte count of that content, because nothing here checks it.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class SetParamCmd extends Cmd93{
    public static final int SET_AES_INFO = 0;
    public static final int SET_SAFE_MODE = 1;
    public static final int SET_TIPS_VOLUME = 2;
    public static final int SET_P2PID = 3;
    public static final int SET_LANGUAGE = 4;
    public static final int SET_HEARTBEAT = 5;
    public static final int SET_ALARM_VOLUME = 6;
    public static final int SET_SENSITIVITY = 7;
    public static final int SET_DOOR_CLOSE_DETECT = 8;
    public static final int SET_DOORBELL_VOLUME = 10;
    public static final int SET_4G = 11;
    public static final int SET_WIFI = 12;
    public static final int SET_FACE_SWITCH = 14;
    public static final int SET_MAOYAN = 17;
    public String setContentString;
    public int setType;
    public int len;

    public SetParamCmd(String p2pId, int id, String bleBindKey, int setType, String setContentString, int len) {
        super(p2pId, id, bleBindKey, CmdType.SetParam);
        this.setContentString = setContentString;
        this.setType = setType;
        this.len = len;

    }
    @Override
    public String getDataString() {
        // The length byte counts code 10 and the type byte on top of the content, so SET_SAFE_MODE
        // with one content byte gives 03 10 01 followed by that byte.
        int lengthValue = len + 2;
        return String.format("%02X", lengthValue)+"10"+ String.format("%02X", setType) + setContentString;
    }
}
