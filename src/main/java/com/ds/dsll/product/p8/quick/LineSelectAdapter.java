/*
 * Shows a checkbox list of switch devices and tracks the checked ones by deviceId in a set.
 * setData fills the rows and seeds that set from a comma-separated id string. Each checkbox toggle
 * adds or removes its row's id. getSelectDevices joins the set back into a comma-separated string
 * for saving. Because the set is a HashSet, the joined order need not match the input string or
 * the row order.
 */
package com.ds.dsll.product.p8.quick;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.p8.bean.PhySwitchDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LineSelectAdapter extends RecyclerView.Adapter<LineSelectAdapter.ViewHolder> {
    /**
     * Rows in display order. setData clears this list and refills it.
     */
    public final List<PhySwitchDevice.DataBean> data = new ArrayList<>();
    /**
     * Checked state is kept here rather than in the views, so a recycled row is rebound with the
     * right checkbox state. Duplicate ids collapse to one entry.
     */
    public final Set<String> selectDevices = new HashSet<>();

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A comma is added only when another id follows, so a set holding "a" and "b" gives "a,b" or
     * "b,a", and an empty set gives "".
     */
    public String getSelectDevices() {
        StringBuilder ids_ = new StringBuilder();
        for (Iterator<String> iterator = selectDevices.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            ids_.append(id);
            if (iterator.hasNext()) {
                ids_.append(",");
            }
        }

        return ids_.toString();
    }


    public void setData(List<PhySwitchDevice.DataBean> data, String ids) {
        this.data.clear();
        this.data.addAll(data);
        // A null or empty string leaves the selection unchanged. Otherwise every split id is added
        // to the set, which keeps any ids already there. Java's split drops trailing empty parts,
        // so "a," adds only "a".
        if (!TextUtils.isEmpty(ids)) {
            String[] ids_ = ids.split(",");
            if (ids_ != null) {
                Collections.addAll(selectDevices, ids_);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PhySwitchDevice.DataBean dataBean = data.get(position);

        holder.nameTv.setText(dataBean.deviceName);
        // Detach the recycled holder's listener so setChecked does not alter the previous item's selection
        holder.checkBox.setOnCheckedChangeListener(null);
        // The checkbox state comes from the set, not from whatever the recycled view last showed.
        holder.checkBox.setChecked(selectDevices.contains(dataBean.deviceId));
        // The listener captures this row's dataBean, so a toggle updates the set for the device
        // shown in the row.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectDevices.add(dataBean.deviceId);
                } else {
                    selectDevices.remove(dataBean.deviceId);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sel_switch, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
