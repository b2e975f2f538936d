/*
 * Supplies cells that each show one image from a list of Image entries, loaded by Glide from the
 * entry's path. getView reuses a recycled cell through the ViewHolder stored in its tag, then
 * starts a Glide load with disk caching off, a center crop and a colour placeholder that shows
 * while the image arrives.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ds.dsll.R;
import com.ds.dsll.old.utis.Image;

import java.util.List;

public class MyPhotoAdapter extends BaseAdapter {
    public final List<Image> mData;
    public final Context mContext;

    /**
     * Keeps the caller's list itself, so the cell count follows later changes to that list once
     * the view is refreshed.
     */
    public MyPhotoAdapter(Context mContext, List<Image> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A null convertView means there is no cell to recycle, so a new one is inflated and its
        // two child views are cached on the tag for later reuse.
        if (convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cell_layout,null);
            mViewHolder.mPic = convertView.findViewById(R.id.item_image);
            mViewHolder.mShade = convertView.findViewById(R.id.item_shade);
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 reads element 0 and every other position reads its own element, so both
        // branches load the same entry for position 0.
        if (position < 1){
            Glide.with(mContext)
                    .load(mData.get(0).getPath())
                    .diskCacheStrategy( DiskCacheStrategy.NONE)
                    .centerCrop()
                    .placeholder(R.color.color_photo)
                    .into(mViewHolder.mPic);
        }else {
            Glide.with(mContext)
                    .load(mData.get(position).getPath())
                    .diskCacheStrategy( DiskCacheStrategy.NONE)
                    .centerCrop()
                    .placeholder(R.color.color_photo)
                    .into(mViewHolder.mPic);
        }
        return convertView;
    }


    public static class ViewHolder {
        public ImageView mPic;
        public View mShade;
    }
}
