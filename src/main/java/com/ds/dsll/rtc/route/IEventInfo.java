/*
 * Integer codes placed in EventInfo.what by senders on EventBus and matched by observers such as
 * CallActivity, which switch on them.
 */
package com.ds.dsll.rtc.route;

public interface IEventInfo {

    /**
     * Observers tell events apart only by these values, so each code must stay unique. The
     * numbering has gaps and does not follow declaration order.
     */
    public static final int GET_P2P_ID = 1;
    public static final int SEND_MESSAGE = 2;
    /**
     * Call signalling. On RECEIVE_ON_CALL_RESPONSE, CallActivity reads arg1, treating 200 as a
     * video answer and any other value as voice.
     */
    public static final int RECEIVE_ON_CALL_RESPONSE = 3;
    public static final int RECEIVE_ON_CALL_BUSY = 5;
    public static final int RECEIVE_STOP_ACTION = 10;
    public static final int RECEIVE_ONLY_AUDIO = 11;
    /**
     * On this code CallActivity shows and starts its call timer from the session's connected time.
     */
    public static final int CONNECTION_OK = 4;
    public static final int NETWORK_STATE = 16;
    public static final int MONITOR_SCALE_IN = 17;
    public static final int REFRESH_COMPLETED_HISTORY = 57;
    public static final int REFRESH_RUNNING_HISTORY = 56;
    public static final int BIND_OK = 21;
    public static final int UNBIND_OK = 22;
    public static final int TRANSFER_ERROR = 58;
    public static final int TRANSFER_RESULT = 55;
    public static final int TRANSFER_FILE_PROGRESS = 54;
    public static final int RECEIVE_THUMB_DATA = 52;
    /**
     * From here to UPGRADE_SYSTEM_FIRMWARE the codes cover file, folder, album, storage and
     * device-info operations, all between 38 and 66.
     */
    public static final int GET_ALL_FILE_IN_FOLDER = 40;
    public static final int MOVE_FILE = 39;
    public static final int GET_USBSTORAGE = 62;
    public static final int RECEIVE_STORAGE = 61;
    public static final int CREATE_FOLDER = 42;
    public static final int CREATE_FOLDER_ERROR = 60;
    public static final int RENAME_FILE = 41;
    public static final int GET_ALBUM_ID_LIST = 45;
    public static final int GET_ALBUM_LIST = 46;
    public static final int MOVE_TO_ALBUM = 44;
    public static final int MOVE_TO_SHARE = 43;
    public static final int FILE_DELETE = 51;
    public static final int GET_FILE_LIST = 48;
    public static final int CREATE_ALBUM = 47;
    public static final int RECEIVE_OPEN_SESSION = 50;
    public static final int RECEIVE_DEVICE_INFO = 49;
    public static final int RENAME_ALBUM = 38;
    public static final int CREATE_PUB_FOLDER = 63;
    public static final int DELETE_PUB_FOLDER = 65;
    public static final int GET_PUB_FILES = 64;
    public static final int UPGRADE_SYSTEM_FIRMWARE = 66;
    public static final int ADD_CALENDAR_STATES = 71;
    public static final int DELETE_CALENDAR_STATES = 72;
    public static final int READ_SCREEN_LOCK_SETTING = 73;
    public static final int SELECT_CALENDAR_INSTANCES = 70;

    /**
     * Bind replies, kept apart from the file codes in the 80 range.
     */
    public static final int RECEIVE_BIND_S8_OK = 80;
    public static final int RECEIVE_BIND_S8_AP_BIND = 81;



    public static final int BOARD_MESSAGE_LOAD = 100;

}
