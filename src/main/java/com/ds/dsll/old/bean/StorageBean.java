/*
 * Holds a NAS storage report: device totals plus a list of volumes, each with its own id, path,
 * type, free and total. The getters and setters pass values through unchanged. Nothing here checks
 * that free is at most total, or that the device totals equal the sums over the volumes.
 */
package com.ds.dsll.old.bean;

import java.util.List;

/**
 * Storage report of a NAS device: its totals (bytes) and each volume.
 */
public class StorageBean {
    /**
     * free and total are longs, so byte counts above the int range fit.
     */
    private long free;
    private long total;
    private List<Volume> volume;

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Returns null when no volumes were set.
     */
    public List<Volume> getVolume() {
        return volume;
    }

    public void setVolume(List<Volume> volume) {
        this.volume = volume;
    }

    /**
     * One volume. Its free and total are that volume's own figures, separate from the device
     * totals above.
     */
    public static class Volume {
        private String id;
        private String path;
        /**
         * type is a bare int with no values defined here.
         */
        private int type;
        private long free;
        private long total;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getFree() {
            return free;
        }

        public void setFree(long free) {
            this.free = free;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }
}
