/*
 * Holds the link to one remote peer. It drops control messages from any other sender and routes
 * the rest by type to handlers that subclasses can override. Files queued for sending or receiving
 * go into a TransferManager, and the subclass is then asked to dispatch them. The session owns the
 * peer-to-peer data channel and the sender and receiver tasks. The channel reports its state back
 * through iceStatusChange, which either runs dispatches that were parked while waiting for the
 * link or tears down the channel and both tasks; file segments from the channel go straight into
 * the receiver's queue.
 */
package com.ds.dsll.product.nas.session;

import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.product.nas.control.S8Message;
import com.ds.dsll.product.nas.packet.DataPacket;
import com.ds.dsll.product.nas.task.DataP2pTask;
import com.ds.dsll.product.nas.task.FileReceiver;
import com.ds.dsll.product.nas.task.FileSender;
import com.ds.dsll.product.nas.task.TransferFileInfo;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Session implements DataP2pTask.Callback {

    /**
     * A single-thread executor created for each session; nothing in this class submits work to it.
     */
    public ExecutorService executor;

    // 当前session的邻居ID
    public String remoteId;
    // 当前session的本地ID
    public String selfId;
    // manager,用来传递控制信息
    public MqttManager manager;
    // 时间戳，创建时及每次收到消息时更新
    public long tick;

    /**
     * Passed to DataP2pTask, where the value 1 and any other value select mirrored KCP stream ids,
     * so the two ends of a link need opposite types.
     */
    public int type;

    public FileReceiver receiverTask;
    public FileSender senderTask;
    public DataP2pTask dataP2PTask;

    // 为1代表在等待p2p直连
    public int receiveTaskWaitingFlag = 0;
    /**
     * Same meaning as receiveTaskWaitingFlag, but for sends. Both flags are cleared in
     * iceStatusChange after their parked dispatch has run.
     */
    public int sendTaskWaitingFlag = 0;

    /**
     * Stays -1 until the data channel first reports a status.
     */
    public int iceStatus = -1;
    public TransferManager transferManager;

    public boolean isTaskStarted = false;

    public Session(MqttManager m, String selfId, String rid, int t) {
        manager = m;
        this.selfId = selfId;
        remoteId = rid;
        type = t;
        tick = System.currentTimeMillis();
        transferManager = new TransferManager();

        executor = Executors.newSingleThreadExecutor();
    }

    public void handle(S8Message msg) {

        // Refreshed before the sender check, so a message from another peer still counts as
        // activity for this session.
        tick = System.currentTimeMillis();

        LogUtil.e("cq_message_uid:" + msg.uid);
        LogUtil.e("cq_remoteId:" + remoteId);
        // A message whose uid differs from remoteId is ignored, and a messageType outside 1 to 4
        // matches no case and does nothing.
        if (!msg.uid.equals(remoteId)) {
            return;
        }
        // 1 action, 2 response, 3 event, 4 p2p信令
        switch (msg.messageType) {
            case 1:
                handleAction(msg);
                break;
            case 3:
                handleEvent(msg);
                break;
            case 4:
                handleP2pSignal(msg);
                break;
            case 2:
                handleResponse(msg);
                break;
        }
    }

    /**
     * Queues the transfer and dispatches at once. The subclass decides whether to start it now or
     * set a waiting flag until the channel is up.
     */
    public void addReceiveQueue(long id, TransferFileInfo info) {
        transferManager.addReceive(id, info);
        dispatchDownload();
    }

    public void addSendQueue(long id, TransferFileInfo info) {
        transferManager.addSend(id, info);
        dispatchSend();
    }

    public abstract void dispatchDownload();

    public abstract void dispatchSend();

    public void handleAction(S8Message msg) {}

    public void handleEvent(S8Message msg) {}

    public void handleResponse(S8Message msg) {}

    public void handleP2pSignal(S8Message msg) {}

    /**
     * Builds a destination path that does not collide with an existing file by numbering the base
     * name. For example, "photo.jpg" becomes dstDir/photo.jpg; if that exists, photo_1.jpg, then
     * photo_2.jpg, and so on.
     */
    public String getDstPath(String dstDir, String name) {
        String postfix = "";
        String pre = "";

        // Only the last path element is kept, so "a/b/photo.jpg" becomes "photo.jpg" and the
        // result always sits directly in dstDir.
        name = new File(name).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("invalid file name");
        }

        // The split is at the last dot, so "x.tar.gz" numbers as "x.tar_1.gz". With no dot,
        // "README" becomes "README_1". For ".bashrc", pre is empty and the result is "_1.bashrc".
        int index = name.lastIndexOf('.');
        if (index >= 0)
            postfix = name.substring(index);

        pre = index >= 0 ? name.substring(0, index) : name;

        String dst = dstDir + File.separator + name;
        File dstFile = new File(dst);

        int round = 1;

        // round starts at 1 and each clash tries the next number; the check and the later file
        // creation are separate steps.
        while (dstFile.exists()) {
            dst = dstDir + File.separator + pre + "_" + round + postfix;
            dstFile = new File(dst);
            round++;
        }
        return dst;
    }

    public void sendFileInfo(TransferFileInfo info) {}

    /**
     * The channel calls back into this session through iceStatusChange and onReceiveFileSeg, using
     * the session type to pick its KCP ids.
     */
    public void createDataChannel() {
        dataP2PTask = new DataP2pTask(remoteId, selfId, this, type);
        dataP2PTask.start();
    }

    // 0 为接收任务，其他为发送任务
    public void stopTask(int type) {
        if (type == 0) {
            if (receiverTask != null) {
                receiverTask.close();
                receiverTask = null;
            }
        } else {
            if (senderTask != null) {
                senderTask.close();
                senderTask = null;
            }
        }
    }

    public void close() {
        stopTask(0);
        stopTask(1);
        if (dataP2PTask != null) {
            dataP2PTask.stop();
            dataP2PTask = null;
        }
    }

    /**
     * The isTaskStarted guard stops a second call from starting the tasks again; a task assigned
     * after the first call is not started here.
     */
    public void startTask() {
        if (!isTaskStarted) {
            if (senderTask != null)
                senderTask.start();

            if (receiverTask != null)
                receiverTask.start();
            isTaskStarted = true;
        }
    }

    @Override
    public void iceStatusChange(int status) {
        iceStatus = status;
        // On a working link, any send or receive that was parked behind a waiting flag is
        // dispatched now, and its flag is cleared afterwards.
        if (status == DataP2pTask.ICE_STATUS_OK) {
            if (sendTaskWaitingFlag == 1) {
                dispatchSend();
                sendTaskWaitingFlag = 0;
            }
            if (receiveTaskWaitingFlag == 1) {
                dispatchDownload();
                receiveTaskWaitingFlag = 0;
            }
        } else {
            // Any other status (failed or closed) stops and drops the channel, and stops both
            // tasks.
            if (dataP2PTask != null) {
                dataP2PTask.stop();
                dataP2PTask = null;
            }
            stopTask(0);
            stopTask(1);
        }
    }

    @Override
    public void onReceiveFileSeg(int kcpId, DataPacket pkt) {
        // Segments that arrive while no receiver exists are discarded.
        if (receiverTask != null) {
            receiverTask.addQueue(pkt);
        }
    }
}
