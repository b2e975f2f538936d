/*
 * Shows the members of one device as rows of name, mobile number, role label and round avatar, and
 * opens a member-details screen when a row is tapped. Rows arrive as maps through setData, which
 * copies them into the adapter's own list. Each row map carries isAdmin, permissionCount and a
 * nested user map, plus an optional shareId and a JSON string under permissionJson.
 * onBindViewHolder reads those keys and parses the permission JSON into view, help and pic
 * strings. It passes them, with the constructor's deviceId, as extras to the started activity.
 */
package com.ds.dsll.old.adapter;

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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.d8.D8MembershipDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class D8FamilyMemberAdapter extends RecyclerView.Adapter<D8FamilyMemberAdapter.VHolder> {

    public final Context context;
    public OnMyItemClickListener listener;
    public final String deviceId;
    /**
     * Owned by the adapter. setData copies entries in, and getData returns this same list, so
     * edits made through it only show after a notify call.
     */
    public final List<Map<String,Object>> list = new ArrayList<>();

    public D8FamilyMemberAdapter(Context context, String deviceId , OnMyItemClickListener listener) {
        this.context = context;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    public List<Map<String,Object>> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Passing the list returned by getData empties the adapter, because the clear runs before the
     * copy.
     */
    public void setData(List<Map<String,Object>> data ) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener ) {
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int i) {
        // Each row must hold isAdmin as a Boolean, permissionCount as an Integer and user as a
        // map. The user map must also have non-null nickName, mobile and userId, because these
        // casts and toString calls have no null checks.
        boolean isAdmin = (boolean)list.get(i).get("isAdmin");
        int permissionCount = (int)list.get(i).get("permissionCount");
        Map<String, Object> user = (Map<String, Object>) list.get(i).get("user");
        holder.tv_name.setText(user.get("nickName").toString());
        holder.tv_phone.setText(user.get("mobile").toString());
        int userId = (int) user.get("userId");
        // view, help and pic default to empty strings and shareId defaults to 0. Rows without
        // shareId or permissionJson still start the details screen with defined extras.
        String view = "", help = "",pic="";
        int shareId = 0;
        if (list!=null&&list.size()>0){
            if (list.get(i).containsKey("shareId")&&list.get(i).get("shareId")!=null){
                shareId=(int)list.get(i).get("shareId");
            }
            if (list.get(i).containsKey("permissionJson")){
                String permissionJson = (String) list.get(i).get("permissionJson");
                // fastjson parses the string into a map, and any key missing from it stays an
                // empty string below. For example, {"view":"a"} gives view "a", help "" and pic
                // "". Values that are present are cast to String, so they must be JSON strings.
                Map<String, Object> permissionMap = JSON.parseObject(permissionJson, Map.class);
                if (permissionMap!=null){
                    view=permissionMap.get("view")==null?"":(String)permissionMap.get("view");
                    help=permissionMap.get("help")==null?"":(String)permissionMap.get("help");
                    pic=permissionMap.get("pic")==null?"":(String)permissionMap.get("pic");
                }

            }
        }

        int defaultImg ;
        if (isAdmin){
            holder.tv_user_type.setText("管理员");
            defaultImg = R.mipmap.ico_touxiang_guanli;
        }else {
            holder.tv_user_type.setText("普通用户");
            defaultImg = R.mipmap.avatar_60;
        }
        // Copied into effectively final locals so the anonymous click listener can capture them.
        int finalShareId = shareId;
        String finalSview = view;
        String finalHelp = help;
        String finalPic = pic;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts from the adapter's own context. headImage carries the user's
                // picture URL, or null when absent, while pic carries the value from the
                // permission JSON. isAdmin is read from the list again at tap time.
                context.startActivity(new Intent(context, D8MembershipDetailsActivity.class)
                        .putExtra("deviceName",user.get("nickName").toString())
                        .putExtra("phone",user.get("mobile").toString())
                        .putExtra("deviceId",deviceId)
                        .putExtra("share_userid", userId)
                        .putExtra("shareId", finalShareId)
                        .putExtra("view", finalSview)
                        .putExtra("help", finalHelp)
                        .putExtra("isAdmin", (Boolean) list.get(i).get("isAdmin"))
                        .putExtra("headImage", user.get("pic") == null ? null : user.get("pic").toString())
                        .putExtra("pic", finalPic));
            }
        });

        // The user's picture is cropped to a circle, and the role's default image is the
        // placeholder while it loads.
        Glide.with(context)
                .load(user.get("pic") == null ? null : user.get("pic").toString())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))//加载圆形图片
                .placeholder(defaultImg)
                .into(holder.img_head);
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_family_member_layout, viewGroup, false);
        return new VHolder(view);
    }
    public class VHolder extends RecyclerView.ViewHolder{

        public ImageView img_head;
        public TextView tv_name;
        public TextView tv_phone;
        public TextView tv_user_type;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_user_type = itemView.findViewById(R.id.tv_user_type);
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position);
    }

}
