/*
 * Holds the values and uploaded photo addresses gathered across the measurement steps. Each
 * fragment gets the same instance from MeasureActivity. getMeasureBean copies the numbers and the
 * current user id into an AddMeasureBean and joins each address list into one comma-separated
 * string. upload turns a picked image into a local file and hands it to UploadFileTask, or reports
 * failure straight to the caller.
 */
package com.ds.dsll.app.my.measure;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.request.AddMeasureBean;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeasureViewModel {
    /**
     * dxpStrings is a synchronized list, while lockStrings is a plain ArrayList.
     */
    public List<String> dxpStrings = Collections.synchronizedList(new ArrayList<>());
    public List<String> lockStrings = new ArrayList<>();
    public int dxpType;
    public int dxpLength;
    public int dxpWidth;
    public int doorWidth;
    public int mkbLength;
    public int mkbWidth;
    /**
     * Set from the add-measure response, then used by the result screen.
     */
    public int measureEveId;


    public AddMeasureBean getMeasureBean() {
        AddMeasureBean bean = new AddMeasureBean();
        bean.doorWidth = doorWidth;
        bean.dxpLength = dxpLength;
        bean.dxpType = dxpType;
        bean.dxpWidth = dxpWidth;
        bean.mkbLength = mkbLength;
        bean.mkbWidth = mkbWidth;
        bean.userId = UserData.INSTANCE.getUserId();
        StringBuilder str = new StringBuilder();
        // Addresses are joined with commas and no trailing separator, so ["a","b"] becomes "a,b"
        // and an empty list becomes "".
        for (int index = 0; index < dxpStrings.size(); index++) {
            str.append(dxpStrings.get(index));
            if (index < dxpStrings.size() - 1) {
                str.append(",");
            }
        }
        bean.pic1 = str.toString();

        StringBuilder mkbStrs = new StringBuilder();
        for (int index = 0; index < lockStrings.size(); index++) {
            mkbStrs.append(lockStrings.get(index));
            if (index < lockStrings.size() - 1) {
                mkbStrs.append(",");
            }
        }
        bean.pic4 = mkbStrs.toString();
        return bean;
    }

    public void upload(Context context, LocalMedia localMedia, TaskResult<String> taskResult) {
        String availablePath = localMedia.getAvailablePath();
        if (TextUtils.isEmpty(availablePath) || availablePath.startsWith("content://")) {//content uri 转换为真实路径
            availablePath = FileUtil.getRealPathFromUri(context, Uri.parse(localMedia.getPath()));
        }
        File file = new File(availablePath);
        if (file.exists()) {
            new UploadFileTask(1,
                    file, taskResult).action();
        } else {
            // A missing file fails at once with code -1, so the caller's taskFailed runs before
            // upload returns.
            taskResult.taskFailed(-1, "file not found");
        }
    }
}
