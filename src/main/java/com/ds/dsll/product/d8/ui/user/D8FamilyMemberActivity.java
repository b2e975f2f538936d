/*
 * Lists the accounts a device is shared with and links to the screens that add members or change
 * permissions. initData takes deviceId from the intent and the token from UserData. Every onResume
 * posts deviceId to the share-user query and, on code 0, hands the returned list to the adapter,
 * so the list reloads after returning from any screen it opens. The title-bar right text opens
 * D8AddFamilyMemberActivity with type "D8", and three layout rows open permission screens, each
 * given the same deviceId.
 */
package com.ds.dsll.product.d8.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.d8.D8PermissionFamilyAlbumActivity;
import com.ds.dsll.old.activity.d8.D8PermissionHelperActivity;
import com.ds.dsll.old.activity.d8.D8PermissionVideoActivity;
import com.ds.dsll.old.adapter.D8FamilyMemberAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class D8FamilyMemberActivity extends BaseActivity {
    public TextView bar_title;
    public RecyclerView rv_family_list;
    public TextView tvRight;
    public LinearLayout ll_helper_layout;
    public LinearLayout ll_p2p_layout;
    public LinearLayout ll_family_layout;
    public D8FamilyMemberAdapter d8FamilyMemberAdapter;
    /**
     * Replaced by the list from each successful query rather than appended to.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public String token = "";
    public String deviceId = "";

    public Intent intent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_family_member;
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        bar_title = findViewById(R.id.center_text_view);
        tvRight = findViewById(R.id.txt_right);
        rv_family_list = findViewById(R.id.rv_family_list);
        ll_helper_layout = findViewById(R.id.ll_helper_layout);
        ll_p2p_layout = findViewById(R.id.ll_p2p_layout);
        ll_family_layout = findViewById(R.id.ll_family_layout);
        bar_title.setText(R.string.device_share);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("添加成员");
        tvRight.setTextColor(Color.parseColor("#ff0090ff"));
        tvRight.setTextSize(16);
        tvRight.setOnClickListener(this);
        // The title is registered for clicks, but handleClick here has no case for its id.
        bar_title.setOnClickListener(this);
        ll_helper_layout.setOnClickListener(this);
        ll_p2p_layout.setOnClickListener(this);
        ll_family_layout.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_family_list.setLayoutManager(linearLayoutManager);
        // The adapter is given deviceId as it is at this moment, together with a click listener
        // that does nothing.
        d8FamilyMemberAdapter = new D8FamilyMemberAdapter(this, deviceId, pos -> {
        });
        rv_family_list.setAdapter(d8FamilyMemberAdapter);

    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
    }

    /**
     * Querying on every resume, not only once at start, is what refreshes the list after a member
     * is added elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryShareUserByDeviceId();
    }

    private void queryShareUserByDeviceId() {
        try {
            Map<String, String> deviceIdValue = new HashMap<>();
            deviceIdValue.put("deviceId", deviceId);
            Map<String, String> tokenValue = new HashMap<>();
            tokenValue.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, deviceIdValue, tokenValue,

                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());

                        }

                        @Override
                        public void onResponse(String response) {
                            Map map = JSON.parseObject(response, Map.class);
                            // A "status" key in the body is treated as a failed request and only
                            // toasts.
                            if (map.containsKey("status")) {

                                Toast.makeText(D8FamilyMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            } else {

                                try {
                                    int code = (int) map.get("code");
                                    // Non-zero codes leave the adapter unchanged without any
                                    // message; a missing or non-integer code throws into the catch
                                    // below.
                                    if (code == 0) {
                                        // "data" is expected to be a JSON array of objects; it
                                        // becomes the new backing list and is pushed straight to
                                        // the adapter.
                                        dataList = (List<Map<String, Object>>) map.get("data");
                                        d8FamilyMemberAdapter.setData(dataList);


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

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId) {
            case R.id.left_image_view://左侧返回按钮
                finish();
                break;
            case R.id.txt_right:
                // Passing type "D8" makes the add screen keep the SMS consent section and use the
                // common share endpoint.
                startActivity(new Intent(this, D8AddFamilyMemberActivity.class).putExtra("deviceId", deviceId).putExtra("type","D8"));
                break;
            case R.id.ll_helper_layout:
                startActivity(new Intent(this, D8PermissionHelperActivity.class).putExtra("deviceId",deviceId));
                break;
            case R.id.ll_p2p_layout:
                startActivity(new Intent(this, D8PermissionVideoActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.ll_family_layout:
                startActivity(new Intent(this,D8PermissionFamilyAlbumActivity.class).putExtra("deviceId", deviceId));
                break;

        }

    }
}
