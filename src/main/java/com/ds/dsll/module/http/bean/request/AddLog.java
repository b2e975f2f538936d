package com.ds.dsll.module.http.bean.request;

/**
 * Device log entry. All four fields are Strings and stay null unless assigned.
 */
public class AddLog {
    //设备 id
    public String deviceId;
    //日志类型
    public String type;
    //远程日志上传地址
    public String fileurl;
    //备注
    public String remark;

}
