/*
 * Shows one shared member of a device, filled from intent extras, and lets the user toggle three
 * permissions, rename the member or remove them. Each switch click sends a GET to
 * UPDATEHOMEPERMISSION with a key ("pic", "help" or "view") and "0" to grant or "1" to revoke, and
 * a failed request flips that switch back through revertSwitch. Renaming goes through the
 * HttpRequestManager singleton, whose reply arrives in onGetData and relies on newName having been
 * set before the request. Removal posts to DELSHAREUSER after an ActionSheet confirmation and
 * closes the screen when the server returns code 0.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.basedialog.CustomShowDialog;
import com.ds.dsll.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8MembershipDetailsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public TextView bar_title;
    public ImageView bar_back, img_username_edit;
    public SharePerenceUtils sharePerenceUtils;
    public TextView tv_name, tv_phone, tv_del_family;
    public Switch switch_family_permission, switch_p2p_video_permission, switch_helper;
    /**
     * view, pic and help carry each permission's state as a string, where "0" means granted and
     * any other value means off.
     */
    public String deviceName = "", deviceId = "", phone = "", view, help, pic, token = "";
    /**
     * shareId names the sharing record used for permission and rename calls, while share_userid is
     * the user id sent when deleting; both default to 0 when the extra is absent.
     */
    public int shareId, share_userid;
    /**
     * Holds the name sent in the last rename request so onGetData can apply it once the server
     * answers.
     */
    private String newName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_membership_details);
        initView();
    }

    private void initView() {

        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);

        img_username_edit = findViewById(R.id.img_username_edit);
        switch_family_permission = findViewById(R.id.switch_family_permission);
        switch_p2p_video_permission = findViewById(R.id.switch_p2p_video_permission);
        switch_helper = findViewById(R.id.switch_helper);
        tv_del_family = findViewById(R.id.tv_del_family);
        sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, Object> userMap = sharePerenceUtils.getUserPreferences();
        // The token from stored preferences is sent as the "token" header on every OkhttpUtil call
        // in this screen.
        token = (String) userMap.get("token");
        Intent intent = getIntent();
        shareId = intent.getIntExtra("shareId", 0);
        share_userid = intent.getIntExtra("share_userid", 0);
        deviceName = intent.getStringExtra("deviceName");
        phone = intent.getStringExtra("phone");
        view = intent.getStringExtra("view");
        help = intent.getStringExtra("help");
        pic = intent.getStringExtra("pic");
        deviceId = intent.getStringExtra("deviceId");
        bar_title.setText("家庭成员详情");
        tv_name.setText(deviceName);
        tv_phone.setText(phone);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_del_family.setOnClickListener(this);
        switch_family_permission.setOnClickListener(this);
        switch_p2p_video_permission.setOnClickListener(this);
        switch_helper.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
        // The view, pic and help extras must be present, since equals is called on them. For
        // example, view "0" turns the video switch on and "1" turns it off.
        if (view.equals("0")) {
            switch_p2p_video_permission.setChecked(true);
        } else {
            switch_p2p_video_permission.setChecked(false);
        }
        if (pic.equals("0")) {
            switch_family_permission.setChecked(true);
        } else {
            switch_family_permission.setChecked(false);
        }
        if (help.equals("0")) {
            switch_helper.setChecked(true);
        } else {
            switch_helper.setChecked(false);
        }


    }


    /**
     * 删除家庭成员
     *
     * @param userId
     */
    private void delFamily(String userId) {
        // Posts deviceId and the member's userId. On a reply with code 0 it shows a toast and
        // closes the screen; on any other code it shows the server's msg.
        try {
            Map<String, String> param = new HashMap<>();

            param.put("deviceId", deviceId);
            param.put("userId", userId);
            System.out.println("=======map=====" + param);

            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            System.out.println("=======headerMap=====" + header.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.DELSHAREUSER, param, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(D8MembershipDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("==DELSHAREUSER====response===" + response);
                    try {
                        Map<String, Object> map = JSON.parseObject(response, Map.class);
                        // Assumes "code" parses as an Integer. A missing or differently typed code
                        // throws, the catch below swallows it, and the user sees nothing.
                        int code = (int) map.get("code");

                        if (code == 0) {
                            Toast.makeText(D8MembershipDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(D8MembershipDetailsActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
     * key selects the permission ("pic", "help" or "view"), and value "0" grants it while "1"
     * revokes it. The switch has already changed state by the time this is called, so only failure
     * paths touch it again.
     */
    private void updateHomePermission(String key, String value) {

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
                // Undoes the toggle the user just made, so the switch matches the server's
                // unchanged state.
                revertSwitch(key, value);
                Toast.makeText(D8MembershipDetailsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);

                Map<String, Object> map = JSON.parseObject(response, Map.class);

                Object code = map.get("code");
                // A missing code is treated as failure rather than cast, which avoids a
                // NullPointerException on unboxing.
                if (code != null && (int) code == 0) {

                    Toast.makeText(D8MembershipDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                } else {
                    revertSwitch(key, value);
                    Object msg = map.get("msg");
                    Toast.makeText(D8MembershipDetailsActivity.this, msg != null ? msg.toString() : "修改失败", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    /**
     * "pic" maps to the album switch, "help" to the helper switch, and any other key to the video
     * switch. The switch is set to the opposite of the requested value: a failed "0" (grant)
     * leaves it unchecked, and a failed "1" leaves it checked.
     */
    private void revertSwitch(String key, String value) {
        Switch s = key.equals("pic") ? switch_family_permission
                : key.equals("help") ? switch_helper : switch_p2p_video_permission;
        s.setChecked(!"0".equals(value));
    }

    /**
     * Sends shareId and the new nickname through the shared HttpRequestManager, registering this
     * activity as the callback so the reply comes back through onGetData under the
     * UPDATENICKNAMEBYID type.
     */
    private void editDevice(String deviceName) {
        Map<String, Object> map = new HashMap();
        map.put("shareId", shareId + "");
        map.put("nickName", deviceName);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(this);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpGetRequest(this, map, HttpUrl.UPDATENICKNAMEBYID);


    }

    @Override
    public void onClick(View v) {
        // For a Switch, the click arrives after the checked state has flipped, so isChecked() is
        // the state the user wants and is mapped to "0" (on) or "1" (off).
        switch (v.getId()) {
            case R.id.switch_family_permission://家庭相册权限
                if (switch_family_permission.isChecked()) {
                    updateHomePermission("pic", "0");

                } else {
                    updateHomePermission("pic", "1");
                }
                break;
            case R.id.switch_helper://看护助手
                if (switch_helper.isChecked()) {
                    updateHomePermission("help", "0");

                } else {
                    updateHomePermission("help", "1");
                }
                break;
            case R.id.switch_p2p_video_permission://视频通话权限
                if (switch_p2p_video_permission.isChecked()) {
                    updateHomePermission("view", "0");

                } else {
                    updateHomePermission("view", "1");
                }
                break;
            case R.id.tv_del_family://删除
                ActionSheet.showSheet(this, "确定要删除吗？", "删除", -1485982, (int result) -> {

                    // Only a result of 200 from the sheet starts the deletion; any other result
                    // does nothing.
                    if (result == 200) {
                        // The delete call identifies the member by share_userid, not by shareId.
                        delFamily(share_userid + "");
                    }

                });

                break;
            case R.id.bar_title:
            case R.id.bar_back:
                this.finish();
                break;
            case R.id.img_username_edit:
                CustomShowDialog.CustomDialog(this, "请输入用户名", deviceName, 0, new CustomShowDialog.OnSelected() {
                    @Override
                    public void onClick(String message) {
                        // An empty entry restores the shown name and warns the user. A non-empty
                        // one is kept in newName before the request, because onGetData reads it
                        // later.
                        if (!message.isEmpty()) {
                            newName = message;
                            editDevice(newName);
                        } else {
                            tv_name.setText(deviceName);
                            Toast.makeText(D8MembershipDetailsActivity.this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onGetData(String type, Map<String, Object> data, String errorInfo) {

        // Replies of other types are ignored. A matching reply applies newName without looking at
        // data or errorInfo.
        if (type.equals(HttpUrl.UPDATENICKNAMEBYID)) {
            LogUtil.e("=====UPDATENICKNAMEBYID=====" + data);
            // Updating deviceName makes the next edit dialog open with the new name, and it is
            // also the text restored after an empty entry.
            deviceName = newName;
            tv_name.setText(deviceName);
            ToastUtil.getInstance(this, "修改成功").show();

        }
    }
}
