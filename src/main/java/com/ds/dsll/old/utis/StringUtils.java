package com.ds.dsll.old.utis;

public class StringUtils {

    /** True for a non-empty text of digits only. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }
}
