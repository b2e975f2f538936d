/*
 * Plain record for one row of the transfer-history table, filled and read by TransferHistoryDao;
 * isCheck has no column, so it is never stored or loaded.
 */
package com.ds.dsll.product.nas.data;

public class TransferHistory {

    public long id;

    public String uid;

    public String name;

    public String srcPath;//源文件位置

    public String dstPath;//目标文件位置

    public String tmpPath;

    public int nHandle;

    public int nIndex;

    public String md5;

    public long total;

    public long transfered;

    public int direct;

    public String thumbPath;

    public String volume_path;

    public long createTime;

    public int type;

    //0、1为未完成传输，2、3为已完成传输
    public int status;
    public boolean isCheck;


}
