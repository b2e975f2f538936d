/*
 * Sends a GetSDDirInfo request for a path to a device. It builds
 * {"method":"GetSDDirInfo","data":{"index":0,"path":path}} and hands it, with the device id and
 * the context handle, to the native layer, then returns the native result.
 */
package com.ds.dsll.minisdk.service;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixretro.sdk.base.MiniSdkBase;

public class ExtendSdk {
    public static String tag =  "ExtendSdk";
    public static long ReqDevDir(long context_int,String devid,String path)
    {
        JSONObject reqJson = new JSONObject();
        reqJson.put("method", "GetSDDirInfo");
        JSONObject childJson = new JSONObject();
        childJson.put("index", 0);
        childJson.put("path", path);
        reqJson.put("data", childJson);
        String sreq = reqJson.toString();
        MiniSdkBase mbase = new MiniSdkBase();
        Log.d(tag,"devId:"+devid+" "+sreq);
        return  mbase.Jni_Dev_SetCommInfo(context_int,devid,sreq);


    }

}
