/*
 * Sends a local file to a peer in fixed-size frames, using the task's single-thread executor. The
 * constructor opens the file read-only, counts the frames in the whole file and seeks to
 * fileInfo.offset. start() then runs sendFile(), which reads a frame, wraps it in a DataPacket
 * numbered by seqNo and retries dataP2PTask.sendBinaryData until that call returns 0. Every tenth
 * frame it posts a progress event and stores the byte offset reached. close() can run on another
 * thread: it clears isRunning and closes the file, which ends the loop, and an unfinished send is
 * stored as a pause.
 */
package com.ds.dsll.product.nas.task;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.packet.DataPacket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSender extends TransferTask {
    /**
     * Must equal TransferTask.MAX_FRAME_SIZE, which gives the first seqNo from the offset;
     * otherwise the sequence numbers of a resumed send would not line up with the frames read
     * here.
     */
    public static final int MAX_FRAME_SIZE = 51980;
    public RandomAccessFile accessFile;
    /**
     * Counts frames for the whole file, rounded up, not only the part after offset. For example, a
     * 120000-byte file gives 120000 / 51980 = 2 with a remainder of 16040, so 3 frames.
     */
    public int totalPacket = 0;
    /**
     * Read by the executor thread and cleared by close() from another thread; volatile makes that
     * change visible to the loops without locking.
     */
    public volatile boolean isRunning = false;

    public final DataP2pTask dataP2PTask;

    public FileSender(TransferFileInfo fileInfo, DataP2pTask task) {
        super(fileInfo);
        LogUtil.d("pcm", "FileSender create for :" + fileInfo);
        dataP2PTask = task;
        try {
            accessFile = new RandomAccessFile(fileInfo.path, "r");
            totalPacket = (int) (accessFile.length() / MAX_FRAME_SIZE);
            if (accessFile.length() % MAX_FRAME_SIZE > 0) {
                totalPacket += 1;
            }
            // 定位到文件offset位置
            accessFile.seek(fileInfo.offset);

        } catch (FileNotFoundException e) {
            // When the open fails, accessFile stays null, so start() returns without scheduling
            // anything.
            e.printStackTrace();
            LogUtil.e("pcm", "FileSender:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread. cofs counts bytes the peer has accepted, starting at the resume
     * offset, and progress events and the history store receive that value.
     */
    private void sendFile() {

        byte[] bytes = new byte[MAX_FRAME_SIZE];

        long cofs = fileInfo.offset;
        int fileLen;
        while (isRunning) {
            try {
                // Taken into a local so that a dispose() on another thread, which nulls the field,
                // shows up as a stop and not as a call on null.
                RandomAccessFile file = accessFile;
                if (file == null) break;
                // read returns -1 at end of file; a short final read produces a smaller last frame
                // of fileLen bytes.
                fileLen = file.read(bytes);
                if (fileLen > 0) {
                    DataPacket packet = new DataPacket(fileLen, fileInfo.pHandle, this.seqNo, totalPacket);
                    packet.addData(bytes, fileLen);

                    // Retries the same packet until the peer call returns 0. Each attempt waits 20
                    // ms, and a result of -105 adds another 300 ms; any other nonzero result is
                    // retried after the 20 ms alone. Clearing isRunning gives up on the packet
                    // without advancing cofs.
                    while (isRunning) {
                        Thread.sleep(20);
                        if (dataP2PTask == null) {
                            return;
                        }

                        int sendLen = dataP2PTask.sendBinaryData(packet.mBuffer, packet.mPacketSize);
                        if (sendLen == -105) {
                            Thread.sleep(300);
                        }
                        if (sendLen == 0) {
                            cofs += fileLen;
                            break;
                        }
                    }

                    LogUtil.d("pcm", String.format("已发送：%d个包,%dB, 一共：%d个包，%dB", seqNo, cofs, totalPacket, fileInfo.total));

                    // 每发送10个包更新一次数据库
                    if (seqNo % 10 == 0) {
                        // seqNo starts at 1 for offset 0, so the first update comes after the
                        // tenth frame, at 10 × 51980 = 519800 bytes when every frame is full.
                        NotifyInfo notifyInfo = new NotifyInfo();
                        notifyInfo.dstPath = fileInfo.dstPath;
                        notifyInfo.total = fileInfo.total;
                        notifyInfo.transfered = cofs;
                        notifyInfo.transferId = fileInfo.historyId;
                        // 发送进度通知
                        EventBus.send(new EventInfo(54, notifyInfo));
                        // 更新传输历史
                        TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, cofs, -1);
                    }

                    // Advanced after the progress check, so the check sees the number of the frame
                    // just sent.
                    seqNo++;
                } else {
                    // At end of file the file is closed here. When cofs has reached total, the
                    // pause step after the loop is skipped.
                    LogUtil.d("pcm", "发送完成");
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

        // Only reached with cofs below total when close() or a read error stopped the loop. The
        // offset reached is stored with status 0 so a later run can resume from it.
        if (cofs < fileInfo.total) {// 发送中断情况下暂停
            LogUtil.d("pcm", "pause update history database");
            TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, cofs, 0);
            // 发送暂停通知
            EventBus.send(new EventInfo(56, 0));
        }
    }

    /**
     * Clearing the flag first lets the sender leave its retry loop; then the file is closed and
     * the field nulled, so the next read stops the outer loop.
     */
    public void close(){
        isRunning = false;
        dispose();
    }

    /**
     * Closes at most once: the field is nulled after a successful close, so later calls do
     * nothing. Both the end of the file and close() call it.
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


    @Override
    public void start() {

        // No file was opened in the constructor, so nothing is scheduled.
        if (accessFile == null) {
            return;
        }
        LogUtil.d("pcm", "send file");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                TransferFileInfo fileInfo = getFileInfo();
                // 更新历史记录
                TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, fileInfo.offset,-1);
                // Blocks this executor thread until the file ends, close() is called or a read
                // fails.
                sendFile();
            }
        });
    }

}
