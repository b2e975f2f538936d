/*
 * Shows a folder listing of LocalFile rows in a RecyclerView. Directories show a folder icon and
 * no selection mark, and a tap passes them to OnItemClick.onClick for navigation. Files show a
 * type icon and a selection mark, and a tap flips the mark and reports the new state through
 * onSelect. The mark is read from FileSelectedManager on every bind, so the shared selection list,
 * not the row, decides what is shown.
 */
package com.ds.dsll.product.nas.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.DateUtils;
import com.ds.dsll.product.nas.session.DefaultFileType;

import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.MediaHolder> {

    public OnItemClick click;


    /**
     * Callbacks for row taps: onClick fires only for directories and onSelect only for files,
     * carrying the mark's state after the flip.
     */
    public static interface OnItemClick {
        public void onClick(LocalFile localFile);

        public void onSelect(boolean select, LocalFile localFile);
    }

    public final ArrayList<LocalFile> allList = new ArrayList<>();


    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        holder.bind(allList.get(position));
    }


    @Override
    @NonNull
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new MediaHolder(inflater.inflate(R.layout.item_document_layout, parent, false));
    }

    /**
     * Returns the adapter's own list, not a copy, so callers see the rows set by the latest
     * setData.
     */
    public ArrayList<LocalFile> getData() {
        return allList;
    }

    public void setClick(OnItemClick click) {
        this.click = click;
    }

    public class MediaHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbIv;
        public final TextView nameTv;
        public final TextView timeTv;
        public final ImageView ivSelectIv;

        public MediaHolder(@NonNull View itemView) {
            super(itemView);

            ivSelectIv = itemView.findViewById(R.id.iv_select);
            thumbIv = itemView.findViewById(R.id.thumb);
            nameTv = itemView.findViewById(R.id.name);
            timeTv = itemView.findViewById(R.id.time);

        }


        public void bind(final LocalFile file) {
            nameTv.setText(file.name);
            timeTv.setText(DateUtils.getYMdHmFormat(file.lastModified));

            if (file.isDir) {
                thumbIv.setImageResource(R.mipmap.ico_nas_file_small);
                ivSelectIv.setVisibility(View.GONE);
            } else {
                thumbIv.setImageResource(DefaultFileType.getIcons(file.name));
                ivSelectIv.setVisibility(View.VISIBLE);

                // Without this, recycled holders would keep the mark of the row they last showed.
                ivSelectIv.setSelected(FileSelectedManager.getSelectedResult().contains(file));
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDir) {
                        if (click != null) {
                            click.onClick(file);
                        }
                    } else {
                        // The mark is flipped before the callback, so the listener receives the
                        // new state and must update FileSelectedManager to match it.
                        ivSelectIv.setSelected(!ivSelectIv.isSelected());
                        if (click != null) {
                            click.onSelect(ivSelectIv.isSelected(), file);

                        }
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return allList.size();
    }


    /**
     * Copies the given rows into the adapter's list and redraws every row; a null list throws from
     * addAll.
     */
    public void setData(List<LocalFile> data) {
        allList.clear();
        allList.addAll(data);
        notifyDataSetChanged();
    }

}
