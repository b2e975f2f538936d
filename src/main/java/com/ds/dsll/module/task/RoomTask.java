package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Room;

/**
 * The user id and the token are captured at construction. Success needs code 0 and non-null data,
 * and the whole Room goes to result. A null response is reported through taskFailed with the
 * response code.
 */
public class RoomTask extends Task<Room> {
    public final String homeId;
    public final String userId;

    public RoomTask(String homeId, TaskResult<Room> result) {
        super(result);
        this.homeId = homeId;
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().getRoomList(homeId, userId, token))
                .subscribeWith(new RespObserver<Room>() {
                    @Override
                    public void onCompleted(int code, Room value) {
                        disposable.dispose();
                        if (value != null) {
                            if (value.getCode() == 0 && value.getData() != null) {
                                if (result != null) result.taskComplete(value);
                            } else {
                                if (result != null)
                                    result.taskFailed(value.getCode(), value.getMsg());
                            }
                        } else if (result != null) {
                            result.taskFailed(code, "");
                        }
                    }
                });
    }
}
