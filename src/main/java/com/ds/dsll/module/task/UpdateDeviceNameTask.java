/*
 * Renames a device, sending the device id, the new name, and the current user id and token. On
 * code 0 the whole Response goes to result. Otherwise the server's code and message are reported,
 * or the observer's code with an empty message when there is no reply.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class UpdateDeviceNameTask extends Task {
    public final String deviceId;
    public final String newName;

    public UpdateDeviceNameTask(String deviceId, String newName, TaskResult result) {
        super(result);
        this.deviceId = deviceId;
        this.newName = newName;
    }

    @Override
    public void action() {
        // The user id and token are read when action runs. The local token hides the inherited
        // field, so a token refreshed after construction is the one sent.
        String userId = UserData.INSTANCE.getUserId();
        String token = UserData.INSTANCE.getToken();
        disposable = HttpContext.apply(HttpContext.getApi().updateDeviceName(deviceId, newName, userId, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response value) {
                        disposable.dispose();
                        if (value != null) {
                            // On success the whole Response goes to result.
                            if (value.code == 0) {
                                if (result != null) result.taskComplete(value);
                            } else {
                                if (result != null) result.taskFailed(value.code, value.msg);
                            }
                        } else if (result != null) {
                            result.taskFailed(code, "");
                        }
                    }
                });
    }
}
