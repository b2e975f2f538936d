/*
 * Writes an incoming file to fileInfo.dstPath from DataPackets that other code queues with
 * addQueue. start() runs a loop on the task's executor that polls the queue, keeps only packets
 * with the expected handle and sequence number, and appends their data. When the file length
 * reaches fileInfo.total, the loop closes the file, checks its MD5, and reports the result through
 * EventBus and, on a match, Callback.onFinish. If the loop stops earlier, it reports a suspension
 * with the bytes already on disk.
 */
package com.ds.dsll.nas.task;

import android.content.Intent;
import android.net.Uri;

import com.ds.dsll.MyApplication;
import com.ds.dsll.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.packet.DataPacket;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.GenerateLogDataUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileReceiver extends TransferTask {
    public Callback callback;

    /**
     * Cleared by close(); the receive loop checks it on every pass and leaves once it is false.
     */
    public volatile boolean isRunning = false;
    public RandomAccessFile accessFile;
    /**
     * Filled by addQueue on the caller's thread and drained by the executor thread, hence a
     * concurrent queue.
     */
    public ConcurrentLinkedQueue<DataPacket> dataQueue;

    /**
     * Counts packets written since start; it drives the progress event every 10 packets and is
     * reset by close().
     */
    public int receivePacketCount = 0;

    public FileReceiver(TransferFileInfo fileInfo, Callback callback) {
        super(fileInfo);
        LogUtil.d("pcm", "create FileReceiver for:"+ fileInfo.dstPath +", offset:" + fileInfo.offset);
        this.callback = callback;
        try {
            dataQueue = new ConcurrentLinkedQueue<DataPacket>();
            // Opening with "rw" creates the file if it is absent. Anything past the resume offset
            // is cut off, so an earlier partial file of 1000 bytes with offset 600 is trimmed to
            // 600 and written again from there.
            accessFile = new RandomAccessFile(fileInfo.dstPath, "rw");
            if (accessFile.length() > fileInfo.offset) {
                accessFile.setLength(fileInfo.offset);
            }
            // If the file is shorter than offset, seeking past the end means the next write
            // extends the file from offset.
            accessFile.seek(fileInfo.offset);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("pcm", "FileReceiver:" + e.getMessage());

        } catch (IOException e) {

        }
    }

    public void addQueue(DataPacket packet) {
        dataQueue.add(packet);
    }

    /**
     * Stops the loop without closing the file; a loop that is still running then takes its
     * unfinished path, which reports the suspension and calls dispose().
     */
    public void close() {
        isRunning = false;
        receivePacketCount = 0;
        dataQueue.clear();
    }

    /**
     * Sets accessFile to null after closing, so repeated calls do nothing.
     */
    public void dispose(){
        if(accessFile != null){
            try {
                accessFile.close();
                accessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        // A failed open in the constructor leaves accessFile null, and then start() does nothing.
        if (accessFile ==null) return;
        LogUtil.d("pcm","file receiver start");
        isRunning = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean finish = false;
                while (isRunning) {
                    boolean empty = dataQueue.isEmpty();
                    // An empty queue is not waited on; the loop simply checks again while
                    // isRunning holds.
                    if (!empty) {

                        DataPacket packet =  dataQueue.poll();
                        int pHandle = packet.getHandle();
                        // Packets for another transfer handle are discarded.
                        if (pHandle != fileInfo.pHandle) {
                            LogUtil.d("pcm", "pHanldle invaild, continue");
                            continue;
                        }

                        LogUtil.d("pcm", String.format("receive seqNo %1s , wait seqNo : %2s", packet.getSeqNo(), seqNo));
                        // Out-of-order or repeated packets are dropped rather than buffered, so
                        // data is only appended in sequence; seqNo starts at the value
                        // TransferTask derived from the offset.
                        if (packet.getSeqNo() != seqNo){
                            LogUtil.d("pcm", String.format("receive seqNo inVaild,  continue"));
                            continue;
                        }

                        try {
                            accessFile.write(packet.data);
                            accessFile.getFilePointer();
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }

                        receivePacketCount++;
                        seqNo++;

                        try {
                            // Completion is judged by the length on disk. For example, with a
                            // total of 120000, the loop finishes after the packet that brings the
                            // file to 120000 bytes or more.
                            if (accessFile.length() >= fileInfo.total) {
                                finish = true;
                                LogUtil.d("pcm", "receive file finish:" + fileInfo.dstPath +"");
                                // The file is closed before the MD5 is computed over it, and the
                                // finish flag keeps the closing block after the loop from running.
                                dispose();
                                String md5 = FileUtil.calcMD5(new File(fileInfo.dstPath));
                                if (md5.equals(fileInfo.md5)) {
                                    LogUtil.d("pcm", "md5 check success");
                                    callback.onFinish(fileInfo);

                                    {

                                        NotifyInfo notifyInfo = new NotifyInfo();
                                        notifyInfo.dstPath = fileInfo.dstPath;
                                        notifyInfo.transfered = fileInfo.total;
                                        notifyInfo.total = fileInfo.total;
                                        notifyInfo.direct = 1;

                                        // Event 55 with value 1 follows a matching MD5; a mismatch
                                        // sends value 3, and the unfinished path sends value 2.
                                        EventBus.send(new EventInfo(55,1,notifyInfo));
                                        // Takes the text after the last dot in lower case, so
                                        // "IMG_01.JPG" gives "jpg"; a name without a dot yields
                                        // the whole name.
                                        String str_extension = fileInfo.name.substring(fileInfo.name.lastIndexOf(".")+1).toLowerCase(Locale.getDefault());
                                        String str_deviceid;
                                        if(NASDeviceHomePageActivity.str_deviceId==null)
                                            str_deviceid="";
                                        else
                                            str_deviceid=NASDeviceHomePageActivity.str_deviceId;
                                        // Photo extensions trigger a media scan and log type 1,
                                        // video extensions a media scan and log type 3, and all
                                        // others only log type -1.
                                        if(str_extension.equals("png")||str_extension.equals("jpg")||str_extension.equals("bmp")||
                                                str_extension.equals("gif")||str_extension.equals("jpeg")||str_extension.equals("heic"))//照片
                                        {
                                            sendBroadcastToAlbum(notifyInfo);
                                            GenerateLogDataUtils.GenerateLog(MyApplication.getAppContext(),"downloadFile",1,str_deviceid,NASDeviceHomePageActivity.int_Admin);
                                        }
                                        else if(str_extension.equals("asf")||str_extension.equals("wmv")||
                                                str_extension.equals("rm")||str_extension.equals("rmvb")||str_extension.equals("mpg")||str_extension.equals("mkv")||
                                                str_extension.equals("avi")||str_extension.equals("mp4")||str_extension.equals("m4v")||
                                                str_extension.equals("flv")||str_extension.equals("mov")){//视频
                                            sendBroadcastToAlbum(notifyInfo);
                                            GenerateLogDataUtils.GenerateLog(MyApplication.getAppContext(),"downloadFile",3,str_deviceid,NASDeviceHomePageActivity.int_Admin);
                                        }
                                        else {//其他
                                            GenerateLogDataUtils.GenerateLog(MyApplication.getAppContext(),"downloadFile",-1,str_deviceid,NASDeviceHomePageActivity.int_Admin);
                                        }
                                    }
                                } else {
                                    LogUtil.d("pcm", "md5 check failed");

                                    {
                                        NotifyInfo notifyInfo = new NotifyInfo();
                                        notifyInfo.dstPath = fileInfo.dstPath;
                                        notifyInfo.transfered = fileInfo.total;
                                        notifyInfo.total = fileInfo.total;
                                        notifyInfo.direct = 1;

                                        // On a mismatch, neither onFinish nor onSuspend is called.
                                        EventBus.send(new EventInfo(55,3,notifyInfo));
                                    }
                                }
                                break;
                            }

                            // Every tenth written packet, such as packets 10, 20 and 30, sends
                            // event 54 with the current file length as progress.
                            if (receivePacketCount % 10 == 0) {
                                NotifyInfo notifyInfo = new NotifyInfo();
                                notifyInfo.transfered = accessFile.length();
                                notifyInfo.dstPath = fileInfo.dstPath;
                                notifyInfo.total = fileInfo.total;
                                notifyInfo.transferId = fileInfo.historyId;
                                EventBus.send(new EventInfo(54, notifyInfo));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                // Reached after close() or an IO error: the length on disk is reported through
                // event 55 and onSuspend, and then the file is closed.
                if (!finish) {

                    {
                        NotifyInfo notifyInfo = new NotifyInfo();
                        notifyInfo.dstPath = fileInfo.dstPath;
                        try {
                            notifyInfo.transfered = accessFile.length();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        notifyInfo.total = fileInfo.total;
                        notifyInfo.direct = 1;

                        EventBus.send(new EventInfo(55,2,notifyInfo));
                    }
                    if (callback != null) {
                        try {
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

    /**
     * onFinish runs only after a complete file passes the MD5 check; onSuspend receives the file
     * length when the loop stops early.
     */
    public interface Callback {
        void onFinish(TransferFileInfo fileInfo);

        void onSuspend(TransferFileInfo fileInfo, long receivedSize);
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so the system indexes it; only
     * notifications with direct 1, as set by the receive loop, are broadcast.
     */
    private void sendBroadcastToAlbum(NotifyInfo notifyInfo) {
        if (notifyInfo.direct== 1) {    //接收的
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(notifyInfo.dstPath);

            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            MyApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
