/*
 * Changes the current user's nickname or avatar through the HTTP API, chosen by type. Both
 * requests report to one shared observer, which on success stores the new value in UserData,
 * passes the returned profile data to the TaskResult and sends event 102 over EventBus. A failed
 * or empty response goes to taskFailed.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.UserProfile;

import io.reactivex.disposables.Disposable;

public class EditProfileTask extends Task {

    public final int type;
    /**
     * Token and user id are read from UserData in the constructor, not when action() runs.
     */
    public final String token;
    public final String subValue;
    public final String userId;

    /**
     * Any type other than these two makes action() send no request, so the result never hears
     * back.
     */
    public static final int EDIT_NAME = 1;
    public static final int EDIT_AVATAR = 2;

    /**
     * 构造方法
     *
     * @param subValue 新的昵称或头像
     * @param type     修改类型
     * @param result   结果回调
     */
    public EditProfileTask(int type, String subValue, TaskResult result) {
        super(result);
        this.type = type;
        this.subValue = subValue;
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void action() {
        if (type == EDIT_NAME) {
            // Both branches subscribe the same observer field, so one onCompleted handles both
            // edits.
            disposable = HttpContext.apply(HttpContext.getApi().modifyNickName(userId, subValue, token)).subscribeWith(observer);
        } else if (type == EDIT_AVATAR) {
            disposable = HttpContext.apply(HttpContext.getApi().modifyAvatar(userId, subValue, token)).subscribeWith(observer);
        }
    }

    /**
     * This field initializer runs before the constructor body, so observer is already set when
     * action() uses it.
     */
    public final RespObserver<UserProfile> observer = new RespObserver<UserProfile>() {
        @Override
        public void onCompleted(int code, UserProfile profile) {
            // The local name shadows the inherited field, hence the qualified read; the null check
            // skips dispose if the field was not assigned yet.
            Disposable disposable = EditProfileTask.this.disposable;
            if (disposable != null) disposable.dispose();
            if (profile != null) {
                if (profile.code == 0 && profile.data != null) {
                    // UserData is updated and the event is sent only when a result listener
                    // exists; with a null result a successful edit changes nothing locally.
                    if (result != null) {
                        if (type == EDIT_NAME) {
                            UserData.INSTANCE.setNickName(profile.data.nickName);
                        } else if (type == EDIT_AVATAR) {
                            UserData.INSTANCE.setAvatarUrl(profile.data.pic);
                        }
                        // Passes only profile.data to the listener, not the whole response.
                        result.taskComplete(profile.data);
                        //发送数据更新的消息
                        EventBus.send(new EventInfo(102));
                    }
                } else {
                    if (result != null) result.taskFailed(profile.code, profile.msg);
                }
            } else if (result != null) {
                result.taskFailed(code, "");
            }
        }
    };
}
