/*
 * Process-wide enum singleton that caches one LockUserData per device id. getLockUserId creates
 * and stores an entry on first request, and remove clears that entry's collections before dropping
 * it.
 */
package com.ds.dsll.product.a8.user;

import java.util.HashMap;
import java.util.Map;

public enum LockUserManager {
  INSTANCE;

  public Map<String, LockUserData> lockUserMap = new HashMap<>();

  public LockUserData getLockUserId(String deviceId) {
    if (lockUserMap.containsKey(deviceId)) {
      return lockUserMap.get(deviceId);
    }
    LockUserData data = new LockUserData(deviceId);
    lockUserMap.put(deviceId, data);
    return data;
  }

  public void remove(String deviceId) {
    if (lockUserMap.containsKey(deviceId)) {
      LockUserData lockUserData = lockUserMap.get(deviceId);
      lockUserData.clear();
      lockUserMap.remove(deviceId);
    }
  }
}
