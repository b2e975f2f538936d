/*
 * Plain holder of an album's id, name and type; each getter and setter passes its value through
 * unchanged.
 */
package com.ds.dsll.old.bean;

/**
 * A NAS photo album.
 */
public class AlbumBean {
    private int id;
    private String name;
    /**
     * type is a bare int with no values defined here.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
