/*
 * Builds an operation-log record as JSON for a file or user action and posts it to the server,
 * showing a toast first for some actions. The type string selects the logOperate text. The
 * account, nickname and role come from the UserData singleton, and its token goes in the request
 * header. The response body is ignored, and a failure only produces a log line.
 */
package com.ds.dsll.old.utis;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GenerateLogDataUtils {
    public static void GenerateLog(Context context, String type, int isFile, String deviceId, int isAdmin) {
        Log.d("pcm", "GenerateLog_isAdmin:" + isAdmin);
        JSONObject objectLog = new JSONObject();
        objectLog.put("deviceId", deviceId);
        // An unknown type matches no case, so the record is still sent, just without a logOperate
        // field.
        switch (type) {
            case "delete":
                ToastUtil.makeText(context, "删除成功").show();
                objectLog.put("logOperate", "删除了一个文件");
                break;
            case "copyFile":
                ToastUtil.makeText(context, "复制成功").show();
                objectLog.put("logOperate", "复制了一个文件");
                break;
            case "moveFile":
                ToastUtil.makeText(context, "移动成功").show();
                objectLog.put("logOperate", "移动了一个文件");
                break;
            case "invite":
                objectLog.put("logOperate", "邀请了一个用户");
                break;
            case "del_user":
                objectLog.put("logOperate", "删除了一个用户");
                break;
            case "addSend":
                // isFile chooses the wording: 3 for a video, 1 for an image, and anything else for
                // a generic file.
                if (isFile == 3) {
                    objectLog.put("logOperate", "上传了一个视频");
                } else if (isFile == 1) {
                    objectLog.put("logOperate", "上传了一个图片");
                } else {//其他类型
                    objectLog.put("logOperate", "上传了一个文件");
                }
                break;
            case "downloadFile":
                if (isFile == 3) {
                    objectLog.put("logOperate", "下载了一个视频");
                } else if (isFile == 1) {
                    objectLog.put("logOperate", "下载了一个图片");
                } else {//其他类型
                    objectLog.put("logOperate", "下载了一个文件");
                }
                break;
            case "moveToShare":
                ToastUtil.makeText(context, "移入共享成功").show();
                objectLog.put("logOperate", "文件移动到共享空间");
                break;
        }


        UserData userData = UserData.INSTANCE;

        objectLog.put("userAccount", userData.getMobile());
        objectLog.put("userName", userData.getNickName());

        String familyPermission = userData.getFamilyPermission();

        // Role "0" only when isAdmin is 1 and the stored family permission is not "3"; for example
        // isAdmin 1 with permission "3" gives "1". Calling equals on the literal means a null
        // permission doesn't throw.
        if (isAdmin==1&&!"3".equals(familyPermission)) {//管理员
            objectLog.put("userRole", "0");
        } else {//普通用户
            objectLog.put("userRole", "1");
        }
        objectLog.put("updateDate", MyDate.getDateEN());
        Map<String, String> mapHead = new HashMap<>();
        mapHead.put("token", UserData.INSTANCE.getToken());
        // The outcome reaches only the callback; onFailure logs the exception message and
        // onResponse discards the reply.
        OkhttpUtil.okHttpPostJson(HttpUrl.INSERTOPERATE, objectLog.toString(), mapHead, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("======onFailure======" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
            }
        });

    }


}
