/*
 * Holds what one transfer needs: the local file's path, name, size, type and MD5, the resume
 * offset, and the remote destination fields. It is built either from a File, which computes type,
 * size and MD5 from disk, or from the JSON that toJson() writes; both directions use the same
 * keys. FileSender reads path, offset, total, pHandle, dstPath and historyId from it.
 */
package com.ds.dsll.product.nas.task;

import com.ds.dsll.module.base.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferFileInfo {
    public long historyId;
    public String name;
    public String path;
    public int type;
    /**
     * Size in bytes. The sender compares the bytes it has sent with this value to decide whether a
     * stop counts as a pause.
     */
    public long total;
    /**
     * Byte position to resume from. TransferTask derives the first sequence number from it, and
     * FileSender seeks to it.
     */
    public long offset;
    /**
     * Neither constructor sets it and toJson() does not write it, so it keeps 0 unless assigned
     * directly; only toString() shows it.
     */
    public int storageId;
    public String parent;//远程文件的parent
    public int pHandle;//远程文件的parent
    public String dstPath;//目标路径
    public String md5;
    public int pathFlag;
    public int albumId;// 相册id
    public String volume_path;// 存储卷的path

    public TransferFileInfo(){}

    /**
     * historyId stays 0 here; only the JSON constructor or a direct assignment fills it.
     */
    public TransferFileInfo(File file, long offset, String parent, int pHandle, String dstPath,int pathFlag,int albumId,String volume_path) {

        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.type = FileUtil.getFileType(file);
        this.total = FileUtil.getFileSize(file);
        this.md5 = FileUtil.calcMD5(file);
        this.offset = offset;
        this.parent = parent;
        this.pHandle = pHandle;
        this.dstPath = dstPath;
        this.pathFlag = pathFlag;
        this.albumId = albumId;
        this.volume_path = volume_path;
    }

    /**
     * Missing keys take the opt defaults, an empty string or 0. If the text is not valid JSON, the
     * exception is printed and every field keeps its Java default, which is null for strings.
     */
    public TransferFileInfo(String jsonString){
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            this.name = json.optString("name");
            this.type = json.optInt("type");
            this.total = json.optLong("total");
            this.offset = json.optLong("offset");
            this.path = json.optString("path");
            this.md5 = json.optString("md5");
            this.dstPath = json.optString("dst_path");
            this.parent = json.optString("parent");
            this.pHandle = json.optInt("p_handle");
            this.pathFlag = json.optInt("path_flag");
            this.albumId = json.optInt("albumId");
            this.historyId = json.optLong("historyId");
            this.volume_path = json.optString("volume_path");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keys must match those the JSON constructor reads, or a round trip loses the field. A put
     * failure is printed and the partly filled object is still returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put("path", path);
            json.put("total", total);
            json.put("offset", offset);
            json.put("parent", parent);
            json.put("p_handle", pHandle);
            json.put("md5", md5);
            json.put("dst_path", dstPath);
            json.put("path_flag", pathFlag);
            json.put("albumId", albumId);
            json.put("historyId", historyId);
            json.put("volume_path", volume_path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "TransferFileInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", total=" + total +
                ", offset=" + offset +
                ", storageId=" + storageId +
                ", parent='" + parent + '\'' +
                ", pHandle=" + pHandle +
                ", dstPath='" + dstPath + '\'' +
                ", md5='" + md5 + '\'' +
                ", pathFlag=" + pathFlag +
                ", albumId=" + albumId +
                ", historyId=" + historyId +
                ", volume_path='" + volume_path + '\'' +
                '}';
    }
}
