/*
 * Base for one file transfer: it keeps the file info, a private single-thread executor for the
 * subclass's work, and the frame sequence number to send next.
 */
package com.ds.dsll.product.nas.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TransferTask {
    public static final int MAX_FRAME_SIZE = 51980;
    public int seqNo;
    public TransferFileInfo fileInfo;
    public ExecutorService executor;

    public TransferTask(TransferFileInfo fileInfo) {
        this.fileInfo = fileInfo;
        executor = Executors.newSingleThreadExecutor();
        // Frames are numbered from 1; for example, offset 103960 gives 103960 / 51980 + 1 = 3.
        seqNo = (int) (fileInfo.offset / MAX_FRAME_SIZE) + 1;
    }

    public TransferFileInfo getFileInfo() {
        return fileInfo;
    }

    public abstract void start();
}
