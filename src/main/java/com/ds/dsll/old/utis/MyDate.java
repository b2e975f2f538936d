package com.ds.dsll.old.utis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {

    /** Now as digits, yyyyMMddHHmmss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss, English locale. */
    public static String getDateEN() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** Seconds since 1970 of a "yyyy-MM-dd HH:mm:ss" time, 0 if it can't be read. */
    public static int StringToTimestamp(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            return (int) (date.getTime() / 1000);
        } catch (ParseException | NullPointerException e) {
            LogUtil.e("StringToTimestamp " + time + ": " + e);
            return 0;
        }
    }
}
