/*
 * Shows one member shared on a NAS device, built from intent extras, and lets the user remove that
 * member or toggle their permission. getLayoutId supplies the layout, and initView reads the
 * extras and wires the listeners. Removal posts deviceId and the member's user id with the token
 * header, and on code 0 it logs the event and closes. The switch sends a permission key and value
 * for the share id and puts the switch back when the call fails or returns a non-zero code.
 */
package com.ds.dsll.old.activity.s8;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * nas设备成员管理
 */
public class NasMembersActivity extends BaseActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;

    public TextView tv_delete_user;

    public String token;
    public String share_userid;
    public String mobile;
    public String deviceId;
    public String shareid;
    public String nickName;
    /**
     * Permission state from the caller: "0" shows the switch on, and any other value shows it off.
     */
    public String type;
    /**
     * An admin member cannot be removed, and the switch gets no click listener.
     */
    public boolean isAdmin;

    public Switch sw_switch;
    public TextView tv_nickname, tv_phone;
    public ImageView img_pic;
    public String pic;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_members;
    }

    @Override
    public void initView() {
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        tv_delete_user = (TextView) findViewById(R.id.tv_delete_user);
        sw_switch = (Switch) findViewById(R.id.sw_switch);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        img_pic = (ImageView) findViewById(R.id.img_pic);


        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_delete_user.setOnClickListener(this);
        bar_title.setText("成员管理");

        token = UserData.INSTANCE.getToken();

        share_userid = getIntent().getStringExtra("share_userid");
        shareid = getIntent().getStringExtra("shareid");
        mobile = getIntent().getStringExtra("mobile");
        deviceId = getIntent().getStringExtra("deviceId");
        nickName = getIntent().getStringExtra("nickName");
        type = getIntent().getStringExtra("type");
        pic = getIntent().getStringExtra("pic");
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        // For admins the delete option is hidden and no switch listener is attached.
        if (isAdmin){
            tv_delete_user.setVisibility(View.GONE);
            sw_switch.setChecked(true);
        }else {
            sw_switch.setOnClickListener(this);
        }

        // Runs after the admin branch, so the checked state always follows type, even for admins.
        // A null type extra makes equals throw here.
        sw_switch.setChecked(type.equals("0") ? true : false);
        tv_nickname.setText(nickName);
        tv_phone.setText(mobile);
        Glide.with(this).load(pic).placeholder(R.mipmap.avatar_60).error(R.mipmap.avatar_60).into(img_pic);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;

            case R.id.tv_delete_user:
                DiaglogUtils.showSheet(this, "移除账号", "移除账号后，设备将会清空该账号下的所有数据，请谨慎删除", "确定移除", 0xffe95362, new DiaglogUtils.OnReceiverSelected() {
                    @Override
                    public void onClick(int songKey) {
                        // Concatenating with "" turns a null id into the text "null" rather than
                        // passing null.
                        delFamily(share_userid+"");
                    }
                });
                break;
            case R.id.sw_switch:
                // By the time onClick runs, isChecked already shows the new state. Turning it on
                // sends canUse "0" and turning it off sends canUse "1".
                if (sw_switch.isChecked()) {
                    updateHomePermission("canUse","0");
                } else {
                    updateHomePermission("canUse","1");
                }
                break;
        }
    }

    /**
     * 删除nas 设备成员
     */
    private void delFamily(String userId) {
        try {

            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("deviceId", deviceId);
            mapParams.put("userId", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELETES8SHARE, mapParams, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(NasMembersActivity.this, "移除账号失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map map1 = JSON.parseObject(response, Map.class);
                        // The response must carry an integer "code". A missing code or one of
                        // another type throws, and the catch below logs it.
                        if ((int) map1.get("code") == 0) {

                            // Records a "del_user" log entry with the admin value kept statically
                            // in NASDeviceHomePageActivity before closing.
                            GenerateLogDataUtils.GenerateLog(NasMembersActivity.this,"del_user",-1,deviceId, NASDeviceHomePageActivity.int_Admin);

                            Toast.makeText(NasMembersActivity.this, "移除账号成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(NasMembersActivity.this, (String) map1.get("msg"), Toast.LENGTH_SHORT).show();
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


    //调修改权限接口
    private void updateHomePermission(String key, String value) {

        Map<String, String> mapParams = new HashMap<>();

        // Concatenation sends the text "null" if the shareid extra was missing.
        mapParams.put("shareId", "" + shareid);

        mapParams.put("key", key);
        mapParams.put("value", value);

        Map<String, String> headMap = new HashMap<>();
        headMap.put("token", token);

        // Sent as a GET request, with key and value as request parameters and the token as a
        // header.
        OkhttpUtil.okHttpGet(HttpUrl.UPDATEUSERPERMISSION, mapParams, headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                // Puts the switch back. A failed "0" (just turned on) unchecks it, and a failed
                // "1" checks it again.
                sw_switch.setChecked(!"0".equals(value));
                Toast.makeText(NasMembersActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);

                Map map1 = JSON.parseObject(response, Map.class);
                // Same integer "code" convention as removal, but there is no catch here, so a
                // malformed response throws inside the callback.
                if ((int) map1.get("code") == 0) {
                    Toast.makeText(NasMembersActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    sw_switch.setChecked(!"0".equals(value));
                    Toast.makeText(NasMembersActivity.this, map1.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
