/*
 * Shows contacts in a RecyclerView and gives a row a heading only when it is the first row whose
 * upper-cased indexName starts with that character. setData copies the given contacts into the
 * adapter's own list and redraws. getSectionForPosition and getPositionForSection map between a
 * position and that first character, and onBindViewHolder uses both to decide whether the heading
 * is visible. A row tap reports its position through onClickBack, which setOnClickBack must set
 * before any row is tapped.
 */
package com.ds.dsll.product.t8.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.t8.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {
    /**
     * The adapter owns this list, and setData replaces its contents rather than the reference.
     */
    public final List<Contact> list = new ArrayList<>();
    public final Context context;

    @Override
    public int getItemCount() {
        return list.size();
    }

    public AddressListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 提供给Activity刷新数据
     */
    public void setData(List<Contact> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    // First position whose index letter matches the section, or -1
    public int getPositionForSection(int section) {
        // The scan runs from position 0, so the first match wins, and it repeats on every bind.
        // For example, with indexNames "a", "Ab", "B", section 'A' gives 0 and section 'B' gives
        // 2.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = list.get(i).indexName;
            char firstChar = sortStr.toUpperCase().charAt(0);
            // firstChar widens to its int code for the comparison, so 'B' matches a section of 66.
            if (firstChar == section) {
                return i;
            }
        }

        // Returned when no item starts with that character.
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the upper-cased first char, so indexName must be non-empty.
        return list.get(position).indexName.toUpperCase().charAt(0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // catalog holds the upper-cased first character as an int code.
        int catalog = getSectionForPosition(position);
        holder.tvName.setText(list.get(position).getName());
        // Only the first row of a group passes, so with "Ab" then "Ac" only position 0 shows a
        // heading. The heading text is that row's whole indexName, not just its letter.
        if (position == getPositionForSection(catalog)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(list.get(position).indexName);
        } else {
            // GONE takes the view out of the layout, and this branch also hides a heading left on
            // a recycled holder.
            holder.catalog.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row was bound.
                onClickBack.clickBack(position);
            }
        });

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_address_list, parent, false);
        return new ViewHolder(mView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, catalog;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            catalog = itemView.findViewById(R.id.catalog);
        }

    }

    /**
     * Null until setOnClickBack is called.
     */
    public onClickBack onClickBack;

    public interface onClickBack {
        void clickBack(int position);
    }

    public void setOnClickBack(AddressListAdapter.onClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }
}
