/*
 * Holds one device's identity, addresses and status flags, filled in by one of two constructors.
 * The string constructor parses JSON and, when its local flag is 1, reads Ip, Port and Rtsp,
 * otherwise HardName, swallowing any parse error. The JSONObject constructor copies a fuller set
 * of fields and lets conversion errors reach the caller. Getters and setters expose the same
 * public fields, and clone gives a shallow copy.
 */
package com.ds.dsll.minisdk;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DevInfoModel implements Cloneable {
    public static String tag = "DevInfoModel";
    public String m_strDevId;           ///*设备id*/
    public String m_strDevName;         ///*设备名称*/
    public String m_strHardName;        ///*硬件型号名*/
    public String m_strSoftName;        ///*软件程序名*/
    public String m_strSoftVer;         ///*软件程序版本*/
    public String m_strHardVer;         ///*硬件程序版本*/
    public String m_strMediaServer;     ///*当前链接服务器*/
    public String m_strIpPort;          ///*ip 地址或是网络发现时的ip|port*/
    public String m_strIp;              ///ip地址
    public String m_strRtsp;        ///rtsp 地址
    public String m_strSeries;        ///设备系列

    public int m_nCloudStatus;          ///*用于指定备份服务器是否在线*/
    public int m_nIndex;          ///*序号*/
    public long m_nTick; ///*时间戳*/
    public int m_nOnline;               ///*是否在线*/
    public int m_nIsConnect;            ///*是否已连接*/
    public int m_nParentID = 0; ///组的id
    public int m_nId = 0;///设备id
    public int m_nDevType = 0; ///设备类型:0=成员设备,1=组
    public int m_nP2pAV;                ///*0-没有P2P能力；1- PPCS;2- TUTK 能力；
    public int m_isLocal; ///是否是网络设备
    public int m_nAVStatus;     ///*是否登陆成功*/

    public DevInfoModel() {
    }

    public int GetAVStatus() {
        return m_nAVStatus;
    }

    public void SetAVStatus(int nAVStatus) {
        m_nAVStatus = nAVStatus;
    }

    public String GetDevId() {
        return m_strDevId;
    }

    public String GetDevIpPort() {
        return m_strIpPort;
    }

    public String GetDevName() {
        // A device without a name reads as "IPCAM" rather than null.
        return null == m_strDevName ? "IPCAM" : m_strDevName;
    }

    public String GetIp() {
        return m_strIp;
    }

    public String GetRtsp() {
        return m_strRtsp;
    }

    public String GetIpPort()
    {
        return m_strIpPort;
    }

    public int GetStatus()
    {
        return m_nOnline;
    }

    public String GetDevSeries()
    {
        return m_strSeries;
    }

    public int GetP2p()
    {
        return m_nP2pAV;
    }

    public void SetP2p(int nP2pAV)
    {
        m_nP2pAV = nP2pAV;
    }


    public void SetIpPort(String strIpPort)
    {
        m_strIpPort=strIpPort;
    }

    public void SetStatus(int nOnline)
    {
        m_nOnline=nOnline;
    }

    public int IsLocal()
    {
        return m_isLocal;
    }

    @Override
    public Object clone() {
        DevInfoModel o = null;
        try {
            // Object.clone copies the fields shallowly; as the class implements Cloneable the
            // catch should not be reached, but if it were the method would return null.
            o = (DevInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public  DevInfoModel(String strArgs, int nIsLocal) {
        m_isLocal =nIsLocal ;
        // A null strArgs throws here, before the try, so only errors during parsing are swallowed.
        String data = String.copyValueOf(strArgs.toCharArray());
        Log.d(tag, data);
        try {
            // Any failure below, such as malformed JSON or a missing key, is caught silently,
            // leaving the fields set so far and the rest at their defaults.
            JSONObject jsonObject =  JSON.parseObject(data);
            m_strDevId = jsonObject.getString("DevId");
            if (jsonObject.containsKey("DevName"))
            {
                m_strDevName = jsonObject.getString("DevName");
            }
            else
            {
                // Without a DevName key the device id doubles as its name.
                m_strDevName = jsonObject.getString("DevId");
            }
            if(m_isLocal ==1)
            {
                m_strIp = jsonObject.getString("Ip");
                m_strIpPort = m_strIp + "|" + jsonObject.getInteger("Port").intValue();
                m_strRtsp = jsonObject.getString("Rtsp");
            }
            else
            {
                m_strHardName=jsonObject.getString("HardName");
            }

        }catch (Exception ex) {
        }
        m_isLocal =nIsLocal ;
    }

    /**
     * No try here: Integer.parseInt throws NumberFormatException for a missing or non-numeric Id,
     * devType, GroupId or CloudStatus, while getIntValue gives 0 for a missing status. The
     * CtlServer value is stored in m_strIpPort.
     */
    public  DevInfoModel(JSONObject model)
    {
        m_strDevId = model.getString("DevId");
        m_strSeries = model.getString("series");
        m_nId = Integer.parseInt(model.getString("Id"));
        m_nDevType = Integer.parseInt(model.getString("devType"));
        m_strDevName = model.getString("DevName");
        m_strSoftName = model.getString("SoftName");
        m_strSoftVer = model.getString("SoftVer");
        m_strHardName = model.getString("HardName");
        m_strHardVer = model.getString("HardVer");
        m_nParentID = Integer.parseInt(model.getString("GroupId"));;
        m_strIpPort = model.getString("CtlServer");
        m_strMediaServer = model.getString("MediaServer");
        m_nCloudStatus = Integer.parseInt(model.getString("CloudStatus"));
        m_nOnline = model.getIntValue("status");

    }
}
