/*
 * Lists the users of one device together with their family-album ("pic") permission and lets each
 * one be toggled. initView reads the token and deviceId, binds a D8PermissionAdapter for "pic",
 * then queryPermissionUser posts deviceId and the key to fetch the rows that fill the adapter. A
 * row toggle looks up that row's shareId and sends it to updateHomePermission, with "0" to grant
 * or "1" to revoke. A failed update only shows a toast, and nothing here resets the row's switch.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.D8PermissionAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class D8PermissionFamilyAlbumActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView bar_title;
    public ImageView bar_back;
    public Intent intent;
    public D8PermissionAdapter d8PermissionAdapter;
    public RecyclerView rv_user_list;
    public String token = "";
    public String deviceId = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Replaced by the list from the server. The click handler reads the adapter's own list instead
     * of this field.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_permission_family_album);
        initView();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rv_user_list = findViewById(R.id.rv_user_list);
        sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, Object> userMap = sharePerenceUtils.getUserPreferences();
        token = (String) userMap.get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_user_list.setLayoutManager(layoutManager);
        // The adapter gets the same "pic" key that the query and the updates use, so all three
        // refer to one permission.
        d8PermissionAdapter = new D8PermissionAdapter(this, "pic", new D8PermissionAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean ischecked) {
                int shareId = 0;
                // The adapter's current list is read, so position indexes the rows as they are
                // displayed.
                List<Map<String, Object>> dataList = d8PermissionAdapter.getData();
                // Rows without a shareId key are ignored. A null shareId becomes 0, and any other
                // value is parsed from its string form, so 12 or "12" both give 12.
                if (dataList.get(position).containsKey("shareId")) {
                    shareId = dataList.get(position).get("shareId") == null ? 0 : Integer.parseInt(dataList.get(position).get("shareId").toString());
                    if (ischecked) {
                        updateHomePermission(shareId, "pic", "0");
                    } else {
                        updateHomePermission(shareId, "pic", "1");
                    }
                }


            }
        });
        rv_user_list.setAdapter(d8PermissionAdapter);

        bar_title.setText("家庭相册权限设置");
        // Runs after the adapter is attached, so the reply always has an adapter to fill.
        queryPermissionUser();
    }

    private void queryPermissionUser() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("key", "pic");


            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.QUERYPERMISSONUSER, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A reply carrying a "status" key is treated as an error and shown as a toast.
                    // Otherwise code 0 replaces the list, and any other code leaves the current
                    // rows unchanged without notice.
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-Integer code throws here, and the exception is
                            // caught below without any message to the user.
                            int code = (int) map.get("code");

                            if (code == 0) {
                                dataList = (List<Map<String, Object>>) map.get("data");
                                d8PermissionAdapter.setData(dataList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(D8PermissionFamilyAlbumActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends shareId, key and value as a GET to UPDATEHOMEPERMISSION with the token header, and
     * only reports the outcome by toast.
     */
    private void updateHomePermission(int shareId, String key, String value) {

        Map<String, String> param = new HashMap<>();

        param.put("shareId", shareId + "");
        param.put("key", key);
        param.put("value", value);
        System.out.println("=======map=====" + param);
        Map<String, String> header = new HashMap<>();
        header.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.UPDATEHOMEPERMISSION, param, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

                LogUtil.e("设备列表失败");
                Toast.makeText(D8PermissionFamilyAlbumActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);

                Map<String, Object> map = JSON.parseObject(response, Map.class);

                Object code = map.get("code");
                // A missing code counts as failure. The server's msg is shown when present, and a
                // fixed text otherwise.
                if (code != null && (int) code == 0) {

                    Toast.makeText(D8PermissionFamilyAlbumActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                } else {
                    Object msg = map.get("msg");
                    Toast.makeText(D8PermissionFamilyAlbumActivity.this, msg != null ? msg.toString() : "修改失败", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the title and the back arrow close the screen.
        switch (v.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;


        }
    }
}
