package com.ds.dsll.old.utis;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /** A date picker that writes the chosen day (yyyy-MM-dd) into textView. */
    public static void showDatePicker(Context context, final TextView textView) {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(context, (view, year, month, dayOfMonth) ->
                textView.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
