/*
 * Asks the server to take a device out of a room in a home. The user id and token are both
 * captured at construction. On success the server's message string is handed to result; on failure
 * the server's code and message are passed on.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class MoveOutRoomTask extends Task {
    public final String deviceId;
    public final String roomId;
    public final String homeId;
    public final String userId;

    public MoveOutRoomTask(String deviceId, String roomId, String homeId,TaskResult result) {
        super(result);
        this.deviceId = deviceId;
        this.roomId = roomId;
        this.homeId = homeId;
        // Captured once here, so a later change of user in UserData does not affect a task already
        // built.
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().moveOutRoom(deviceId, userId, roomId, homeId, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response value) {
                        disposable.dispose();
                        if (value != null) {
                            // Only code 0 counts as success. Unlike some sibling tasks, data is
                            // not required to be non-null.
                            if (value.code == 0) {
                                // On success the server message is passed to result, not the
                                // Response.
                                if (result != null) result.taskComplete(value.msg);
                            } else if (result != null) result.taskFailed(value.code, value.msg);
                        } else if (result != null) result.taskFailed(code, "");
                    }
                });
    }
}
