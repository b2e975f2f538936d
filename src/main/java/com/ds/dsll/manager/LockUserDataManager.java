/*
 * Holds the lock users parsed from a server list, both grouped by user level and indexed by
 * lockUserId. parseFromServerResult empties every collection and then rebuilds them; it keeps only
 * users whose level is "00" to "03" and sorts each user's keys by key type. The shared instance is
 * created lazily, and destroy empties it and drops it, so the next getsInstance starts fresh.
 */
package com.ds.dsll.manager;

import com.ds.dsll.old.bean.LockKey;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockUserDataManager {

    /**
     * Set back to null by destroy.
     */
    public static LockUserDataManager sInstance;

    /**
     * Every accepted user in server order; the level lists hold these same objects, not copies.
     */
    public List<LockUser> userList = new ArrayList<>();

    //管理员
    public List<LockUser> adminUserList = new ArrayList<>();

    //普通用户
    public List<LockUser> commUserList = new ArrayList<>();

    //临时用户
    public List<LockUser> tempUserList = new ArrayList<>();

    /**
     * With duplicate lockUserIds, the later user replaces the earlier one here, but both stay in
     * userList and in their level list.
     */
    public Map<String, LockUser> lockUserMap = new HashMap<>();

    public static LockUserDataManager getsInstance() {
        if (sInstance == null) {
            synchronized (LockUserDataManager.class) {
                if (sInstance == null) {
                    sInstance = new LockUserDataManager();
                }
            }
        }

        return sInstance;
    }

    public void destroy() {
        clear();
        sInstance = null;
    }

    private void clear() {
        userList.clear();
        adminUserList.clear();
        commUserList.clear();
        tempUserList.clear();
        lockUserMap.clear();
    }

    /**
     * Returns null for an id that no accepted user carried.
     */
    public LockUser getUserByUserId(String lockUserId) {
        if (lockUserMap.containsKey(lockUserId)) {
            return lockUserMap.get(lockUserId);
        }
        return null;
    }

    /**
     * Converts each raw key map into a LockKey. A null or empty list gives an empty list, never
     * null, so callers can check its size directly.
     */
    private List<LockKey> getAllKeys(List<Map<String, Object>> kayList) {
        List<LockKey> allKeys = new ArrayList<>();
        if (kayList != null && kayList.size() > 0) {
            LockKey lockKey;
            for (int i = 0; i < kayList.size(); i++) {
                lockKey = new LockKey();
                lockKey.keyType = (String) kayList.get(i).get("keyType");

                // passwordType must arrive as a numeric string, for example "2" becomes 2;
                // anything else throws NumberFormatException, which is not caught here or in
                // parseFromServerResult.
                lockKey.passwordType = Integer.parseInt((String) kayList.get(i).get("passwordType"));
                lockKey.keyName = (String) kayList.get(i).get("keyName");
                lockKey.keyId = (String) kayList.get(i).get("keyId");
                lockKey.id = (Integer) kayList.get(i).get("id");
                lockKey.keyValue = (String) kayList.get(i).get("keyValue");
                // times is set only when present and non-null; otherwise the LockKey keeps its
                // default value.
                if (kayList.get(i).containsKey("times"))
                    if (kayList.get(i).get("times") != null)
                        lockKey.times = (Integer) kayList.get(i).get("times");


                allKeys.add(lockKey);
            }
        }
        return allKeys;
    }

    /**
     * Replaces all held data with the given list; a null or empty list leaves every collection
     * empty.
     */
    public void parseFromServerResult(List<Map<String, Object>> data) {
        clear();
        if (data != null && data.size() != 0) {
            Map<String, Object> dataMap;
            LockUser lockUser;

            for (int i = 0; i < data.size(); i++) {
                dataMap = data.get(i);

                lockUser = new LockUser();
                lockUser.lockUserLevel = (String) dataMap.get("lockUserLevel");
                // Users with a missing level or a level outside "00" to "03" are skipped
                // completely and appear in no list and no map.
                if ((lockUser.lockUserLevel != null) && (lockUser.lockUserLevel.equals("00") || lockUser.lockUserLevel.equals("01") || lockUser.lockUserLevel.equals("02") || lockUser.lockUserLevel.equals("03"))) {
                    lockUser.lockUserCycle = (String) dataMap.get("lockUserCycle");
                    lockUser.startTime = (String) dataMap.get("startTime");
                    lockUser.endTime = (String) dataMap.get("endTime");
                    lockUser.deviceId = (String) dataMap.get("deviceId");

                    lockUser.lockUserId = (String) dataMap.get("lockUserId");
                    lockUser.startInterval = (String) dataMap.get("startInterval");
                    lockUser.endInterval = (String) dataMap.get("endInterval");

                    lockUser.id = (Integer) dataMap.get("id");

                    // If decoding the name throws, lockUserName stays unset and the user is still
                    // added.
                    try {
                        lockUser.lockUserName = Utils.GbkTostring((String) dataMap.get("lockUserName"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The key list is read from the server field spelled "kayList".
                    lockUser.keyList = getAllKeys((List<Map<String, Object>>) dataMap.get("kayList"));

                    if (lockUser.keyList.size() > 0) {
                        //01 密码
                        //02 指纹
                        //03 磁卡
                        //04 人脸信息
                        for (LockKey lockKey : lockUser.keyList) {
                            // Keys of any other type stay in keyList but are not counted and not
                            // placed in a per-type list.
                            if (lockKey.keyType.equals("01")) {
                                lockUser.countPwd++;
                                lockUser.pwdKeyList.add(lockKey);
                            } else if (lockKey.keyType.equals("02")) {
                                lockUser.countFingerprint++;
                                lockUser.fingerKeyList.add(lockKey);
                            } else if (lockKey.keyType.equals("03")) {
                                lockUser.countCard++;
                                lockUser.cardKeyList.add(lockKey);
                            } else if (lockKey.keyType.equals("04")) {
                                lockUser.countFace++;
                                lockUser.faceIdKeyList.add(lockKey);
                            }
                        }
                    }

                    // Both "00" and "01" count as administrators; for example, users at levels 00,
                    // 02 and 01 give two admins and one common user.
                    if (lockUser.lockUserLevel.equals("00") || lockUser.lockUserLevel.equals("01")) {
                        adminUserList.add(lockUser);
                    } else if (lockUser.lockUserLevel.equals("02")) {
                        commUserList.add(lockUser);
                    } else if (lockUser.lockUserLevel.equals("03")) {
                        tempUserList.add(lockUser);
                    }
                    userList.add(lockUser);
                    lockUserMap.put(lockUser.lockUserId, lockUser);
                }
            }
        }
    }

}
