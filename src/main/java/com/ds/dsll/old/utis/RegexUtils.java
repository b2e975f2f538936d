package com.ds.dsll.old.utis;

import java.util.regex.Pattern;

public class RegexUtils {

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }

    /** A typed number without spaces, dashes and a leading +86 / 86 / 0086. */
    public static String checkPhoneNum(String phone) {
        if (phone == null) {
            return "";
        }
        String num = phone.replaceAll("[\\s\\-()]", "");
        if (num.startsWith("+86")) {
            num = num.substring(3);
        } else if (num.startsWith("0086")) {
            num = num.substring(4);
        } else if (num.startsWith("86") && num.length() == 13) {
            num = num.substring(2);
        }
        return num;
    }
}
