/*
 * Builds the payload that creates a temporary user and decodes the device's encrypted reply. The
 * constructor stores the name and packs the flag array into zq. setTime, setStartHm and setEndHm
 * must all run before getDataString, which concatenates what they store. parseResponse decrypts
 * the reply with the inherited bleBindKey and vector and maps its status byte to a Response code
 * from 0 to 3.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.protocal.remote.RemoteTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TmpUserCmd extends Cmd93 {
    public String userName ;//临时用户姓名


    public String startDate;
    public String endDate;
    public String zq;
    public  String startTimeStr;
    public  String endTimeStr;


public static final  String TIME_DATA = "0000000000000000";
    public  TmpUserCmd(   String userName, String[] zqStr, String deviceKey, int cmdIndex) {
        super( deviceKey, cmdIndex, null, CmdType.CreateTmpUser);
        this.userName = userName;
        this.zq = getZqStr( zqStr);
    }
    /**
     * Milliseconds become whole seconds, so 1700000000123 becomes 1700000000, before hex encoding.
     * toIntExact throws ArithmeticException once the seconds pass Integer.MAX_VALUE.
     */
    private String getTimeStrFromStamp(long stamp){
        int t = Math.toIntExact(stamp / 1000);
        return DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(t));
    }
    /**
     * Keeps only the first two hex characters, which is one byte of the four. Null or non-numeric
     * input throws NumberFormatException.
     */
    private String getTimeStrFromString(String time){
        int t = Integer.parseInt(time);
        String hexString = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(t));
        return hexString.substring(0,2);
    }


    /**
     * The flags are reversed so the first becomes the lowest bit, and then a leading 1 is added.
     * For example {"1","0","0","0","0","0","0"} gives 10000001, which is 129 and is returned as
     * 81.
     */
    private String getZqStr(String[] zqStr) {
        String bStr = "";
        String ret = "";
        for (String s : zqStr) {
            bStr = bStr + s;
        }
        char[] chars = bStr.toCharArray();
        for (int i = chars.length - 1; i >= 0; i--) {
            ret = ret + chars[i];
        }
        ret = '1' + ret;//开头为1
        return Integer.toHexString(Integer.parseInt(ret, 2)); // 10111110  0xbe
    }

    @Override
    public String getDataString() {
        String utf8Str = "";
        try {
            utf8Str = Utils.stringToGbk(userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The end timestamp comes before the start timestamp, and each hour or minute adds one
        // byte. Without setTime the timestamps print as null, and without both hour/minute setters
        // the parse throws.
        String dataStr = String.format("%02X", 34)+"20"+utf8Str+"03"+"0000"
                +zq+endTimeStr+startTimeStr
                +getTimeStrFromString(startMinute)
                +getTimeStrFromString(startHour)
                +getTimeStrFromString(endMinute )
                +getTimeStrFromString(endHour )
                +TIME_DATA;
        LogUtil.d(RemoteTask.TAG, "user cmd data str:"+dataStr);


        return dataStr;
    }
public static class Response{

    public String msg;
    public int code;
}
    public Response parseResponse(String hexRes) {

        // Characters 6-8 give the data length. A length of 10 hex (16) selects encrypted
        // characters 14 to 40.
        int dataLen = Integer.parseInt(hexRes.substring(6, 8), 16) ;
        String encrypted = hexRes.substring(14, (dataLen + 4) * 2);
        LogUtil.d(RemoteTask.TAG, "response data:"+encrypted);

        String dataRet = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), encrypted, vector);
        LogUtil.d(RemoteTask.TAG, "response data desEncrypt:"+dataRet);
        Response response = new Response();
        // The status sits at characters 10-12 of the plaintext. On 00, msg holds the two bytes
        // that follow.
        if (dataRet.startsWith("00",10)){
            response.msg = dataRet.substring(12,16);
            response.code = 0;
        }else if (dataRet.startsWith("03",10)){
            response.msg = "用户已配满";
            response.code = 1;
        }else if (dataRet.startsWith("04",10)){
            response.msg = "用户已存在";
            response.code = 2;
        }else {
            response.msg = "操作失败" ;
            response.code = 3;
        }
    return response;
    }

    public String endHm;//end hour minute

    public void setEndHm(String hour, String minute) {
        this.endHour = hour;
        this.endMinute = minute;
        // The values are not padded, so ("9", "5") yields 9:5:00.
        this.endHm = String.format("%s:%s:%s",hour,minute,"00");
    }

    public String startHm;
    public  String endHour;
    public  String endMinute;
    public  String startHour;
    public  String startMinute;


    public void setStartHm(String hour, String minute) {
        this.startHour = hour;
        this.startMinute = minute;
        this.startHm = String.format("%s:%s:%s",hour,minute,"00");
    }

    public void setTime(long startTime, long endTime) {
        this.startTimeStr = getTimeStrFromStamp(startTime);
        this.endTimeStr = getTimeStrFromStamp(endTime);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startDate = dateFormat.format(new Date(startTime));
        endDate = dateFormat.format(new Date(endTime));
    }
}
