/*
 * Shows one team member's name, phone and team, and lets the team creator change that member's
 * permissions or remove the member. The member's details come from the intent extras filled in by
 * the team settings screen. Each server call goes through the shared HttpRequestManager with this
 * activity as the callback. Replies then come back through onGetData, which tells them apart by
 * URL. The permission list is requested again in every onResume.
 */
package com.ds.dsll.old.activity.s8;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.NasTeamUserPermissionDetailsAdapter;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NasTeamUserPermissionDetailsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    /**
     * Holds this activity and is set in onCreate before initView, which needs it for the status
     * bar height, layout manager, adapter and request manager.
     */
    public Activity getActivity;
    public View statusBar;
    public TextView bar_title, tv_nickname, tv_phone, tv_team_name, tv_del_user;
    public ImageView bar_back;
    public RecyclerView rv_layout;
    public String teamId = "", userCode = "", token = "", userId = "", teamName = "", nickName = "", mobile = "";
    public Intent intent;
    public NasTeamUserPermissionDetailsAdapter nasTeamUserPermissionDetailsAdapter;


    /**
     * Posts the member's userId to DELTEAMUSER. onGetData shows the reply message and then closes
     * this screen.
     */
    private void delTeamUser() {
        Map<String, String> map = new HashMap<>();
        // 添加参数
        map.put("userId", userId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostRequest(getActivity, map, HttpUrl.DELTEAMUSER);
    }

    /**
     * Posts the member's userId to USERROLE. onGetData passes the reply's "data" list to the
     * adapter.
     */
    private void getUserPermission() {
        Map<String, String> map = new HashMap<>();
        // 添加参数
        map.put("userId", userId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostRequest(getActivity, map, HttpUrl.USERROLE);
    }


    private void initView() {
        statusBar = this.findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        //返回按钮
        bar_back = (ImageView) this.findViewById(R.id.bar_back);
        //标题
        bar_title = this.findViewById(R.id.bar_title);
        rv_layout = this.findViewById(R.id.rv_layout);
        tv_nickname = this.findViewById(R.id.tv_nickname);
        tv_phone = this.findViewById(R.id.tv_phone);
        tv_team_name = this.findViewById(R.id.tv_team_name);
        tv_del_user = this.findViewById(R.id.tv_del_user);

        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_del_user.setOnClickListener(this);
        intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        userCode = intent.getStringExtra("userCode");
        teamName = intent.getStringExtra("teamName");
        nickName = intent.getStringExtra("nickName");
        mobile = intent.getStringExtra("mobile");
        // userId is the member shown on this screen, taken from the tapped row, not the logged-in
        // user.
        userId = intent.getStringExtra("userId");

        token = UserData.INSTANCE.getToken();
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));
        bar_title.setText("人员详情");
        tv_team_name.setText(teamName);
        tv_nickname.setText(nickName);
        tv_phone.setText(mobile);
        // The adapter reports each permission toggle with the row's rightsId. A checked state is
        // sent as rVal "0" and an unchecked state as "1".
        nasTeamUserPermissionDetailsAdapter = new NasTeamUserPermissionDetailsAdapter(getActivity, new NasTeamUserPermissionDetailsAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean isCheck, String rightsId) {
                if (isCheck) {
                    updataUserPermission("0", rightsId);
                } else {
                    updataUserPermission("1", rightsId);
                }
            }
        });
        rv_layout.setAdapter(nasTeamUserPermissionDetailsAdapter);
    }

    /**
     * Sends only rVal and rightsId to EDITTEAMROLE. The reply's "msg" is shown as a toast by
     * onGetData, and the list is not reloaded.
     */
    private void updataUserPermission(String str, String rightsId) {
        Map<String, String> map = new HashMap<>();
        // 添加参数
        map.put("rVal", str);
        map.put("rightsId", rightsId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostRequest(getActivity, map, HttpUrl.EDITTEAMROLE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_del_user:
                // Removal happens only through the dialog's confirm button, and the cancel handler
                // does nothing itself.
                MyAlertDialog dialog = new MyAlertDialog(getActivity).builder()
                        .setMsg("<br />确定删除该成员吗<br />")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delTeamUser();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                TextView negativeButton = dialog.getNegativeButton();
                negativeButton.setTextColor(-1485982);
                negativeButton.setTextSize(18.0f);
                TextView positiveButton = dialog.getPositiveButton();
                positiveButton.setTextColor(-16740097);
                positiveButton.setTextSize(18.0f);
                dialog.show();

                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_team_user_permission_details);
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);
    }

    @Override
    public void onGetData(String url, Map<String, Object> map, String type) {
        if (url.equals(HttpUrl.USERROLE)) {
            LogUtil.e("=====USERROLE=====" + map);
            List dataList = (List) map.get("data");
            nasTeamUserPermissionDetailsAdapter.setData(dataList);
        } else if (url.equals(HttpUrl.EDITTEAMROLE)) {
            LogUtil.e("=====EDITTEAMROLE=====" + map);
            ToastUtil.makeText(getActivity, map.get("msg").toString()).show();
        } else if (url.equals(HttpUrl.DELTEAMUSER)) {
            LogUtil.e("=====DELTEAMUSER=====" + map);
            ToastUtil.makeText(getActivity, map.get("msg").toString()).show();
            // After a removal this screen closes, and the team screen's onResume then reloads its
            // member list.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the permission list on every return to the front, so it also loads on first
        // display.
        getUserPermission();
    }
}
