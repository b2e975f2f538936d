/*
 * Coordinates file transfers with one remote peer. Queued transfers go into a TransferManager and
 * trigger the subclass's dispatch methods. Incoming control messages are accepted only from the
 * remote id and are routed by type to hooks that subclasses override. ICE status callbacks from
 * the data channel either resume dispatching that was waiting for a connection or tear down the
 * channel and both tasks. Received file segments are passed to the receiver task.
 */
package com.ds.dsll.nas.session;

import com.ds.dsll.mqtt.MqttManager;
import com.ds.dsll.nas.control.S8Message;
import com.ds.dsll.nas.packet.DataPacket;
import com.ds.dsll.nas.task.DataP2pTask;
import com.ds.dsll.nas.task.FileReceiver;
import com.ds.dsll.nas.task.FileSender;
import com.ds.dsll.nas.task.TransferFileInfo;
import com.ds.dsll.utis.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public  abstract class Session implements DataP2pTask.Callback {
    public long tick;
    public FileReceiver receiverTask;
    public FileSender  senderTask;

    public int receiveTaskWaitingFlag = 0;
    public int sendTaskWaitingFlag = 0;

    public abstract void dispatchDownload();
    public abstract void dispatchSend();

    public DataP2pTask dataP2PTask ;
    public MqttManager manager;
    public String selfId;
    public String remoteId;
    public int type;
    public TransferManager transferManager;

    public int iceStatus = -1;
    public boolean isTaskStarted = false;
    public ExecutorService executor;


    /**
     * tick records the last activity time; the executor has a single thread, so work submitted to
     * it runs one job at a time in order.
     */
    public Session(MqttManager manager, String selfId, String remoteId, int type) {
        this.manager = manager;
        this.selfId = selfId;
        this.remoteId = remoteId;
        this.type = type;
        tick = System.currentTimeMillis();
        transferManager = new TransferManager();
        executor = Executors.newSingleThreadExecutor();
    }

    public void createDataChannel() {
        this.dataP2PTask = new DataP2pTask(remoteId, selfId, this,type);
        this.dataP2PTask.start();
    }

    public void addReceiveQueue(long msgId,TransferFileInfo info) {
        transferManager.addReceive(msgId,info);
        dispatchDownload();
    }

    public void addSendQueue(long msgId,TransferFileInfo info){
        transferManager.addSend(msgId,info);
        dispatchSend();
    }

    /**
     * Starts whichever tasks exist at most once, guarded by isTaskStarted, which nothing in this
     * class clears.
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

    /**
     * Type 0 closes the receiver and any other value the sender; the field is set to null, so a
     * second call does nothing.
     */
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

    public void handle(S8Message message) {
        // tick is refreshed before the sender check, so messages from other ids still count as
        // activity.
        tick = System.currentTimeMillis();
        LogUtil.e("cq_message_uid:"+message.uid);
        LogUtil.e("cq_remoteId:"+remoteId);
        if (!message.uid.equals(remoteId))
            return;

        switch (message.messageType) {
            case 1:
                handleAction(message);
                break;
            case 2:
                handleResponse(message);
                break;
            case 3:
                handleEvent(message);
                break;
            case 4:
                handleP2pSignal(message);
                break;
            default:
                break;
        }
    }
    public void handleAction(S8Message message) {

    }
    public void handleResponse(S8Message message) {
    }
    public void handleEvent(S8Message message) {

    }
    public void handleP2pSignal(S8Message message) {

    }


    @Override
    public void iceStatusChange(int status) {
        iceStatus = status;
        if (status== 1){
            if(sendTaskWaitingFlag==1){
                dispatchSend();
                sendTaskWaitingFlag=0;
            }

            if(receiveTaskWaitingFlag ==1){
                dispatchDownload();
                receiveTaskWaitingFlag =0;
            }

        }
        else {
            if(dataP2PTask!=null){
                dataP2PTask.stop();
                dataP2PTask=null;
            }
            stopTask(0);
            stopTask(1);
        }
    }

    public void sendFileInfo(TransferFileInfo info) {
    }

    @Override
    public void onReceiveFileSeg(int size, DataPacket packet) {
        // Segments that arrive while no receiver task exists are dropped.
        if (receiverTask != null) {
            receiverTask.addQueue(packet);
        }
    }

    /**
     * Picks a free name in dstDir using only the file-name part: if /d/report.pdf exists it tries
     * /d/report_1.pdf, then _2 and so on. A name without a dot gets the suffix at the end, and for
     * .bashrc the name part is empty, giving _1.bashrc.
     */
    public String getDstPath(String dstDir, String fileName) {
        fileName = new File(fileName).getName();
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 ? fileName.substring(dot) : "";
        String name = dot >= 0 ? fileName.substring(0, dot) : fileName;
        String dstPath = dstDir + File.separator + fileName;
        File file = new File(dstPath);
        int count = 1;
        while (file.exists()) {
            dstPath = dstDir + File.separator + name + "_" + count + ext;
            file = new File(dstPath);
            count++;
        }
        return dstPath;
    }

}
