/*
 * Holds the description of one transfer. It is built from a local File, from a JSON string, or
 * field by field, and toJson serialises it back. The tasks read total and offset to size and
 * resume the transfer, pHandle to tag packets, dstPath as the target, and md5 for the receiver's
 * check.
 */
package com.ds.dsll.nas.task;

import com.ds.dsll.rtc.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferFileInfo {
    public String name;
    public String path;
    public int type;
    public long total;
    public long offset;
    public int storageId;
    public String parent;
    /**
     * Compared with each received packet's handle, and written into each sent packet.
     */
    public int pHandle;
    public String dstPath;
    public  int pathFlag;
    public String volume_path;
    public String md5;
    /**
     * Sent as transferId in the progress events of both sender and receiver.
     */
    public long historyId;
    public int albumId;
    /**
     * Reads name, absolute path, type, size and MD5 from the file itself, so the whole file is
     * hashed during construction.
     */
    public TransferFileInfo(File file, long offset, String parent, int pHandle, String dstPath, int pathFlag, int albumId,String volume_path) {
        name = file.getName();
        path = file.getAbsolutePath();
        type = FileUtil.getFileType(file);
        total = FileUtil.getFileSize(file);
        md5 = FileUtil.calcMD5(file);
        this.offset = offset;
        this.parent = parent;
        this.pHandle = pHandle;
        this.dstPath = dstPath;
        this.pathFlag = pathFlag;
        this.albumId = albumId;
        this.volume_path =volume_path;
    }

    /**
     * Leaves every field at its default, for callers that fill the fields in directly.
     */
    public TransferFileInfo() {

    }

    /**
     * Keys absent from the JSON give empty strings or zeros, as the opt methods return; storageId
     * is not read, and invalid JSON leaves every field unset.
     */
    public TransferFileInfo(String str) {
        try {
            JSONObject data = new JSONObject(str);
            name = data.optString("name");
            type = data.optInt("type");
            total = data.optLong("total");
            offset = data.optLong("offset");
            path = data.optString("path");
            md5 = data.optString("md5");
            dstPath = data.optString("dst_path");
            parent = data.optString("parent");
            pHandle = data.optInt("p_handle");
            pathFlag = data.optInt("path_flag");
            albumId = data.optInt("albumId");
            historyId = data.optLong("historyId");
            volume_path = data.optString("volume_path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys the string constructor reads, so its output can be parsed back;
     * storageId is left out.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("name", name);
            object.put("type", type);
            object.put("path", path);
            object.put("total", total);
            object.put("offset", offset);
            object.put("parent", parent);
            object.put("p_handle", pHandle);
            object.put("md5", md5);
            object.put("dst_path", dstPath);
            object.put("path_flag", pathFlag);
            object.put("albumId", albumId);
            object.put("historyId", historyId);
            object.put("volume_path", volume_path);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return object;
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
