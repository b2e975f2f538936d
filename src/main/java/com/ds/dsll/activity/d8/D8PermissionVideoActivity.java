/*
 * Shows the users who share a device together with each one's video-call permission, and lets the
 * user switch that permission per user. initView reads the token from preferences and deviceId
 * from the launching intent, builds the list adapter, then calls queryPermissionUser.
 * queryPermissionUser loads the user rows into the adapter. A tap on a row's switch calls
 * updateHomePermission with that row's shareId. Both requests read the token field, and the query
 * also reads deviceId, so initView must fill these fields before either request is sent.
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

public class D8PermissionVideoActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView rv_user_list;
    /**
     * Both start empty and are set in initView. Every request in this class sends the token as a
     * header.
     */
    public String token = "", deviceId = "";
    public D8PermissionAdapter d8PermissionAdapter;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * A successful query replaces this field with the server's list, and the adapter is given that
     * same list object.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     */
    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rv_user_list = findViewById(R.id.rv_user_list);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId=intent.getStringExtra("deviceId");

        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_user_list.setLayoutManager(linearLayoutManager);
        // The adapter's second argument is the same "view" key that both requests send.
        d8PermissionAdapter = new D8PermissionAdapter(this, "view", new D8PermissionAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean isSelect) {

                List<Map<String, Object>> data = d8PermissionAdapter.getData();
                // A row with no shareId key is ignored, so nothing is sent for it. A key that is
                // present but null sends shareId 0.
                if (data.get(position).containsKey("shareId")) {
                    int shareId = 0;
                    if (data.get(position).get("shareId") != null) {
                        // The value's text must be a plain integer. For example 12 parses to 12,
                        // while text such as 12.0 throws out of this click handler.
                        shareId = Integer.parseInt(data.get(position).get("shareId")
                                .toString());
                    }

                    // A selected switch sends value "0" and a cleared switch sends "1". For
                    // example, ticking the row with shareId 12 sends shareId=12, key=view,
                    // value=0.
                    if (isSelect) {
                        updateHomePermission(shareId, "view", "0");
                    } else {
                        updateHomePermission(shareId, "view", "1");
                    }
                }
            }
        });
        rv_user_list.setAdapter(d8PermissionAdapter);
        bar_title.setText("视频通话权限");
        queryPermissionUser();
    }

    /**
     * Posts deviceId and key=view with the token header, and fills the adapter from the reply.
     * Both the outer and the inner catch only print the error, so the list stays as it was.
     */
    private void queryPermissionUser() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("key", "view");

            Map headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.QUERYPERMISSONUSER, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response视频通话权限===" + response);

                    // Success is decided by key presence: any reply that holds a "status" key
                    // shows the failure toast. Otherwise the reply's code is read.
                    Map<String, Object> data_map = JSON.parseObject(response, Map.class);
                    if (!data_map.containsKey("status")) {
                        try {
                            // A missing code, or one that is not an Integer, throws here. The
                            // catch swallows it and leaves the list unchanged.
                            int status = (int) data_map.get("code");
                            if (status == 0) {
                                // Unchecked cast. The data value is handed to the adapter as it
                                // is.
                                dataList = (List<Map<String, Object>>) data_map.get("data");
                                d8PermissionAdapter.setData(dataList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(D8PermissionVideoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改权限列表中的状态
     *
     * @param shareId
     * @param value
     */
    private void updateHomePermission(int shareId, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shareId", "" + shareId);
        map.put("key", key);
        map.put("value", value);
        System.out.println("=======map=====" + map);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.UPDATEHOMEPERMISSION, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                Toast.makeText(D8PermissionVideoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map<String, Object> data_map = JSON.parseObject(response, Map.class);
                Object code = data_map.get("code");
                // The toast shows success only when code is present and equals 0. A null code
                // falls to the message branch, and a missing msg falls back to the fixed failure
                // text.
                if (code != null && (int) code == 0) {
                    Toast.makeText(D8PermissionVideoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Object msg = data_map.get("msg");
                    Toast.makeText(D8PermissionVideoActivity.this, msg != null ? msg.toString() : "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both the back arrow and the title close the screen.
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_permission_video);
        initView();
    }
}
