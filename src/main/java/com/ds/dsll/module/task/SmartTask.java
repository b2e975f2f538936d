/*
 * Queries the scenes or automations of the given type for the current family and user. Family,
 * user and token are all read from UserData when action runs, not from the inherited token
 * snapshot. Success is decided by the list alone, not by the response code.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;

public class SmartTask extends Task<SceneOrAutomationBean> {
    public final String type;

    public SmartTask(String type, TaskResult<SceneOrAutomationBean> result) {
        super(result);
        this.type = type;
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().querySceneList(
                UserData.INSTANCE.getFamilyId(), type, UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken()
        )).subscribeWith(new RespObserver<SceneOrAutomationBean>() {
            @Override
            public void onCompleted(int code, SceneOrAutomationBean value) {
                disposable.dispose();
                if (value != null) {
                    // A reply whose list is null or empty is reported as a failure with the
                    // server's code and message, even when that code is 0.
                    if (value.getData() != null && value.getData().size() != 0) {
                        if (result != null) result.taskComplete(value);
                    } else {
                        if (result != null) result.taskFailed(value.getCode(), value.getMsg());
                    }
                } else if (result != null) {
                    // A null reply reports the observer's code with an empty message.
                    result.taskFailed(code, "");
                }
            }
        });
    }
}
