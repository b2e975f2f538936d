/*
 * Shows one team member's name, phone and team, lets the viewer switch each of that member's
 * rights on or off, and removes the member after a confirmation dialog. initView reads the member
 * and team values from the launching Intent and the token from preferences, then fills the text
 * views. onResume asks for the member's rights, and the adapter's toggle callback posts one change
 * per tap. All three requests go through HttpRequestManager with this activity registered as the
 * callback. onGetData tells the replies apart by their URL tag: the rights list fills the adapter,
 * a rights change shows the server message, and a removal shows it and closes the screen.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.adapter.NasTeamUserPermissionDetailsAdapter;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NasTeamUserPermissionDetailsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public Activity getActivity;
    public View statusBar;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_team_name;
    public TextView tv_nickname;
    public TextView tv_phone;
    public TextView tv_del_user;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * userId is the member being viewed, taken from the Intent, not the logged-in user.
     */
    public String teamId = "", userCode = "", token = "", userId = "";
    public RecyclerView rv_layout;
    public Intent intent;
    public NasTeamUserPermissionDetailsAdapter nasTeamUserPermissionDetailsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_team_user_permission_details);
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Rights are reloaded on every resume.
        getUserPermission();
    }

    private void initView() {
        statusBar = (View) findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        rv_layout = (RecyclerView) findViewById(R.id.rv_layout);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_team_name = (TextView) findViewById(R.id.tv_team_name);
        tv_del_user = (TextView) findViewById(R.id.tv_del_user);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_del_user.setOnClickListener(this);
        intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        userCode = intent.getStringExtra("userCode");
        teamName = intent.getStringExtra("teamName");
        nickName = intent.getStringExtra("nickName");
        mobile = intent.getStringExtra("mobile");
        userId = intent.getStringExtra("userId");
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));
        bar_title.setText("人员详情");
        tv_team_name.setText(teamName);
        tv_nickname.setText(nickName);
        tv_phone.setText(mobile);
        // The callback gets the row's current state and sends its opposite. For example, a row
        // with hasPermission true posts rVal "0" for its rightsId, and one with false posts "1".
        nasTeamUserPermissionDetailsAdapter = new NasTeamUserPermissionDetailsAdapter(getActivity, (position, hasPermission, rightsId) -> {
            if (hasPermission) {
                updataUserPermission("0", rightsId);
            } else {
                updataUserPermission("1", rightsId);
            }
        });

        rv_layout.setAdapter(nasTeamUserPermissionDetailsAdapter);
    }


    /**
     * Filled from Intent extras in initView and shown as plain text.
     */
    public String teamName = "";
    public String nickName = "";
    public String mobile = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;

            case R.id.tv_del_user:

                // Only the confirm button starts the removal, and the cancel handler is empty.
                MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity).builder()
                        .setMsg("<br />确定删除该成员吗<br />")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delTeamUser();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                TextView negativeButton = myAlertDialog.getNegativeButton();
                negativeButton.setTextColor(-1485982);
                negativeButton.setTextSize(18);
                TextView positiveButton = myAlertDialog.getPositiveButton();
                positiveButton.setTextColor(-16601904);
                positiveButton.setTextSize(18);
                myAlertDialog.show();
                break;
        }
    }

    @Override
    public void onGetData(String tag, Map<String, Object> map, String url) {
        // USERROLE replies carry the member's rights under "data", and the list replaces the
        // adapter's rows.
        if (tag.equals(HttpUrl.USERROLE)) {
            LogUtil.e("=====USERROLE=====" + map);
            List<Map<String, Object>> message = (List<Map<String, Object>>) map.get("data");
            nasTeamUserPermissionDetailsAdapter.setData(message);

        } else if (tag.equals(HttpUrl.EDITTEAMROLE)) {
            LogUtil.e("=====EDITTEAMROLE=====" + map);
            // The list is not reloaded after a change, so rows keep their local state until the
            // next resume.
            ToastUtil.getInstance(getActivity, map.get("msg").toString()).show();
        } else if (tag.equals(HttpUrl.DELTEAMUSER)) {
            LogUtil.e("=====DELTEAMUSER=====" + map);
            ToastUtil.getInstance(getActivity, map.get("msg").toString()).show();
            // The removal reply shows the server's "msg" and then closes the screen. The "msg"
            // value must be present, or toString throws.
            finish();
        }
    }


    /**
     * 获取用户权限
     */
    private void getUserPermission() {
        // Requests the rights of the viewed member by userId, and the reply arrives in onGetData
        // under USERROLE.
        Map<String, String> map;
        map = new HashMap<>();
        map.put("userId", userId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);//获取 HttpRequestManager 实例
        httpRequestManager.addCallback(this);//添加请求返回监听

        httpRequestManager.HttpPostRequest(getActivity, map, HttpUrl.USERROLE);

    }

    private void delTeamUser() {
        Map<String, String> map;
        map = new HashMap<>();
        // The removal is keyed by the member's userId alone.
        map.put("userId", userId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);//获取 HttpRequestManager 实例
        httpRequestManager.addCallback(this);//添加请求返回监听

        httpRequestManager.HttpPostRequest(getActivity, map, HttpUrl.DELTEAMUSER);
    }


    /**
     * rVal is the target state as a string ("1" grants, "0" revokes) for the single right
     * rightsId.
     */
    private void updataUserPermission(String rVal, String rightsId) {
        Map<String, String> map;
        map = new HashMap<>();
        map.put("rVal", rVal);
        map.put("rightsId", rightsId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);//获取 HttpRequestManager 实例
        httpRequestManager.addCallback(this);//添加请求返回监听

        httpRequestManager.HttpPostRequest(getActivity, map, HttpUrl.EDITTEAMROLE);
    }
}
