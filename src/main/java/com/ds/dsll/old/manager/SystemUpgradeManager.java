/*
 * Holds the latest app and firmware upgrade entries, plus an integer code, in a lazily created
 * shared instance. setSystemUpgradeResult, also reached through update, clears both entries. It
 * then keeps the entry of type "3" as firmwareData and the entry of type "2" as appData, and the
 * getters return what was kept. code is set separately and is not touched by clear.
 */
package com.ds.dsll.old.manager;

import com.ds.dsll.old.bean.SystemUpgradeBean;

import java.util.List;

public class SystemUpgradeManager {


    public int code;
    public static SystemUpgradeManager sInstance = null;
    public SystemUpgradeBean.Data appData;
    public SystemUpgradeBean.Data firmwareData;

    public static SystemUpgradeManager getsInstance() {
        // Double-checked creation: the lock is taken only while sInstance is still null.
        if (sInstance == null) {
            synchronized (SystemUpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new SystemUpgradeManager();
                }
            }
        }
        return sInstance;
    }
    public void clear(){
        firmwareData = null;
        appData = null;
    }
    public SystemUpgradeBean.Data getAppData(){
        if(appData==null)
            return null;
        return appData;
    }
    public int getCode(){
        return code;
    }
    public SystemUpgradeBean.Data getFirmwareData(){
        if(firmwareData==null)
            return null;
        return firmwareData;
    }
    public void setCode(int code){
        this.code = code;
    }

    /**
     * 升级信息
     *
     * @param systemUpgradeResultResult
     */
    public void setSystemUpgradeResult(List<SystemUpgradeBean.Data> systemUpgradeResultResult) {
        clear();
        if (systemUpgradeResultResult == null)
            return;
        // Later entries of the same type overwrite earlier ones, so the last "3" and the last "2"
        // win. Other types are ignored, and a type absent from the list leaves its field null.
        for (int i = 0; i < systemUpgradeResultResult.size(); i++) {
            if (systemUpgradeResultResult.get(i).getType().equals("3")) {
                firmwareData = systemUpgradeResultResult.get(i);

            } else if (systemUpgradeResultResult.get(i).getType().equals("2")) {
                appData = systemUpgradeResultResult.get(i);
            }
        }
    }

    public  void update(List<SystemUpgradeBean.Data> bean){
        setSystemUpgradeResult(bean);
    }
}
