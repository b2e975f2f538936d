/*
 * Fetches the current user's member status using the token captured when the task was built. The
 * whole MemberStatus is handed to result; its fields are not unpacked.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.MemberStatus;

/**
 * Success needs code 0 and non-null data. A null response is reported through taskFailed with the
 * response code.
 */
public class MeberStatusTask extends Task<MemberStatus> {
    public MeberStatusTask(TaskResult<MemberStatus> result) {
        super(result);
    }

    @Override
    public void action() {
        // The user id is read from UserData when action runs. The token, by contrast, is the
        // snapshot taken in the Task constructor.
        disposable = HttpContext.apply(HttpContext.getApi().getMemberStatus(UserData.INSTANCE.getUserId(), token))
                .subscribeWith(new RespObserver<MemberStatus>() {
                    @Override
                    public void onCompleted(int code, MemberStatus value) {
                        disposable.dispose();
                        if (value != null) {
                            if (value.getCode() == 0 && value.getData() != null) {
                                if (result != null) result.taskComplete(value);
                            } else {
                                // A reply that exists but fails the check forwards the server's
                                // own code and message.
                                if (result != null)
                                    result.taskFailed(value.getCode(), value.getMsg());
                            }
                        } else if (result != null) {
                            // Here code is the one RespObserver passes in, not a server field, and
                            // the message is empty.
                            result.taskFailed(code, "");
                        }

                    }
                });
    }
}
