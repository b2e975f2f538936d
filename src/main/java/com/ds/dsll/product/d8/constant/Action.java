/*
 * Integer codes for actions and response states, kept as constants so callers can compare message
 * fields by name instead of by number.
 */
package com.ds.dsll.product.d8.constant;

/**
 * 类描述：Action 常量在这里定义
 */
public class Action {
    /**
     * 开始直播
     */
    public static final int ACTION_START_VIDEO = 1;
    /**
     * 发送呼叫
     */
    public static final int ACTION_SDP_OFFER = 2;
    /**
     * sdp answer
     */
    public static final int ACTION_SDP_ANSWER  = 3;
    /**
     * 获取IceCandidates
     */
    public static final int GET_ICE_CANDIDATES  = 4;
    /**
     * IceCandidate
     */
    public static final int ICE_CANDIDATE = 5;
    /**
     * 只要音频
     */
    public static final int ACTION_ONLY_AUDIO=6;

    /**
     * 绑定成功
     */
    public static final int ACTION_BIND_OK=1001;
    /**
     * 解绑成功
     */
    public static final int ACTION_UNBIND_OK=1002;


    /**
     * 开始呼叫
     */
    public static final int ACTION_START_RESPONSE  = 10;
    /**
     * 挂断
     */
    public static final int ACTION_STOP_VIDEO = 100;
    /**
     * 监控
     */
    public static final int ACTION_MONITOR = 50;
    /**
     * 通道是占用
     */
    public static final int RESPONSE_CODE_BUSY = 400;
    /**
     * Success code; it sits next to RESPONSE_CODE_BUSY and RESPONSE_CODE_ONLY_AUDIO as one set of
     * reply states.
     */
    public static final int RESPONSE_CODE_OK = 200;
    /**
     * Reply state that pairs with ACTION_ONLY_AUDIO.
     */
    public static final int RESPONSE_CODE_ONLY_AUDIO = 201;

    /**
     * Board message update; shares no value with the call actions above.
     */
    public static final int ACTION_BOARD_MSG_UPDATE = 20;
    public static final int ACTION_TASK_CREATE = 21;


    /**
     * 日历数据
     */
    public static final int ACTION_ADD_CALENDAR = 10;
    /**
     * Shares the value 10 with ACTION_START_RESPONSE, so a receiver can only tell the two apart by
     * the kind of message it is handling.
     */
    public static final int ACTION_SELECT_ALL_CALENDAR = 11;
    /**
     * Value 13 is skipped; delete uses 14.
     */
    public static final int ACTION_SELECT_ASSIGN_TIME_CALENDAR = 12;
    public static final int ACTION_DELETE_CALENDAR = 14;


    /**
     * Screen-lock codes run from 30 to 33.
     */
    public static final int ACTION_SCREEN_LOCK_TIME = 30;

    public static final int ACTION_SCREEN_LOCK_PATTERN = 31;
    public static final int ACTION_SCREEN_LOCK_IMAGE = 32;

    public static final int ACTION_READ_SCREEN_LOCK_SETTING = 33;

    /**
     * 通讯录
     */
    public static final int GET_ADDRESSLIST = 500;
    /**
     * Address-book codes run from 500 to 503 after GET_ADDRESSLIST.
     */
    public static final int DELETE_ADDRESSLIST = 501;
    public static final int ADD_ADDRESSLIST = 502;
    public static final int UPDATE_ADDRESSLIST = 503;


}
