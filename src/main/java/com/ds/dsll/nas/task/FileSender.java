/*
 * Sends a local file to the peer through a DataP2pTask in frames of at most MAX_FRAME_SIZE bytes,
 * starting from fileInfo.offset. start() marks the transfer in TransferHistoryDao and runs
 * sendFile on the task's executor. sendFile reads a frame, retries until the SDK accepts it, and
 * reports progress every ten frames. If sending ends early, it stores the reached offset.
 */
package com.ds.dsll.nas.task;

import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.packet.DataPacket;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.rtc.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSender extends TransferTask {
    public static final int MAX_FRAME_SIZE= 51980;
    public RandomAccessFile accessFile;
    public DataP2pTask dataP2PTask;
    public int totalPacket = 0;
    public volatile boolean isRunning = false;

    public FileSender(TransferFileInfo fileInfo, DataP2pTask dataP2PTask) {
        super(fileInfo);
        LogUtil.d("pcm", "FileSender create for :" + fileInfo);
        this.dataP2PTask = dataP2PTask;
        try {
            accessFile = new RandomAccessFile(fileInfo.path, "r");
            // Ceiling of the file length over the frame size: 120000 bytes gives 2 full frames
            // plus a 16040-byte remainder, so 3.
            totalPacket =  (int) (accessFile.length() / MAX_FRAME_SIZE);
            if (accessFile.length() % MAX_FRAME_SIZE > 0) {
                totalPacket += 1;
            }
            // Resumes reading at the stored offset; seqNo from TransferTask is aligned to the same
            // position.
            accessFile.seek(fileInfo.offset);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("pcm", "FileSender:" + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendFile() {
        byte[] buffer = new byte[MAX_FRAME_SIZE];
        // Bytes confirmed sent, counted from the resume point; used for progress, history and the
        // final check.
        long offset = fileInfo.offset;

        while (isRunning) {
            try {
                RandomAccessFile file = accessFile;
                if (file == null) break;
                // Fills up to one frame. The last read returns the remainder, and -1 at end of
                // file takes the else branch.
                int byteRead = file.read(buffer);
                if (byteRead > 0) {
                    DataPacket packet = new DataPacket(byteRead, fileInfo.pHandle, seqNo, totalPacket);
                    packet.addData(buffer, byteRead);

                    int sendRet;
                    // Resends the same packet until sendBinaryData returns 0, pausing 20 ms before
                    // each try and 300 ms more after a -105 result; close() ends this loop too.
                    while (isRunning) {
                        Thread.sleep(20);
                        if(dataP2PTask == null) return;
                        sendRet = dataP2PTask.sendBinaryData(packet.mBuffer, packet.mPacketSize);
                        if (sendRet == -105) {
                            Thread.sleep(300);
                        }
                        if (sendRet == 0) {
                            offset += byteRead;
                            break;
                        }
                    }
                    LogUtil.d("pcm", String.format("已发送：%d个包,%dB, 一共：%d个包，%dB", seqNo,  offset, totalPacket, fileInfo.total));

                    // Every tenth frame posts event 54 and writes the offset to the history with
                    // state -1.
                    if(seqNo % 10 == 0) {
                        NotifyInfo notifyInfo = new NotifyInfo();
                        notifyInfo.dstPath = fileInfo.dstPath;
                        notifyInfo.total = fileInfo.total;
                        notifyInfo.transfered = offset;
                        notifyInfo.transferId = fileInfo.historyId;
                        EventBus.send(new EventInfo(54, notifyInfo));

                        TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, offset, -1);

                    }
                    seqNo++;
                }
                else {
                    LogUtil.d("pcm","发送完成");
                    dispose();
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Skipped once offset reaches total, so it runs only when sending stopped early; it
        // records the reached offset with state 0 and posts event 56.
        if (offset < fileInfo.total) {
            LogUtil.d("pcm", "pause update history database");

            TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, offset, 0);
            EventBus.send(new EventInfo(56, 0));
        }
    }

    /**
     * Closing the file also ends sendFile at its next pass, which finds accessFile null.
     */
    public void close() {
        isRunning = false;
        dispose();
    }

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

    @Override
    public void start() {
        if (accessFile == null) return;
        LogUtil.d("pcm", "send file");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                TransferFileInfo fileInfo = getFileInfo();
                //发送文件的时候修改数据库。。

                TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, fileInfo.offset, -1);
                sendFile();
            }
        });
    }
}
