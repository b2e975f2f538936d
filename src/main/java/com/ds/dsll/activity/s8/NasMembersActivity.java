/*
 * Shows one shared member of a device (nickname and phone from intent extras) and lets the user
 * change that member's permission or remove them. The switch starts from the "type" extra. For
 * non-admin members, tapping it sends a canUse update by GET with the stored token and reverts the
 * switch if the request fails or the server code is not 0. Removal goes through a confirmation
 * sheet and then a POST; on code 0 a log entry is generated and the screen closes. For admin
 * members the remove button is hidden and no switch listener is set.
 */
package com.ds.dsll.activity.s8;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.GenerateLogDataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class NasMembersActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_delete_user;
    public Switch sw_switch;
    public TextView tv_nickname;
    public SharePerenceUtils sharePerenceUtils;
    public String token;
    public TextView tv_phone;
    public String share_userid;
    public String shareid;
    public String mobile;
    public String deviceId;
    public String nickName;
    public String type;
    /**
     * Read from the intent. It decides whether the remove button is shown and whether the switch
     * sends permission updates.
     */
    public boolean isAdmin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_members);
        Utils.fullScreen(this, true);
        initView();
    }

    private void initView() {
        View viewById = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(this);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_delete_user = (TextView) findViewById(R.id.tv_delete_user);
        sw_switch = (Switch) findViewById(R.id.sw_switch);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = findViewById(R.id.tv_phone);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_delete_user.setOnClickListener(this);
        bar_title.setText("成员管理");

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        share_userid = getIntent().getStringExtra("share_userid");
        shareid = getIntent().getStringExtra("shareid");
        mobile = getIntent().getStringExtra("mobile");
        deviceId = getIntent().getStringExtra("deviceId");
        nickName = getIntent().getStringExtra("nickName");
        type = getIntent().getStringExtra("type");
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        // For admins this checked state is then replaced by the "type" check below, so the switch
        // always ends up reflecting that extra.
        if (isAdmin) {
            tv_delete_user.setVisibility(View.GONE);
            sw_switch.setChecked(true);
        } else {
            // Only the non-admin branch wires the switch, so only then does a tap reach
            // updateHomePermission.
            sw_switch.setOnClickListener(this);

        }
        /*0表示允许,1表示不允许*/
        if (type.equals("0")) {
            // The "type" extra is expected to be present, since equals is called on it directly.
            sw_switch.setChecked(true);
        } else {
            sw_switch.setChecked(false);
        }
        tv_nickname.setText(nickName);
        tv_phone.setText(mobile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_delete_user:
                DiaglogUtils.showSheet(this, "移除账号", "移除账号后，设备将会清空该账号下的所有数据，请谨慎删除", "确定移除", -1485982,
                        new DiaglogUtils.OnReceiverSelected() {
                            @Override
                            public void onClick(int code) {
                                // The sheet's code argument is not checked here; any callback from
                                // the sheet starts the removal of share_userid.
                                delFamily(share_userid + "");
                            }
                        });
                break;
            case R.id.sw_switch:
                // By the time onClick runs the switch has already toggled, so isChecked gives the
                // new state: checked sends "0" (allowed), unchecked sends "1".
                if (sw_switch.isChecked()) {
                    updateHomePermission("canUse", "0");
                } else {
                    updateHomePermission("canUse", "1");
                }
                break;
        }
    }

    /*修改家庭成员权限*/
    private void updateHomePermission(String key, String value) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Concatenating with "" turns a missing shareid into the text "null" rather than a null
        // map value.
        paramsMap.put("shareId", shareid + "");
        paramsMap.put("key", key);
        paramsMap.put("value", value);
        System.out.println("======response=map==" + paramsMap);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.UPDATEUSERPERMISSION, paramsMap, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                // This rolls back the tap: a failed attempt to allow ("0") leaves the switch
                // unchecked, and a failed attempt to forbid leaves it checked.
                sw_switch.setChecked(!"0".equals(value));
                Toast.makeText(NasMembersActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map map = JSON.parseObject(response, Map.class);
                // The cast expects the parsed "code" to be an Integer; only 0 counts as success.
                if ((int) map.get("code") == 0) {
                    Toast.makeText(NasMembersActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    sw_switch.setChecked(!"0".equals(value));
                    Toast.makeText(NasMembersActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /*移除家庭成员*/
    private void delFamily(String memberId) {
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("deviceId", deviceId);
            paramsMap.put("userId", memberId);
            System.out.println("=======map=====" + paramsMap);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            // 只输出请求头的键，不输出令牌
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.DELETES8SHARE, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(NasMembersActivity.this, "移除账号失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("==DELSHAREUSER====response===" + response);
                    try {
                        Map map = JSON.parseObject(response, Map.class);
                        if ((int) map.get("code") == 0) {
                            // The log entry uses the fixed action "del_user", the value -1, this
                            // device and the static admin flag from NASDeviceHomePageActivity.
                            GenerateLogDataUtils.GenerateLog(NasMembersActivity.this, "del_user", -1,
                                    deviceId, NASDeviceHomePageActivity.int_Admin);
                            Toast.makeText(NasMembersActivity.this, "移除账号成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(NasMembersActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
}
