/*
 * Walks firmware components one index at a time, querying GetFrameVersionTask for each, and hands
 * the first qualifying result to the callback as a dialog. start sets the index, and next
 * increments it before each query, so start(0) checks index 1 first. The walk never goes past
 * MAX_INDEX. A failed query simply moves on through next. Each index maps to both a dialog title
 * and a server type code.
 */
package com.ds.dsll.product.a8.ui.update;

import com.ds.dsll.module.http.bean.response.NewVersion;
import com.ds.dsll.module.task.GetFrameVersionTask;
import com.ds.dsll.module.task.TaskResult;

public class UpdateSchedule {
    public final static int MAX_INDEX = 4;
    public int index;
    public final Callback callback;
    public final String deviceId;

    public UpdateSchedule(String deviceId, Callback callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    private String getDialogTitle(){
        if(index == 1)
            return "检测到有新主板固件版本";
        if(index == 3)
            return "检测到有新猫眼板版本";
        if(index == 2)
            return "检测到有新副板固件版本";
        if(index == 4)
            return "检测到有WIFI固件版本";
        return "";
    }

    private void getVersion(){
        new GetFrameVersionTask(deviceId, getUpdateType(), new TaskResult<NewVersion>() {
            @Override
            public void taskFailed(int returnCode, String msg) {
                next();
            }

            @Override
            public void taskComplete(NewVersion result) {
                // Moves to the next index unless isIgnore is "0" or upgradeFlag is "false". At
                // MAX_INDEX the walk ends with no dialog.
                if(!"0".equals(result.data.isIgnore) && !"false".equals(result.data.upgradeFlag)){
                    if(index < MAX_INDEX){
                        index++;
                        getVersion();
                    }
                    return;
                }
                callback.showDialog(index,getDialogTitle(),result);
            }
        }).action();
    }

    /**
     * Server type code for the index: 1 gives "1", 2 gives "4", 3 gives "2", and any other index
     * gives "".
     */
    public String getUpdateType(){
        if(index == 1)
            return "1";
        if(index == 3)
            return "2";
        if(index == 2)
            return "4";
        return "";
    }

    public void start(int index){
        this.index = index;
        next();
    }

    public void next(){
        if(index < MAX_INDEX){
            index++;
            getVersion();
        }
    }

    public interface Callback{
        void showDialog(int type,String title,NewVersion result);
    }
}
