// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): a drop-down list of the
// albums (cover, name, count); picking one goes to the OnAlbumItemClickListener.
package com.luck.picture.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnAlbumItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumListPopWindow extends PopupWindow {
    private final Context context;
    private final List<LocalMediaFolder> albums = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private OnAlbumItemClickListener listener;

    public static AlbumListPopWindow buildPopWindow(Context context) {
        return new AlbumListPopWindow(context);
    }

    private AlbumListPopWindow(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        final int pad = (int) (10 * density);
        final int cover = (int) (56 * density);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setBackgroundColor(Color.WHITE);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(cover, cover));
                TextView name = new TextView(parent.getContext());
                name.setTextColor(Color.BLACK);
                name.setPadding(pad, 0, 0, 0);
                row.addView(name);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final LocalMediaFolder folder = albums.get(position);
                LinearLayout row = (LinearLayout) holder.itemView;
                ImageView image = (ImageView) row.getChildAt(0);
                TextView name = (TextView) row.getChildAt(1);
                name.setText(folder.getFolderName() + "(" + folder.getData().size() + ")");
                if (PictureSelectionConfig.imageEngine != null && !folder.getData().isEmpty()) {
                    PictureSelectionConfig.imageEngine.loadAlbumCover(AlbumListPopWindow.this.context,
                            folder.getData().get(0).getAvailablePath(), image);
                }
                final int pos = position;
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(pos, folder);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return albums.size();
            }
        };
        list.setAdapter(adapter);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f));
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void bindAlbumData(List<LocalMediaFolder> list) {
        albums.clear();
        if (list != null) {
            albums.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnIBridgeAlbumWidget(OnAlbumItemClickListener listener) {
        this.listener = listener;
    }
}
