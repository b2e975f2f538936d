/*
 * Holds one NAS file or folder record as plain public fields with getter and setter pairs, and
 * implements Parcelable so the record can travel between Android components. writeToParcel and the
 * Parcel constructor write and read the same twenty fields in the same order, and CREATOR sends
 * unparcelling to that constructor. The isCheck flag is list selection state that NasMediaAdapter
 * toggles on click, and it travels through the parcel with the rest.
 */
package com.ds.dsll.product.nas.file;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class NasFile implements Parcelable {

    public long key;

    public String userId;

    public String pPath;

    public String name;

    public int folderFlag;

    public int type;

    public int storageId;

    public String path;

    public int parent;

    public String thumbPath;

    /**
     * NasMediaView uses this value as the thumbnail file name in the local thumbs directory. It is
     * also the key for requesting and matching a thumbnail from the session.
     */
    public String md5;

    public int pHandle;

    public long size;

    /**
     * NasMediaAdapter passes this to new Date(...), so it is read as milliseconds since the epoch
     * when files are grouped under day headers.
     */
    public long modifyTime;

    public long deleteTime;

    public long remainingTime;

    public String uid;

    public String photoPosition;

    /**
     * Holds UI selection state, not file data. NasMediaAdapter flips it on each item click and
     * copies it into the cell's checkbox on every bind, so a selection survives view recycling.
     */
    public boolean isCheck;

    //文件夹的id
    public long folder_id;

    public long getDeleteTime() {
        return deleteTime;
    }

    public int getFolderFlag() {
        return folderFlag;
    }

    public long getFolderId() {
        return folder_id;
    }

    public long getKey() {
        return key;
    }

    public String getMd5() {
        return md5;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public int getPHandle() {
        return pHandle;
    }

    public String getPPath() {
        return pPath;
    }

    public int getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public String getPhotoPosition() {
        return photoPosition;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public long getSize() {
        return size;
    }

    public int getStorageId() {
        return storageId;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setFolderFlag(int folderFlag) {
        this.folderFlag = folderFlag;
    }

    public void setFolderId(long folder_id) {
        this.folder_id = folder_id;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPHandle(int pHandle) {
        this.pHandle = pHandle;
    }

    public void setPPath(String pPath) {
        this.pPath = pPath;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoPosition(String photoPosition) {
        this.photoPosition = photoPosition;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStorageId(int storageId) {
        this.storageId = storageId;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor must read in exactly this
     * sequence. Adding a field means appending it at the same position in both methods; otherwise
     * every later value is read from the wrong offset.
     */
    @SuppressLint("NewApi")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.key);
        dest.writeString(this.userId);
        dest.writeString(this.pPath);
        dest.writeString(this.name);
        dest.writeInt(this.folderFlag);
        dest.writeInt(this.type);
        dest.writeInt(this.storageId);
        dest.writeString(this.path);
        dest.writeInt(this.parent);
        dest.writeString(this.thumbPath);
        dest.writeString(this.md5);
        dest.writeInt(this.pHandle);
        dest.writeLong(this.size);
        dest.writeLong(this.modifyTime);
        dest.writeLong(this.deleteTime);
        dest.writeLong(this.remainingTime);
        dest.writeString(this.uid);
        dest.writeString(this.photoPosition);
        // Parcel has no boolean write here, so the flag is stored as one byte: 1 for true and 0
        // for false. The constructor treats any non-zero byte as true.
        dest.writeByte((byte) (this.isCheck ? 1 : 0));
        dest.writeLong(this.folder_id);
    }

    /**
     * Leaves every field at its Java default (0, null or false), for callers that fill the record
     * through the setters.
     */
    public NasFile() {
    }

    /**
     * Rebuilds a record by reading values in the same order writeToParcel wrote them, from key
     * through folder_id.
     */
    @SuppressLint("NewApi")
    public NasFile(Parcel in) {
        this.key = in.readLong();
        this.userId = in.readString();
        this.pPath = in.readString();
        this.name = in.readString();
        this.folderFlag = in.readInt();
        this.type = in.readInt();
        this.storageId = in.readInt();
        this.path = in.readString();
        this.parent = in.readInt();
        this.thumbPath = in.readString();
        this.md5 = in.readString();
        this.pHandle = in.readInt();
        this.size = in.readLong();
        this.modifyTime = in.readLong();
        this.deleteTime = in.readLong();
        this.remainingTime = in.readLong();
        this.uid = in.readString();
        this.photoPosition = in.readString();
        this.isCheck = in.readByte() != 0;
        this.folder_id = in.readLong();
    }

    /**
     * Android's Parcelable contract requires this static field. createFromParcel defers to the
     * Parcel constructor, and newArray returns an array of nulls of the requested length.
     */
    public static final Parcelable.Creator<NasFile> CREATOR = new Parcelable.Creator<NasFile>() {
        @Override
        public NasFile createFromParcel(Parcel source) {
            return new NasFile(source);
        }

        @Override
        public NasFile[] newArray(int size) {
            return new NasFile[size];
        }
    };
}
