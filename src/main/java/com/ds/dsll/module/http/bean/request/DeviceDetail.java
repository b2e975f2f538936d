package com.ds.dsll.module.http.bean.request;

import java.io.Serializable;

/**
 * Only id, volume and power are ints, which default to 0. Every other field is a String and stays
 * null when unset.
 */
public class DeviceDetail implements Serializable {
    public String deviceId;//	设备ID
    public String bleBindKey;//	蓝牙KEY
    public String bleNbVector;//	向量
    public String imei;//	iMEI
    public String imsi;//	iMSI
    public String wifiFWVersion;//	wifi固件版本
    public String systemVersion;//	系统版本
    public String lockStatus;//	锁状态
    public String switchWifi;//	wifi开关
    public String switch4g;//	4g开关
    public String arming;//	布防
    public String doorbellCall;//	门铃
    public String mcuuid;//	mcuuid
    public String batchNumber;//	批次号
    public String nfcVersion;//	nfc版本
    public String subsystemVersion;//	子系统版本
    public String faceVersion;//	人脸固件版本
    public String bluetoothVersion;//	蓝牙模组固件版本
    public String resourceVersion;//	资源包版本
    public String firmware;//	固件版本
    public int volume;//	音量
    public String ecoMode;//	节电模式
    public String createTime;//	创建时间
    public String screenLuminance;//	屏幕亮度
    public int id;
    public int power;//	电量
}
