package com.ds.dsll.old.utis;

public class PwdCheckUtil {

    /** Letters and digits only, with at least two of: upper case, lower case, digit. */
    public static boolean isLetterDigit(String str) {
        if (str == null || !str.matches("^[a-zA-Z0-9]+$")) {
            return false;
        }
        int kinds = 0;
        if (str.matches(".*[A-Z].*")) {
            kinds++;
        }
        if (str.matches(".*[a-z].*")) {
            kinds++;
        }
        if (str.matches(".*[0-9].*")) {
            kinds++;
        }
        return kinds >= 2;
    }
}
