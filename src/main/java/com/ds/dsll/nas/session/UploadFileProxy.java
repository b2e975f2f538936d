/*
 * Wraps a local file and its destination in a TransferFileInfo with fixed extra arguments and
 * queues it for sending on the shared client session.
 */
package com.ds.dsll.nas.session;

import com.ds.dsll.nas.task.TransferFileInfo;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.rtc.util.LogUtil;

import java.io.File;

public class UploadFileProxy {
    public static void uploadFile(String path, int rowId, String type, String dstPath, int isMedia) {
        TransferFileInfo info = new TransferFileInfo(new File(path), 0L, dstPath, 200, "", rowId, isMedia, type);
        LogUtil.d("pcm","send file" + ":" + path +"\nmd5:" +info.md5+"\n");
        SessionManager.getInstance().clientSession.addSend(info);
    }
}
