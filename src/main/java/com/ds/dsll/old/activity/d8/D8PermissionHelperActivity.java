/*
 * Lists the users of one device whose care-helper permission can be switched, and sends each
 * switch change to the server. It uses the permission key "help" for both reading and writing.
 * initView sets up the token, deviceId and adapter, and only then loads the user list. Each switch
 * change on a row becomes one update request for that row's shareId. The result is reported by a
 * toast, and the list itself is not refreshed.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.D8PermissionAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class D8PermissionHelperActivity extends BaseActivity {

    public TextView bar_title;
    public ImageView bar_back;
    public RecyclerView rv_user_list;
    public D8PermissionAdapter d8PermissionAdapter;
    /**
     * Filled from UserData in initView and sent as the "token" header on every request.
     */
    public String token = "";
    public Intent intent;
    /**
     * Read from the intent's "deviceId" extra, so it is null when the caller did not pass one.
     */
    public String deviceId = "";
    public List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * Asks the server for the users under this device and key "help". On code 0 it replaces
     * dataList with the reply's "data" list and gives that list to the adapter.
     */
    private void queryPermissionUser() {
        try {
            Map<String, String> params = new HashMap();
            params.put("deviceId", this.deviceId);
            params.put("key", "help");

            Map<String, String> headers = new HashMap<>();
            headers.put("token", this.token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYPERMISSONUSER, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> maps = JSON.parseObject(response, Map.class);
                    // A reply that contains "status" is handled as an error: a toast is shown and
                    // no data is read.
                    if (maps.containsKey("status")) {
                        Toast.makeText(D8PermissionHelperActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // This catch covers a missing "code", which throws on unboxing, and a
                        // non-list "data", which fails the cast. In both cases the adapter keeps
                        // its current rows.
                        try {
                            if ((int) maps.get("code") == 0) {
                                dataList = (List<Map<String, Object>>) maps.get("data");
                                d8PermissionAdapter.setData(dataList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues a GET with shareId, key and value as strings. A reply with code 0 shows success; any
     * other reply shows the server's msg, or a generic failure text when msg is missing.
     */
    private void updateHomePermission(int shareId, String key, String value) {
        Map<String, String> params = new HashMap();
        params.put("shareId", shareId + "");
        params.put("key", key);
        params.put("value", value);

        Map<String, String> headers = new HashMap<>();
        headers.put("token", this.token);
        OkhttpUtil.okHttpGet(HttpUrl.UPDATEHOMEPERMISSION, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                Toast.makeText(D8PermissionHelperActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map<String, Object> maps = JSON.parseObject(response, Map.class);
                Object code = maps.get("code");
                // Testing code for null first stops a reply without it from throwing; that case
                // goes to the failure branch.
                if (code != null && (int) code == 0) {
                    Toast.makeText(D8PermissionHelperActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Object msg = maps.get("msg");
                    Toast.makeText(D8PermissionHelperActivity.this, msg != null ? msg.toString() : "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        // The left title-bar image closes the screen, after the base class has seen the click.
        if (viewId == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_permission_helper;
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        this.bar_title = (TextView) findViewById(R.id.center_text_view);
        this.rv_user_list = (RecyclerView) findViewById(R.id.rv_user_list);
        this.token = UserData.INSTANCE.getToken();
        this.intent = getIntent();
        this.deviceId = this.intent.getStringExtra("deviceId");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_user_list.setLayoutManager(linearLayoutManager);
        // The adapter is given the key "help", matching the query. The listener maps a row's
        // switch state to an update request.
        d8PermissionAdapter = new D8PermissionAdapter(D8PermissionHelperActivity.this, "help", new D8PermissionAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean isChecked) {
                List<Map<String, Object>> dataList2 = d8PermissionAdapter.getData();
                // Nothing is sent for a row without a shareId key; a null shareId is sent as 0.
                if (dataList2.get(position).containsKey("shareId")) {
                    int shareId = 0;
                    if (dataList2.get(position).get("shareId") == null) {
                        shareId = 0;
                    } else {
                        // The value is parsed from its string form, so both the number 7 and the
                        // string "7" give 7.
                        shareId = Integer.parseInt(dataList2.get(position).get("shareId").toString());
                    }
                    // isChecked true sends "0" and false sends "1". For example, unchecking the
                    // row with shareId 7 sends shareId=7, key=help, value=1.
                    if (isChecked) {
                        updateHomePermission(shareId, "help", "0");
                    } else {
                        updateHomePermission(shareId, "help", "1");
                    }
                }
            }
        });
        rv_user_list.setAdapter(d8PermissionAdapter);
        bar_title.setText("看护助手权限设置");
        // Runs after the adapter is attached, because the reply writes straight into
        // d8PermissionAdapter.
        queryPermissionUser();
    }
}
