/*
 * Shows a grid of products fetched from the server and, when a tapped product has one of six known
 * deviceDetaiMapper values, opens GateMagnetismAddActivity with that product and the room passed
 * in by the caller. inirData reads roomId, roomName and signType from the launching intent and
 * starts getDeviceSorrList, whose reply replaces mapList and installs a ProductAdapter over it.
 * The grid click handler reads the tapped row from that same mapList by position, so rows and
 * cells stay aligned because the adapter is built from that list. The back and scan icons both
 * just close the screen.
 */
package com.ds.dsll.old.activity;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.ProductAdapter;
import com.ds.dsll.old.bean.ProductgroupBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Callers must only use this class on API level 24 (Android N) or newer, and lint checks this.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ChooseDeviceSortActivity extends AppCompatActivity {

    /**
     * A new dialog is created for each product list request, and both the success and failure
     * callbacks dismiss it.
     */
    public MyProgressDialog myProgressDialog;
    /**
     * roomId, roomName and signType are copied from the launching intent and passed unchanged to
     * the add screen; they are null when the caller did not set them.
     */
    public String token = "", roomId = "", roomName = "", signType = "";
    public ImageView img_sblx_back, img_sort_saosao;
    public GridView grid_device_sort;
    /**
     * Rows of the product list, each a map read by the keys name, deviceDetaiMapper, productNo, id
     * and pic; it stays empty until the first successful reply, so before then the grid has no
     * items to tap.
     */
    public List<Map<String, Object>> mapList = new ArrayList<>();
    public ProductAdapter productAdapter;
    /**
     * Holds the launching intent at first, then each item click overwrites it with the intent sent
     * to the add screen; the extras are read in inirData before any overwrite.
     */
    public Intent intent;
    public ProductgroupBean productgroupBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_device_sort);
        inirData();
    }

    //初始化资源
    private void inirData() {
        img_sblx_back = findViewById(R.id.img_sblx_back);
        grid_device_sort = findViewById(R.id.grid_device_sort);
        img_sort_saosao = findViewById(R.id.img_sort_saosao);

        // The token comes from the shared user session and is sent as the only header of the
        // product list request.
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        roomId = intent.getStringExtra("roomId");//获取上个界面传过来的参数roomId
        roomName = intent.getStringExtra("roomName");//获取上个界面传过来的参数roomName
        signType = intent.getStringExtra("signType");//获取上个界面传过来的标识
        //默认获取产品列表数据
        getDeviceSorrList();
        //设置返回事件
        img_sblx_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设备点击事件
        grid_device_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every branch reads the tapped row by position from mapList; id and pic must be
                // present in the row, because toString is called on them.
                String productName = (String) mapList.get(position).get("name");
                String deviceDetaiMapper = (String) mapList.get(position).get("deviceDetaiMapper");
                String productNo = (String) mapList.get(position).get("productNo");
                String productId = mapList.get(position).get("id").toString();

                //根据设备类型传递不同参数，跳转添加设备界面
                if ("doorsensor_sd01".equals(deviceDetaiMapper)) {//门磁
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", productName);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    // Door sensors, smoke alarms and the lh05 lock get an empty imei extra, while
                    // both door guard models and the camera get an empty sn instead.
                    intent.putExtra("imei", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("smokealarm_cy1".equals(deviceDetaiMapper)) {//烟感
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", productName);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("imei", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("doorguard_gb01".equals(deviceDetaiMapper) || "doorguard_gb02".equals(deviceDetaiMapper)) {//门禁
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", productName);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("sn", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("doorlock_lh01".equals(deviceDetaiMapper)) {//智能门锁
                    // This lock branch sends a different set of extras: the product name also goes
                    // as deviceName, the product id also goes as deviceId, and an empty mac
                    // replaces imei.
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("deviceName", productName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("productName", productName);
                    intent.putExtra("deviceId", productId);
                    intent.putExtra("productId", productId);

                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("mac", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("doorlock_lh05".equals(deviceDetaiMapper)) {//智能门锁
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", productName);
                    intent.putExtra("productId", productId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("signType", signType);
                    intent.putExtra("productId", productId);
                    intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                    intent.putExtra("imei", "");
                    intent.putExtra("pic", mapList.get(position).get("pic").toString());
                    startActivity(intent);
                } else if ("xiaoYiCamera".equals(deviceDetaiMapper)) {//摄像头
                    intent = new Intent(ChooseDeviceSortActivity.this, GateMagnetismAddActivity.class);
                    intent.putExtra("productName", productName);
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
        //扫码按钮，关闭当前界面
        img_sort_saosao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //获取产品列表数据
    public void getDeviceSorrList() {
        // The dialog is cancelable, so the user can dismiss it before the reply arrives.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            // The request carries no body parameters, so the token header is its only input.
            OkhttpUtil.okHttpPost(HttpUrl.GETPRODUCTLIST, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    // A network failure is only logged, and the grid keeps whatever it showed
                    // before.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                    // A reply that contains a status key is treated as an error whatever its other
                    // fields hold and shows a generic failure toast; otherwise the numeric code
                    // decides.
                    if (!resultMap.containsKey("status")) {
                        int code = (int) resultMap.get("code");
                        if (code == 0) {
                            productgroupBean = JSON.parseObject(response, ProductgroupBean.class);
                            // The data array replaces mapList entirely and a new adapter is built
                            // over it, so the click handler and the grid index the same list; for
                            // example, a three-item array gives positions 0 to 2 in both.
                            mapList = (List<Map<String, Object>>) resultMap.get("data");
                            productAdapter = new ProductAdapter(mapList, ChooseDeviceSortActivity.this);
                            grid_device_sort.setAdapter(productAdapter);
                        } else {
                            // A non-zero code shows the server's msg text as a toast and leaves
                            // the grid unchanged.
                            String message = (String) resultMap.get("msg");
                            Toast.makeText(ChooseDeviceSortActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChooseDeviceSortActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
