/*
 * Shows one sharing member's name, phone and picture, all passed in through intent extras, and
 * lets the user remove that member from the device's share. initView loads the views, reads the
 * token from SharePerenceUtils and reads the extras. A tap on the delete text opens an ActionSheet
 * confirmation, and a confirmed choice calls delShareUser. delShareUser posts deviceId and the
 * shared user's id, with the token as a header, to HttpUrl.DELSHAREUSER. A response code of 0
 * shows a toast and closes the screen; any other code shows the server's msg.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;
import com.ds.dsll.view.CircleImageview;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class A8SharingMemberInformationActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public CircleImageview img_user_head;
    public TextView tv_nickname;
    public TextView tv_phone;
    public TextView tv_del_user;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Read from the stored user preferences in initView and sent as the request header on delete.
     */
    public String token = "";
    public String userId = "";
    /**
     * Taken from the "shareUserId" extra; this is the id of the member to remove, not the
     * logged-in user.
     */
    public String share_userid = "";
    public String deviceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_member_information);
        initView();
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        img_user_head = (CircleImageview) findViewById(R.id.img_user_head);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_del_user = (TextView) findViewById(R.id.tv_del_user);
        tv_del_user.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_title.setText("共享成员信息");

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        String userName = intent.getStringExtra("userName");
        String mobile = intent.getStringExtra("mobile");
        String pic = intent.getStringExtra("pic");
        share_userid = intent.getStringExtra("shareUserId");
        LogUtil.e("cqcqcqcqcq====" + share_userid);
        tv_nickname.setText(userName);
        tv_phone.setText(mobile);
        // When pic is null or fails to load, Glide shows the default user icon instead.
        Glide.with(this).load(pic).placeholder(R.mipmap.ic_dss_user).error(R.mipmap.ic_dss_user).into(img_user_head);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_back || id == R.id.bar_title) {
            finish();
        } else if (id == R.id.tv_del_user) {
            // The delete action runs only when the sheet reports 200; the colour int is passed
            // through unchanged.
            ActionSheet.showSheet(A8SharingMemberInformationActivity.this, "确定要删除吗？", "删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int which) {
                    if (which == 200) {
                        // Passes share_userid; the method parameter shadows the userId field, so
                        // the logged-in user's id is never sent.
                        delShareUser(share_userid);
                    }
                }
            });
        }
    }

    /**
     * @param userId 共享用户编号
     *               类型: string
     * @Description 删除共享
     */
    private void delShareUser(String userId) {
        try {
            // Form body: deviceId from the extras, plus userId set to the member being removed.
            Map<String, String> parmar = new HashMap<>();
            parmar.put("deviceId", deviceId);
            parmar.put("userId", userId);
            System.out.println("=======map=====" + parmar);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELSHAREUSER, parmar, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged, so the user gets no message and stays on
                    // the screen.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("==DELSHAREUSER====response===" + response);
                    try {
                        // fastjson yields a raw Map; if "code" is missing, unboxing the null
                        // Integer throws, and the catch below only prints the error, so no toast
                        // appears.
                        Map map = JSON.parseObject(response, Map.class);
                        if (((Integer) map.get("code")) == 0) {
                            Toast.makeText(A8SharingMemberInformationActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // On success the screen closes and returns to the previous one.
                            finish();
                        } else {
                            Toast.makeText(A8SharingMemberInformationActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
