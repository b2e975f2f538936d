/*
 * Wraps a list of NasFile so the whole list can travel as a single Parcelable. The list is written
 * by writeToParcel and read back by the Parcel constructor, so both must handle the same single
 * field in the same order.
 */
package com.ds.dsll.old.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ds.dsll.product.nas.file.NasFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of NAS files between screens as a Parcelable extra ("list").
 */
public class ListBean implements Parcelable {
    private List<NasFile> list;

    public ListBean() {
    }

    protected ListBean(Parcel in) {
        // Reads with NasFile.CREATOR, so it depends on NasFile being Parcelable and writing itself
        // the same way it reads.
        list = in.createTypedArrayList(NasFile.CREATOR);
    }

    public List<NasFile> getList() {
        return list;
    }

    public void setList(List<NasFile> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so the receiving side gets an empty list, never
        // null.
        dest.writeTypedList(list == null ? new ArrayList<NasFile>() : list);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild a ListBean from a Parcel; without it,
     * unparceling fails.
     */
    public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
        @Override
        public ListBean createFromParcel(Parcel in) {
            return new ListBean(in);
        }

        @Override
        public ListBean[] newArray(int size) {
            return new ListBean[size];
        }
    };
}
