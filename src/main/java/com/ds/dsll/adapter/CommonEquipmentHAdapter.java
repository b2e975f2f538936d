/*
 * Shows a list of a user's devices in a RecyclerView and opens the matching detail screen when a
 * row is tapped. Each row is a string-keyed map, and setData replaces all rows at once. Binding
 * goes through VHolder.update, which fills in the status icon, device picture, battery level and
 * name. The click listener reads the same shared list at tap time and picks a target screen from
 * the row's productNo. It then copies fields from the map into Intent extras and starts the screen
 * with the adapter's context.
 */
package com.ds.dsll.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.CameraDetailsActivity;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.TanGeCameraDetailsActivity;
import com.ds.dsll.activity.a8.A8DoorLockDetailActivity;
import com.ds.dsll.old.activity.d8.D8DeviceDetailActivity;
import com.ds.dsll.old.activity.h01.DoorLockAddDetailActivity;
import com.ds.dsll.old.activity.h05.DoorLockAddDetailActivity2;
import com.ds.dsll.activity.l8.L8DoorLockDetailActivity;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RoundImageView;
import com.ds.dsll.old.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are plain maps, so every field name used below is a contract with whoever builds the list.
 * A missing required key only shows up as an exception when a row is bound or tapped.
 */
public class CommonEquipmentHAdapter  extends RecyclerView.Adapter<CommonEquipmentHAdapter.VHolder> {
    /**
     * Used for Glide loads, reading the user preferences, checking permissions and starting
     * activities. The doorlock_lh01 branch casts it to Activity to request a permission, so that
     * branch needs an Activity here.
     */
    public final Context context;
    /**
     * The single backing store. Its reference never changes, and setData swaps out its contents.
     * Adapter positions index straight into it, both when binding a row and when handling a tap.
     */
    public final List<Map<String, Object>> list = new ArrayList<>();

    public CommonEquipmentHAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears the list and copies in the caller's elements, so later changes to the caller's list
     * are not seen until setData is called again. notifyDataSetChanged then rebinds every visible
     * row, with no per-item animation.
     */
    public void setData( List<Map<String, Object>> maps) {
        list.clear();
        list.addAll(maps);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        // All per-row display logic lives in VHolder.update, so a recycled holder is fully redrawn
        // for its new row.
        holder.update(list.get(position));
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout is inflated with no parent. Layout params declared on the layout's root
        // element are therefore not resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_new_zhuangtai, null);
        return new VHolder(view);
    }

    /**
     * Caches the row's views. The click listener is installed once per holder, and it looks up the
     * current row only when tapped. This keeps routing correct after the holder is recycled for a
     * different position.
     */
    public class VHolder extends RecyclerView.ViewHolder {
        public RoundImageView img_sb;
        public TextView tv_sb_sbmc;
        public TextView tv_zt;
        public ImageView img_zaixian;
        public ImageView tv_power;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_sb = itemView.findViewById(R.id.img_sb);
            tv_sb_sbmc = itemView.findViewById(R.id.tv_sb_sbmc);
            tv_zt = itemView.findViewById(R.id.tv_zt);
            img_zaixian = itemView.findViewById(R.id.img_zaixian);
            tv_power = itemView.findViewById(R.id.tv_power);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // before a pending layout pass. Returning early avoids calling list.get(-1).
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // The keys deviceId, deviceType, productNo, id, name and productId are read
                    // with toString, so any of them missing throws NullPointerException before any
                    // screen opens. Only pic falls back to an empty string.
                    String code = list.get(position).get("deviceId").toString();
                    String deviceType = list.get(position).get("deviceType").toString();
                    String pNo = list.get(position).get("productNo").toString();
                    String deviceRelationId = list.get(position).get("id").toString();
                    String pic = list.get(position).get("pic") != null ? list.get(position).get("pic").toString() : "";
                    String name = list.get(position).get("name").toString();
                    String productId = list.get(position).get("productId").toString();
                    // Routing is by product number. Exact matches are tried first, then two
                    // substring matches. The first branch that matches wins, and a product number
                    // that matches no branch does nothing.
                    if ("doorsensor_sd01".equals(pNo)) {
                        Intent intent = new Intent(context, JavaScriptActivity.class);
                        // Builds a query URL on the H5 base. For example, productId 7, deviceId
                        // ab12 and relation id 9 give
                        // ".../wap/mobile/device/detail?productid=7&id=ab12&userId=<userId>&deviceRelationId=9&token=<token>".
                        // The user id and token come from the saved user preferences.
                        intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + productId + "&id=" + code +"&userId="+new SharePerenceUtils(context).getUserPreferences().get("userId")+ "&deviceRelationId=" + deviceRelationId+"&token="+ new SharePerenceUtils(context).getUserPreferences().get("token"));
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        context.startActivity(intent);
                    } else if ("smokealarm_cy1".equals(pNo)) {
                        // The same web detail page and extras as the branch above; only the
                        // product number differs.
                        Intent intent = new Intent(context, JavaScriptActivity.class);
                        intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + productId + "&id=" + code + "&userId="+new SharePerenceUtils(context).getUserPreferences().get("userId")+ "&deviceRelationId=" + deviceRelationId+"&token="+ new SharePerenceUtils(context).getUserPreferences().get("token"));
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        context.startActivity(intent);
                    } else if ("doorguard_gb01".equals(pNo) ||"doorguard_gb02".equals(pNo)) {
                        // Both door-guard models share the web detail page used by the two
                        // branches above.
                        Intent intent = new Intent(context, JavaScriptActivity.class);
                        intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + productId + "&id=" + code + "&userId="+new SharePerenceUtils(context).getUserPreferences().get("userId")+ "&deviceRelationId=" + deviceRelationId+"&token="+ new SharePerenceUtils(context).getUserPreferences().get("token"));
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        context.startActivity(intent);
                    }  else if ("doorlock_lh01".equals(pNo)) {
                        // For this lock, data must hold JSON containing bleBindKey. If data or
                        // bleBindKey is missing, the tap ends in a NullPointerException, and mac
                        // is required as well.
                        JSONObject data = JSON.parseObject(list.get(position).get("data").toString());
                        String bleBindKey = data.get("bleBindKey").toString();
                        Intent intent = new Intent(context, DoorLockAddDetailActivity.class);
                        intent.putExtra("deviceId", code);
                        intent.putExtra("bleBindKey", bleBindKey);
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        intent.putExtra("mac", list.get(position).get("mac").toString());
                        // String.valueOf turns an absent deviceStatus into the text "null" instead
                        // of throwing. The later branches that use it behave the same way.
                        intent.putExtra("deviceStatus", String.valueOf(list.get(position).get("deviceStatus")));
                        intent.putExtra("pic", pic);
                        intent.putExtra("name", name);
                        // The screen opens only if fine location is already granted. Otherwise the
                        // system permission request is shown with request code 1001 and nothing
                        // else happens, so the user has to tap the row again once permission is
                        // granted.
                        if (ContextCompat.checkSelfPermission(
                                context, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            // 未获得权限
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
                        } else {
                            // 获得权限
                            context.startActivity(intent);
                        }
                    } else if ("xiaoYiCamera".equals(pNo)) {
                        // uuid is optional and is passed as an empty string when absent.
                        String uuid=list.get(position).get("uuid")!=null?list.get(position).get("uuid").toString():"";
                        Intent intent = new Intent(context, CameraDetailsActivity.class);
                        intent.putExtra("pic", pic);
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        intent.putExtra("deviceStatus", String.valueOf(list.get(position).get("deviceStatus")));
                        intent.putExtra("name", name);
                        intent.putExtra("uuid",uuid);
                        context.startActivity(intent);
                    }else if ("camera_g30".equals(pNo) || "camera_b40".equals(pNo)) {
                        String uuid=list.get(position).get("uuid")!=null?list.get(position).get("uuid").toString():"";
                        Intent intent = new Intent(context, TanGeCameraDetailsActivity.class);
                        intent.putExtra("pic", pic);
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        intent.putExtra("deviceStatus", String.valueOf(list.get(position).get("deviceStatus")));
                        intent.putExtra("name", name);
                        intent.putExtra("uuid",uuid);
                        context.startActivity(intent);
                    }else if ("doorlock_lh05".equals(pNo)){
                        String uuid=list.get(position).get("uuid")!=null?list.get(position).get("uuid").toString():"";
                        Intent intent = new Intent(context, DoorLockAddDetailActivity2.class);
                        intent.putExtra("pic", pic);
                        intent.putExtra("deviceId", code);
                        intent.putExtra("uuid",uuid);
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        intent.putExtra("deviceStatus", String.valueOf(list.get(position).get("deviceStatus")));
                        intent.putExtra("name", name);
                        context.startActivity(intent);
                    } else if (pNo.equals("doorlock_a8") || pNo.equals("doorlock_l8pro")||pNo.equals("doorlock_a8progd")||pNo.equals("doorlock_l8progd")) {
                        String P2PId = list.get(position).get("p2pid").toString();
                        String serviceAddress = list.get(position).get("serviceAddress").toString();
                        String data;
                        String bleBindKey = "";
                        // An absent data value is turned into the text "null". A data value whose
                        // own text is "null" is therefore treated the same as absent.
                        if (list.get(position).get("data") == null) {
                            data = "null";
                        } else {
                            data = list.get(position).get("data").toString();
                        }
                        // bleBindKey stays an empty string when there is no data or the JSON lacks
                        // the key.
                        if (!data.equals("null")) {
                            JSONObject object = JSON.parseObject(data);
                            if (object.containsKey("bleBindKey")) {
                                bleBindKey = object.get("bleBindKey").toString();
                            }
                        }
                        // serviceAddress is expected as "host:port". For example,
                        // "relay.example:3478" gives IpPort "relay.example" and IpDuan "3478".
                        // With no colon, strings[1] throws ArrayIndexOutOfBoundsException, and any
                        // text after a second colon is dropped.
                        String[] strings = serviceAddress.split(":");
                        LogUtil.e("cqcqcq===p2pid" + P2PId);
                        LogUtil.e("cqcqcq===" + strings[0]);
                        LogUtil.e("cqcqcq===" + strings[1]);
                        Intent intent = new Intent(context, A8DoorLockDetailActivity.class);
                        intent.putExtra("IpPort", strings[0]);
                        intent.putExtra("IpDuan", strings[1]);
                        // In this group DevId is the device's p2pid. The next branch uses the
                        // lowercase mac instead.
                        intent.putExtra("DevId", P2PId);
                        intent.putExtra("deviceId", code);
                        intent.putExtra("bleBindKey", bleBindKey);
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        // The product number is passed on so the shared detail screen can tell
                        // which model it is showing.
                        intent.putExtra("deviceDetaiMapper", pNo);
                        intent.putExtra("mac", list.get(position).get("mac").toString());
                        intent.putExtra("deviceStatus", String.valueOf(list.get(position).get("deviceStatus")));
                        intent.putExtra("pic", pic);
                        intent.putExtra("name", name);
                        context.startActivity(intent);
                    } else if ("doorlock_l8".equals(pNo)|| "doorlock_a8_s".equals(pNo)|| "doorlock_l8f".equals(pNo) ||"doorlock_a8f".equals(pNo)|| "doorlock_l8gd".equals(pNo) ||"doorlock_a8gd".equals(pNo)|| "doorlock_l8fgd".equals(pNo) ||"doorlock_a8fgd".equals(pNo)) {
                        // Unlike the A8-pro group, p2pid and serviceAddress may be absent here.
                        // p2pid is only logged, and a fixed default host:port is used when no
                        // address is stored.
                        String P2PId = list.get(position).get("p2pid") == null ? "" : list.get(position).get("p2pid").toString();
                        String serviceAddress = list.get(position).get("serviceAddress") == null ? "203.0.113.10:3478" : list.get(position).get("serviceAddress").toString();
                        String data;
                        String bleBindKey = "";
                        if (list.get(position).get("data") == null) {
                            data = "null";
                        } else {
                            data = list.get(position).get("data").toString();
                        }
                        if (!data.equals("null")) {
                            JSONObject object = JSON.parseObject(data);
                            if (object.containsKey("bleBindKey")) {
                                bleBindKey = object.get("bleBindKey").toString();
                            }
                        }
                        String[] strings = serviceAddress.split(":");
                        LogUtil.e("cqcqcq===p2pid" + P2PId);
                        LogUtil.e("cqcqcq===" + strings[0]);
                        LogUtil.e("cqcqcq===" + strings[1]);
                        Intent intent = new Intent(context, L8DoorLockDetailActivity.class);
                        intent.putExtra("IpPort", strings[0]);
                        intent.putExtra("IpDuan", strings[1]);
                        // The MAC is lowercased for DevId, while the mac extra keeps its original
                        // case. mac is still a required key.
                        intent.putExtra("DevId", list.get(position).get("mac").toString().toLowerCase());
                        intent.putExtra("deviceId", code);
                        intent.putExtra("bleBindKey", bleBindKey);
                        intent.putExtra("deviceRelationId", deviceRelationId);
                        intent.putExtra("deviceDetaiMapper", pNo);
                        intent.putExtra("mac", list.get(position).get("mac").toString());
                        intent.putExtra("deviceStatus", String.valueOf(list.get(position).get("deviceStatus")));
                        intent.putExtra("pic", pic);
                        intent.putExtra("name", name);
                        context.startActivity(intent);
                        // Ends the handler. This behaves the same as reaching the end of the
                        // if-chain.
                        return;
                    } else if ("camera_d8".equals(pNo)) {
                        // For this camera, p2pid and identify are required. wifi, fourG and
                        // deviceStatus default to the text "0" when absent.
                        String P2PId = list.get(position).get("p2pid").toString();//设备P2PID
                        String identify = list.get(position).get("identify").toString();//设备标识
                        String wifi = list.get(position).get("wifi") == null ? "0" : list.get(position).get("wifi").toString();//是否wifi 否0 是1
                        String fourG = list.get(position).get("fourG") == null ? "0" : list.get(position).get("fourG").toString();//是否4g 否0 是1
                        String deviceStatus = list.get(position).get("deviceStatus") == null ? "0" : list.get(position).get("deviceStatus").toString();//是否在线 否0 是1
                        context.startActivity(new Intent(context, D8DeviceDetailActivity.class).putExtra("deviceRelationId", deviceRelationId)
                                .putExtra("identify", identify)
                                .putExtra("deviceId", code)
                                .putExtra("wifi", wifi)
                                .putExtra("fourG", fourG)
                                .putExtra("deviceStatus", deviceStatus)
                                .putExtra("p2pId", P2PId)
                                .putExtra("name", name)
                        );

                    }else if (pNo.contains("nas_s8")) {
                        // Matches any product number containing "nas_s8", not just an exact one.
                        // p2pid is optional here, but identify is still read with toString, so it
                        // must be present.
                        String P2PId = list.get(position).get("p2pid") == null ? "" : list.get(position).get("p2pid").toString();//设备P2PID
                        String wifi = list.get(position).get("wifi") == null ? "0" : list.get(position).get("wifi").toString();//是否wifi 否0 是1
                        String fourG = list.get(position).get("fourG") == null ? "0" : list.get(position).get("fourG").toString();//是否4g 否0 是1
                        String deviceStatus = list.get(position).get("deviceStatus") == null ? "0" : list.get(position).get("deviceStatus").toString();//是否在线 否0 是1
                        context.startActivity(new Intent(context, NASDeviceHomePageActivity.class)
                                .putExtra("deviceId", code)
                                .putExtra("deviceRelationId",deviceRelationId)
                                .putExtra("productNo", pNo)
                                .putExtra("name", name)
                                .putExtra("p2pId", P2PId)
                                .putExtra("wifi", wifi)
                                .putExtra("fourG", fourG)
                                .putExtra("deviceStatus", deviceStatus)
                                .putExtra("identify", list.get(position).get("identify").toString())
                        );
                        return;
                    } else if (pNo.contains("telephone_t8")) {
                        // This phone model opens the same detail screen, with the same extras and
                        // defaults, as the camera_d8 branch.
                        Log.d("wzd", "deviceId:" + code);
                        String P2PId = list.get(position).get("p2pid").toString();//设备P2PID
                        String identify = list.get(position).get("identify").toString();//设备标识
                        String wifi = list.get(position).get("wifi") == null ? "0" : list.get(position).get("wifi").toString();//是否wifi 否0 是1
                        String fourG = list.get(position).get("fourG") == null ? "0" : list.get(position).get("fourG").toString();//是否4g 否0 是1
                        String deviceStatus = list.get(position).get("deviceStatus") == null ? "0" : list.get(position).get("deviceStatus").toString();//是否在线 否0 是1
                        context.startActivity(new Intent(context, D8DeviceDetailActivity.class).putExtra("deviceRelationId", deviceRelationId)
                                .putExtra("identify", identify)
                                .putExtra("deviceId", code)
                                .putExtra("wifi", wifi)
                                .putExtra("fourG", fourG)
                                .putExtra("deviceStatus", deviceStatus)
                                .putExtra("p2pId", P2PId)
                                .putExtra("name", name)
                        );
                    }
                }
            });
        }

        /**
         * Redraws every part of the row from the map. A recycled holder keeps the previous row's
         * visuals only where a branch below sets nothing.
         */
        public void update(Map<String, Object> stringObjectHashMap) {
            img_zaixian.setVisibility(View.GONE);
            // The map value is compared against the string "1". Any other value, including null or
            // a non-string, shows the offline image.
            if ("1".equals(stringObjectHashMap.get("deviceStatus"))) {
                Glide.with(context).load(R.mipmap.ico_home_device_online2).into(img_zaixian);
            }else{
                Glide.with(context).load(R.mipmap.ico_home_device_offline2).into(img_zaixian);
            }
            // The picture URL is cast to String, so a pic value that is neither a String nor null
            // throws ClassCastException.
            Glide.with(context).load((String) stringObjectHashMap.get("pic")).into(img_sb);
            // Defaults to an empty string so that the doorlock_ check below is simply false for
            // rows without a product number.
            String productNo = stringObjectHashMap.get("productNo") == null ? "" : stringObjectHashMap.get("productNo").toString();
            String dataString;
            if (stringObjectHashMap.get("data") == null) {
                dataString = "null";
            } else {
                dataString = stringObjectHashMap.get("data").toString();
            }
            // The battery view is shown only when data is present. power falls back to 0 when the
            // key is missing, which selects the lowest band. A non-integer value such as "55.5"
            // makes parseInt throw NumberFormatException.
            if (!dataString.equals("null")) {
                tv_power.setVisibility(View.VISIBLE);
                JSONObject data = JSON.parseObject(dataString);
                int power = 0;
                if (data.get("power") != null) power = Integer.parseInt(data.get("power").toString());
                LogUtil.e("data_power===" + power);
                // Five bands of width 20, each with an inclusive upper bound. For example, 40
                // selects lan40 and 41 selects lan60. A value below 0 or above 100 matches no
                // band, so the background set on an earlier bind stays.
                if (power<=20 && power>=0){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan20);
                }else if (power>20&&power<=40){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan40);
                }else if (power>40&&power<=60){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan60);
                }else if (power>60&&power<=80){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan80);
                }else if (power>80&&power<=100){
                    tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan100);
                }
                // Door locks use only two levels and overwrite the choice above. For example,
                // power 45 first selects lan60 and then becomes lan100, while 15 stays lan20.
                if (productNo.contains("doorlock_")){
                    if (power <=100 && power > 20) {
                        tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan100);
                    } else if (power <= 20 && power >=0) {
                        tv_power.setBackgroundResource(R.mipmap.ico_home_device_electric_lan20);
                    }
                }
            } else {
                tv_power.setVisibility(View.GONE);
            }


            // The name is cast to String, so a non-string name throws ClassCastException, and a
            // null name clears the text.
            tv_sb_sbmc.setText((String) stringObjectHashMap.get("name"));

        }
    }
    private void isDeviceType(VHolder holder, Map<String, Object> stringObjectHashMap,int arg,int off) {
        if ("1".equals(stringObjectHashMap.get("deviceStatus"))) {
            //设备在线
            Glide.with(context).load(arg).into(holder.img_sb);
        }else{
            //设备离线
            Glide.with(context).load(off).into(holder.img_sb);
        }
    }
}
