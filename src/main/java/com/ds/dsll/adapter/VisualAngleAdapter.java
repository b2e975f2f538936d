/*
 * Shows up to five device entries as cards in a RecyclerView, each with a picture, name, product
 * type, timestamp, battery icon and online icon. setData replaces the adapter's own copy of the
 * list and refreshes. onBindViewHolder hands each map to VHolder.update, which reads its keys with
 * empty or zero defaults. A tap on a card passes that card's map to the OnMyItemClickListener.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.old.utis.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VisualAngleAdapter extends RecyclerView.Adapter<VisualAngleAdapter.VHolder> {

    public final Context context;
    public OnMyItemClickListener listener;
    /**
     * Adapter-owned copy filled by setData. Later changes to the caller's list are not seen until
     * setData is called again.
     */
    public final List<Map<String,Object>> listPictures = new ArrayList<>();

    public VisualAngleAdapter(Context context,OnMyItemClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Only the first five entries are shown; for example, a list of eight still reports 5.
        if(listPictures.size()>=5){
            return 5;
        }
        return listPictures.size();
    }

    public void setData(List<Map<String,Object>> list){
        listPictures.clear();
        listPictures.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.update(listPictures.get(position));
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the item's root are ignored
        // and RecyclerView supplies default layout parameters.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.visual_angle_item, null);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder{

        public final LinearLayout ll_layout;
        public final ImageView img_pic;
        public final TextView tv_device_name;
        public final TextView tv_msg;
        public final TextView tv_que;
        public final ImageView img_zaixian;
        public final ImageView tv_power;
        public final TextView tv_time;
        public final TextView tv_type;

        public VHolder(@NonNull View itemView) {
            super(itemView);

            ll_layout = itemView.findViewById(R.id.ll_layout);
            img_pic = itemView.findViewById(R.id.img_pic);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_msg = itemView.findViewById(R.id.tv_msg);
            tv_que = itemView.findViewById(R.id.tv_que);
            img_zaixian = itemView.findViewById(R.id.img_zaixian);
            tv_power = itemView.findViewById(R.id.tv_power);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while an item is being removed
                    // or the data is being reset, and such taps are ignored. listener
                    // comes from the constructor or the setter and is not checked for null.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.myItemClick(listPictures.get(pos));
                }
            });

        }

        /**
         * Missing keys fall back to empty text or 0. A non-numeric videotimes or power throws
         * NumberFormatException, since neither parse is caught. A missing videotimes shows the
         * epoch start, formatted in the device's time zone.
         */
        public void update(Map<String, Object> map) {

            String pic = map.get("pic")==null ? "":map.get("pic").toString();
            String devicename = map.get("name")==null?"":map.get("name").toString();
            String productName = map.get("productName")==null?"":map.get("productName").toString();
            String deviceStatus = map.get("deviceStatus")==null?"":map.get("deviceStatus").toString();
            long startTime = map.get("videotimes")==null?0:Long.parseLong(map.get("videotimes").toString());
            Date date = new Date(startTime*1000L); // 传入的值以秒为单位，必须乘以1000，否则显示不对
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(date);
            tv_time.setText(time);
            tv_type.setText(productName);


            String productNo = map.get("productNo")==null?"":map.get("productNo").toString();
            int power = map.get("power")==null?0:Integer.parseInt(map.get("power").toString());
            LogUtil.e("power======"+power);
            // The battery icon steps in bands of 20: 0–20, 21–40, 41–60, 61–80 and 81–100. For
            // example, power 55 shows the 60 icon. A value below 0 or above 100 sets no icon, so a
            // recycled holder keeps the previous card's icon.
            if (power <= 20 && power >= 0) {
                tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_20);
            } else if (power > 20 && power <= 40) {
                tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_40);
            } else if (power > 40 && power <= 60) {
                tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_60);
            } else if (power > 60 && power <= 80) {
                tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_80);
            } else if (power > 80 && power <= 100) {
                tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_100);
            }


            // Product numbers containing doorlock_ use only two levels: above 20 shows full and
            // 0–20 shows low, overriding the band chosen above.
            if(productNo.contains("doorlock_")){
                if(power>20 && power <=100){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_100);
                }else if(power >=0 && power <=20){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_vedio_electric_20);
                }
            }

            // Only a deviceStatus of exactly "1" counts as online.
            if ("1".equals(deviceStatus)) {
                Glide.with(context).load(R.mipmap.ico_home_device_vedio_wifi_on).into(img_zaixian);
            } else {
                Glide.with(context).load(R.mipmap.ico_home_device_vedio_wifi_on_no).into(img_zaixian);
            }

            // With no picture, the placeholder text tv_que takes the place of the time, the
            // ll_layout group and both status icons. Glide still runs below with the empty string.
            if(pic.equals("")){

                tv_que.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
                ll_layout.setVisibility(View.GONE);
                img_zaixian.setVisibility(View.GONE);
                tv_power.setVisibility(View.GONE);
            }else{

                tv_que.setVisibility(View.GONE);
                tv_time.setVisibility(View.VISIBLE);
                ll_layout.setVisibility(View.VISIBLE);
                img_zaixian.setVisibility(View.VISIBLE);
                tv_power.setVisibility(View.VISIBLE);
            }

            RequestOptions options = new RequestOptions();
            // The rounded-corner transform with radius 10 replaces the empty options created on
            // the line above.
            options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide.with(context).load(pic).apply(options).into(img_pic);
            tv_device_name.setText(devicename);
        }
    }


    /**
     * Receives the tapped card's map, taken from the adapter's own copy.
     */
    public interface OnMyItemClickListener{
        void myItemClick(Map<String,Object> map);
    }
}
