/*
 * Uploads a file as a multipart form to one of three endpoints chosen by type. All three share one
 * observer, which hands the server's data to result as a String. On code 0 with data, result
 * receives that data; otherwise the server's code and message are reported, or the observer's code
 * with an empty message when there is no reply. For TYPE_HOME_FILE, setFolder should be called
 * before action, because ossFolder is sent with that request.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadFileTask extends Task<String> {
    /**
     * action dispatches on these values; any other type sends no request.
     */
    public final static int TYPE_HOME_FILE = 1;
    public final static int TYPE_VOICE_MSG = 2;
    public final static int TYPE_AVATAR = 3;

    public final File file;
    public final int type;

    /**
     * Sent only for TYPE_HOME_FILE; it stays null unless setFolder has been called.
     */
    public String ossFolder;

    public UploadFileTask(int type, File file, TaskResult<String> result) {
        super(result);
        this.type = type;
        this.file = file;
    }

    /**
     * Builds a new body on each call, with one part named "file" that carries the file's own name
     * and the file contents.
     */
    private RequestBody getBody() {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)).build();
    }

    /**
     * Created when the task is built and reused by all three upload calls.
     */
    public final RespObserver<Response> observer = new RespObserver<Response>() {
        @Override
        public void onCompleted(int code, Response value) {
            // The null check covers a callback that runs before subscribeWith has assigned
            // disposable.
            if (disposable != null) disposable.dispose();
            if (value != null) {
                if (value.code == 0 && value.data != null) {
                    LogUtil.d(TAG, "upload file success:" + file.getName());
                    // value.data is cast to String, so any other type in the reply throws
                    // ClassCastException.
                    if (result != null) result.taskComplete((String) value.data);
                } else if (result != null) {
                    result.taskFailed(value.code, value.msg);
                }
            } else if (result != null) {
                result.taskFailed(code, "");
            }
        }
    };

    @Override
    public void action() {
        // Hides the inherited token field, so the token sent is the one current when action runs.
        String token = UserData.INSTANCE.getToken();

        switch (type) {
            case TYPE_HOME_FILE:
                disposable = HttpContext.apply(HttpContext.getApi().uploadHomeFile(getBody(), ossFolder, token))
                        .subscribeWith(observer);
                break;
            case TYPE_VOICE_MSG:
                disposable = HttpContext.apply(HttpContext.getApi().uploadFile(getBody(), token)).subscribeWith(observer);
                break;
            case TYPE_AVATAR:
                disposable = HttpContext.apply(HttpContext.getApi().uploadImg(getBody(), token)).subscribeWith(observer);
                break;
        }
    }

    public void setFolder(String folder) {
        ossFolder = folder;
    }
}
