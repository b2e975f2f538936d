/*
 * Lists the users a device is shared with and links to the screens for adding a member and for the
 * helper, video and family album permission pages. initView reads the device id from the Intent
 * and the token from preferences, then binds an empty adapter. onResume fetches the member list
 * each time the screen becomes visible, so members added in the add screen appear on return. Every
 * navigation passes the same deviceId on.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.D8FamilyMemberAdapter;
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

/**
 * 家庭成员
 */
public class D8FamilyMemberActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title, txt_right;
    public RecyclerView rv_family_list;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public LinearLayout ll_helper_layout, ll_p2p_layout, ll_family_layout;
    public String token = "";
    public String deviceId = "";
    public D8FamilyMemberAdapter d8FamilyMemberAdapter;
    /**
     * Replaced wholesale by the server's data array on each successful fetch and then handed to
     * the adapter.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);
        initView();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        rv_family_list = findViewById(R.id.rv_family_list);
        ll_helper_layout = findViewById(R.id.ll_helper_layout);
        ll_p2p_layout = findViewById(R.id.ll_p2p_layout);
        ll_family_layout = findViewById(R.id.ll_family_layout);
        sharePerenceUtils = new SharePerenceUtils(this);
        // Login token saved in user preferences; the member query sends it as the token header.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        bar_title.setText("家庭成员");
        // The title bar's right-hand text becomes the add-member button, with an add icon drawn on
        // its left at size 20.
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("添加成员");
        TextDrawableUtil.setLeftDrawalbes(this, 20, R.mipmap.ico_add, txt_right);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        ll_helper_layout.setOnClickListener(this);
        ll_p2p_layout.setOnClickListener(this);
        ll_family_layout.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_family_list.setLayoutManager(layoutManager);
        // The adapter is given deviceId as well as the context.
        d8FamilyMemberAdapter = new D8FamilyMemberAdapter(this, deviceId, new D8FamilyMemberAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position) {

            }
        });
        rv_family_list.setAdapter(d8FamilyMemberAdapter);
    }

    /**
     * Posts deviceId with the token header and fills the list from the reply. A reply carrying a
     * status key counts as an error and only shows a failure toast. Otherwise a code of 0 makes
     * data the new list, and any other code leaves the current list as it is.
     */
    private void queryShareUserByDeviceId() {
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, paramMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            // The cast needs code to be an Integer; a missing or non-numeric code
                            // throws, is caught below, and the old list stays shown.
                            if ((int) resultMap.get("code") == 0) {
                                dataList = (List<Map<String, Object>>) resultMap.get("data");
                                d8FamilyMemberAdapter.setData(dataList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(D8FamilyMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryShareUserByDeviceId();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.txt_right:
                startActivity(new Intent(this, D8AddFamilyMemberActivity.class).putExtra("deviceId", deviceId).putExtra("type","D8"));
                break;
            case R.id.ll_helper_layout:
                startActivity(new Intent(this, D8PermissionHelperActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.ll_p2p_layout:
                startActivity(new Intent(this, D8PermissionVideoActivity.class).putExtra("deviceId", deviceId));

                break;
            case R.id.ll_family_layout:
                startActivity(new Intent(this, D8PermissionFamilyAlbumActivity.class).putExtra("deviceId", deviceId));
                break;
            default:
                break;
        }
    }
}
