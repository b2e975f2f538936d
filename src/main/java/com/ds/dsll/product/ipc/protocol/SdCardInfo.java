/*
 * Plain holder for one entry, with a name, a path and an isDir flag stored as an int.
 */
package com.ds.dsll.product.ipc.protocol;

public class SdCardInfo {

    public String name;
    public String path;
    public int isDir;
}
