package com.ds.dsll.old.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map (for example one room) as a Serializable extra.
 */
public class MapBean implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
