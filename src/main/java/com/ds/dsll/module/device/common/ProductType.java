/*
 * Holds the product-type string constants, plus static launchers that turn one RoomDevices.Data
 * record into the screen for that kind of device. Each launcher builds a fresh Intent, copies
 * chosen fields of the record into extras under literal keys, and starts the target activity on
 * the given context. The launchers share no state and can be called in any order. There are a few
 * exceptions: h1Detail may request the location permission instead of opening its screen, a8Detail
 * and ipcDetail split the service address into ip and port extras, and dsLockDetail only caches a
 * LockConfig in LockCenter.
 */
package com.ds.dsll.module.device.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.request.DeviceDetail;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.h01.DoorLockAddDetailActivity;
import com.ds.dsll.old.activity.h05.DoorLockAddDetailActivity2;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.product.a8.ui.home.A8DeviceActivity;
import com.ds.dsll.product.c8.ui.C8DeviceActivity;
import com.ds.dsll.product.d8.ui.device.D8DeviceActivity;
import com.ds.dsll.product.ipc.home.IpcDeviceActivity;
import com.ds.dsll.product.lock.core.LockCenter;
import com.ds.dsll.product.lock.core.LockConfig;
import com.ds.dsll.product.lock.core.LockType;
import com.ds.dsll.product.p8.home.P8DeviceActivity;
import com.ds.dsll.product.p8.sub.socket.SocketDeviceActivity;
import com.ds.dsll.product.p8.sub.sw.SwitchDeviceActivity;
import com.ds.dsll.product.t8.ui.activity.T8DeviceActivity;
import com.google.gson.Gson;

public class ProductType {

    //网关
    public static final String P8 = "gateway_p8";
    //继电器
    public static final String P8_RELAY = "gateway_relay";
    //nas
    public static final String S8 = "nas_s8";
    //网络摄像头
    public static final String D8 = "camera_d8";
    //网络摄像头
    public static final String IPC = "camera_ipc";
    //插座
    public static final String SOCKET = "socket";
    //H1
    public static final String H1 = "doorlock_lh01";
    //H5 DEMO
    public static final String H5 = "doorlock_lh05";
    //A8
    public static final String A8 = "doorlock_a8";
    public static final String L8 = "doorlock_l8";
    public static final String L8PRO = "doorlock_l8pro";
    public static final String T8 = "telephone_t8";
    //门磁
    public static final String SD = "doorsensor_sd01";
    //猫眼
    public static final String C8D = "doorguard_c8d";
    //猫眼
    public static final String GB = "doorguard_gb";
    //烟感
    public static final String CY = "smokealarm_cy1";
    //开关
    public static final String SWITCH_LINE = "switch_line";
    public static final String SWITCH_K8 = "switch_k8";


    /**
     * H5 设备详情页
     *
     * @param context
     * @param data
     */
    public static void javaScriptDetail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, JavaScriptActivity.class);
        // The page gets the product id, device id, current user id, relation id and session token
        // as query parameters, which are appended as-is after HttpUrl.H5BASEURL.
        String URL = HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + data.getProductId() + "&id=" + data.getDeviceId()
                + "&userId=" + UserData.INSTANCE.getUserId() + "&deviceRelationId=" + data.getId()+"&token="+UserData.INSTANCE.getToken();
        intent.putExtra("url", URL);
        // The relation id is passed a second time as its own extra, next to the URL.
        intent.putExtra("deviceRelationId", data.getId());
        context.startActivity(intent);
    }

    /**
     * h5的锁新ActivityDemo
     *
     * @param context
     * @param data
     */
    public static void h5Detail(Context context, RoomDevices.Data data) {
        // A null uuid becomes "", so the extra is never null; any other value is turned into its
        // toString() form.
        String uuid = data.getUuid() != null ? data.getUuid().toString() : "";
        Intent intent = new Intent(context, DoorLockAddDetailActivity2.class);
        intent.putExtra("pic", data.getPic());
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("uuid", uuid);
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("deviceStatus", data.getDeviceStatus());
        intent.putExtra("name", data.getName());
        context.startActivity(intent);
    }

    /**
     * 门锁 h1
     *
     * @param context
     * @param data
     */
    public static void h1Detail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, DoorLockAddDetailActivity.class);
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("bleBindKey", data.getBleBindKey());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("mac", data.getMac());
        intent.putExtra("power", data.getPower());
        intent.putExtra("deviceStatus", data.getDeviceStatus());
        intent.putExtra("pic", data.getPic());
        intent.putExtra("name", data.getName());

        // If fine location is not granted, the permission is requested with request code 1001 and
        // the screen is not opened on this call, so the caller has to invoke h1Detail again once
        // permission is granted. The cast means context must be an Activity here, or a
        // ClassCastException is thrown.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        }else{
            context.startActivity(intent);
        }

    }

    /**
     * nas
     *
     * @param context
     * @param data
     */
    public static void s8Detail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, NASDeviceHomePageActivity.class);
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("identify", data.getIdentify());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("productNo", data.getProductNo());
        intent.putExtra("name", data.getName());
        intent.putExtra("p2pId", data.getP2pid());
        // getWifi() and getFourG() must both be non-null, since toString() is called on them;
        // their values travel as strings.
        intent.putExtra("wifi", data.getWifi().toString());
        intent.putExtra("fourG", data.getFourG().toString());
        intent.putExtra("deviceStatus", data.getDeviceStatus());
        intent.putExtra("home_flag", data.isHomeShare);
        context.startActivity(intent);
    }

    /**
     * 网关
     *
     * @param context
     * @param data
     */
    public static void p8Detail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, P8DeviceActivity.class);
        intent.putExtra("p2pId", data.getP2pid());
        intent.putExtra("name", data.getName());
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceRelationId", data.getId());
        context.startActivity(intent);
    }

    /**
     * 网络摄像头
     *
     * @param context
     * @param data
     */
    public static void d8Detail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, D8DeviceActivity.class);
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("p2pId", data.getP2pid());
        intent.putExtra("home_flag", data.isHomeShare);
        context.startActivity(intent);
    }

    /**
     * 插座
     *
     * @param context
     * @param data
     */
    public static void socketDetail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, SocketDeviceActivity.class);
        // Socket and switch screens get the gateway's P2P id field under "p2pId", not the device's
        // own getP2pid().
        intent.putExtra("p2pId", data.gatewayDeviceP2PId);
        intent.putExtra("name", data.getName());
        intent.putExtra("identify", data.getIdentify());
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("deviceStatus", data.getDeviceStatus());
        // deviceSwitchStatus is read straight from the field, and no other launcher here passes
        // it.
        intent.putExtra("deviceSwitchStatus", data.deviceSwitchStatus);

        context.startActivity(intent);
    }


    /**
     * 开关
     *
     * @param context
     * @param data
     */
    public static void switchDetail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, SwitchDeviceActivity.class);
        intent.putExtra("p2pId", data.gatewayDeviceP2PId);
        intent.putExtra("identify", data.getIdentify());
        intent.putExtra("name", data.getName());
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("deviceStatus", data.getDeviceStatus());

        context.startActivity(intent);
    }

    /**
     * A8
     *
     * @param context
     * @param data
     */
    public static void a8Detail(Context context, RoomDevices.Data data) {
        //设备id转为小写
        String identify = data.getIdentify().toLowerCase();
        Intent intent = new Intent(context, A8DeviceActivity.class);
        String serviceAddress = data.getServiceAddress();
        if (!TextUtils.isEmpty(serviceAddress)) {
            String[] split = serviceAddress.split(":");
            if (split != null && split.length > 1) {
                intent.putExtra("ip", split[0]);
                intent.putExtra("port", split[1]);
            }
        }
        String productNo = data.getProductNo();
        // Every occurrence of "gd" is removed, for example "xgd1" becomes "x1". getProductNo()
        // must be non-null here, and getIdentify() above must be non-null as well.
        productNo = productNo.replace("gd", "");
        // A8 screens get the lowercased identify as their P2P id, not getP2pid().
        intent.putExtra("p2pId", identify);

        // bleBindKey当为空时解析data
        if (TextUtils.isEmpty(data.getBleBindKey())) {
            // If the record has no bleBindKey, the raw JSON from getData() is parsed as a
            // DeviceDetail and its key is used. Gson returns null for null input, and that case
            // falls through to the empty string, so "bleBindKey" is always present. Malformed JSON
            // makes Gson throw JsonSyntaxException.
            DeviceDetail deviceDetail = new Gson().fromJson(data.getData(), DeviceDetail.class);
            if (deviceDetail != null && !TextUtils.isEmpty(deviceDetail.bleBindKey)) {
                intent.putExtra("bleBindKey", deviceDetail.bleBindKey);
            } else {
                intent.putExtra("bleBindKey", "");
            }

        } else {
            intent.putExtra("bleBindKey", data.getBleBindKey());
        }

        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceRelationId", data.getId());
        // This is the product number with "gd" stripped, not the raw value.
        intent.putExtra("productNo", productNo);
        intent.putExtra("device_mac",data.getMac());
        intent.putExtra("deviceStatus", data.getDeviceStatus());
        intent.putExtra("power",data.getPower());
        intent.putExtra("pic", data.getPic());
        intent.putExtra("name", data.getName());
        intent.putExtra("home_flag", data.isHomeShare);
        // The unparsed JSON is forwarded as well, under "data".
        intent.putExtra("data", data.getData());
        context.startActivity(intent);
    }

    /**
     * 　网络摄像头升级版
     *
     * @param context
     * @param data
     */
    public static void ipcDetail(Context context, RoomDevices.Data data) {
        // The ip/port handling below works like a8Detail, but the P2P id comes from getP2pid() and
        // the product number is passed unchanged.
        Intent intent = new Intent(context, IpcDeviceActivity.class);
        String serviceAddress = data.getServiceAddress();
        if (!TextUtils.isEmpty(serviceAddress)) {
            String[] split = serviceAddress.split(":");
            if (split != null && split.length > 1) {
                intent.putExtra("ip", split[0]);
                intent.putExtra("port", split[1]);
            }
        }
        intent.putExtra("p2pId", data.getP2pid());
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("productNo", data.getProductNo());
        intent.putExtra("name", data.getName());
        // The serial number goes under "deviceSn", which is IntentExtraKey.DEVICE_SN; c8Detail
        // uses "sn" instead.
        intent.putExtra("deviceSn", data.getSn());
        context.startActivity(intent);
    }

    /**
     * 新智能门锁锁
     *
     * @param context
     * @param data
     */
    public static void dsLockDetail(Context context, RoomDevices.Data data) {
        // No activity is started here. The record is only turned into a LockConfig and registered
        // in LockCenter under its lowercased identify, so identifiers that differ only in case
        // share one entry.
        String identify = data.getIdentify().toLowerCase();
        // Only the first call for an identify creates a config. Later calls leave the cached
        // config untouched, even if the record has changed since.
        if(LockCenter.INSTANCE.getConfig(identify) == null){
            LockConfig config = new LockConfig(data);
            LockCenter.INSTANCE.putConfig(identify, config);
        }
    }

    /**
     * 跳转智能摄像机
     *
     * @param context
     * @param data
     */
    public static void c8Detail(Context context, RoomDevices.Data data) {
        Intent intent = new Intent(context, C8DeviceActivity.class);
        intent.putExtra("deviceRelationId", data.getId());
        // C8 screens use their own key names, "deviceName", "deviceid" with a lowercase i and
        // "sn", instead of the "name", "deviceId" and "deviceSn" used elsewhere.
        intent.putExtra("deviceName", data.getName());
        intent.putExtra("deviceid", data.getDeviceId());
        intent.putExtra("sn", data.getSn());
        intent.putExtra("roomId", data.getRoomId());
        intent.putExtra("p2pId", data.getP2pid());
        // adminType is read straight from the field and is passed only to this screen.
        intent.putExtra("adminType", data.adminType);
        intent.putExtra("deviceStatus", data.getDeviceStatus());
        intent.putExtra("home_flag", data.isHomeShare);
        //在跳转进入设备页面的时候，将productNo传入
        intent.putExtra("productNo",data.getProductNo());
        context.startActivity(intent);
    }

    /**
     * t8 屏幕
     *
     * @param context
     * @param data
     */
    public static void t8Detail(Context context, RoomDevices.Data data) {
        // T8 screens receive only identifiers: device id, serial number, relation id and P2P id.
        Intent intent = new Intent(context, T8DeviceActivity.class);
        intent.putExtra("deviceId", data.getDeviceId());
        intent.putExtra("deviceSn", data.getSn());
        intent.putExtra("deviceRelationId", data.getId());
        intent.putExtra("p2pId", data.getP2pid());
        context.startActivity(intent);
    }

    /**
     * Returns true if LockType places identify in the H8, L8 or A8 series, checked in that order
     * with short-circuiting.
     */
    public static boolean isDsLock(String identify) {
        return LockType.isH8Series(identify) || LockType.isL8Series(identify) || LockType.isA8Series(identify);
    }

}
