/*
 * Base for user commands. It turns a User into the hex fields the lock expects and the text fields
 * reported to the server. The constructor does all the work: it converts the name to GBK and sets
 * the level from userType. For temporary users it also encodes the weekly period, the validity
 * dates and the daily hours; other user types get zero placeholders. Tasks such as
 * GenPeriodPwdTask read these public fields after construction.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class UserCmd extends Cmd93 {
    public static final int ADMIN_USER = 1;
    public static final int COMMON_USER = 2;
    public static final int TEMP_USER = 3;
    public static final String TIME_DATA = "0000000000000000";
    public User user;
    public String userNameGbk;

    public UserCmd(User user, String p2pId, int id, String bleBindKey, CmdType cmdType) {
        super(p2pId, id, bleBindKey, cmdType);
        this.user = user;
        // A failed GBK conversion is only logged, which leaves userNameGbk null.
        try {
            this.userNameGbk = Utils.stringToGbk(user.userName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A single-digit type gives a two-character level; TEMP_USER 3 gives 03.
        reportLevel = "0" + user.userType;
        // Only temporary users need periodArray, startDate, endDate and the four hour and minute
        // strings. Set them before construction, because a null array or string makes the encoders
        // throw.
        if(user.userType == TEMP_USER){
            zq = getZqStr(user.periodArray);
            startTimeStr = getTimeStrFromStamp(user.startDate);
            endTimeStr = getTimeStrFromStamp(user.endDate);
            startHour = getTimeStrFromString(user.startHour);
            startMinute = getTimeStrFromString(user.startMinute);
            endHour = getTimeStrFromString(user.endHour);
            endMinute = getTimeStrFromString(user.endMinute);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reportStartDate = formatter.format(new Date(user.startDate));
            reportEndDate = formatter.format(new Date(user.endDate));
            // The report times use the caller's strings as given, so hour 8 and minute 5 report as
            // 8:5:00 with no zero padding.
            reportStartHm = String.format("%s:%s:%s", user.startHour, user.startMinute, "00");
            reportEndHm = String.format("%s:%s:%s", user.endHour, user.endMinute, "00");


        }else{
            // Non-temporary users report zero placeholders, and their lock-side time fields stay
            // null.
            reportStartDate = "00000000";
            reportEndDate = "00000000";
            reportStartHm = "00";
            reportEndHm = "00";
            zq = "00";
        }

    }

    /**
     * Divides milliseconds by 1000 to get seconds and emits them as little-endian hex, low byte
     * first. Math.toIntExact throws if the seconds exceed the int range.
     */
    private String getTimeStrFromStamp(long stamp) {
        int time = Math.toIntExact(stamp / 1000);
        byte[] timeByte = DataConvertUtils.intToBytesLittle(time);
        return DataConvertUtils.bytesToHexString(timeByte);
    }
    /**
     * Parses a decimal string and keeps only the first byte of the little-endian hex, which is the
     * low byte, so 23 gives 17.
     */
    private String getTimeStrFromString(String timeString)
    {
        int time = Integer.parseInt(timeString);

        byte[] timeByte = DataConvertUtils.intToBytesLittle(time);

        return DataConvertUtils.bytesToHexString(timeByte).substring(0,2);
    }

    /**
     * Joins the flags, reverses them so the first flag becomes the lowest bit, and adds a leading
     * 1 as the top bit. It returns lowercase hex without padding: flags 1,1,0,0,0,0,0 give
     * 10000011, which is 83. An empty array gives 1, and any character other than 0 or 1 makes
     * parseInt throw.
     */
    private String getZqStr(String[] perArray) {
        String bits = "";
        String perStr = "";
        for (String p : perArray) {
            perStr += p;
        }
        char[] perChar = perStr.toCharArray();
        for (int i = perChar.length - 1; i >= 0; i--) {
            bits += perChar[i];
        }
        bits = "1" + bits;
        int res = Integer.parseInt(bits, 2);
        return Integer.toHexString(res);
    }

    public String zq;           //周期
    public String startTimeStr;      //临时用户有效日期起
    public String endTimeStr;        //临时用户有效日期尾
    public String startHour;           //1day start start hour
    public String startMinute;            //1day start start minute
    public String endHour;             //1day start end hour
    public String endMinute;              //1day start end minute

    public String reportStartDate;   //临时用户有效日期起
    public String reportEndDate;     //临时用户有效日期尾
    public String reportStartHm;           //1day start start hour
    public String reportEndHm;             //1day start end hour

    public String reportLevel;//用户权限；
    /**
     * Input for the constructor. startDate and endDate are epoch milliseconds, and the period,
     * date and hour fields are read only for TEMP_USER.
     */
    public static class User{
        public String userName;
        public int userType;
        public long startDate;
        public long endDate;
        public String[] periodArray;
        public String startHour;
        public String startMinute;
        public String endHour;
        public String endMinute;

        public User(int userType, String userName) {
            this.userName = userName;
            this.userType = userType;
        }
    }


}
