/*
 * Single-task response that reuses D8TaskListBean.DataBean, so it has that class's fields and
 * getFormatLimitTime.
 */
package com.ds.dsll.module.http.bean.response;

public class D8TaskBean extends BaseResponse{
    public D8TaskListBean.DataBean data;

}
