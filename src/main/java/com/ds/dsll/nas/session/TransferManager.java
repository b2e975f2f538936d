/*
 * Keeps separate send and receive queues of message ids, each paired with a map from id to file
 * info. Adding puts the id in the queue and the info in the map. Dispatching polls the next id,
 * takes its info out of the map and records it as the running id. Removing deletes only the map
 * entry, so that id later dispatches to null and resets the running id to 0.
 */
package com.ds.dsll.nas.session;

import com.ds.dsll.nas.task.TransferFileInfo;
import com.ds.dsll.rtc.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TransferManager {

    public ConcurrentLinkedQueue<Long> sendFileQueue;
    public Map<Long, TransferFileInfo> sendWaitingListMap ;
    public long runningSendId = 0;
    public long runningReceiveId = 0;

    public ConcurrentLinkedQueue<Long> receiveFileQueue;
    public Map<Long, TransferFileInfo> receiveWaitingListMap;

    public TransferManager(){
        sendWaitingListMap = new HashMap<>();
        sendFileQueue = new ConcurrentLinkedQueue<>();
        receiveWaitingListMap = new HashMap<>();
        receiveFileQueue = new ConcurrentLinkedQueue<>();
    }

    public void addReceive(long id,TransferFileInfo info){
        receiveFileQueue.add(id);
        receiveWaitingListMap.put(id,info);
    }

    public void addSend(long id,TransferFileInfo info){
        sendFileQueue.add(id);
        sendWaitingListMap.put(id,info);
        LogUtil.d("TransferManager","2.  add send queue and map:"+ sendWaitingListMap.size());
    }


    /**
     * Callers must check waitingReceiveEmpty first: poll returns null on an empty queue, and
     * unboxing that into long throws NullPointerException.
     */
    public TransferFileInfo dispatchReceive(){
        long id = receiveFileQueue.poll();
        if (receiveWaitingListMap.containsKey(id)) {
            TransferFileInfo info = receiveWaitingListMap.get(id);
            receiveWaitingListMap.remove(id);
            runningReceiveId = id;
            return info;
        }
        runningReceiveId = 0;
        return null;
    }

    public TransferFileInfo dispatchSend(){
        LogUtil.d("TransferManager","3. TransferManager dispatchSend");
        long id = sendFileQueue.poll();
        if (sendWaitingListMap.containsKey(id)) {
            TransferFileInfo info = sendWaitingListMap.get(id);
            sendWaitingListMap.remove(id);
            runningSendId = id;
            LogUtil.d("TransferManager","4. TransferManager dispatchSend getInfo:"+runningSendId);
            return info;
        }
        runningSendId = 0;
        return null;
    }

    /**
     * Counts queued ids, including ones whose info was already removed, so false does not promise
     * that dispatchSend returns info.
     */
    public boolean waitingSendEmpty(){
        LogUtil.d("TransferManager","waitingSendEmpty :"+sendFileQueue.size());
        return sendFileQueue.size() == 0;
    }

    public boolean waitingReceiveEmpty(){
        return receiveFileQueue.size() == 0;
    }

    public void removeSend(long id){
        if(sendWaitingListMap.containsKey(id)){
            sendWaitingListMap.remove(id);
        }
    }

    public void removeReceive(long id){
        if(receiveWaitingListMap.containsKey(id)){
            receiveWaitingListMap.remove(id);
        }
    }

    public long getRunningSendId(){
        LogUtil.d("TransferManager","runningSendId :"+runningSendId);
        return runningSendId;
    }

    public long getRunningReceiveId(){
        LogUtil.d("TransferManager","runningSendId :"+runningSendId);
        return runningReceiveId;
    }

    public void resetSendId(){
        runningSendId = 0;
    }

    public void resetReceiveId(){
        runningReceiveId = 0;
    }

    /**
     * Returns 1 if the id is waiting or running in either direction, else 0; because 0 marks an
     * idle direction, getStatus(0) returns 1 whenever either direction is idle.
     */
    public int getStatus(long msgId){

        if(sendWaitingListMap.containsKey(msgId)||msgId==runningSendId||receiveWaitingListMap.containsKey(msgId)||msgId ==runningReceiveId){
            return 1;
        }

        return 0;
    }

}
