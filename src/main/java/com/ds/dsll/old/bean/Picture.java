/*
 * Plain holder of a picture's name, path, thumbnail and two times. Because it holds a Bitmap and
 * implements neither Serializable nor Parcelable, it can't be put in an Intent extra as it is.
 */
package com.ds.dsll.old.bean;

import android.graphics.Bitmap;

/**
 * A picture file of the app album: name, path, thumbnail and time.
 */
public class Picture {
    private String name;
    private String path;
    /**
     * The Bitmap stays in memory for as long as this object is reachable.
     */
    private Bitmap bitmap;
    /**
     * lastModified is a long, while sj_time below is a string; nothing here keeps the two in step.
     */
    private long lastModified;
    private String sj_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getSj_time() {
        return sj_time;
    }

    public void setSj_time(String sj_time) {
        this.sj_time = sj_time;
    }
}
