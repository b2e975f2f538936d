/*
 * Fetches the lock users of one device from the server and passes the user list to the task's
 * result callback. action() subscribes to the lock-user request built from deviceId and the
 * inherited token and keeps the subscription in disposable.
 */
package com.ds.dsll.product.a8.user;

import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockUserBean;
import com.ds.dsll.module.task.Task;
import com.ds.dsll.module.task.TaskResult;

import java.util.List;

public class GetLockUserTask extends Task<List<LockUserBean.DataBean>>{

    public final String deviceId;

    public GetLockUserTask(String deviceId, TaskResult<List<LockUserBean.DataBean>> result) {
        super(result);
        this.deviceId = deviceId;
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(
                HttpContext.getApi().getLockUser(deviceId, token))
                .subscribeWith(new RespObserver<LockUserBean>() {

                    @Override
                    public void onCompleted(int code, LockUserBean response) {
                        // Only a non-null response with code 0 and non-null data reaches the
                        // callback; in every other case neither taskComplete nor taskFailed is
                        // called from here.
                        if(response != null && response.code == 0 && response.data != null) {
                            result.taskComplete(response.data);
                        }
                    }
                });
    }
}
