/*
 * Public fields with no logic. The five key lists start as empty ArrayLists, so code can add to
 * them without null checks. Nothing here fills the per-kind lists from keyList or keeps the count
 * fields equal to the list sizes. Both classes are Serializable, so a LockUser can be passed with
 * its keys as a Serializable extra.
 */
package com.ds.dsll.old.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user of a lock (level "00"/"01" admin, "02" ordinary, "03" temporary) with the keys it holds,
 * sorted by kind.
 */
public class LockUser implements Serializable {
    public int id;
    public String deviceId;
    public String lockUserId;
    public String lockUserName;
    public String lockUserLevel;
    public String lockUserCycle;
    public String startTime;
    public String endTime;
    public String startInterval;
    public String endInterval;

    /**
     * These counts are set on their own and are not computed from the lists below.
     */
    public int countPwd;
    public int countCard;
    public int countFingerprint;
    public int countFace;

    public List<LockKey> keyList = new ArrayList<>();
    public List<LockKey> pwdKeyList = new ArrayList<>();
    public List<LockKey> cardKeyList = new ArrayList<>();
    public List<LockKey> fingerKeyList = new ArrayList<>();
    public List<LockKey> faceIdKeyList = new ArrayList<>();
}
