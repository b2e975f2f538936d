/*
 * A RecyclerView list of permanent lock members that shows each member's lockUserName after
 * passing it through Utils.GbkTostring. Tap and long-press callbacks report the row position to
 * the host. These callbacks are attached only if they were set before the row is bound.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.Utils;

import java.util.List;
import java.util.Map;

public class PermanmentMembersAdapter extends RecyclerView.Adapter<PermanmentMembersAdapter.ViewHolder> {
    public List<Map<String, Object>> data;
    public Context context;
    public String mac;
    public int type;
    public OnitemClick onitemClick;
    public OnitemLongClick onitemLongClick;
    public LayoutInflater inflater;
    /**
     * Leaves data null, so a list must be assigned to data before RecyclerView asks for the item
     * count.
     */
    public PermanmentMembersAdapter() {

    }
    public PermanmentMembersAdapter(Context context, List<Map<String, Object>> data) {
        this.data=data;
        this.context=context;
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnitemClick(OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }
    public void setOnitemLongClick(OnitemLongClick onitemLongClick) {
        this.onitemLongClick = onitemLongClick;
    }

    /**
     * Also stores type and mac alongside the data, which stays the caller's list by reference.
     */
    public PermanmentMembersAdapter(Context context, List<Map<String, Object>> list, int type, String mac) {
        this.data=list;
        this.context=context;
        this.type=type;
        this.mac = mac;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Any failure, such as a missing lockUserName, is printed and skipped, so the row keeps
        // the text and listeners from its last bind.
        try {
            String s = Utils.GbkTostring(data.get(position).get("lockUserName").toString());
            holder.tv_user_item.setText(s);
            // A listener set after a row is bound reaches that row only when it is bound again,
            // for example after a notify call.
            if (onitemClick!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onitemClick.itemclick(position);
                    }
                });
            };
            if (onitemLongClick!=null){
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onitemLongClick.lonitemclick(position);
                        // Returning true consumes the long press, so a normal tap does not also
                        // fire after it.
                        return true;
                    }
                });
            };

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, null);
        return new ViewHolder(view);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_user_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_user_item=itemView.findViewById(R.id.tv_user_item);

        }
    }

    public interface OnitemClick {
        void itemclick(int position);
    }
    public interface OnitemLongClick {
        void lonitemclick(int position);
    }
}
