/*
 * Requests version information, and on success hands only the first VersionInfo of the returned
 * list to result.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.AppVersion;

public class UpdateTask extends Task<AppVersion.VersionInfo> {
    public UpdateTask( TaskResult<AppVersion.VersionInfo> result) {
        super(result);
    }

    @Override
    public void action() {
        // Fixed string arguments are sent together with the current user id and the token captured
        // at construction.
        disposable = HttpContext.apply(HttpContext.getApi().getVersion("2", UserData.INSTANCE.getUserId(), "218", token))
                .subscribeWith(new RespObserver<AppVersion>() {
                    @Override
                    public void onCompleted(int code, AppVersion value) {
                        if (value != null && value.code == 0 && value.data != null && value.data.size() > 0) {
                            result.taskComplete(value.data.get(0));
                        } else {
                            // Every other outcome becomes 404 "no new version": a null reply, a
                            // nonzero code, or a null or empty list.
                            result.taskFailed(404, "no new version");
                        }
                    }
                });
    }
}
