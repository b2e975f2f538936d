/*
 * Base for the sender and receiver, giving each its own single-thread executor and a starting
 * sequence number.
 */
package com.ds.dsll.nas.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TransferTask {
    public static final int MAX_FRAME_SIZE= 51980;
    public TransferFileInfo fileInfo;
    public ExecutorService executor;
    public int seqNo;

    public TransferTask(TransferFileInfo fileInfo) {
        this.fileInfo = fileInfo;
        executor = Executors.newSingleThreadExecutor();
        // Frame number just after the offset: offset 0 gives 1, and offset 103960 gives 3.
        seqNo = (int)( fileInfo.offset / MAX_FRAME_SIZE) + 1;
    }

    public TransferFileInfo getFileInfo() {
        return fileInfo;
    }

    public abstract void start();
}
