/*
 * Holds the parsed lock users of one device, sorted by level into admin, common and temporary
 * lists, plus a combined list and a map keyed by lockUserId. getLockUserData runs GetLockUserTask,
 * and on success parseFromServerResult rebuilds every collection from the server data before event
 * 112 is sent. The collections are public and are emptied and refilled in place, so a caller
 * holding a list reference sees the new content after each parse. A failed request leaves the
 * earlier data as it was.
 */
package com.ds.dsll.product.a8.user;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.http.bean.response.LockUserBean;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockUserData {

    public final String deviceId;

    public List<LockUser> userList = new ArrayList<>();
    public List<LockUser> adminUserList = new ArrayList<>();//管理员,普通用户管理员
    public List<LockUser> commUserList =new ArrayList<>();
    public List<LockUser> tempUserList=new ArrayList<>();


    /**
     * A later user with the same lockUserId replaces the earlier entry here, while userList keeps
     * both.
     */
    public final Map<String, LockUser> lockUserMap = new HashMap<>();

    public LockUserData(String deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Converts raw key beans into LockKey objects in their original order. Null or empty input
     * gives an empty list, never null, so callers can call size() on it directly. passwordType
     * goes through Integer.parseInt, so a null or non-numeric value throws NumberFormatException
     * and aborts the whole parse.
     */
    private List<LockKey> getAllKeys(List<LockUserBean.DataBean.KayListBean> raw){
        List<LockKey> ret = new ArrayList<>();
        if(raw != null && raw.size() > 0){
            for(int i=0; i<raw.size(); i++){
                LockUserBean.DataBean.KayListBean key = raw.get(i);
                LockKey pwd = new LockKey();
                pwd.keyType = key.keyType;
                pwd.passwordType = Integer.parseInt(key.passwordType);
                pwd.keyName = key.keyName;
                pwd.keyId = key.keyId;
                pwd.id = key.id;
                pwd.keyValue = key.keyValue;
                pwd.times = key.times;
                ret.add(pwd);
            }
        }
        return ret;
    }



    /**
     * Empties all five collections in place rather than replacing them, which keeps references
     * held elsewhere valid.
     */
    public void clear() {
        userList.clear();
        adminUserList.clear();
        commUserList.clear();
        tempUserList.clear();
        lockUserMap.clear();
    }


    /**
     * The request is asynchronous, so the lists are only current once event 112 arrives;
     * taskFailed does nothing, which leaves the previous data in place.
     */
    public void getLockUserData(){
        new GetLockUserTask(deviceId, new TaskResult<List<LockUserBean.DataBean>>() {
            @Override
            public void taskComplete(List<LockUserBean.DataBean> data) {
                parseFromServerResult(data);
                EventBus.send(new EventInfo(112));
            }

            @Override
            public void taskFailed(int code, String msg) {

            }
        }).action();
    }

    /**
     * Returns null for an id that is not in the current parse result.
     */
    public LockUser getUserByUserId(String userId){
        if(lockUserMap.containsKey(userId)){
            return lockUserMap.get(userId);
        }
        return null;
    }


    /**
     * Only users whose level is "00", "01", "02" or "03" are kept; any other level, including
     * null, is left out of every list and the map.
     */
    public void parseFromServerResult(List<LockUserBean.DataBean> data) {
        clear();
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            LockUserBean.DataBean user = data.get(i);
            LockUser lockUser = new LockUser();
            lockUser.lockUserLevel=user.lockUserLevel;
            if(lockUser.lockUserLevel!=null
                    &&(lockUser.lockUserLevel.equals("00")
                    || lockUser.lockUserLevel.equals("01")
                    || lockUser.lockUserLevel.equals("02")
                    || lockUser.lockUserLevel.equals("03"))){

                lockUser.lockUserCycle = user.lockUserCycle;
                lockUser.startTime = user.startTime;
                lockUser.endTime = user.endTime;
                lockUser.deviceId= user.deviceId;
                lockUser.lockUserId = user.lockUserId;
                lockUser.startInterval = user.startInterval;
                lockUser.endInterval = user.endInterval;
                lockUser.id = user.id;
                try {
                    // If decoding the name throws, the stack trace is printed, lockUserName keeps
                    // its default and the user is still added.
                    lockUser.lockUserName = Utils.GbkTostring(user.lockUserName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lockUser.keyList = getAllKeys(user.kayList);
                // The per-type lists are taken from the new LockUser and filled in place, so
                // LockUser must create them. Key type "01" goes to passwords, "02" to
                // fingerprints, "03" to cards and "04" to faces, each also raising its counter.
                // For example, keys of types 01, 01 and 03 give countPwd 2 and countCard 1. Other
                // types stay only in keyList, and a null keyType throws NullPointerException.
                List<LockKey> faceIdKeyList = lockUser.faceIdKeyList;
                List<LockKey> cardKeyList = lockUser.cardKeyList;
                List<LockKey> fingerKeyList = lockUser.fingerKeyList;
                List<LockKey> pwdKeyList = lockUser.pwdKeyList;
                if (lockUser.keyList.size() > 0) {
                    for (LockKey k : lockUser.keyList) {
                        if(k.keyType.equals("01")){
                            lockUser.countPwd++;
                            pwdKeyList.add(k);
                        }else if (k.keyType.equals("02")) {
                            lockUser.countFingerprint++;
                            fingerKeyList.add(k);
                        } else if (k.keyType.equals("03")) {
                            lockUser.countCard++;
                            cardKeyList.add(k);
                        }else if(k.keyType.equals("04")){
                            lockUser.countFace++;
                            faceIdKeyList.add(k);
                        }


                    }
                }
                // Levels "00" and "01" both land in adminUserList.
                if(lockUser.lockUserLevel.equals("00")||lockUser.lockUserLevel.equals("01")){//超级用户
                    adminUserList.add(lockUser);
                }else if(lockUser.lockUserLevel.equals("02")){
                    commUserList.add(lockUser);//普通用户
                }else if(lockUser.lockUserLevel.equals("03")){
                    tempUserList.add(lockUser);
                }
                userList.add(lockUser);
                lockUserMap.put(lockUser.lockUserId, lockUser);
            }
        }

    }
    }
