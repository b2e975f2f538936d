/*
 * A list of a lock's stored credentials in which each row shows the credential's name and an icon
 * chosen by the credential kind. The kind is fixed for the whole adapter by the type passed to the
 * constructor. A row gains an extra marker when its passwordType is "1".
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.utis.LogUtil;

import java.util.List;
import java.util.Map;

public class PasswordManageAdapter extends RecyclerView.Adapter<PasswordManageAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so edits need a notify call from the caller.
     */
    public final List<Map<String, Object>> data;
    public final Context context;
    /**
     * 0 shows the password icon, 1 the fingerprint icon and 2 the card icon; any other value sets
     * no icon.
     */
    public final int type;
    public LayoutInflater inflater;
    public OnMyItemClickListener listener;

    @Override
    public int getItemCount() {
        LogUtil.e("qqqqqqqqqqq11"+data.size());
        return data.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;

    }

    public PasswordManageAdapter(Context context, List<Map<String, Object>> list,int type) {
        LogUtil.e("qqqqqqqqqqq22"+list.size());
        this.data = list;
        this.context = context;
        this.type=type;
    }

    @Override
    public void onBindViewHolder(@NonNull PasswordManageAdapter.ViewHolder holder, final int position) {

        // When passwordType is absent the marker's visibility is left as is, so a recycled row
        // keeps its previous state. The equals("1") check matches only a String, so a numeric 1
        // hides the marker.
        if (data.get(position).get("passwordType")!=null){
            if (data.get(position).get("passwordType").equals("1")){
                holder.img_xc.setVisibility(View.VISIBLE);
            }else {
                holder.img_xc.setVisibility(View.GONE);
            }
        }


        // Falls back to keyId when there is no keyName, so each row needs at least one of the two.
        if (data.get(position).get("keyName")!=null){
            holder.tv_user_item.setText(data.get(position).get("keyName").toString());
        }else {
            holder.tv_user_item.setText(data.get(position).get("keyId").toString());
        }
        // For a type other than 0, 1 or 2, a recycled row keeps its old background.
        if (type==0){
            holder.iv_icon.setBackgroundResource(R.mipmap.password);
        }else if (type==1){
            holder.iv_icon.setBackgroundResource(R.mipmap.zhiwen);
        }else if (type==2){
            holder.iv_icon.setBackgroundResource(R.mipmap.card);

        }

        holder.tv_user_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, null);
        PasswordManageAdapter.ViewHolder viewHolder = new PasswordManageAdapter.ViewHolder(view);
        return viewHolder;
    }




    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_user_item;
        public ImageView iv_icon,img_xc;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_user_item=itemView.findViewById(R.id.tv_user_item);
            iv_icon=itemView.findViewById(R.id.iv_icon);
            img_xc=itemView.findViewById(R.id.img_xc);
        }
    }

    public interface OnMyItemClickListener {
        void myClick(View view, int position);
    }
}
