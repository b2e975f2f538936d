/*
 * Keeps one shared map from identify to LockConfig in a single enum instance; putConfig keeps the
 * first config stored for a key and ignores later ones.
 */
package com.ds.dsll.product.lock.core;

import java.util.HashMap;
import java.util.Map;

public enum LockCenter {
    INSTANCE;


    public final Map<String, LockConfig> lockConfigMap = new HashMap<>();


    public LockConfig getConfig(String identify) {
        if (lockConfigMap.containsKey(identify)) {
            return lockConfigMap.get(identify);
        }
        return null;
    }

    public void putConfig(String identify, LockConfig config) {
        if (!lockConfigMap.containsKey(identify)) {
            lockConfigMap.put(identify, config);
        }
    }
}
