package com.ds.dsll.product.nas.selector;

import java.io.File;

/**
 * A file or folder on the phone as the pickers list it. Two entries are equal when their paths
 * are, so the shared selection holds each file once.
 */
public class LocalFile {
    public final String path;
    public final String name;
    public final boolean isDir;
    public final long lastModified;

    public LocalFile(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.isDir = file.isDirectory();
        this.lastModified = file.lastModified();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalFile)) {
            return false;
        }
        return path.equals(((LocalFile) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
