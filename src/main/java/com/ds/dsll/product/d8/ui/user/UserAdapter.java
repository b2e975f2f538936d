/*
 * Binds a copied list of users into rows, and turns switch toggles, rename taps and delete taps
 * into Callback calls. The adapter keeps no state beyond that list and the callback. A toggle does
 * not update the list, so the switch shows the new position while the bean still holds the old
 * status until the caller reloads through setData.
 */
package com.ds.dsll.product.d8.ui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.D8UsersBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the D8 device users: name, an on/off switch (status 0 is enabled), rename and delete.
 * Every action is handed to the Callback with the user's id.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    public final List<D8UsersBean.DataBean> list = new ArrayList<>();
    /**
     * When no callback is set, every action in the row is silently ignored.
     */
    public Callback callback;

    public void setData(List<D8UsersBean.DataBean> data) {
        // The list is copied, so data must be non-null. addAll throws NullPointerException on
        // null.
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so the adapter needs no Context field of
        // its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_d8_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        D8UsersBean.DataBean user = list.get(position);
        holder.nameTv.setText(user.username);
        // The listener is cleared first so that setting the bound state does not report a change.
        holder.statusSwitch.setOnCheckedChangeListener(null);
        // The switch is checked only for status 0. Any other value, for example 1, shows it off.
        holder.statusSwitch.setChecked(user.status == 0);
        // The listener captures this row's user, so rebinding the holder to another user replaces
        // it rather than reporting changes for the old user.
        holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    // isChecked is the switch's new state: true means the switch now shows the
                    // status-0 look.
                    callback.changeStatus(user.id, isChecked);
                }
            }
        });
        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.update(user.id);
                }
            }
        });
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.delete(user.id);
                }
            }
        });
    }

    public interface Callback {
        /**
         * userId is the bean's id, never the row position, so the value stays correct even if the
         * list is reordered.
         */
        void changeStatus(int userId, boolean status);

        void update(int userId);

        void delete(int userId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;
        public final SwitchCompat statusSwitch;
        public final TextView editTv;
        public final TextView deleteTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_user_name);
            statusSwitch = itemView.findViewById(R.id.switch_status);
            editTv = itemView.findViewById(R.id.tv_edit);
            deleteTv = itemView.findViewById(R.id.tv_delete);
        }
    }
}
