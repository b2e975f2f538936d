/*
 * Builds a JSON operation-log record from the action type, file type, device, stored user data and
 * role, then posts it with the stored token to HttpUrl.INSERTOPERATE. Some action types also show
 * a success toast first. The request callback only prints or logs the outcome, and nothing is
 * returned to the caller.
 */
package com.ds.dsll.utis;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GenerateLogDataUtils {

    /**
     * fileType 3 means video, 1 means image, and any other value means file; isAdmin 0 maps to
     * userRole "1", 1 maps to "0", and any other value leaves userRole out.
     */
    public static void GenerateLog(Context context,String type,int fileType,String deviceId,int isAdmin) {
        Log.d("pcm","GenerateLog_isAdmin:"+isAdmin);
        JSONObject studentObj = new JSONObject();
        studentObj.put("deviceId", deviceId);
        // A type that matches no case leaves logOperate unset, and the record is still posted
        // without it.
        switch (type) {
        case "addSend":
            if (fileType == 3) {
                studentObj.put("logOperate", "上传了一个视频");
            } else if (fileType == 1) {
                studentObj.put("logOperate", "上传了一个图片");
            } else {
                studentObj.put("logOperate", "上传了一个文件");
            }
            break;
            case "moveToShare":
                // The moveToShare, delete, moveFile and copyFile toasts show before the request is
                // sent, so they do not reflect the server's answer.
                ToastUtil.getInstance(context,"移入共享成功").show();
                studentObj.put("logOperate", "文件移动到共享空间");
                break;
        case "downloadFile":
            if (fileType == 3) {
                studentObj.put("logOperate", "下载了一个视频");
            } else if (fileType == 1) {
                studentObj.put("logOperate", "下载了一个图片");
            } else {
                studentObj.put("logOperate", "下载了一个文件");
            }
            break;
        case "delete":
            ToastUtil.getInstance(context,"删除成功").show();
            studentObj.put("logOperate", "删除了一个文件");
            break;
        case "del_user":
            studentObj.put("logOperate", "删除了一个用户");
            break;
        case "invite":
            studentObj.put("logOperate", "邀请了一个用户");
            break;
        case "moveFile":
            ToastUtil.getInstance(context,"移动成功").show();
            studentObj.put("logOperate", "移动了一个文件");
            break;
        case "copyFile":
            ToastUtil.getInstance(context,"复制成功").show();
            studentObj.put("logOperate", "复制了一个文件");
            break;
    }

        // Account and name come from the stored "mobile" and "nickName" preferences.
        studentObj.put("userAccount", new SharePerenceUtils(context).getUserPreferences().get("mobile"));
        studentObj.put("userName", new SharePerenceUtils(context).getUserPreferences().get("nickName"));
        if (isAdmin == 0) {
            studentObj.put("userRole","1");
        }else if (isAdmin == 1){
            studentObj.put("userRole","0");
        }
        studentObj.put("updateDate", MyDate.getDateEN());
        System.out.println("======json=998798546=="+studentObj);
        Map<String, String> params = new HashMap<>();
        // The token is sent in the params map, apart from the JSON body.
        params.put("token", (String) new SharePerenceUtils(context).getUserPreferences().get("token"));
        OkhttpUtil.okHttpPostJson(HttpUrl.INSERTOPERATE, studentObj.toString(), params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("======onFailure======" + e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                System.out.println("======response=998798546=="+response);


            }
        });
    }
}
