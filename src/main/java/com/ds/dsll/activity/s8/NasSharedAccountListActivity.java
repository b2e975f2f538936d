/*
 * Shows the accounts a device is shared with and leads to screens for adding a person or viewing
 * one member. initView reads the login token from user preferences and deviceId from the launching
 * intent, then builds the list adapter. Each onResume posts deviceId with the token header and
 * passes the returned "data" list to the adapter, so the list reloads whenever the user comes back
 * from the add or member screens. Tapping a non-admin row opens the member screen with that row's
 * fields, while the header's right action opens the add-member screen tagged with type "S8".
 */
package com.ds.dsll.activity.s8;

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
import com.ds.dsll.activity.d8.D8AddFamilyMemberActivity;
import com.ds.dsll.adapter.NasShareAccountListAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.TextDrawableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasSharedAccountListActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView rv_family_list;
    public SharePerenceUtils sharePerenceUtils;
    public TextView txt_right;
    public NasShareAccountListAdapter nasShareAccountListAdapter;
    public Intent intent;
    /**
     * Both start empty and are set in initView; getStringExtra returns null when the "deviceId"
     * extra is absent, so deviceId can end up null.
     */
    public String token = "";
    public String deviceId = "";
    /**
     * Replaced by the server's list on each successful query rather than appended to.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_shared_account_list);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying here rather than in onCreate makes the list refresh after returning from
        // screens that add or change members.
        queryShareUserByDeviceId();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        rv_family_list = findViewById(R.id.rv_family_list);

        sharePerenceUtils = new SharePerenceUtils(this);
        // Sent as the "token" header on every share-user query.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        bar_title.setText("共享设备");
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("添加人员");
        TextDrawableUtil.setLeftDrawalbes(NasSharedAccountListActivity.this, 20, R.mipmap.ico_add, txt_right);

        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_family_list.setLayoutManager(linearLayoutManager);
        nasShareAccountListAdapter = new NasShareAccountListAdapter(this, deviceId, new NasShareAccountListAdapter.OnMyItemClickListener() {
            @Override
            public void myItemDelClick(int isAdminX, int share_userid, int shareid, boolean isAdmin, String nickName, String mobile, String type) {
                // Admin rows do nothing when tapped. The ids are passed as strings through "" +
                // concatenation, e.g. share_userid 42 becomes "42", so the member screen must read
                // them as string extras.
                if (!isAdmin) {
                    Intent intent = new Intent(NasSharedAccountListActivity.this, NasMembersActivity.class);
                    intent.putExtra("share_userid", "" + share_userid);
                    intent.putExtra("shareid", "" + shareid);
                    intent.putExtra("isAdmin", isAdmin);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("type", type);
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);
                }
            }
        });
        rv_family_list.setAdapter(nasShareAccountListAdapter);
    }

    private void queryShareUserByDeviceId() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Prints only the header keys, not the token value.
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String responseString) {
                    System.out.println("======response===" + responseString);
                    Map<String, Object> retMap = JSON.parseObject(responseString, Map.class);
                    // Any reply that has a "status" key counts as a failure: a toast is shown and
                    // the list is left as it was.
                    if (retMap.containsKey("status")) {
                        Toast.makeText(NasSharedAccountListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // A code other than 0 leaves the list unchanged; a missing or non-integer
                        // code throws and is caught below.
                        int code = (int) retMap.get("code");
                        if (code == 0) {
                            dataList = (List<Map<String, Object>>) retMap.get("data");
                            nasShareAccountListAdapter.setData(dataList);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            // Tapping the title closes the screen, the same as the back icon.
            case R.id.bar_title:
                finish();
                break;
            case R.id.txt_right:
                // The add screen gets this deviceId and the fixed type "S8".
                startActivity(new Intent(this, D8AddFamilyMemberActivity.class).putExtra("deviceId", deviceId).putExtra("type", "S8"));
                break;
            default:
        }
    }
}
