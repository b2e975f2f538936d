/*
 * Shows one shared member's avatar, nickname and phone number from the intent data and lets the
 * user remove that member from the device. initData must run before setDataToView, because
 * shareUser supplies every displayed value. Pressing delete opens a confirmation sheet, and
 * confirming posts deviceId and the member's userId with the stored token. A response code of 0
 * shows a toast and closes the screen, while any other code shows the server's msg text.
 */
package com.ds.dsll.old.activity.a8;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.request.UserBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class A8SharingMemberInformationActivity extends BaseActivity {
    public ImageView avatarIv;
    public UserBean shareUser;
    public TextView nickTv, mobileTv, roleTv;
    public String deviceId;
    public String permission;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sharing_member_information;
    }

    @Override
    public void initData() {
        super.initData();
        // Every later use of the member's data goes through this deserialized object.
        shareUser = (UserBean) getIntent().getSerializableExtra("data");
        deviceId = getIntent().getStringExtra("deviceId");
        permission = getIntent().getStringExtra("home_role");
    }

    @Override
    public void initView() {
        super.initView();

        avatarIv = findViewById(R.id.img_user_head);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_text_view)).setText("共享成员信息");
        nickTv = findViewById(R.id.nick_name);
        mobileTv = findViewById(R.id.phone);
        roleTv = findViewById(R.id.role);

        TextView viewById = findViewById(R.id.tv_del_user);
        viewById.setOnClickListener(this);
        // Comparing from the literal keeps a missing home_role extra from throwing; when the value
        // is "3", the delete button is hidden.
        if ("3".equals(permission)) {
            viewById.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_del_user:
                ActionSheet.showSheet(this, "确定要删除吗？", "删除", Color.parseColor("#E95362"), new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        // 确定
                        if (whichButton == 200) {
                            // Only the button value 200 from the sheet triggers the delete, and
                            // any other choice does nothing.
                            delShareUser(String.valueOf(shareUser.userId));
                        }
                    }

                });

                break;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The default avatar shows while loading and again if the picture fails to load.
        Glide.with(this).load(shareUser.pic).placeholder(R.mipmap.avatar_60).error(R.mipmap.avatar_60).into(avatarIv);
        nickTv.setText(shareUser.nickName);
        mobileTv.setText(shareUser.mobile);
    }

    /**
     * 删除共享用户
     *
     * @param userId
     */
    private void delShareUser(String userId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("userId", userId);
            Map<String, String> header = new HashMap<>();
            // The server identifies the caller by the token header, not by a request parameter.
            header.put("token", UserData.INSTANCE.getToken());
            OkhttpUtil.okHttpPost(HttpUrl.DELSHAREUSER, params, header, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged: no toast appears and the screen stays
                    // open.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map map = JSON.parseObject(response, Map.class);
                        // A missing or non-integer code throws here and falls to the catch below,
                        // so nothing is shown to the user.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Toast.makeText(A8SharingMemberInformationActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Closing the screen after a successful delete returns the user to the
                            // previous page.
                            A8SharingMemberInformationActivity.this.finish();
                        } else {
                            Toast.makeText(A8SharingMemberInformationActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            // Catches only what is thrown while the request is built and handed to OkhttpUtil.
            e.printStackTrace();
        }
    }
}
