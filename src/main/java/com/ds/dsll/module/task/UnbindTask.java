/*
 * Unbinds a device by its relation id. On code 0 the whole Response goes to result; otherwise the
 * server's code and message, or the observer's code with an empty message, are reported.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class UnbindTask extends Task {
    public final String relationId;

    public UnbindTask(String id, TaskResult result) {
        super(result);

        relationId = id;
    }

    @Override
    public void action() {
        // This local variable hides the inherited token field. The token is therefore read fresh
        // when action runs, not taken from the snapshot made at construction.
        String token = UserData.INSTANCE.getToken();
        disposable = HttpContext.apply(HttpContext.getApi().unbindDevice(relationId, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response value) {
                        disposable.dispose();
                        if (value != null) {
                            if (value.code == 0) {
                                if (result != null) result.taskComplete(value);
                            } else if (result != null) result.taskFailed(value.code, value.msg);
                        } else if (result != null) result.taskFailed(code, "");
                    }
                });
    }
}
