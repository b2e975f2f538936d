/*
 * Keeps a FIFO queue of transfer ids for each direction, plus maps from id to file info, and
 * tracks the id currently running in each direction, where 0 means idle. add* enqueues an id and
 * stores its info. dispatch* polls the next id, moves its info out of the map and marks it
 * running; if the id has no info, as after removeSend or removeReceive, it marks that direction
 * idle and returns null instead.
 */
package com.ds.dsll.product.nas.session;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.nas.task.TransferFileInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TransferManager {
    public  long runningSendId = 0; // 0代表空闲，不为0则代表正在传输了
    public  long runningReceiveId = 0;

    /**
     * The maps are plain HashMaps while the id queues are concurrent; a queued id and its map
     * entry can disagree after a removal.
     */
    public final Map<Long, TransferFileInfo> sendWaitingListMap = new HashMap<>();

    public final ConcurrentLinkedQueue<Long> sendFileQueue = new ConcurrentLinkedQueue<>();

    public final Map<Long, TransferFileInfo> receiveWaitingListMap = new HashMap<>();

    public final ConcurrentLinkedQueue<Long> receiveFileQueue = new ConcurrentLinkedQueue<>();

    public void addReceive( long id,  TransferFileInfo info){
        receiveFileQueue.add(id);
        receiveWaitingListMap.put(id, info);
    }
    public void addSend( long id, TransferFileInfo info){
        sendFileQueue.add(id);
        sendWaitingListMap.put(id, info);
        LogUtil.d("TransferManager", "2.  add send queue and map:" + sendWaitingListMap.size());
    }

    /**
     * Example: the queue is [7, 9] and removeReceive(7) has run. The first call polls 7, finds no
     * info, sets the direction idle and returns null. The second call returns the info for 9 and
     * marks 9 running.
     */
    public TransferFileInfo dispatchReceive(){
        long id = receiveFileQueue.poll();
        if(receiveWaitingListMap.containsKey(id)){
            TransferFileInfo info = receiveWaitingListMap.get(id);
            receiveWaitingListMap.remove(id);
            runningReceiveId = id;
            return info;
        }else{
            runningReceiveId = 0;
            return null;
        }

    }

    public TransferFileInfo dispatchSend(){
        LogUtil.d("TransferManager", "3. TransferManager dispatchSend");
        long id = sendFileQueue.poll();
        if(sendWaitingListMap.containsKey(id)){
            TransferFileInfo info = sendWaitingListMap.get(id);
            sendWaitingListMap.remove(id);
            runningSendId = id;
            LogUtil.d("TransferManager", "4. TransferManager dispatchSend getInfo:" + runningSendId);
            return info;
        }else{
            runningSendId = 0;
            return null;
        }
    }

    public long getRunningReceiveId(){
        LogUtil.d("TransferManager", "runningReceiveId :" + runningReceiveId);
        return runningReceiveId;
    }
    public long getRunningSendId(){
        LogUtil.d("TransferManager", "runningSendId :" + runningSendId);
       return runningSendId;
    }
    public void resetReceiveId(){
        runningReceiveId = 0;
    }
    public void resetSendId(){
        runningSendId = 0;
    }
    /**
     * 根据id查询任务状态
     * 0 已完成 1 进行中
     * @param id [taskId ]
     */
    public int getStatus(long id){

        if(sendWaitingListMap.containsKey(id) || id == runningSendId || receiveWaitingListMap.containsKey(id)|| id == runningReceiveId){
            return 1;
        }else{
            return 0;
        }
    }

    /**
     * 取消待传输任务
     */
    public void removeReceive(long id){
        // Only the map entry goes; the id stays in the queue until a dispatch polls it and finds
        // nothing.
        receiveWaitingListMap.remove(id);
    }
    public void removeSend(long id){
        sendWaitingListMap.remove(id);
    }

    public boolean waitingReceiveEmpty(){
        // Counts queued ids, including ones already cancelled through removeReceive.
        return receiveFileQueue.size() == 0;
    }
    public boolean waitingSendEmpty(){
        LogUtil.d("TransferManager","waitingSendEmpty :" + sendFileQueue.size());
        return sendFileQueue.size() == 0;
    }

}
