/*
 * Mutable holder for one transfer's direction, total and transferred amounts, destination path and
 * id.
 */
package com.ds.dsll.product.nas.control;

public class NotifyInfo {
    public int direct;
    public long total;
    public  long transfered;
    public String dstPath;
    public long transferId;

    public NotifyInfo(){
    }
}
