/*
 * Lists door passage records, each row showing an avatar loaded with Glide, the pass time and a
 * description. A record with status 1 is shown with the stranger label. Any other record shows the
 * person's name and a label chosen from otype, the way they passed. setData copies the records and
 * refreshes every row.
 */
package com.ds.dsll.product.c8.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.old.bean.UserPassageListBean;
import com.ds.dsll.old.utis.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class PasserOfPassageAdapter extends RecyclerView.Adapter<PasserOfPassageAdapter.VHolder> {

    public final Context context;
    /**
     * Final and filled with new ArrayList, so the null check in getItemCount never returns 0 for
     * that reason.
     */
    public final List<UserPassageListBean.DataBean> value = new ArrayList<>();

    public PasserOfPassageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (this.value == null) {
            return 0;
        } else
            return this.value.size();
    }

    /**
     * Clears and copies; a null list makes addAll throw after the rows were already cleared.
     */
    public void setData(List<UserPassageListBean.DataBean> value) {
        this.value.clear();
        this.value.addAll(value);
        notifyDataSetChanged();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        // The placeholder avatar shows while the image loads and stays if nowImg cannot be loaded.
        Glide.with(this.context)
                .load(this.value.get(position).nowImg)
                .placeholder(R.mipmap.avatar_60)
                .into(holder.img_head);
        holder.tv_time.setText(this.value.get(position).passTs);
        // Status 1 skips the name entirely; every other status builds the name and method
        // sentence.
        if (this.value.get(position).status == 1) {
            holder.tv_user_name.setText("陌生人");
        } else {
            String otype = "";
            // Codes 7 and 27, 21 and 24, and 22 and 25 map to the same labels; an unlisted code
            // leaves otype empty, so the sentence reads with no method between the fixed words.
            switch (this.value.get(position).otype) {
                case 1:
                    otype = "人脸";
                    break;
                case 2:
                    otype = "身份证验证";
                    break;
                case 3:
                    otype = "人脸+身份证验证";
                    break;
                case 5:
                    otype = "密码";
                    break;
                case 7:
                case 27:
                    otype = "远程开门";
                    break;
                case 21:
                    otype = "门禁卡验证";
                    break;
                case 22:
                    otype = "人脸+门禁卡验证";
                    break;
                case 24:
                    otype = "门禁卡验证";
                    break;
                case 25:
                    otype = "人脸+门禁卡验证";
                    break;

            }
            // Example: otype 5 with name "A" yields "A使用密码通行".
            holder.tv_user_name.setText(this.value.get(position).name + "使用" + otype + "通行");
        }

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_passer_passage, parent, false);
        return new VHolder(view);
    }

    /**
     * Holds the three views looked up once per inflated row so binding does not search again.
     */
    public class VHolder extends RecyclerView.ViewHolder {

        public RoundImageView img_head;
        public TextView tv_user_name;
        public TextView tv_time;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            this.img_head = itemView.findViewById(R.id.img_head);
            this.tv_user_name = itemView.findViewById(R.id.tv_user_name);
            this.tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

}
