/*
 * Loads the users a device is shared with and reports the response to the TaskResult, treating any
 * response with data as success.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.ShareUser;

public class GetShareUserTask extends Task<ShareUser> {

    public final String deviceId;

    public GetShareUserTask(String deviceId, TaskResult<ShareUser> result) {
        super(result);
        this.deviceId = deviceId;
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().getShareUsersById(deviceId, token))
                .subscribeWith(new RespObserver<ShareUser>() {
                    @Override
                    public void onCompleted(int code, ShareUser shareUser) {
                        // The server code is not checked here; a null response or null data
                        // reports a fixed 500 whatever the transport code was.
                        if (shareUser != null && shareUser.data != null) {
                            result.taskComplete(shareUser);
                        } else {
                            result.taskFailed(500, "");
                        }
                    }
                });
    }
}
