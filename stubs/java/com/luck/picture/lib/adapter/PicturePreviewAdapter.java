// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): the preview pages (for a
// ViewPager2), one per media.
package com.luck.picture.lib.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewAdapter extends RecyclerView.Adapter<BasePreviewHolder> {
    private List<LocalMedia> data = new ArrayList<>();
    private BasePreviewHolder.OnPreviewEventListener listener;

    public void setData(List<LocalMedia> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setOnPreviewEventListener(BasePreviewHolder.OnPreviewEventListener listener) {
        this.listener = listener;
    }

    /** Called when the preview closes: no more events. */
    public void destroy() {
        listener = null;
    }

    @NonNull
    @Override
    public BasePreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BasePreviewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BasePreviewHolder holder, int position) {
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
