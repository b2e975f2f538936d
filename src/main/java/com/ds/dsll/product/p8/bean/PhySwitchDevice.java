/*
 * Response bean listing devices by id and name on top of the BaseResponse fields; it and its
 * entries are Serializable.
 */
package com.ds.dsll.product.p8.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PhySwitchDevice extends BaseResponse implements Serializable {

    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public String deviceId;
        public String deviceName;
    }
}
