/*
 * Turns a local file path into a TransferFileInfo and adds it to the client session's send queue.
 * Files whose reported size is zero or less are rejected.
 */
package com.ds.dsll.product.nas.session;

import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.task.TransferFileInfo;

import java.io.File;

public class UploadFileProxy {

    public static boolean uploadFile(String filePath , int sessionType , String remoteId , String dstPath , int historyId){
        long size = FileUtil.getFileSize(filePath);
        // Returns false without queuing anything.
        if (size <= 0) return false;
        TransferFileInfo info = new TransferFileInfo(new File(filePath),0,dstPath,200,"",sessionType,historyId,remoteId);
        LogUtil.d("pcm", "send file:"+filePath +"\n"+ "md5:"+info.md5+"\n");
        SessionManager.getInstance().clientSession.addSend(info);
        return true;
    }

}
