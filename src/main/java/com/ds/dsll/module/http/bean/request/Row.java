package com.ds.dsll.module.http.bean.request;

/**
 * isSelect and isCheck default to false. type is an int and defaults to 0.
 */
public class Row {

    /**
     * id
     * 视频 或者照片id
     */
    public long id;
    public int type;

    /**
     * 设备id
     */
    public String deviceId;

    /**
     * fileUrl
     * http 地址视频或照片
     */
    public String fileUrl;

    public boolean isSelect;
    public boolean isCheck;
}
