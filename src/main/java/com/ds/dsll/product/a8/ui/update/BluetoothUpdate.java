/*
 * Prepares firmware for a Bluetooth update. start() downloads the image on a worker thread, checks
 * its MD5 when one is given, and stores the image as a hex string together with a byte-sum
 * checksum. The caller gets the result through IStart.start(boolean). After a true result,
 * getInfoStr builds the header command from the image length, packet count, checksum, version time
 * and description. getPacketArray then splits the hex image into 96-byte packets. Both read
 * dataStr and Lrc, so they must run only after the download has set them.
 */
package com.ds.dsll.product.a8.ui.update;

import android.text.TextUtils;
import android.util.Log;

import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.product.a8.ui.setting.VersionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BluetoothUpdate extends BaseUpdate {
    public static final String TAG = "BaseUpdate";
    public final int fw_pkg_max_size = 96;
    public final String updateTime;
    public final String content;
    public String dataStr;
    /**
     * Hex form of the unsigned byte sum of the downloaded image; it stays empty until a download
     * finishes.
     */
    public String Lrc = "";
    public IStart sender;


    public BluetoothUpdate(String deviceId, UpdateInfo updateInfo, VersionType type, IStart sender) {
        super(deviceId, updateInfo, type);
        updateTime = updateInfo.versionTime;
        content = updateInfo.newVersionDescription;
        this.sender = sender;
    }

    /**
     * 通过固件的url下载文件，得到文件的byte[],
     *
     * @param md5 文件的md5 校验，
     */
    private void downloadAndCheck(String md5) {
        // Runs on a new thread, so sender.start is called off the main thread. If any exception is
        // caught here, sender is called with false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the URL string cannot be parsed, url stays null and openConnection below
                // throws. The outer catch reports that as false.
                URL url = null;
                try {
                    url = new URL(updateInfo.newVersionUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                InputStream input = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    input = conn.getInputStream();

                    //LRC 算法用到的累加和计算
                    long sum = 0;
                    int byteTemp = 0;
                    ByteArrayOutputStream byo = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];
                    // Reads 1024 bytes at a time until read returns -1, so the whole image is held
                    // in memory in byo.
                    while (true) {
                        try {
                            if ((byteTemp = input.read(buffer)) == -1) {
                                input.close();
                                break;
                            }
                        } catch (IOException ex) {
                            throw ex;
                        }
                        byo.write(buffer, 0, byteTemp);
                    }
                    byte[] data = byo.toByteArray();
                    for (byte b : data) {
                        // Java bytes are signed, so adding 256 to negative values makes each byte
                        // count as 0 to 255. For example, byte -1 adds 255.
                        if (b < 0) {
                            sum += (b + 256);
                        } else {
                            sum += b;
                        }
                    }
                    // The long sum is cast to int, converted with intToBytesLittle and
                    // hex-encoded.
                    Lrc = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle((int) sum));
                    dataStr = DataConvertUtils.bytesToHexString(data);
                    LogUtil.d("pcm", "dataStr:" + dataStr.length());
                    // dataStr and Lrc are set before the callback runs, so the callback may call
                    // getInfoStr and getPacketArray. The MD5 comparison uses String.equals, so it
                    // is case-sensitive. When no expected MD5 is given, the download is accepted
                    // without a check.
                    if (!TextUtils.isEmpty(md5)) {
                        String downloadMd5 = FileUtil.calcMd5(new ByteArrayInputStream(data));
                        LogUtil.d("pcm", "md5:" + md5);
                        LogUtil.d("pcm", "downloadMd5:" + downloadMd5);
                        if (sender != null) {
                            sender.start(md5.equals(downloadMd5));
                        }
                    } else if (sender != null) {
                        sender.start(true);
                    }

                    byo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sender != null) {
                        sender.start(false);
                    }
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * dataStr 是固件的hex 字符串，（请使用此函数之前调用 downloadAndCheck()函数并且得到dataStr 的值）
     */
    public String getInfoStr() {
        // 计算固件包数
        int packetNum = (int) Math.ceil(dataStr.length() / 2 / 96.0);
        String packetNumStr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(packetNum));
        LogUtil.d(TAG, "固件包数:" + packetNum);
        Log.d(TAG, "固件包数Hex:" + packetNumStr);
        //固件更新时间
        byte[] fileTime = new byte[]{(byte) Integer.parseInt(updateTime.substring(2, 4)),
                (byte) Integer.parseInt(updateTime.substring(5, 7)),
                (byte) Integer.parseInt(updateTime.substring(8, 10)),
                (byte) Integer.parseInt(updateTime.substring(11, 13)),
                (byte) Integer.parseInt(updateTime.substring(14, 16)),
                (byte) Integer.parseInt(updateTime.substring(17, 19))};
        Log.d(TAG, "====固件文件时间==" + updateTime);
        Log.d(TAG, "====固件文件时间HEX str:" + DataConvertUtils.bytesToHexString(fileTime));
        //固件更新提示信息
        String finalStr;
        // Only the first 14 characters of the description are encoded.
        if (content.length() >= 14) {
            finalStr = (DataConvertUtils.StringToASCII(content.substring(0, 14)));
        } else {
            finalStr = (DataConvertUtils.StringToASCII(content));
        }
        Log.d(TAG, "====固件文件名==" + content);
        Log.d(TAG, "====固件文件名ASCII==" + finalStr);
        Log.d(TAG, "====固件Lrc==" + Lrc);
        StringBuilder stringBuilder = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");
        // The encoded description overwrites the start of a 64-character field of '0' characters,
        // so the rest stays as zero padding.
        stringBuilder.replace(0, finalStr.length(), finalStr);
        Log.d(TAG, "====固件文件名stringBuilder==" + stringBuilder);
        String flashLenth = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(dataStr.length() / 2));
        Log.d(TAG, "====固件文件长度2==" + flashLenth);
        String device_type_flag;
        // The device type byte is "34" for SubBoard and "1B" for every other type.
        if (type == VersionType.SubBoard) {
            device_type_flag = "34";
        } else {
            device_type_flag = "1B";
        }
        int systemCmd = 51;
        // 51 formats as the two-digit hex "33".
        String frameHead = String.format("%02X", systemCmd);
        // The frame order is: command byte, device type, image byte length, packet count,
        // checksum, the six time bytes, then the description field.
        String bluetoothInfoStr = frameHead + device_type_flag +
                flashLenth + packetNumStr + Lrc
                + DataConvertUtils.bytesToHexString(fileTime) + stringBuilder;
        Log.d(TAG, "====固件命令==" + bluetoothInfoStr);

        return bluetoothInfoStr;
    }

    /**
     * 按照每包192个hex字符将固件文件的String 拆分 （请使用此函数前调用 downloadAndCheck()函数并且成功得到dataStr 的值）
     *
     * @return 拆分后的包列表
     */
    public List<String> getPacketArray() {
        List<String> mList = new ArrayList<>();
        // 整包
        int packet192Q = dataStr.length() / 192;
        int packet192Y = dataStr.length() % 192;
        if (packet192Y != 0) {
            packet192Q++;
        }
        for (int i = 0; i < packet192Q; i++) {
            String packetStr = null;
            if (packet192Y != 0 && i == packet192Q - 1) {
                packetStr = dataStr.substring(i * 192, dataStr.length());
            } else {
                packetStr = dataStr.substring(i * 192, (i + 1) * 192);
            }
            mList.add(packetStr);
        }
        return mList;
    }

    @Override
    public void start() {
        downloadAndCheck(updateInfo.newVersionMd5);
    }

    /**
     * 开始ota
     */
    public interface IStart {
        void start(boolean downLoadSuccess);
    }

}
