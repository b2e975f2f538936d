/*
 * Writes one incoming file from queued data packets. The channel pushes packets through addQueue,
 * and a loop started by start() on the task's executor takes them in sequence order and writes
 * them from the offset on. It sends a progress event every tenth packet. When the file reaches its
 * total size, it closes the file, compares its MD5 with the expected one and reports success or
 * failure, asking the media scanner to index image and video files. If the loop ends early,
 * through close() or a write error, it reports the bytes written so far through onSuspend.
 */
package com.ds.dsll.product.nas.task;

import android.content.Intent;
import android.net.Uri;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.packet.DataPacket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileReceiver extends TransferTask {

    public final Callback callback;
    public RandomAccessFile accessFile;

    public volatile boolean isRunning = false;

    /**
     * Counts packets written since start() and is used only to space out progress events; close()
     * resets it.
     */
    public int receivePacketCount = 0;
    /**
     * Filled by addQueue and drained by the loop on the executor.
     */
    public ConcurrentLinkedQueue<DataPacket> dataQueue;

    public interface Callback {
        void onSuspend(TransferFileInfo info, long receivedSize);
        void onFinish(TransferFileInfo info);
    }

    public FileReceiver(TransferFileInfo fileInfo, Callback callback) {
        super(fileInfo);
        LogUtil.d("pcm", "create FileReceiver for:" + fileInfo.dstPath + ", offset:" + fileInfo.offset);
        this.callback = callback;
        try {
            dataQueue = new ConcurrentLinkedQueue<>();
            // "rw" keeps the bytes before offset, and the seek to offset resumes writing after them;
            // older bytes past offset are cut. If the open fails, accessFile stays null and start()
            // does nothing.
            accessFile = new RandomAccessFile(fileInfo.dstPath, "rw");
            if (accessFile.length() > fileInfo.offset) {
                accessFile.setLength(fileInfo.offset);
            }
            accessFile.seek(fileInfo.offset);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("pcm", "FileReceiver:" + e.getMessage());
        } catch (IOException e) {

        }
    }



    public void addQueue(DataPacket pkt){
        dataQueue.add(pkt);
    }

    /**
     * Stopping the flag lets the loop leave and take the interrupted path, sending event 55 with 2
     * and calling onSuspend. Packets still queued are discarded unwritten, and the file is closed
     * by the loop, not here.
     */
    public void close() {
        isRunning = false;
        receivePacketCount = 0;
        dataQueue.clear();
    }

    /**
     * Nulls the handle after closing, so a second call does nothing; if close throws, the handle
     * is kept.
     */
    public void dispose() {
        if (accessFile != null) {
            try {
                accessFile.close();
                accessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void  sendBroadcastToAlbum(NotifyInfo info){
        // Only downloads (direct 1) are announced to the media scanner.
        if(info.direct == 1){
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            localIntent.setData(Uri.fromFile(new File(info.dstPath)));
            AppContext.getApplicationContext().sendBroadcast(localIntent);
        }
    }

    @Override
    public void start() {
        // The constructor failed to open the destination, so no loop is started.
        if(accessFile == null){
            return ;
        }
        LogUtil.d("pcm", "file receiver start");
        isRunning = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {

                boolean isTransferFinish = false;
                // Polls the queue without waiting and rechecks isRunning on every pass, so close()
                // takes effect within one pass.
                while (isRunning) {

                    if(!dataQueue.isEmpty()){
                        DataPacket pkt = dataQueue.poll();

                        // Packets for a different file handle are skipped.
                        if (pkt.getHandle() == fileInfo.pHandle) {
                            LogUtil.d("pcm", String.format("receive seqNo %1s , wait seqNo : %2s", pkt.getSeqNo(), seqNo));
                            // Only the exact next seqNo is written. Earlier and later packets are
                            // dropped, not buffered, so a gap stalls the file until a packet with
                            // the awaited number arrives.
                            if (pkt.getSeqNo() == seqNo) {
                                try {
                                    accessFile.write(pkt.data);
                                    accessFile.getFilePointer();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                receivePacketCount++;
                                seqNo++;
                                try {
                                    // The length includes the bytes kept before the offset. For
                                    // example, with offset 1000 and total 5000, the file completes
                                    // once 4000 more bytes have been written.
                                    if (accessFile.length() < fileInfo.total) {
                                        // Progress event 54 goes out on every tenth packet since
                                        // start, carrying the current length.
                                        if (receivePacketCount % 10 == 0) {
                                            NotifyInfo info = new NotifyInfo();
                                            info.transfered = accessFile.length();
                                            info.dstPath = fileInfo.dstPath;
                                            info.total = fileInfo.total;
                                            info.transferId = fileInfo.historyId;
                                            EventBus.send(new EventInfo(54, info));
                                        }
                                    } else {
                                        LogUtil.d("pcm", "receive file finish:" + fileInfo.dstPath);
                                        isTransferFinish = true;
                                        // The file is closed before its MD5 is computed, so every
                                        // write is on disk.
                                        dispose();
                                        // 校验md5，通知上层
                                        String md5 = FileUtil.calcMD5(new File(fileInfo.dstPath));
                                        if (md5.equals(fileInfo.md5)) {
                                            LogUtil.d("pcm", "md5 check success");
                                            callback.onFinish(fileInfo);
                                            NotifyInfo info = new NotifyInfo();
                                            info.dstPath = fileInfo.dstPath;
                                            info.transfered = fileInfo.total;
                                            info.total = fileInfo.total;
                                            info.direct = 1;
                                            EventBus.send(new EventInfo(55, 1, info));
                                            // The extension is the text after the last dot,
                                            // lowercased, so "IMG.JPG" gives "jpg"; a name with no
                                            // dot yields the whole name.
                                            String postfix = fileInfo.name.substring(fileInfo.name.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                                            String dev_sn = NASDeviceHomePageActivity.str_deviceId;
                                            // A null device id is logged as an empty string.
                                            if (dev_sn == null) dev_sn = "";
                                            if (postfix.equals("png") ||
                                                    postfix.equals("jpg") ||
                                                    postfix.equals("bmp") ||
                                                    postfix.equals("gif") ||
                                                    postfix.equals("jpeg") ||
                                                    postfix.equals("heic")
                                            ) {
                                                sendBroadcastToAlbum(info);
                                                GenerateLogDataUtils.GenerateLog(AppContext.getApplicationContext(), "downloadFile", 1, dev_sn, NASDeviceHomePageActivity.int_Admin);
                                            } else if (
                                                    postfix.equals("asf") ||
                                                            postfix.equals("wmv") ||
                                                            postfix.equals("rm") ||
                                                            postfix.equals("rmvb") ||
                                                            postfix.equals("mpg") ||
                                                            postfix.equals("mkv") ||
                                                            postfix.equals("avi") ||
                                                            postfix.equals("mp4") ||
                                                            postfix.equals("m4v") ||
                                                            postfix.equals("flv") ||
                                                            postfix.equals("mov")
                                            ) {
                                                sendBroadcastToAlbum(info);
                                                GenerateLogDataUtils.GenerateLog(AppContext.getApplicationContext(), "downloadFile", 3, dev_sn, NASDeviceHomePageActivity.int_Admin);
                                            } else {
                                                GenerateLogDataUtils.GenerateLog(AppContext.getApplicationContext(), "downloadFile", -1, dev_sn, NASDeviceHomePageActivity.int_Admin);
                                            }
                                        } else {
                                            // On a mismatch, onFinish is not called, event 55 is
                                            // sent with 3, and the written file stays in place.
                                            LogUtil.d("pcm", "md5 check failed");
                                            NotifyInfo info = new NotifyInfo();
                                            info.dstPath = fileInfo.dstPath;
                                            info.transfered = fileInfo.total;
                                            info.total = fileInfo.total;
                                            info.direct = 1;
                                            EventBus.send(new EventInfo(55, 3, info));
                                        }
                                        // The break leaves the loop with isTransferFinish set,
                                        // which skips the suspend report below.
                                        break;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }else{
                                LogUtil.d("pcm","receive seqNo inVaild, " + " continue");
                            }
                        }else{
                            LogUtil.d("pcm", "pHanldle invaild, continue");
                        }
                    }
                }

                // 任务被中断：1、p2p通道断了；2、手动取消
                if(!isTransferFinish){

                    NotifyInfo info = new NotifyInfo();
                    info.dstPath = fileInfo.dstPath;
                    try {
                        // If the length cannot be read, transfered keeps NotifyInfo's default.
                        info.transfered = accessFile.length();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    info.total = fileInfo.total;
                    info.direct = 1;
                    EventBus.send(new EventInfo(55, 2, info));

                    if(callback != null)
                    {
                        try {
                            // The callback gets the byte count on disk, which includes the
                            // original offset.
                            callback.onSuspend(fileInfo, accessFile.length());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    dispose();
                }
            }
        });

    }

}
