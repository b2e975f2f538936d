/*
 * Sends user feedback by uploading the app log file, then posting a record that points to it. On
 * the commit button, a progress dialog opens and LogService is stopped. The log file goes up
 * through UploadFileTask into the "appLog" folder, and logging restarts in both upload callbacks.
 * A non-empty returned URL leads to an AddLog post carrying the user id, that URL, type "2" and
 * the trimmed message text. Every end path dismisses the dialog and shows a toast, and only a
 * response code of 0 closes the screen.
 */
package com.ds.dsll.app.my;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.ui.BaseCustomTitleActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddLog;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.utis.LogService;

import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * 问题反馈
 */

public class FeedbackActivity extends BaseCustomTitleActivity {
    public EditText phoneEditText, msgEditText;
    /**
     * Text from the "logs" intent extra, used only to pre-fill the message box in initView.
     */
    public String logs;
    public ProgressDialog dialog;
    /**
     * Holds the feedback post subscription so onDestroy can dispose of it if the activity closes
     * mid-request.
     */
    public Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_logs;
    }

    @Override
    public String getCenterTvString() {
        return "问题反馈";
    }

    @Override
    public void handleClick(int clickedId) {
        super.handleClick(clickedId);

        if (clickedId == R.id.commit_btn) {
            dialog = new ProgressDialog();
            dialog.show(mFragmentManager, "uploadLog");

            File file = LogService.INSTANCE.getLogFile();
            // Without an existing log file nothing is sent, and the user sees the same failure
            // toast as a failed upload.
            if (file != null && file.exists()) {
                // Logging is paused for the upload, so each callback below must call start again,
                // including the failure path.
                LogService.INSTANCE.stop();
                UploadFileTask task = new UploadFileTask(1, file, new TaskResult<String>() {
                    @Override
                    public void taskFailed(int code, String message) {
                        LogService.INSTANCE.start();
                        LogUtil.d("pcm", "uploadFileFailed:");
                        dialog.dismiss();
                        Toast.makeText(FeedbackActivity.this, "上传日志失败.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void taskComplete(String object) {
                        LogService.INSTANCE.start();
                        LogUtil.d("pcm", "uploadFileOk:" + object);
                        // A completed upload that returns an empty URL counts as a failure,
                        // because the record would have no file to point to.
                        if (!TextUtils.isEmpty(object)) {
                            commitLog(object);
                        } else {
                            dialog.dismiss();
                            Toast.makeText(FeedbackActivity.this, "上传日志失败.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.setFolder("appLog");
                task.action();
            } else {
                dialog.dismiss();
                Toast.makeText(FeedbackActivity.this, "上传日志失败.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void commitLog(String fileUrl) {
        AddLog beanModel = new AddLog();

        // The deviceId field of the request is filled with the user id, not a device id.
        beanModel.deviceId = UserData.INSTANCE.getUserId();
        beanModel.fileurl = fileUrl;
        beanModel.type = "2";
        beanModel.remark = msgEditText.getText().toString().trim();

        disposable = HttpContext.apply(HttpContext.getApi().postLog(beanModel, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response resp) {
                        dialog.dismiss();
                        // Success needs a non-null response whose code is 0. A response with code
                        // 1, for example, shows "提交失败" and leaves the screen open so the user can
                        // retry.
                        if (resp != null && resp.code == 0) {
                            Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            FeedbackActivity.this.finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void initData() {
        super.initData();

        logs = getIntent().getStringExtra("logs");
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.commit_btn).setOnClickListener(this);
        phoneEditText = findViewById(R.id.contacts_et);
        msgEditText = findViewById(R.id.msg_et);

        if (!TextUtils.isEmpty(logs)) {
            msgEditText.setText(logs);
        }
    }
}
