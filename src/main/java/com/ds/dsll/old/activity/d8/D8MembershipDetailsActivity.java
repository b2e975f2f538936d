/*
 * Shows one member a device is shared with, and lets the user rename the member, change three
 * permissions or remove the share. initView reads the share ids, name, phone and permission flags
 * from intent extras. For an admin it loads the avatar and hides the permission section. Each
 * switch click sends its key and new value to the permission endpoint; if the request fails or is
 * refused, revertSwitch maps the key back to its switch and undoes the toggle. Removal is
 * confirmed through an ActionSheet and posted with the member's user id. Renaming goes through
 * HttpRequestManager, whose reply arrives in onGetData.
 */
package com.ds.dsll.old.activity.d8;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8MembershipDetailsActivity extends BaseActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_del_family;
    public Switch switch_family_permission;
    public Switch switch_p2p_video_permission;
    public Switch switch_helper;
    public TextView tv_name;
    public TextView tv_phone;
    public ImageView img_username_edit;
    public String token = "";
    /**
     * Identifies the share record for permission and nickname requests; it is 0 if the extra is
     * absent.
     */
    public int shareId;
    /**
     * The member's user id, used only by removal; it is 0 if the extra is absent.
     */
    public int share_userid;
    /**
     * Holds the name shown in tv_name, read from the deviceName extra.
     */
    public String deviceName = "";
    public String deviceId = "";
    public String phone = "";
    /**
     * view, help and pic hold "0" or "1" flags, which are also the keys sent to the server. "0" is
     * shown as a checked switch.
     */
    public String view;
    public String help;
    public String pic;

    public TextView tvUserType;
    public ImageView ivHead;
    public LinearLayout llSettingPermission;

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_membership_details;
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);

        ivHead = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);

        tvUserType = findViewById(R.id.tv_user_type);
        llSettingPermission = findViewById(R.id.ll_setting_permission);

        img_username_edit = findViewById(R.id.img_username_edit);
        switch_family_permission = findViewById(R.id.switch_family_permission);
        switch_p2p_video_permission = findViewById(R.id.switch_p2p_video_permission);
        switch_helper = findViewById(R.id.switch_helper);
        tv_del_family = findViewById(R.id.tv_del_family);

        token = UserData.INSTANCE.getToken();

        shareId = getIntent().getIntExtra("shareId", 0);
        share_userid = getIntent().getIntExtra("share_userid", 0);

        // Defaults to false, so a caller that omits the extra gets the ordinary-user layout.
        boolean isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        deviceName = getIntent().getStringExtra("deviceName");
        phone = getIntent().getStringExtra("phone");
        view = getIntent().getStringExtra("view");
        help = getIntent().getStringExtra("help");
        pic = getIntent().getStringExtra("pic");
        String headImage = getIntent().getStringExtra("headImage");

        deviceId = getIntent().getStringExtra("deviceId");

        if (isAdmin) {

            // The avatar is loaded only for admins, circle-cropped, with avatar_60 shown while
            // loading and on error.
            Glide.with(this)
                    .load(headImage)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.mipmap.avatar_60)
                    .error(R.mipmap.avatar_60)
                    .into(ivHead);

            tvUserType.setText("管理员");
            // Admins get no permission switches; ordinary users get the section shown.
            llSettingPermission.setVisibility(View.GONE);
        } else {
            llSettingPermission.setVisibility(View.VISIBLE);
            tvUserType.setText("普通用户");
        }

        bar_title.setText("共享成员详情");

        tv_name.setText(deviceName);
        tv_phone.setText(phone);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_del_family.setOnClickListener(this);
        switch_family_permission.setOnClickListener(this);
        switch_p2p_video_permission.setOnClickListener(this);
        switch_helper.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);

        // setChecked does not fire the click listeners set above, so showing the initial flags
        // sends no requests.
        switch_p2p_video_permission.setChecked(view.equals("0"));
        switch_family_permission.setChecked(pic.equals("0"));
        switch_helper.setChecked(help.equals("0"));

    }

    @Override
    public void onGetData(String url, Map<String, Object> objectMap, String classType) {
        if (url.equals(HttpUrl.UPDATENICKNAMEBYID)) {
            LogUtil.e("=====UPDATENICKNAMEBYID=====" + objectMap);
            ToastUtil.makeText(this, "修改成功").show();
        }
    }

    @Override
    public void handleClick(int btn) {
        super.handleClick(btn);
        switch (btn) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_del_family:

                ActionSheet.showSheet(this, "确定要删除吗？", "删除", Color.parseColor("#E95362"), new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int item) {
                        // Only item value 200 leads to deletion; any other value does nothing.
                        if (item == 200) {
                            // share_userid is sent as a string; a missing extra sends "0".
                            delFamily(share_userid + "");

                        }
                    }
                });

                break;
            case R.id.switch_family_permission:
                // The click arrives after the switch has toggled, so isChecked is already the new
                // state. A failed or refused request puts the switch back and shows a message.
                if (switch_family_permission.isChecked()) {
                    updateHomePermission("pic", "0");
                } else {
                    updateHomePermission("pic", "1");
                }


                break;
            case R.id.switch_p2p_video_permission:
                if (switch_p2p_video_permission.isChecked()) {
                    updateHomePermission("view", "0");
                } else {
                    updateHomePermission("view", "1");
                }
                break;
            case R.id.switch_helper:
                if (switch_helper.isChecked()) {
                    updateHomePermission("help", "0");
                } else {
                    updateHomePermission("help", "1");
                }
                break;
            case R.id.img_username_edit:

                InputDialog dialog = new InputDialog();
                dialog.setTextStr(tv_name.getText().toString());
                dialog.setTitle(R.string.user_name);
                dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        // The typed name is sent and shown at once, without waiting for the
                        // server. onLeft does nothing, so cancelling leaves the name unchanged.
                        String name = dialog.getContent();
                        editDevice(name);
                        tv_name.setText(name);
                    }
                });
                dialog.show(mFragmentManager, "tag4");
                break;

        }
    }

    private void delFamily(String userId) {
        // The outer catch covers building and sending the request. The inner catch covers parsing
        // the reply or a missing code. Both only print the error, and the screen stays open.
        try {

            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("userId", userId);

            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", token);


            // Removal is sent as a POST, while every other request in these screens is a GET.
            OkhttpUtil.okHttpPost(HttpUrl.DELSHAREUSER, params, headParams, new CallBackUtil.CallBackString() {


                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(D8MembershipDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {

                    try {
                        Map<String, Object> RespoBean = JSON.parseObject(response, Map.class);


                        // Code 0 closes the screen after the toast. Any other code shows the
                        // server's msg, cast directly to String.
                        if ((Integer) RespoBean.get("code") == 0) {

                            Toast.makeText(D8MembershipDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();

                        } else {
                            Toast.makeText(D8MembershipDetailsActivity.this, (String) RespoBean.get("msg"), Toast.LENGTH_SHORT).show();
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
     * 修改家人昵称
     */
    private void editDevice(String deviceName) {
        Map<String, String> params = new HashMap<>();
        params.put("shareId", shareId + "");
        params.put("nickName", deviceName);
        HttpRequestManager instance = HttpRequestManager.getInstance(this);
        instance.addCallback(this);
        // The reply comes back through onGetData, which acts only on this URL.
        instance.HttpGetRequest(this, params, HttpUrl.UPDATENICKNAMEBYID);
    }

    private void updateHomePermission(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("shareId", shareId + "");
        params.put("key", key);
        params.put("value", value);

        Map<String, String> headParams = new HashMap<>();
        headParams.put("token", token);


        OkhttpUtil.okHttpGet(HttpUrl.UPDATEHOMEPERMISSION, params, headParams, new CallBackUtil.CallBackString() {


            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                revertSwitch(key, value);
                Toast.makeText(D8MembershipDetailsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map<String, Object> RespoBean = JSON.parseObject(response, Map.class);


                // On success the switch keeps its new position and the screen stays open.
                if (Integer.valueOf(0).equals(RespoBean.get("code"))) {
                    Toast.makeText(D8MembershipDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    // A refused change is undone just like a network failure. If msg is null, a
                    // generic failure text is shown instead.
                    revertSwitch(key, value);
                    Object msg = RespoBean.get("msg");
                    Toast.makeText(D8MembershipDetailsActivity.this, msg != null ? msg.toString() : "修改失败", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    private void revertSwitch(String key, String value) {
        // Any key other than pic or help selects the video switch, which is where view lands. For
        // example, key "help" with value "1" sets switch_helper back to checked, the state it had
        // before it was turned off.
        Switch s = key.equals("pic") ? switch_family_permission
                : key.equals("help") ? switch_helper : switch_p2p_video_permission;
        s.setChecked(!"0".equals(value));
    }
}
