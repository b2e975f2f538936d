package com.ds.dsll.product.d8.ui.calendar.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.util.List;

/**
 * Reply of d8shotChangeFullUrl: the full image addresses for the short ones sent, in order.
 */
public class ImageBean extends BaseResponse {

    public List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
