/*
 * Records one-shot flags marking that each device guide or tip has been shown, kept in the default
 * MMKV store through MmkvHelper. Each setter writes true under its key. Each getter reads the
 * boolean back, and MMKV's decodeBool returns false for a key never written. None of these methods
 * clears a flag, and UserData.clear does not touch these keys either.
 */
package com.ds.dsll.module.data;

/**
 * 功能：用户指导。
 */
public class GuideConfig {

    // A8指导样式
    public final static String KEY_A8_GUID = "lock_guide";

    /**
     * Kept apart from KEY_A8_GUID, so the A8 tip and the A8 guide are tracked independently.
     */
    public final static String KEY_A8_TIPS = "a8_tips";
    // C8指导样式
    public final static String KEY_C8_GUID = "c8_guide";

    //C8 小红点指导
    public final static String KEY_C8_GUID_RED = "c8_guide_red";

    // D8指导样式
    public final static String KEY_D8_GUID = "d8_guide";


    /**
     * The string values are the stored keys; renaming one makes flags already saved on a device
     * read as false again.
     */
    public final static String KEY_T8_GUID = "t8_guide";

    //S8指导样式
    public  final static String KEY_S8_GUID = "s8_guide";

    public  final static String KEY_INIT_GUID = "init_guide";

    /**
     * There is no setter that writes false, so once set a flag stays true.
     */
    public static void setA8Tips() {
        MmkvHelper.getInstance().encode(KEY_A8_TIPS, true);
    }

    public static boolean getA8Tips() {
        return MmkvHelper.getInstance().decodeBool(KEY_A8_TIPS);
    }

    public static void setA8() {
        MmkvHelper.getInstance().encode(KEY_A8_GUID, true);
    }

    public static boolean getA8() {
        return MmkvHelper.getInstance().decodeBool(KEY_A8_GUID);
    }

    public static void setC8() {
        MmkvHelper.getInstance().encode(KEY_C8_GUID, true);
    }

    public static boolean getC8() {
        return MmkvHelper.getInstance().decodeBool(KEY_C8_GUID);
    }

    public static void setC8Red() {
        MmkvHelper.getInstance().encode(KEY_C8_GUID_RED, true);
    }

    public static boolean getC8Red() {
        return MmkvHelper.getInstance().decodeBool(KEY_C8_GUID_RED);
    }

    public static void setD8() {
        MmkvHelper.getInstance().encode(KEY_D8_GUID, true);
    }

    public static boolean getD8() {
        return MmkvHelper.getInstance().decodeBool(KEY_D8_GUID);
    }

    public static void setT8() {
        MmkvHelper.getInstance().encode(KEY_T8_GUID, true);
    }

    public static boolean getT8() {
        return MmkvHelper.getInstance().decodeBool(KEY_T8_GUID);
    }

    public static void setS8() {
        MmkvHelper.getInstance().encode(KEY_S8_GUID, true);
    }

    public static boolean getS8() {
        return MmkvHelper.getInstance().decodeBool(KEY_S8_GUID);
    }

    public static void setInit() {
        MmkvHelper.getInstance().encode(KEY_INIT_GUID, true);
    }

    public static boolean getInit() {
        return MmkvHelper.getInstance().decodeBool(KEY_INIT_GUID);
    }
}
