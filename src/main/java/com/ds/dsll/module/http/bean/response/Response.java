package com.ds.dsll.module.http.bean.response;

/**
 * 通用应答：code、msg 与任意类型的 data（布尔、字符串、对象等）。
 */
public class Response extends BaseResponse {

    public Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
