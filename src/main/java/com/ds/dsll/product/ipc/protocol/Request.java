/*
 * Builds an outgoing command as a fastjson object with the keys Url, method, RId, mqid and data,
 * where Url is always the constant "SetComm". Call setData before getRequestString.
 */
package com.ds.dsll.product.ipc.protocol;

import com.alibaba.fastjson.JSONObject;

public class Request {


    public final String method;
    public final int  rid;
    public final String url;
    public final String mqid;
    public  JSONObject data;

    public Request(String method, int rid, String mqid) {
        this.method = method;
        this.rid = rid;
        this.url = "SetComm";
        this.mqid = mqid;
    }

    public String getRequestString(){
        JSONObject json = new JSONObject();
        json.put("Url",url);
        json.put("method",method);
        json.put("RId",rid);
        json.put("mqid",mqid);
        // Without data, the "data" key is written as an empty string rather than being left out.
        if(data != null){
            json.put("data",data);
        }else {
            json.put("data","");
        }

        return json.toString();
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
