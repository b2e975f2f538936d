/*
 * Carries one album file's URL, name and thumbnail URL across a Parcel. writeToParcel writes the
 * three strings and the Parcel constructor reads them back in the same order.
 */
package com.ds.dsll.product.d8.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumBean implements Parcelable {

    public String fileUrl;
    public String fileName;
    public String shortUrl;//缩略图

    public AlbumBean(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUrl);
        dest.writeString(fileName);
        dest.writeString(shortUrl);
    }

    /**
     * Reads must follow the exact order of writeToParcel, or the fields come back swapped.
     */
    public AlbumBean(Parcel in) {
        fileUrl = in.readString();
        fileName = in.readString();
        shortUrl = in.readString();
    }

    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
        @Override
        public AlbumBean createFromParcel(Parcel source) {
            return new AlbumBean(source);
        }

        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }
    };
}
