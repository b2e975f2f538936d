/*
 * Gives the app one shared handle on the default MMKV store and gathers key names used with it.
 * getInstance reads through the nested holder class, whose static INSTANCE is built on first
 * access. The private constructor then stores MMKV.defaultMMKV() in the static mmkv field, so the
 * store opens once, on the first getInstance call. MMKV must already be initialized by then.
 */
package com.ds.dsll.module.data;

import com.tencent.mmkv.MMKV;

/**
 * 功能：mmkv。
 */
public class MmkvHelper {

    /**
     * Assigned only by the constructor, so it stays null until the holder class has loaded.
     */
    public static MMKV mmkv;

    public final static String KEY_FLAG_SET_JPUSH_COLLECTION = "setJpush_collection";

    public final static String KEY_FLAG_SET_JPUSH_COLLECTION_NETWORK_STATE = "setJpush_collection_network_state";

    public final static String KEY_FLAG_SET_JPUSH_COLLECTION_PHONE_STATE = "setJpush_collection_phone_state";

    public final static String KEY_FLAG_LOCK_TEMP_CODE = "lock_temp_code_";

    public final static String KEY_FLAG_LOCK_TEMP_START = "lock_temp_start_time_";

    public final static String KEY_FLAG_PRIVACY_SHOW = "isPrivacyShow";

    public final static String KEY_FLAG_FIRST_INTO = "firstIntoType";
    public final static String KEY_DINSTECH_PHONE = "dinstech_phone";

    public final static String KEY_HAD_REJECTED_CAMERA = "had_rejected_camera_permission";


    public final static String KEY_HAD_REJECTED_LOCATION = "had_rejected_location_permission";

    public final static String KEY_HAD_REJECTED_STORAGE  = "had_rejected_storage_permission";

    public final static String REJECT_STORAGE_PERMISSION  = "home_reject_permission";

    /**
     * Same strings as UserData.KEY_FAMILY_NAME and KEY_FAMILY_ID, so both classes read and write
     * the same stored entries.
     */
    public final static String KEY_FAMILY_NAME = "family_name";
    public final static String KEY_FAMILY_ID  = "family_id";

    public static MMKV getInstance() {
        return MmkvHolder.INSTANCE.getMmkv();
    }

    private MMKV getMmkv() {
        return mmkv;
    }

    private MmkvHelper() {
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * The JVM initializes this class only when INSTANCE is first read, which makes the store
     * opening lazy.
     */
    public static class MmkvHolder {
        public final static MmkvHelper INSTANCE = new MmkvHelper();
    }

}
