/*
 * Shows who a device is shared with and lets the current user either invite a new member or leave
 * a device shared with them. initData reads the token, user id and family permission from
 * UserData, plus the device id and home flag from the intent. initView and setDataToView both read
 * isHomeDevice, so they depend on initData having run first. initView sets the bottom button's
 * mode through its tag (1 for invite, 2 for leave). onResume reloads the member list, and a
 * successful invite reloads it again.
 */
package com.ds.dsll.module.device.share;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.UserBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.ShareUser;
import com.ds.dsll.module.task.GetShareUserTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.a8.A8SharingMemberInformationActivity;
import com.ds.dsll.old.adapter.EquipmentShareAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.CircleImageview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceShareActivity extends BaseActivity {

    /**
     * Empty until initData fills them. Every request here sends this token and deviceId.
     */
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public CircleImageview adminIv;
    public TextView adminTv;
    public TextView userCountTv;
    public EquipmentShareAdapter equipmentShareAdapter;
    public RecyclerView userRv;
    public TextView emptyTv;
    public TextView commitTv;
    public final List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * True only when the "home_flag" extra is exactly "1". It chooses between invite and leave
     * mode, and decides whether tapping a member row opens its details.
     */
    public boolean isHomeDevice = false;
    public Intent intent;
    /**
     * On a home device, the value "3" hides the invite button entirely.
     */
    public String permission;
    public List<UserBean> shareUser;
    /**
     * One slot, index 0, holds the share request. Each new invite overwrites that slot.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    /**
     * Posts deviceId and the given userId with the token header. On code 0 it sends event 600,
     * finishes the cached A8 screens, then finishes this screen. Any other code shows the server's
     * msg, and a network failure shows a retry hint.
     */
    private void delShareUser(String userId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("userId", userId);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELSHAREUSER, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(DeviceShareActivity.this, "退出失败，请检查网络", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(String response) {
                    try {

                        Map<String, Object> map = JSON.parseObject(response, Map.class);
                        // If "code" is missing, unboxing null throws here. The catch below only
                        // prints the stack trace, so the user sees nothing.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            EventBus.send(new EventInfo(600));
                            CacheActivityUtils.finishA8Activity();
                            finish();
                        } else {
                            String msg = (String) map.get("msg");
                            Toast.makeText(DeviceShareActivity.this, msg, Toast.LENGTH_SHORT).show();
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


    /**
     * Runs GetShareUserTask for deviceId. On success it fills the admin header and the member
     * list. taskFailed is empty, so a failed query leaves the previous view unchanged.
     */
    private void queryShareUserList() {
        new GetShareUserTask(deviceId,new TaskResult<ShareUser>(){

            @Override
            public void taskComplete(ShareUser result) {
                // The admin header is only updated when an admin is present. Otherwise the old
                // avatar and name stay.
                UserBean admin = result.data.admin;
                if (admin!=null){
                    Glide.with(DeviceShareActivity.this).load(admin.pic)
                            .placeholder(R.mipmap.avatar_60).error(R.mipmap.avatar_60).into(adminIv);
                    adminTv.setText(admin.nickName);
                }

                shareUser = result.data.shareUser;
                // A null list and an empty list are handled the same way: the empty text shows and
                // the list is hidden. For example, 3 members make the title read 设备共享成员（3） and
                // pass all 3 to the adapter.
                if (shareUser != null && shareUser.size() > 0) {
                    emptyTv.setVisibility(View.GONE);
                    userRv.setVisibility(View.VISIBLE);
                    userCountTv.setText(String.format("设备共享成员（%1d）", shareUser.size()));
                    equipmentShareAdapter.setData(shareUser);
                } else {
                    userCountTv.setText("设备共享成员（0）");
                    emptyTv.setVisibility(View.VISIBLE);
                    userRv.setVisibility(View.GONE);
                }
            }

            @Override
            public void taskFailed(int code, String errMsg) {

            }
        }).action();
    }


    /**
     * Invites a user by phone number on behalf of userId. On code 0 it shows a
     * waiting-for-acceptance toast and re-queries the members. A non-zero code shows data.msg, and
     * a null response shows nothing.
     */
    private void shareDevice(String phone, String bindFlag) {
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().shareDeviceByUser(deviceId,
                phone, userId, bindFlag, null, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int requestCode, Response data) {
                if (data != null && data.code == 0) {
                    Toast.makeText(DeviceShareActivity.this, "邀请成功，等待对方同意", Toast.LENGTH_SHORT).show();
                    dataList.clear();
                    queryShareUserList();
                } else if (data != null) {
                    Toast.makeText(DeviceShareActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_equipment_share;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.commit_btn:
                // The tag is only set in initView. It is 1 for invite and 2 for leave. When
                // permission is "3" on a home device, the button is GONE and carries no tag.
                int type = (int) commitTv.getTag();
                if (type == 1) {
                    // A smart-speaker invite sends bindFlag "0"; any other invite sends "1".
                    DiaglogUtils.ShareDeviceAddUserDialog(DeviceShareActivity.this, (phone, isSmartSpeaker) -> {
                        if (isSmartSpeaker) {
                            shareDevice(phone, "0");
                        } else {
                            shareDevice(phone, "1");
                        }
                    });
                } else if (type == 2) {
                    ActionSheet.showSheet(DeviceShareActivity.this, "确定要退出该设备吗？", "退出", -1485982, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            // Only button value 200 leads to leaving. Any other value closes the
                            // sheet without a request.
                            if (whichButton == 200) {
                                // Passes the current user's own id, so the request removes this
                                // user from the device.
                                delShareUser(userId);
                            }
                        }
                    });
                }

                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        permission = UserData.INSTANCE.getFamilyPermission();
        intent = getIntent();
        // deviceId comes only from the "deviceId" extra and stays null if that extra is absent.
        deviceId = intent.getStringExtra("deviceId");
        isHomeDevice = "1".equals(intent.getStringExtra("home_flag"));
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText("设备共享");
        adminIv = findViewById(R.id.admin_iv);
        adminTv = findViewById(R.id.admin_name);
        userCountTv = findViewById(R.id.tv_number);
        emptyTv = findViewById(R.id.empty_tv);
        commitTv = findViewById(R.id.commit_btn);
        commitTv.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        userRv = findViewById(R.id.user_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userRv.setLayoutManager(linearLayoutManager);
        // Home devices get invite mode (tag 1) unless permission is "3". Non-home devices always
        // get the red leave button (tag 2).
        if (isHomeDevice) {
            if ("3".equals(permission)) {
                commitTv.setVisibility(View.GONE);
            } else {
                commitTv.setText("添加成员");
                commitTv.setTag(1);
            }
        } else {
            commitTv.setText("退出设备");
            commitTv.setBackgroundResource(R.drawable.new_bc_btn_red_25);
            commitTv.setTag(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so returning from another screen shows the current
        // members.
        queryShareUserList();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Each row's click passes its UserBean. Only on home devices does the click open
        // A8SharingMemberInformationActivity, with the bean, the permission as "home_role", and
        // deviceId.
        equipmentShareAdapter = new EquipmentShareAdapter(this, isHomeDevice, userBean -> {
            // 判断是家庭设备才跳转，非家庭设备不可跳转
            if (isHomeDevice) {
                startActivity(new Intent(this, A8SharingMemberInformationActivity.class).
                        putExtra("data", userBean).putExtra("home_role", permission).putExtra("deviceId", deviceId));
            }
        });
        userRv.setAdapter(equipmentShareAdapter);

    }

}
