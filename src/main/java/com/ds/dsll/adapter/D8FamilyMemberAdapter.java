/*
 * Shows a device's family members in a RecyclerView, with one row for each map passed to setData.
 * Each row takes the name, phone, id and avatar from the row's nested "user" map, and takes the
 * permission count, admin flag, share id and a JSON permission string from the row itself.
 * Administrator rows get the admin badge and no click action. Any other row opens
 * D8MembershipDetailsActivity when tapped, passing the adapter's deviceId, the member's identity,
 * the share id and the parsed view, help and pic values.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.activity.d8.D8MembershipDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class D8FamilyMemberAdapter extends RecyclerView.Adapter<D8FamilyMemberAdapter.VHolder> {
    public Context context;
    public String  deviceId;
    /**
     * The adapter owns this list. setData refills it in place, so getData returns the same
     * instance that is being displayed.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    public OnMyItemClickListener listener;

    public D8FamilyMemberAdapter(Context context,String deviceId, OnMyItemClickListener listener) {
        this.context = context;
        this.deviceId  = deviceId;
        this.listener = listener;
    }

    public List<Map<String, Object>> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the rows into the owned list instead of keeping the caller's list, then redraws every
     * row.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {
        // The isAdmin value is unboxed at the branch below, so a missing isAdmin throws. The casts
        // of permissionCount and userId need Integer values, so a missing or differently typed
        // number fails here.
        Boolean isAdmin = (Boolean) list.get(position).get("isAdmin");
        int  number_permission= (int) list.get(position).get("permissionCount");
        // The user map must hold non-null nickName and mobile values, because toString is called
        // on them here and again in the click handler.
        Map<String,Object> user_list = (Map<String,Object>) list.get(position).get("user");

        holder.tv_name.setText(user_list.get("nickName").toString());
        holder.tv_phone.setText(user_list.get("mobile").toString());

        holder.tv_number_permission.setText("权限数："+number_permission+"个");

        int share_userid = (int) user_list.get("userId");


        // These defaults are sent whenever the row has no shareId or no permissionJson: a share id
        // of 0 and empty permission strings.
        int shareId =0;
        String view ="";
        String help ="";
        String pic ="";
        if(list!=null&&list.size()>0){
            // Both checks are needed, because a shareId key whose value is null would fail the int
            // cast.
            if(list.get(position).containsKey("shareId")&&list.get(position).get("shareId")!=null){
                shareId =(int)  list.get(position).get("shareId");
            }
            if(list.get(position).containsKey("permissionJson")){
                String permissionJson = (String) list.get(position).get("permissionJson");
                // A null result leaves all three values empty. A present value must be a String,
                // or the cast fails; for example, {"view":"1"} gives view "1", help "" and pic "".
                Map permissMap = JSON.parseObject(permissionJson,Map.class);

                if(permissMap!=null){
                    view = permissMap.get("view")==null?"":(String) permissMap.get("view");
                    help = permissMap.get("help")==null?"":(String) permissMap.get("help");
                    pic = permissMap.get("pic")==null?"":(String) permissMap.get("pic");
                }
            }
        }

        int res;

        if (isAdmin) {
            holder.tv_user_type.setText("管理员");
            holder.tv_user_type.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
            res=R.mipmap.ico_touxiang_guanli;
            // A recycled holder may still carry a normal user's click listener
            holder.itemView.setOnClickListener(null);
        } else {
            holder.tv_user_type.setText("普通用户");
            holder.tv_user_type.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
            res=R.mipmap.ico_touxiang_yonghu;

            // The anonymous listener can only capture effectively final locals, and shareId, view,
            // help and pic are reassigned above, so they are copied first.
            int finalShareId = shareId;
            String finalView = view;
            String finalHelp = help;
            String finalPic = pic;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    context. startActivity(new Intent(context, D8MembershipDetailsActivity.class)
                            .putExtra("deviceName",user_list.get("nickName").toString())
                            .putExtra("phone",user_list.get("mobile").toString())
                            .putExtra("deviceId",deviceId)
                            .putExtra("share_userid",share_userid)
                            .putExtra("shareId", finalShareId)
                            .putExtra("view", finalView)
                            .putExtra("help", finalHelp)
                            .putExtra("pic", finalPic)
                    );


                }
            });

        }

        // A null pic hands Glide a null model, so the avatar shows the placeholder chosen by the
        // admin flag.
        Glide.with(context).load(user_list.get("pic") == null ? null : user_list.get("pic").toString()).placeholder(res).into(holder.img_head);


    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member_layout, parent, false);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_head;
        public TextView tv_name,tv_phone,tv_user_type,tv_number_permission;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_head=itemView.findViewById(R.id.img_head);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_phone=itemView.findViewById(R.id.tv_phone);
            tv_user_type=itemView.findViewById(R.id.tv_user_type);
            tv_number_permission=itemView.findViewById(R.id.tv_number_permission);
        }
    }

    public interface OnMyItemClickListener {
        /**
         * The adapter stores an implementation of this callback through the constructor or the
         * setter.
         */
        void myItemClick(int position);

    }
}
