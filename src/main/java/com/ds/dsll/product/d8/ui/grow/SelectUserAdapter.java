/*
 * Lists a device's users as name rows in a RecyclerView and tracks one selected name. Tapping a
 * row stores that row's username in selUserName and rebinds every row, so matching rows are
 * highlighted and the rest turn grey.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.D8UsersBean;

import java.util.ArrayList;
import java.util.List;

public class SelectUserAdapter extends RecyclerView.Adapter<SelectUserAdapter.ViewHolder>{

    public final List<D8UsersBean.DataBean> data = new ArrayList<>();
    /**
     * Holds the selected user's name, as a task's username field does. "0" highlights no user.
     */
    public String selUserName = "0";

    @Override
    public int getItemCount() {
        return data.size();
    }

    public String getSelUserName(){
        return selUserName;
    }

    /**
     * Replaces the list with the given entries and redraws every row.
     */
    public void setData(List<D8UsersBean.DataBean> list){
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not trigger a redraw, so rows change only when they are next bound.
     */
    public void setSelUserName(String selUserName){
        this.selUserName = selUserName;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindUser(data.get(position));

        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time because a holder can be rebound to another row.
                // NO_POSITION means the row is being removed or has not yet been laid out.
                int p = holder.getAbsoluteAdapterPosition();
                if (p == RecyclerView.NO_POSITION) {
                    return;
                }
                selUserName = data.get(p).username;
                // A full refresh is needed so that the previously highlighted row is rebound grey.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_user, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.user_name);
        }

        public void bindUser(D8UsersBean.DataBean dataBean){
            nameTv.setText(dataBean.username);

            // The name is compared against selUserName, matching how the click handler stores it.
            if(selUserName.equals(dataBean.username)){
                // Rows whose usernames are equal all receive the highlight.
                nameTv.setBackgroundResource(R.drawable.new_bc_ff0090ff_20dp);
            } else {
                nameTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            }
        }
    }
}
