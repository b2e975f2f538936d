/*
 * Integer codes for call signalling: start and stop video, SDP offer and answer, ICE candidates,
 * audio-only, and the start response with its result codes. Further codes cover device functions
 * such as calendar, message board, monitoring, screen lock, and bind or unbind.
 */
package com.ds.dsll.rtc.constant;

public class Action {


    /**
     * 开启推流
     */
    public static final int ACTION_START_VIDEO = 1;
    /**
     * 单播才有
     */
    public static final int ACTION_SDP_OFFER = 2;
    public static final int  ACTION_SDP_ANSWER = 3;

    /**
     * 获取 ice candidates
     */
    public static final int GET_ICE_CANDIDATES = 4;

    /**
     * 共有返回
     */
    public static final int ICE_CANDIDATE = 5;
    /**
     * 只开启音频
     */
    public static final int ACTION_ONLY_AUDIO = 6;

    /**
     * Shares the value 10 with ACTION_ADD_CALENDAR, so the two are told apart only by the context
     * in which the code is read.
     */
    public static final int ACTION_START_RESPONSE = 10;
    /**
     * Result codes sent with ACTION_START_RESPONSE follow HTTP-style numbers: 200 ok, 201 audio
     * only, 400 busy.
     */
    public static final int RESPONSE_CODE_OK = 200;
    public static final int RESPONSE_CODE_ONLY_AUDIO =201;
    public static final int RESPONSE_CODE_BUSY = 400;
    public static final int ACTION_STOP_VIDEO = 100;


    public static final int ACTION_ADD_CALENDAR = 10;
    public static final int ACTION_BOARD_MSG_UPDATE = 20;
    public static final int ACTION_MONITOR = 50;/////监看

    public static final int ACTION_SELECT_ALL_CALENDAR = 11;
    public static final int ACTION_SELECT_ASSIGN_TIME_CALENDAR = 12;
    public static final int ACTION_DELETE_CALENDAR = 14;

    public static final int ACTION_SCREEN_LOCK_TIME = 30;
    public static final int ACTION_SCREEN_LOCK_PATTERN = 31;
    public static final int ACTION_SCREEN_LOCK_IMAGE = 32;
    public static final int ACTION_READ_SCREEN_LOCK_SETTING = 33;

    public static final int ACTION_BIND_OK = 1001;
    public static final int ACTION_UNBIND_OK = 1002;




}
