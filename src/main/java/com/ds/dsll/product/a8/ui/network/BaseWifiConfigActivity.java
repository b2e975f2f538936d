/*
 * Drives the Wi-Fi read, set and on/off commands and hands the results to subclass hooks. setWifi
 * and switchWifi store a SetWifiCmd in currentCmd and call setData. When resultA8Case1 gets the
 * device's random-value reply, it stores sbsjm, and switchExecutiveCommand sends the stored
 * command with enter case 4, 5 or 6, matching the resultA8Case4, 5 and 6 handlers. Every send
 * raises the command code by one and derives its vector from the new code. A successful set
 * triggers a fresh read, whose decoded name, switch state, connection state and RSSI go to
 * handleReadWifiSuccess.
 */
package com.ds.dsll.product.a8.ui.network;

import android.text.TextUtils;
import android.widget.Toast;

import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetWifiCmd;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

//解析：故配置Wifi动作命令有读取与设置两种回复，故此Activity实现为具体流程控制
public abstract class BaseWifiConfigActivity extends BaseBluetoothActivity {
    public enum ConfigWifiStatus {
        UNDEFINED,//未定义
        REFRESH,//刷新读取
        SET_WIFI, //设置WIFi
        SWITCH_WIFI,//开关WIFi
        SET_WIFI_FINISH//完成（回复读取请求）
    }

    public String bleMac;//ble mac地址
    public Cmd currentCmd;//请求Cmd
    /**
     * Starts empty, but initData replaces it with the BLE_BIND_KEY extra, which is null if the
     * intent lacks it.
     */
    public String bleBindKey = "";
    public String productNo;
    @Override
    public void initData() {
        super.initData();
        productNo = getIntent().getStringExtra("productNo");
        bleBindKey = getIntent().getStringExtra("BLE_BIND_KEY");
        bleMac = getIntent().getStringExtra("device_mac");

    }

    /**
     * Returns an empty vector until sbsjm is non-empty. Otherwise it combines the command code,
     * zsjm, sbsjm and the MAC.
     */
    private String getVector(int cmdCode) {
        String vector = "";
        //无设备随机数时不用vector
        if (!TextUtils.isEmpty(sbsjm)) {
            vector = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, bleMac);
        }
        return vector;

    }
    @Override
    public void resultA8Case1(String paramValue, int cmdCode) {
        // A reply of any length other than 8 carries the device value in its last 10 characters:
        // the first 8 become the new sbsjm and the last 2 are a flag, where 00 leads to the reset
        // toast. For example, ...1A2B3C4D01 stores 1A2B3C4D and continues. An 8-character reply
        // keeps the current sbsjm. Replies shorter than 10 characters, other than 8, throw
        // StringIndexOutOfBoundsException.
        if (paramValue.length() != 8) {//不等于设备随机数动作
            String substring = paramValue.substring(paramValue.length() - 10);
            if (!substring.substring(8).equals("00")) {
                sbsjm = substring.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }
        } else if (paramValue.length() == 8) {//若等于设备随机数表示为初始状态
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    @Override
    public void resultA8Case4(String paramValue, int cmdCode) {
        super.resultA8Case4(paramValue, cmdCode);
        // Skips the 14-character header. After decryption, status 00 at characters 10-12 is
        // followed by the switch state (14-16), the connection result (16-18), a 4-byte dbm
        // (18-26) and a 31-byte SSID (26-88), so a shorter success plaintext throws.
        String value = paramValue.substring(14);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), value, getVector(cmdCode));
        LogUtil.e("==获取WIFI信息==X9==" +data_X9_From);
        if (data_X9_From.startsWith("00",10)){
            LogUtil.d("==获取WIFI信息==成功==");
            String onOff = data_X9_From.substring(14,16);
            String result = data_X9_From.substring(16,18);
            String dbm = data_X9_From.substring(18,26);
            String ssid = data_X9_From.substring(26,88);

            String strName = null;
            String rssiStr = null;
            int rssi = 0;
            try {
                // RTC models send the SSID as GBK and others as UTF-8. If decoding throws, strName
                // stays null and the success hook still runs.
                if(LockType.hasRTC(productNo)){
                    strName = Utils.GbkTostring(Utils.StringRemove0(ssid));
                } else {
                    byte[] ssidByte = BytesHexStrTranslate.toBytes(Utils.StringRemove0(ssid));
                    strName = new String(ssidByte, StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e("==获取WIFI开关状态===="+onOff);
            LogUtil.e("==获取WIFI连接状态===="+result);
            LogUtil.d("==获取WIFI信号dbm===="+dbm);
            // The 8 hex characters are parsed, turned back into bytes and parsed again to swap
            // their byte order. Each hex value is parsed as a long and narrowed to an int, so
            // values of 80000000 or above keep their sign.
            rssiStr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle((int) Long.parseLong(dbm, 16)));
            rssi = (int) Long.parseLong(rssiStr, 16);
            handleReadWifiSuccess(strName,onOff,result,rssi);
        }else {
            handleReadWifFailed();
        }
    }

    @Override
    public void resultA8Case5(String paramValue, int cmdCode) {
        String value = paramValue.substring(14);
        String data_X9_From = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), value, getVector(cmdCode));
        LogUtil.e("==指定连接WIFI==X9==" +data_X9_From);
        if (data_X9_From.startsWith("00",10)){
            LogUtil.d("==指定连接WIFI==成功==");
            // After a successful connect command the Wi-Fi info is read again through case 4, so
            // the subclass sees the new state.
            getWifi(cmdCode,4);
        }else if (data_X9_From.startsWith("05",10)){
            Toast.makeText(this, "连接超时", Toast.LENGTH_SHORT).show();
            dismissLoading();
        }else {
            dismissLoading();
            Toast.makeText(this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resultA8Case6(String paramValue, int cmdCode) {
        super.resultA8Case6(paramValue, cmdCode);
    }

    public void setWifi(String ssid_str,String password,int cmdCode){
        // Zero-filled buffers of 64 and 128 hex characters, that is 32 and 64 bytes. The encoded
        // name and password overwrite their start.
        StringBuilder nameBuilder = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");//32个字节
        StringBuilder pwdBuilder = new StringBuilder("00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");//64个字节
        String ssid = "";
        String pwd = "";
        if(LockType.hasRTC(this.productNo)){//带时钟WiFi名用GBK
            try {
                ssid =  DataConvertUtils.bytesToHexString(ssid_str.getBytes("GBK"));
                pwd =  DataConvertUtils.bytesToHexString(password.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }

        } else {//不带时钟WiFi名用utf-8。
            ssid =  DataConvertUtils.bytesToHexString(ssid_str.getBytes(StandardCharsets.UTF_8));
            pwd = DataConvertUtils.bytesToHexString(password.getBytes(StandardCharsets.UTF_8));
            ssid = ssid.replaceAll("%", "");
        }
        //wifi 名密码第一个字符对应第0位
        if (ssid.length() <= 62) {
            nameBuilder = nameBuilder.replace(0, ssid.length(), ssid);
        }
        //wifi 名密码第一个字符对应第0位
        if (pwd.length() <= 126) {
            pwdBuilder = pwdBuilder.replace(0, pwd.length(), pwd);
        }
        // The command is only built here. setData starts the exchange, and switchExecutiveCommand
        // sends currentCmd once resultA8Case1 has the device's reply.
        int nextCmdCode = cmdCode + 1;
        setCmdCode(nextCmdCode);
        SetWifiCmd setWifiCmd = new SetWifiCmd(bleBindKey, nextCmdCode, getVector(nextCmdCode), CmdType.SetWifi);
        setWifiCmd.setFlag("01","01");
        setWifiCmd.setSsid(nameBuilder.toString());
        setWifiCmd.setPwd(pwdBuilder.toString());

        currentCmd = setWifiCmd;
        showLoading();
        setData(this, bleMac, "setWifi", -1);
    }
    /**
     * 开关WIFi
     */
    public void switchWifi(int cmdCode,boolean isOpen){
        int nextCmdCode = cmdCode + 1;
        setCmdCode(nextCmdCode);
        SetWifiCmd setWifiCmd = new SetWifiCmd(bleBindKey, nextCmdCode, getVector(nextCmdCode), CmdType.SwitchWifi);
        // The first flag is on (01) or off (00). The second is 00 here, against 01 for setWifi.
        setWifiCmd.setFlag(isOpen ? "01" : "00","00");
        this.currentCmd = setWifiCmd;
        showLoading();
        setData(this,bleMac, "switchWifi", -1);
    }
    /**
     * 切换对应执行命令
     */
    private void switchExecutiveCommand(int cmdCode){
       // currentCmd must be set before the random-value reply arrives, or this throws
       // NullPointerException. A command of any other type sends nothing.
       if (currentCmd.cmdType == CmdType.ReadParam){//获取wifi信息
            getWifi(cmdCode,4);
        }else if (currentCmd.cmdType == CmdType.SetWifi){//设置Wifi
            setSpellPackage(((SetWifiCmd) currentCmd).getCmd(), "setWifi",5);
        }else if (currentCmd.cmdType == CmdType.SwitchWifi){//开关wifi
            setSpellPackage(((SetWifiCmd) currentCmd).getCmd(), "switchWifi",6);
       }
    }
    /**
     * Always reads with a fresh code and vector, and routes the reply to case 4 for parsing.
     */
    private void getWifi(int cmdCode,int enterCase){
        int nextCmdCode = cmdCode + 1;
        setCmdCode(nextCmdCode);
        String vector = getVector(nextCmdCode);
        ReadParamCmd readCmd = new ReadParamCmd(this.bleBindKey, vector, nextCmdCode, ReadParamCmd.WIFI_INFO);
        setSpellPackage(readCmd.getCmd(), "getWifi", enterCase);
    }

    /**
     * Empty hooks for subclasses. rssiStr here is already the decoded int value.
     */
    public void handleReadWifiSuccess(String wifiName,String wiFiOnOffFlag,String connect,int rssiStr){

    }
    public void handleReadWifFailed(){

    }
    public void handleSwitchWifiResult(){

    }

}
