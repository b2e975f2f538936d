/*
 * Lets the user pick a product type before adding a device to a room. On creation it reads the
 * saved token from preferences and the room details from the launching Intent. It then posts a
 * product-list request and fills the grid from the returned data. A tap on a grid cell looks up
 * that row's deviceDetaiMapper and opens GateMagnetismAddActivity, forwarding the product and room
 * details. The response replaces mapList, and the click handler indexes into mapList by grid
 * position, so the two must stay in step.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.ProductAdapter;
import com.ds.dsll.bean.ProductgroupBean;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Callers must be running on API level N or higher before starting this activity.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ChooseDeviceSortActivity extends AppCompatActivity {

    public GridView grid_device_sort;
    public ImageView img_sblx_back;
    public ImageView img_sort_saosao;
    public Intent intent;
    public ProductgroupBean productgroupBean;
    public ProductAdapter productAdapter;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Filled from the stored user preferences in inirData and sent as the token header on the
     * product-list request.
     */
    public String token = "";
    /**
     * roomId, roomName and signType come from the launching Intent and are forwarded unchanged to
     * the add-device screen; each is null if the caller did not supply that extra.
     */
    public String roomId = "";
    public String roomName = "";
    public String signType = "";
    /**
     * Starts empty and is replaced by the response's data list; grid positions map directly to its
     * indexes.
     */
    public List<Map<String, Object>> mapList = new ArrayList<>();
    public MyProgressDialog myProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_device_sort);
        inirData();
    }

    private void inirData() {
        img_sblx_back = (ImageView) findViewById(R.id.img_sblx_back);
        grid_device_sort = (GridView) findViewById(R.id.grid_device_sort);
        img_sort_saosao = (ImageView) findViewById(R.id.img_sort_saosao);

        sharePerenceUtils = new SharePerenceUtils(ChooseDeviceSortActivity.this);
        Map<String, ?> map = sharePerenceUtils.getUserPreferences();
        // The cast expects the token preference to be stored as a String.
        token = (String) map.get("token");


        intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        signType = intent.getStringExtra("signType");
        // The request is issued before the listeners below are attached; the grid only gets items
        // once the response arrives.
        getDeviceSorrList();

        img_sblx_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        grid_device_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a map from the parsed JSON. Its id is turned into text with
                // toString, so numeric ids reach the next screen as strings. The id and pic
                // entries must be present, because toString is called on them.
                String name = (String) mapList.get(position).get("name");
                String deviceDetaiMapper = (String) mapList.get(position).get("deviceDetaiMapper");
                String productNo = (String) mapList.get(position).get("productNo");
                String productId = mapList.get(position).get("id").toString();
                //根据不同品类 传递不同参数
                if ("doorsensor_sd01".equals(deviceDetaiMapper)) {
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", name);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    // The next screen receives an empty imei, not a missing extra.
                    intent.putExtra("imei", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("smokealarm_cy1".equals(deviceDetaiMapper)) {
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", name);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("imei", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("doorguard_gb01".equals(deviceDetaiMapper) || "doorguard_gb02".equals(deviceDetaiMapper)) {
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", name);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("sn", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("doorlock_lh01".equals(deviceDetaiMapper)) {
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("deviceName", name);
                    intent.putExtra("signType", signType);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("productName", name);
                    intent.putExtra("deviceId", productId);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("mac", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("doorlock_lh05".equals(deviceDetaiMapper)) {
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", name);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("imei", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("xiaoYiCamera".equals(deviceDetaiMapper)) {
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", name);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("sn", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                }
            }
        });

        // The scan icon currently only closes the screen, the same as the back icon.
        img_sort_saosao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a cancelable progress dialog and posts an empty form body with only the token header.
     * Both callbacks dismiss the dialog first, so it closes whether the request fails or returns.
     */
    public void getDeviceSorrList() {
        myProgressDialog = new MyProgressDialog(ChooseDeviceSortActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map map = new HashMap();
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            System.out.println("=======GETPRODUCTLIST=====" + HttpUrl.GETPRODUCTLIST);
            OkhttpUtil.okHttpPost(HttpUrl.GETPRODUCTLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response=getDeviceSorrList==" + response);
                    // The JSON is parsed into a raw Map so the code can check for a status key
                    // before reading code.
                    Map map = JSON.parseObject(response, Map.class);
                    // A status key marks an error-shaped body, shown only as a generic failure
                    // toast; otherwise code decides the outcome.
                    if (map.containsKey("status")) {
                        Toast.makeText(ChooseDeviceSortActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // The cast requires code to be present and parsed as an Integer.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            // The typed bean is kept in a field, while the grid is driven from the
                            // raw map list below.
                            productgroupBean = JSON.parseObject(response, ProductgroupBean.class);
                            // The field is replaced rather than filled, so the click handler sees
                            // the new list and positions line up with the new adapter.
                            mapList = (List<Map<String, Object>>) map.get("data");
                            productAdapter = new ProductAdapter(mapList, ChooseDeviceSortActivity.this);
                            grid_device_sort.setAdapter(productAdapter);
                        } else {
                            // For a non-zero code, the server's msg is shown as the toast text.
                            Toast.makeText(ChooseDeviceSortActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
