/*
 * Asks the HTTP API for the newest firmware version of one board or module of a device and reports
 * the response to the TaskResult. Success requires code 0, data present and a non-empty version
 * code. Every other case, including a null response, calls taskFailed with the transport code and
 * an empty message.
 */
package com.ds.dsll.module.task;

import android.text.TextUtils;

import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.NewVersion;

public class GetFrameVersionTask extends Task<NewVersion> {

    /**
     * Sent to the server as the type string exactly as given.
     */
    public static final String TYPE_MAIN_BOARD = "1";
    public static final String TYPE_DAP_BOARD = "2";
    public static final String TYPE_OTA_SYSTEM = "3";
    public static final String TYPE_SUB_BOARD = "4";
    public static final String TYPE_WIFI_3861 = "7";
    public static final String TYPE_WIFI_4211 = "8";

    public final String deviceId;
    public final String type;

    /**
     * 构造方法
     *
     * @param deviceId 设备ID
     * @param type     升级类型，升级的类型 1 主控板 2 DSP 3 操作系统 7 3861 8 4211 4 副控板
     * @param result   结果回调
     */
    public GetFrameVersionTask(String deviceId, String type, TaskResult<NewVersion> result) {
        super(result);
        this.deviceId = deviceId;
        this.type = type;
    }

    @Override
    public void action() {
        // Uses the token field inherited from Task.
        disposable = HttpContext.apply(HttpContext.getApi().getVersionLogV2(deviceId, type, token))
                .subscribeWith(new RespObserver<NewVersion>() {
                    @Override
                    public void onCompleted(int code, NewVersion version) {
                        // All four checks must pass; for example, code 0 with data whose
                        // versionCode is empty counts as failure.
                        if (version != null && version.code == 0 && version.data != null && !TextUtils.isEmpty(version.data.versionCode)) {
                            result.taskComplete(version);
                        } else {
                            result.taskFailed(code, "");
                        }
                    }
                });
    }
}
