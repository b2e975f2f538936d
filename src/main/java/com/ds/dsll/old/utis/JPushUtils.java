package com.ds.dsll.old.utis;

/**
 * Helpers for the JPush messages the app receives.
 */
public class JPushUtils {

    /** True for null, for "" and for text of blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
