/*
 * Keeps the upgrade entries picked from a server list: the entry with type "3" is the firmware
 * entry and the entry with type "2" is the app entry. Each result empties both first, so a kind
 * missing from the list reads as null afterwards, and entries of other types are ignored. The code
 * field is set only through setCode and is left alone by clear and by the result parsing.
 */
package com.ds.dsll.manager;

import com.ds.dsll.bean.SystemUpgradeBean;

import java.util.List;

public class SystemUpgradeManager {

    public static SystemUpgradeManager sInstance;

    public  int code;
    public SystemUpgradeBean.Data firmwareData = null;
    public SystemUpgradeBean.Data appData = null;

    public SystemUpgradeManager() {

    }

    /**
     * Lazily creates one shared instance; the public constructor still allows separate ones.
     */
    public static SystemUpgradeManager getsInstance() {
        if (sInstance == null) {
            synchronized (SystemUpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new SystemUpgradeManager();
                }
            }
        }
        return sInstance;
    }

    public void clear() {
        firmwareData = null;
        appData = null;
    }

    /**
     * Returns null until a result containing a type "2" entry has been set.
     */
    public SystemUpgradeBean.Data getAppData() {
        if(appData == null){
            return null;
        }else {
            return appData;
        }
    }

    public int getCode() {
        return code;
    }

    public SystemUpgradeBean.Data getFirmwareData() {
        if(firmwareData == null){
            return null;
        }else {
            return firmwareData;
        }
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * When several entries share a type, the last one in the list wins; for example, firmware
     * entries A and then B leave firmwareData as B.
     */
    public void setSystemUpgradeResult(List<SystemUpgradeBean.Data> data) {
        clear();
        if (data == null) {
            return;
        }
        for (int i =0;i <data.size();i++){
            if(data.get(i).getType().equals("3")){
                firmwareData = data.get(i);
            }else if((data.get(i).getType().equals("2"))){
                appData = data.get(i);
            }
        }
    }

    /**
     * Same as setSystemUpgradeResult, so a new list replaces both entries rather than merging with
     * them.
     */
    public void update(List<SystemUpgradeBean.Data> data){
        setSystemUpgradeResult(data);
    }
}
