/*
 * Builds the read-parameter request: a body of 02, command byte 11 and one selector byte. The
 * constants list the available selectors.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class ReadParamCmd extends Cmd93 {
    public static final int MCUUID = 0;//mcu的唯一标识

    public static final int VERSION = 1;   // 版本信息
    public static final int FIRMWARE_INFO = 3;
    public static final int N4G_INFO = 4;

    public static final int WIFI_INFO = 5;    // Wifi连接的相关信息

    public static final int BLUETOOTH_INFO = 6;
    public static final int ELECTRIC_INFO = 7;
    public static final int WIFI_VERSION = 0x0b;//wifi版本号

    /**
     * One of the constants, formatted as a single byte; for example, VERSION gives the body
     * "021101".
     */
    public int identify;

    /**
     * 读取A8参数
     *
     * @param bindKey    绑定密钥
     * @param cmdCode    命令ID
     * @param vectorCode 向量
     */
    public ReadParamCmd(String bindKey, String vectorCode, int cmdCode, int identify) {
        super(bindKey, cmdCode, vectorCode, CmdType.ReadParam);
        this.identify = identify;
    }

    @Override
    public String getDataString() {
        return "0211" + String.format("%02X", identify);
    }

}
