/*
 * Loads one device's status through the HTTP API and passes only its data to the TaskResult.
 * onCompleted disposes the request, treats code 0 with non-null data as success, and reports every
 * other case through taskFailed.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.DeviceStatus;

public class GetStatusTask extends Task<DeviceStatus.Data> {

    public final String deviceId;
    /**
     * Hides the inherited token field, so the request uses the value read from UserData in the
     * constructor.
     */
    public final String token;

    public GetStatusTask(String deviceId, TaskResult<DeviceStatus.Data> result) {
        super(result);
        this.deviceId = deviceId;
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().getDeviceInfoById(deviceId, token)).subscribeWith(new RespObserver<DeviceStatus>() {
            @Override
            public void onCompleted(int code, DeviceStatus status) {
                disposable.dispose();
                // A null status is reported through taskFailed with the response code.
                if (status != null) {
                    // Example: code 0 with null data reports taskFailed with code 0 and the server
                    // message.
                    if (status.code == 0 && status.data != null) {
                        if (result != null) {
                            result.taskComplete(status.data);
                        }
                    } else {
                        if (result != null) {
                            result.taskFailed(status.code, status.msg);
                        }
                    }
                } else if (result != null) {
                    result.taskFailed(code, "");
                }
            }
        });
    }
}
