/*
 * Second step of team creation: lists the device users who are not yet in the team and adds the
 * chosen ones. On setup it reads the device and team ids from the intent, wires a one-column list
 * with pull-to-refresh, and fetches the candidates from UNSELECTEDUSERLIST. The adapter reports
 * the current selection through its item-click callback into userList. The confirm button joins
 * their userIds into one comma-separated string for ADDTEAMUSER. A successful add, or confirming
 * with nothing selected, ends the flow through CacheActivityUtils.finishActivity and finish.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.NasAddTeamUserAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements both the click and refresh listeners itself; onClick dispatches by view id and
 * onRefresh reloads the list.
 */
public class NasAddTeamUserActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener{
    public Activity getActivity;
    public RecyclerView rv_layout;
    public NasAddTeamUserAdapter nasAddTeamUserAdapter;
    public TextView txt_right;
    public ImageView bar_back;
    public TextView bar_title;
    public String deviceId = "";
    public String p2pId = "";
    /**
     * Server team id received as a String extra from CreateTeamActivity; both requests send it
     * unchanged.
     */
    public String teamId = "";
    /**
     * Folder id from the previous screen, read with a default of 0 when the extra is absent.
     */
    public int teamCode = 0 ;
    public String deviceRelationId = "";
    public String token = "";
    public String userId = "";
    /**
     * Current selection as handed over by the adapter; it starts empty, so confirming before any
     * item click ends the flow without a request.
     */
    public List<Map<String, Object>> userList = new ArrayList<>();
    public Intent intent;
    public SmartRefreshLayout refreshLayout;
    public View statusBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_add_team_user);
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);
    }

    /**
     * users is the comma-joined id string built in onClick, posted as the userCode parameter
     * together with the device and team ids.
     */
    private void addTeamUser(String users) {
        try {
            Map<String, String> jsonObject = new HashMap<>();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("teamId", teamId);
            jsonObject.put("userCode", users);
            Map<String, String> header = new HashMap<>();
            header.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.ADDTEAMUSER, jsonObject,header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    Toast.makeText(getActivity, "操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // Parsing sits in its own try: a malformed body leaves map null and shows the
                    // parse-failure toast instead of throwing out of the callback.
                    Map<String, Object> map = null;
                    try {
                        map = JSON.parseObject(response, Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (map == null) {
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!map.containsKey("status")) {
                        try {
                            // Code 0 is success; any other code shows the server's msg text.
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(getActivity, "操作成功", Toast.LENGTH_SHORT).show();
                                // CreateTeamActivity registered itself with
                                // CacheActivityUtils.addActivity before opening this screen;
                                // finishActivity is called here and on the empty-selection path,
                                // before this screen's own finish.
                                CacheActivityUtils.finishActivity();
                                finish();
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void getDataList() {
        try {
            Map<String, String> jsonObject = new HashMap<>();
            jsonObject.put("deviceId",deviceId);
            jsonObject.put("teamId",teamId);
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            // Fetches the users not yet in this team for this device and passes the returned data
            // list to the adapter through setData.
            OkhttpUtil.okHttpPost(HttpUrl.UNSELECTEDUSERLIST, jsonObject,header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A status key marks a failed response; otherwise code 0 carries the candidate
                    // list in data.
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                // A data value that is not a list makes this cast throw into the
                                // catch, which shows the parse-failure toast.
                                List<Map<String, Object>> list= (List<Map<String, Object>>) map.get("data");
                                nasAddTeamUserAdapter.setData(list);
                            } else {
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    private void initView() {
        statusBar = this.findViewById(R.id.statusBarView);

        ViewGroup.LayoutParams statusBarParams = statusBar.getLayoutParams();
        // Sizes the spacer view to the status bar height by editing its existing params object
        // before the first layout pass.
        statusBarParams.height = Utils.getStatusBarHeight(getActivity);

        bar_back = this.findViewById(R.id.bar_back);
        bar_title = this.findViewById(R.id.bar_title);
        txt_right = this.findViewById(R.id.txt_right);
        rv_layout = this.findViewById(R.id.rv_layout);

        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("确定");
        txt_right.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        txt_right.setTextColor(Color.WHITE);

        refreshLayout = findViewById(R.id.refreshLayout);
        // This title is overwritten by a later setText in the same method, so the later text is
        // the one shown.
        bar_title.setText("选择场景");

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Content is disabled while the refresh indicator is active.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        // teamId must arrive as a String extra; getStringExtra gives null if it is missing or was
        // stored as another type.
        teamId = intent.getStringExtra("teamId");
        teamCode = intent.getIntExtra("teamCode",0);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

        bar_title.setText("从共享成员添加");
        txt_right.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        // A one-column GridLayoutManager lays the items out as a plain vertical list.
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));
        nasAddTeamUserAdapter = new NasAddTeamUserAdapter(getActivity, new NasAddTeamUserAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, List<Map<String, Object>> data) {
                // On each click the adapter hands over the list it treats as selected, and
                // userList keeps that list instead of tracking positions itself.
                userList = data;
            }
        });
        rv_layout.setAdapter(nasAddTeamUserAdapter);
        // The first load starts only after the adapter is created, so the response callback has an
        // adapter to fill.
        getDataList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.txt_right:
                StringBuffer userid = new StringBuffer();
                // Each selected map must hold a non-null userId, because toString is called on it.
                if (userList.size()>0){
                    for (int i = 0; i < userList.size(); i++) {
                        userid.append(userList.get(i).get("userId").toString() + ",");
                    }
                    // Drops the trailing comma: ids 7 and 12 build "7,12," and become "7,12".
                    String useids = userid.substring(0, userid.length() - 1);
                    LogUtil.e("userid2===" + useids);
                    addTeamUser(useids);
                }else {
                    // With nothing selected there is nothing to add, so the flow ends the same way
                    // a successful add does.
                    CacheActivityUtils.finishActivity();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    //刷新
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The indicator is finished at once with success, not when the request returns; the list
        // updates later, when the response arrives.
        getDataList();
        refreshLayout.finishRefresh(true);
    }
}
