/*
 * Lists the members a device is shared with, under a header showing the admin's name and avatar,
 * and lets the current user either invite members by account or leave the share. onCreate binds
 * the views, then initView reads the token and user id from preferences and the device and sharer
 * ids from the launching intent, and picks which of the add and leave controls is visible. Every
 * onResume calls queryShareUserList, whose response fills the header, the adapter and the member
 * count and stores shareUser, which the add button checks before it opens the invite dialog. A
 * successful invite re-queries the list, while a successful leave broadcasts an update and closes
 * the A8 screens.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.adapter.EquipmentShareAdapter;
import com.ds.dsll.module.http.bean.request.UserBean;
import com.ds.dsll.module.http.bean.response.ShareUser;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.CircleImageview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.a8.A8SharingMemberInformationActivity;

public class A8EquipmentShareActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView lv_yjcy;
    public TextView tv_share_num, rl_scene_add;
    public EquipmentShareAdapter equipmentShareAdapter;
    public ImageView img_msset_back;
    public RelativeLayout rl_users;
    public TextView tv_sharer_name;
    public CircleImageview img_sharer_head;
    public TextView tv_number, tv_back_share;
    /**
     * Both stay empty strings until initView replaces them with the stored preference values;
     * token goes into the header of all three requests.
     */
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    /**
     * Id of the device's sharing admin, taken from the intent and compared with userId to decide
     * whether this user manages the share.
     */
    public String sharer_userId = "";
    /**
     * True when the add control is shown; it is handed to the adapter once, at construction.
     */
    public boolean IsShow;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    /**
     * Null until the first successful list query, so the add button does nothing before then.
     */
    public List<UserBean> shareUser;
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public MyApplication myApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_equipment_share);
        lv_yjcy = (RecyclerView) findViewById(R.id.lv_yjcy);
        tv_share_num = (TextView) findViewById(R.id.tv_share_num);
        rl_scene_add = (TextView) findViewById(R.id.rl_scene_add);
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        //没有分享成员时显示，此时隐藏recyclerview
        rl_users = (RelativeLayout) findViewById(R.id.rl_users);
        //管理员名字
        tv_sharer_name = (TextView) findViewById(R.id.tv_sharer_name);
        //管理员头像
        img_sharer_head = (CircleImageview) findViewById(R.id.img_sharer_head);
        //统计分享成员数量
        tv_number = (TextView) findViewById(R.id.tv_number);
        //退出共享
        tv_back_share = (TextView) findViewById(R.id.tv_back_share);
        // initView runs after every view is bound because it sets their visibility and click
        // listeners.
        myApplication = (MyApplication) getApplication();
        initView();
    }

    private void initView() {
        sharePerenceUtils = new SharePerenceUtils(A8EquipmentShareActivity.this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        // deviceId identifies the device in every request this screen sends.
        deviceId = intent.getStringExtra("deviceId");
        sharer_userId = intent.getStringExtra("sharer_userId");
        LogUtil.e("userid11:" + userId);
        LogUtil.e("userid22:" + sharer_userId);
        // Example: userId "7" with sharer "7" means this user manages the share; an empty sharer
        // id is treated the same way; any other sharer id makes this user a member who can only
        // leave.
        if (sharer_userId.equals(userId)) {
            //是当前用户在管理
            //添加是可见的，退出共享是不可见的
            rl_scene_add.setVisibility(View.VISIBLE);
            tv_back_share.setVisibility(View.GONE);
            IsShow = true;
        } else {
            if (sharer_userId.equals("")) {
                //添加是可见的，退出共享是不可见的
                rl_scene_add.setVisibility(View.VISIBLE);
                tv_back_share.setVisibility(View.GONE);
                IsShow = true;
            } else {
                //添加是不可见的，退出共享是可见的
                rl_scene_add.setVisibility(View.INVISIBLE);
                tv_back_share.setVisibility(View.VISIBLE);
                IsShow = false;
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(A8EquipmentShareActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        lv_yjcy.setLayoutManager(linearLayoutManager);
        img_msset_back.setOnClickListener(this);
        rl_scene_add.setOnClickListener(this);
        tv_back_share.setOnClickListener(this);
        // Row clicks open member details only when sharer_userId equals userId, so with an empty
        // sharer id the add control shows but rows do not open.
        equipmentShareAdapter = new EquipmentShareAdapter(A8EquipmentShareActivity.this, IsShow, new EquipmentShareAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(UserBean shareUserBean) {
                if (sharer_userId.equals(userId)) {
                    LogUtil.e("当前用户为：" + shareUserBean.nickName + "==手机号码为：" + shareUserBean.mobile);
                    LogUtil.e("当前用户为：" + shareUserBean.userId);
                    Intent intent = new Intent(A8EquipmentShareActivity.this, A8SharingMemberInformationActivity.class);
                    // The member's numeric userId is turned into a String so the detail screen
                    // receives every extra as text.
                    startActivity(intent.putExtra("userName", shareUserBean.nickName).putExtra("mobile", shareUserBean.mobile).putExtra("pic", shareUserBean.pic).putExtra("shareUserId", String.valueOf(shareUserBean.userId)).putExtra("deviceId", deviceId));
                }
            }
        });
        lv_yjcy.setAdapter(equipmentShareAdapter);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_msset_back:
                //返回
                finish();
                break;
            case R.id.rl_scene_add:
                // shareUser is still null if no query has succeeded, in which case the click is
                // ignored.
                if (shareUser != null) {
                    // The limit of 10 matches the "/10" shown in the member count; e.g. with 10
                    // members the tip dialog shows instead of the invite dialog.
                    if (shareUser.size() >= 10) {
                        ActionSheet.TipsDialog(A8EquipmentShareActivity.this,
                                "已有10位成员，无法添加，请删除成员后再试", "确定");
                    } else {
                        DiaglogUtils.ShareDeviceAddUserDialog(A8EquipmentShareActivity.this, new DiaglogUtils.OnShareDeviceAddUserSelected() {
                            @Override
                            public void onClick(String contents, boolean selected) {
                                // The dialog's selected flag becomes isSms "0" when true and "1"
                                // when false.
                                if (selected) {
                                    shareDevice(contents, "0");
                                } else {
                                    shareDevice(contents, "1");
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.tv_back_share:
                ActionSheet.showSheet(A8EquipmentShareActivity.this, "确定要退出该设备吗？",
                        "退出", Color.parseColor("#E95362"), new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    // Only button code 200 from the sheet starts leaving; any
                                    // other code does nothing.
                                    case 200:
                                        // Passing the user's own id removes the current user, not
                                        // another member, from the share.
                                        delShareUser(userId);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 删除分享用户
     *
     * @param shareUserId 当前用户id
     */
    private void delShareUser(String shareUserId) {
        try {
            // Form body names the device and the user to remove from it.
            Map<String, Object> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("userId", shareUserId);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            //发送请求
            OkhttpUtil.okHttpPost(HttpUrl.DELSHAREUSER, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(A8EquipmentShareActivity.this, "退出失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("==DELSHAREUSER====response===" + response);
                    try {
                        // A response with no code makes the Integer unboxing throw, which the
                        // catch below only prints.
                        Map<String, Object> data = JSON.parseObject(response, Map.class);
                        Integer code = (Integer) data.get("code");
                        if (code == 0) {
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            //广播通知更新，关闭所有a8Activity
                            Intent intent = new Intent();
                            // Receivers registered for the "com.update" action get the
                            // "unbindingDevice" event so they can refresh.
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            // Closes the cached A8 screens, then this one, since the user no
                            // longer has the device.
                            CacheActivityUtils.finishA8Activity();
                            finish();
                        } else {
                            // A non-zero code shows the server's msg text and leaves the screen
                            // open.
                            Toast.makeText(A8EquipmentShareActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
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
     * 每次回到页面时刷新分享成员列表
     */
    @Override
    public void onResume() {
        // Re-queries each time the screen returns, e.g. after the member detail screen, so
        // removals made there show here.
        super.onResume();
        queryShareUserList();
    }

    /**
     * 查询管理员分享用户列表
     */
    private void queryShareUserList() {
        try {
            Map<String, Object> map = new HashMap<>();
            // The list request sends only the device id; the token header identifies the caller.
            map.put("deviceId", deviceId);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            //发送请求获取集合数据
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failed request is only logged, so the screen keeps whatever it showed
                    // before.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("==QUERYSHAREUSERLIST====response===" + response);
                    try {
                        Map<String, Object> data = JSON.parseObject(response, Map.class);
                        Integer code = (Integer) data.get("code");
                        // The body is parsed twice: as a map to read code, then as a ShareUser
                        // bean for the admin and member data.
                        if (code == 0) {
                            ShareUser shareUserInfo = JSON.parseObject(response, ShareUser.class);
                            UserBean admin = shareUserInfo.data.admin;
                            //昵称
                            String nickName = admin.nickName;
                            //手机号码
                            String mobile = admin.mobile;
                            //头像
                            String pic = admin.pic;
                            // TextUtils.isEmpty covers both null and "", so a member without a
                            // nickname is shown by mobile number.
                            if (TextUtils.isEmpty(nickName)) {
                                tv_sharer_name.setText(mobile);
                            } else {
                                tv_sharer_name.setText(nickName);
                            }
                            // The same default icon is used while loading and when the avatar
                            // fails to load.
                            Glide.with(A8EquipmentShareActivity.this)
                                    .load(pic)
                                    .placeholder(R.mipmap.ic_dss_user)
                                    .error(R.mipmap.ic_dss_user)
                                    .into(img_sharer_head);
                            // Replacing shareUser here also updates the size check used by the add
                            // button.
                            shareUser = shareUserInfo.data.shareUser;
                            // With an empty list the placeholder shows and the adapter is not
                            // given the new data, so it keeps the previous rows while hidden.
                            if (shareUser.size() != 0) {
                                rl_users.setVisibility(View.GONE);
                                lv_yjcy.setVisibility(View.VISIBLE);
                                equipmentShareAdapter.setData(shareUser);
                            } else {
                                rl_users.setVisibility(View.VISIBLE);
                                lv_yjcy.setVisibility(View.GONE);
                            }
                            // Example: 3 members gives "(3/10)".
                            tv_number.setText("(" + shareUser.size() + "/" + "10)");
                        } else {
                            Toast.makeText(A8EquipmentShareActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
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
     * 根据账号分享设备
     */
    private void shareDevice(String contents, String sms) {
        try {
            Map<String, Object> map = new HashMap<>();
            // userId is the inviter and shareUserAccount the account typed into the dialog.
            map.put("userId", userId);
            map.put("deviceId", deviceId);
            map.put("shareUserAccount", contents);
            map.put("isSms", sms);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            //发送请求
            OkhttpUtil.okHttpPost(HttpUrl.SHAREDEVICE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failed invite request is only logged; no toast is shown.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> data = JSON.parseObject(response, Map.class);
                    // Any response carrying a status key is treated as a failure; only responses
                    // without it are checked for code.
                    if (!data.containsKey("status")) {
                        try {
                            Integer code = (Integer) data.get("code");
                            if (code == 0) {
                                Toast.makeText(A8EquipmentShareActivity.this, "邀请成功，等待对方同意", Toast.LENGTH_SHORT).show();
                                dataList.clear();
                                // After a successful invite the list is re-queried so the new
                                // count and the 10-member limit stay current.
                                queryShareUserList();
                            } else {
                                Toast.makeText(A8EquipmentShareActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing code or wrong type in this branch lands here and shows a
                            // parse-failure toast.
                            Toast.makeText(A8EquipmentShareActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8EquipmentShareActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
