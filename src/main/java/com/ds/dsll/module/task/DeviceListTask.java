/*
 * Loads the devices of a room in a home, filtered by device type and common flag, and reports the
 * response to the TaskResult. onCompleted disposes the request, then treats code 0 with non-null
 * data as success and any other response as failure.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.RoomDevices;

public class DeviceListTask extends Task<RoomDevices> {

    /**
     * Read once when the task is built, so a later change of user in UserData does not affect a
     * task that already exists.
     */
    public final String userId = UserData.INSTANCE.getUserId();
    public final String roomId;
    public final String deviceType;
    public final String isCommon;
    public final String homeId;

    public DeviceListTask(String roomId, String deviceType, String isCommon, String homeId, TaskResult<RoomDevices> result) {
        super(result);
        this.roomId = roomId;
        this.deviceType = deviceType;
        this.isCommon = isCommon;
        this.homeId = homeId;
    }

    @Override
    public void action() {
        // Uses the token field inherited from Task, not a value read here.
        disposable = HttpContext.apply(HttpContext.getApi().getRoomDevicesList(userId, roomId, deviceType, isCommon, homeId, token)).subscribeWith(new RespObserver<RoomDevices>() {
            @Override
            public void onCompleted(int code, RoomDevices status) {
                disposable.dispose();
                // A null response is reported through taskFailed with the response code.
                if (status != null) {
                    // Example: code 0 with null data goes to taskFailed with code 0 and the server
                    // message.
                    if (status.getCode() == 0 && status.getData() != null) {
                        if (result != null) {
                            result.taskComplete(status);
                        }
                    } else {
                        if (result != null) {
                            result.taskFailed(status.getCode(), status.getMsg());
                        }
                    }
                } else if (result != null) {
                    result.taskFailed(code, "");
                }
            }
        });
    }
}
