/*
 * Response with a list of strings as its data, besides what BaseResponse adds.
 */
package com.ds.dsll.product.d8.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.util.List;

public class ImagesBean extends BaseResponse {

    public List<String> data;
}
