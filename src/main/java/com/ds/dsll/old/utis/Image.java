package com.ds.dsll.old.utis;

/**
 * A picture on the phone, by its file path.
 */
public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
