/*
 * Base class for a device firmware update. It holds the device id, the user token read once at
 * construction, the update info and the version type, and it reports progress to the server.
 * Subclasses implement start() and call reportUpdating, reportSuccess or reportFailed. These post
 * a status of "1", "2" or "-1" and move status to Updating or Finish. Firmware version reports use
 * the same API client. Each request is kept in its own slot of disposeArray and released when its
 * response arrives.
 */
package com.ds.dsll.product.a8.ui.update;

import android.text.TextUtils;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.a8.ui.setting.VersionType;

public abstract class BaseUpdate {

    public final String deviceId;
    /**
     * Three slots: 0 for the update-status post, 1 for the Wi-Fi firmware version and 2 for the
     * sub-board firmware version. Each observer disposes its own slot when its response completes.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    public UpdateInfo updateInfo;
    /**
     * Read once in the constructor, so a token that changes later is not seen by this instance.
     */
    public final String token;
    public VersionType type;
    /**
     * Starts at Init. reportUpdating sets Updating, and reportSuccess and reportFailed set Finish.
     */
    public Status status = Status.Init;
    public IProgress progressUiCallback;

    public BaseUpdate(String deviceId, UpdateInfo updateInfo, VersionType type) {
        this.deviceId = deviceId;
        this.token = UserData.INSTANCE.getToken();
        this.updateInfo = updateInfo;
        this.type = type;
    }

    /**
     * Maps the version type to the type code sent with the status report. WifiFw gives "8" when
     * the current version starts with "Hi02" and "7" otherwise, including an empty or null current
     * version. SubBoard gives "4", Dap gives "2", and any other type keeps the default "1".
     */
    private String getApiType(VersionType type) {
        String apiType = "1";
        switch (type) {
            case WifiFw:
                if (!TextUtils.isEmpty(updateInfo.currentVersion) && updateInfo.currentVersion.startsWith("Hi02")) {
                    apiType = "8";
                } else {
                    apiType = "7";
                }
                break;
            case SubBoard:
                apiType = "4";
                break;
            case Dap:
                apiType = "2";
                break;
            default:
                break;
        }
        return apiType;
    }

    private void reportUpdateResult(final String result) {
        // The type code is recomputed from the current type and updateInfo on every report, so
        // changing either affects later reports.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().postUpdateStatusForDevice(deviceId, result, getApiType(type), token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response bean) {
                disposeArray.dispose(0);
                LogUtil.d("pcm", "updateDeviceStatus result:" + bean.code);
            }
        }));
    }

    public void reportFailed() {
        reportUpdateResult("-1");
        // Status changes as soon as the request is issued, not when the server answers, so Finish
        // is set even if the post never succeeds.
        status = Status.Finish;
    }

    public void reportSubFwVersion(String version) {
        disposeArray.set(2,
                HttpContext.apply(HttpContext.getApi().postSubFwVersion(deviceId, version, token))
                        .subscribeWith(new RespObserver<Response>() {
                            @Override
                            public void onCompleted(int code, Response bean) {
                                disposeArray.dispose(2);
                                LogUtil.d("pcm", "reportSubFwVersion result:" + bean.code);
                            }
                        }));
    }

    public void reportSuccess() {
        reportUpdateResult("2");
        status = Status.Finish;
    }

    public abstract void start();

    public void reportUpdating() {
        reportUpdateResult("1");
        status = Status.Updating;
    }

    /**
     * 上报wifi固件版本号
     *
     * @param version 版本号
     */
    public void reportWifiFwVersion(String version) {
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().postWifiFwVersion(deviceId, version, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response bean) {
                        disposeArray.dispose(1);
                        LogUtil.d("pcm", "reportWifiFwVersion result:" + bean.code);
                    }
                }));
    }

    /**
     * Only stored here for subclasses; nothing in this class calls it.
     */
    public void setProgressUiCallback(IProgress progressUiCallback) {
        this.progressUiCallback = progressUiCallback;
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void end() {

    }

    public enum Status {
        Init, Updating, Finish
    }

    public interface IProgress {
        void onWait(int status, String msg);

        void onResult(int status, String msg);
    }
}
