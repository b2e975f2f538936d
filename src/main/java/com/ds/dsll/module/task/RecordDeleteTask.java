/*
 * Deletes the records named by the ids string, using the token captured at construction. Success
 * needs code 0 and non-null data, and that data object is handed to result.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class RecordDeleteTask extends Task {
    public final String ids;

    public RecordDeleteTask(String ids, TaskResult result) {
        super(result);
        this.ids = ids;
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().deleteById(ids, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response value) {
                        // The null check covers a callback that runs before subscribeWith has
                        // returned and assigned disposable.
                        if (disposable != null) disposable.dispose();
                        if (value != null && value.code == 0 && value.data != null) {
                            if (result != null) result.taskComplete(value.data);
                        } else if (result != null) result.taskFailed(value == null ? code : value.code, value == null ? null : value.msg);
                    }
                });
    }
}
