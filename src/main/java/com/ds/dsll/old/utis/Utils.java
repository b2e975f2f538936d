/*
 * Static helpers for an Android app: window and status-bar setup, dp/px conversion, hex and GBK
 * text encoding, random codes, time formatting, content-URI path lookup and a shake animation.
 * Only getContext depends on shared state: init must run first to store the application context,
 * or getContext throws. The hex helpers pair up: toGBK and stringToGbk turn text into uppercase
 * hex of its GBK bytes, and GbkTostring, StringRemove0 and StringRemove0_key trim 00 bytes before
 * or instead of decoding. No other method reads the static context.
 */
package com.ds.dsll.old.utis;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Random;

public class Utils {

    /**
     * Holds the application context set by init and is read through getContext.
     */
    public static Context context;

    public Utils() {
        // Throws so that the class is used only through its static members.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化工具类
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Stores getApplicationContext() rather than the passed context, so an Activity passed
        // here is not held by the static field.
        Utils.context = context.getApplicationContext();
    }

    /**
     * 获取ApplicationContext
     *
     * @return ApplicationContext
     */
    public static Context getContext() {
        if (context != null) return context;
        // Reached when init was never called.
        throw new NullPointerException("u should init first");
    }

    // 判断某个界面是否在前台
    public static boolean isActivityTop(Class cls, Context context) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the front task, and get(0) takes it; an empty list
        // makes this throw IndexOutOfBoundsException.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String cname = cn.getClassName();
        com.ds.dsll.module.base.util.LogUtil.e("是否处于栈顶", "类名:" + cls.getName() + "==状态:" + cname.equals(cls.getName()));
        // Compares fully qualified class names, so a subclass of cls on top counts as not on top.
        isTop = cname.equals(cls.getName());
        return isTop;
    }

    public static void setBackgroundAlpha(final Activity activity, float from, float to, int duration) {
        // 获得当前窗口的属性
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Animates the window alpha from 'from' to 'to' over duration ms; for example, 1f to 0.5f
        // fades the whole window to half opacity.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                params.alpha = (float) animation.getAnimatedValue();

                // 透明度
                // 重新设置
                activity.getWindow().setAttributes(params);

            }
        });
        valueAnimator.start();
    }

    public static void fullScreen(Activity activity, boolean isStatusBarFontDark) {

        // Below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // Lets content lay out under the status bar while keeping stable layout insets.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                if(isStatusBarFontDark){
                    // This call replaces the flags set above, dropping LAYOUT_STABLE, and adds
                    // LIGHT_STATUS_BAR for dark status-bar icons, which the platform honours from
                    // API 23.
                    activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

            } else {
                // KitKat offers only a translucent status bar, so that flag is ORed into the
                // window attributes.
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * dp和px转换
     */
    public static float dip2px(Context context, float dipValue) {
        // Returns the exact scaled value without rounding; 10 dp at density 2.75 gives 27.5.
        float scale = context.getResources().getDisplayMetrics().density;
        return scale * dipValue;
    }

    public static int dip2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, so the result rounds to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static float px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Float division, so 28 px at density 2.75 gives about 10.18 dp.
        return pxValue / scale;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the system's own status_bar_height dimension; an id of 0 means it was not
        // found, and 0 is returned.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static String toStringHex(String mS) {
        // Each pair of hex digits becomes one byte, and with an odd length the last digit is
        // ignored; "41" gives the byte 0x41 and the text "A".
        byte[] baKeyword = new byte[mS.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            int j = i * 2;
            int j2 = j + 2;
            try {
                // A pair that is not hex prints a stack trace and leaves that byte 0.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(mS.substring(j, j2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Decodes the bytes as UTF-8; if this step throws, the hex input itself is returned.
            mS = new String(baKeyword, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mS;
    }

    /**
     * 获取设备imei imei1, imei2, meid
     *
     * @param code 要获取的码类型
     */
    public static String getPhoneMEID(Context context, String code) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The reflective lookup runs before any branch, so if getDeviceId(int) is missing,
            // every code, including imei1, comes back unchanged. Any exception, such as a missing
            // permission or a null code, is printed and the input is returned; an unknown code is
            // returned as is.
            Method getSimID = tm.getClass().getMethod("getDeviceId", int.class);
            if (code.equals("imei1")) {
                code = tm.getDeviceId();
            } else if (code.equals("imei2")) {
                // Slot indices 1 and 2 are passed to getDeviceId(int) for imei2 and meid.
                code = (String) getSimID.invoke(tm, 1);
            } else if (code.equals("meid")) {
                code = (String) getSimID.invoke(tm, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return code;
    }

    public static String StringTo16(String s) {
        try {
            // Encodes with the platform default charset.
            byte[] bytes = s.getBytes();
            String sin;
            // The result begins with this single space, followed by one hex run per byte.
            s = " ";
            for (int i = 0; i < bytes.length; i++) {
                Integer in = new Integer(bytes[i]);
                sin = Integer.toHexString(bytes[i]);
                // Integer.toHexString sign-extends negative bytes, so (byte)0xE4 gives "ffffffe4";
                // only the last two digits are kept.
                if (sin.length() > 2) {
                    sin = sin.substring(sin.length() - 2);
                }
                s += sin;
            }
            s = s.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static byte[] StringToByte(String s) {
        // Null or empty input returns null rather than an empty array.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int j = 0; j < bytes.length; j++) {
            // Parsing as an int and then casting keeps values above 0x7F, so "ff" becomes -1. A
            // trailing odd digit is ignored, and non-hex text throws NumberFormatException.
            bytes[j] = (byte) Integer.parseInt(s.substring(j * 2, j * 2 + 2), 16);
        }
        return bytes;
    }

    public static String stringToHexString(String strPart) {
        String hexString = "";
        for (int i = 0; i < strPart.length(); i++) {
            // Writes each UTF-16 char code in hex; "A1" gives "4131".
            int ch = strPart.charAt(i);
            String strHex = Integer.toHexString(ch);
            hexString = hexString + strHex;
        }
        return hexString;
    }

    public static String genRandomNum() {
        char[] qu = {'A', 'B', 'C', 'D', 'E', 'F', '0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9'};
        int index = 0;
        StringBuffer shortBuffer = new StringBuffer();
        Random rd = new Random();
        for (int i = 0; i < 8; i++) {
            // nextInt(36) yields 0..35, but only 0..15 index qu. Larger draws are discarded and
            // i-- repeats the step, so each of the 8 characters is uniform over the 16 hex
            // symbols.
            index = Math.abs(rd.nextInt(36));
            if (index >= 0 && index < qu.length) {
                shortBuffer.append(qu[index]);
            } else {
                i--;
            }

        }
        return shortBuffer.toString();

    }

    public static String getPwdCode() {
        StringBuilder code = new StringBuilder(6);
        // SecureRandom draws each of the 6 digits on its own from 0-9, and leading zeros are kept
        // because the result stays a string.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            code.append("0123456789".charAt(random.nextInt(10)));
        }
        return code.toString();
    }

    public static String doubleToString(double d) {
        // Rounds with DecimalFormat's default HALF_EVEN mode; 0.125 gives "0.12".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(d);
    }

    public static String getRealFilePath(final Context context, final Uri uri) {
        // A null uri gives null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Runs on every path once the query has returned a cursor.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Formats a count of seconds as MM:SS below an hour and HH:MM:SS from an hour on, padding each
     * part to two digits; hours of 100 or more print in full.
     */
    public static String getTime(int time) {
        if (time < 10) {
            return "00:0" + time;
        } else {
            if (time < 60) {
                return "00:" + time;
            } else {
                if (time < 3600) {
                    int ss;
                    // Minutes and remaining seconds; 125 gives mm 2, ss 5 and "02:05".
                    int mm = time / 60;
                    ss = time - mm * 60;
                    if (mm < 10) {
                        if (ss < 10) {
                            return "0" + mm + ":0" + ss;
                        } else {
                            return "0" + mm + ":" + ss;
                        }
                    } else {
                        if (ss < 10) {
                            return mm + ":0" + ss;
                        } else {
                            return mm + ":" + ss;
                        }
                    }
                } else {
                    int mm;
                    int ss;
                    int h;
                    // mm first holds the seconds left after whole hours, then ss takes the minutes
                    // and mm the seconds; 3725 gives h 1, ss 2, mm 5 and "01:02:05".
                    h = time / 3600;
                    mm = time - h * 3600;
                    ss = mm / 60;
                    mm = mm - ss * 60;
                    if (h < 10) {
                        if (ss < 10) {
                            if (mm < 10) {
                                return "0" + h + ":0" + ss + ":0" + mm;
                            } else {
                                return "0" + h + ":0" + ss + ":" + mm;
                            }
                        } else {
                            if (mm < 10) {
                                return "0" + h + ":" + ss + ":0" + mm;
                            } else {
                                return "0" + h + ":" + ss + ":" + mm;
                            }
                        }
                    } else {
                        if (ss < 10) {
                            if (mm < 10) {
                                return h + ":0" + ss + ":0" + mm;
                            } else {
                                return h + ":0" + ss + ":" + mm;
                            }
                        } else {
                            if (mm < 10) {
                                return h + ":" + ss + ":0" + mm;
                            } else {
                                return h + ":" + ss + ":" + mm;
                            }
                        }
                    }
                }
            }
        }
    }

    public static String toGBK(String mS) throws Exception {
        StringBuilder bd = new StringBuilder();
        byte[] bs = mS.getBytes("GBK");
        for (byte b : bs) {
            // Masking with 0xff avoids the sign-extended form of negative bytes, so (byte)0xB0
            // gives "B0".
            bd.append(Integer.toHexString(0xff & b).toUpperCase());
        }
        return bd.toString();
    }

    public static String GbkTostring(String mS) throws Exception {
        // Removes trailing 00 pairs, at most half the length's worth; "B0A10000" becomes "B0A1".
        int half = mS.length() / 2;
        for (int j = 0; j < half && mS.startsWith("00", mS.length() - 2); j++) {
            mS = mS.substring(0, mS.length() - 2);
        }
        byte[] bytes = new byte[mS.length() / 2];
        for (int j = 0; j < bytes.length; j++) {
            // Each digit is parsed alone as a nibble of 0..15, so Byte.parseByte never overflows
            // on bytes above 0x7F; high << 4 | low rebuilds the byte, and "B0" gives 0xB0.
            byte high = Byte.parseByte(mS.substring(j * 2, j * 2 + 1), 16);
            byte low = Byte.parseByte(mS.substring(j * 2 + 1, j * 2 + 2),
                    16);
            bytes[j] = (byte) (high << 4 | low);
        }
        // Decodes the bytes with GBK; an odd leftover digit is dropped by the pair count.
        return new String(bytes, "gbk");
    }

    public static String StringRemove0(String mS) {
        for (int j = 0; j < mS.length() / 2; j++) {
            // Checks only even offsets, so a "00" spread across two bytes, as in "1001", is not
            // matched. The string is cut at the first zero byte, so "41004200" becomes "41".
            if (mS.startsWith("00", j * 2)) {
                mS = mS.substring(0, j * 2);
                break;
            }
        }
        return mS;
    }

    public static String StringRemove0_key(String mS) throws Exception {
        int half = mS.length() / 2;
        // Unlike StringRemove0, only trailing 00 pairs are removed, so "41004200" becomes
        // "410042".
        for (int j = 0; j < half && mS.startsWith("00", mS.length() - 2); j++) {
            mS = mS.substring(0, mS.length() - 2);
        }
        return mS;
    }

    public static int getNum() {
        char[] qu = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9'};
        int index = 0;
        StringBuffer shortBuffer = new StringBuffer();
        Random rd = new Random();
        for (int i = 0; i < 8; i++) {
            // Uses the same rejection loop as genRandomNum, over 10 digits, giving 8 uniform
            // digits.
            index = Math.abs(rd.nextInt(36));
            if (index >= 0 && index < qu.length) {
                shortBuffer.append(qu[index]);
            } else {
                i--;
            }

        }
        // Leading zeros are lost in the int, so the value lies anywhere from 0 to 99999999, which
        // fits in an int.
        return Integer.parseInt(shortBuffer.toString());
    }

    public static int get10Str(String mS) {
        String[] xX = {"a", "b", "c", "d", "e", "f"};
        int i = mS.length() - 1;
        for (; i >= 0; i--) {
            String tempS = mS.substring(i, i + 1);
            for (int j = 0; j < xX.length; j++) {
                if (tempS.equalsIgnoreCase(xX[j])) {
                    tempS = 1 + "" + j;
                }
            }
            Integer.parseInt(tempS);
        }
        // The value comes from parsing the whole string as base 16; "1a" gives 26.
        return Integer.parseInt(mS, 16);
    }

    public static final String hexString = "0123456789abcdef";

    // gbk转十六进制，不足18位时补00，否则返回空串
    public static String stringToGbk(String str) throws Exception {
        StringBuilder bd = new StringBuilder();
        StringBuilder result = new StringBuilder();
        byte[] bs = str.getBytes("GBK");
        for (byte b : bs) {
            bd.append(Integer.toHexString(0xff & b).toUpperCase());
        }
        // The result stays empty unless the hex text is shorter than 18 digits (9 bytes).
        if (bd.toString().length() < 18) {
            int lenght = bd.toString().length();
            // Appends 9 - len/2 pairs, which brings an even-length result up to 18 digits; "4142"
            // (length 4) gets 7 pairs.
            for (int i = 0; i <= 8 - lenght / 2; i++) {
                bd.append("00");
                result = bd;
            }
        }
        return result.toString();
    }

    /**
     * 按住UI的震动动画
     *
     * @param count 震动次数
     * @param view  要操作的view
     */
    public static void overshootAnimation(int count, View view) {
        // Shifts the view horizontally from +10 px to -10 px of its position. With REVERSE and
        // setRepeatCount(count), it plays count + 1 passes of 100 ms, swinging back and forth.
        TranslateAnimation mShowAction = new TranslateAnimation(+10, -10, 0, 0);
        mShowAction.setInterpolator(new OvershootInterpolator());
        mShowAction.setDuration(100);
        mShowAction.setRepeatCount(count);
        mShowAction.setRepeatMode(Animation.REVERSE);
        view.startAnimation(mShowAction);
    }


}
