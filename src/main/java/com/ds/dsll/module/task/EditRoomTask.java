/*
 * Renames a room and sets its icon through the HTTP API, then reports the server's Response to the
 * TaskResult: code 0 is success, any other code or a null response is failure.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class EditRoomTask extends Task {

    public final String roomName;
    public final String iconId;
    public final String roomId;

    public EditRoomTask(String roomId, String roomName, String iconId, TaskResult result) {
        super(result);
        this.iconId = iconId;
        this.roomId = roomId;
        this.roomName = roomName;
    }

    @Override
    public void action() {
        // Long.valueOf throws NumberFormatException for a null or non-numeric roomId before any
        // request is made, and that exception leaves action().
        disposable = HttpContext.apply(HttpContext.getApi().modifyRoomName(Long.valueOf(roomId), roomName, iconId, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response response) {
                        disposable.dispose();
                        if (response != null) {
                            // Success depends only on code 0; the whole Response goes to
                            // taskComplete.
                            if (response.code == 0) {
                                if (result != null) {
                                    result.taskComplete(response);
                                }
                            } else {
                                if (result != null) {
                                    result.taskFailed(response.code, response.msg);
                                }
                            }
                        } else if (result != null) {
                            result.taskFailed(code, "");
                        }
                    }
                });
    }
}
