/*
 * Lists the device's users not yet in a team, lets the user select some, and posts their ids to
 * add them to that team. initView reads device ids, teamId and teamCode from the intent and
 * token/userId from preferences, then loads the list; pull-to-refresh loads it again. The
 * adapter's click callback hands back the current selection, which replaces userList, and the
 * confirm button joins their userId values into one comma-separated string sent as userCode. When
 * nothing is selected, or after a successful add, CacheActivityUtils.finishActivity is called and
 * this activity finishes, pairing with the addActivity call the create-team screen made before
 * opening this one.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.NasAddTeamUserAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasAddTeamUserActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {
    public TextView bar_title;
    public ImageView bar_back;
    public TextView txt_right;
    public View statusBar;
    /**
     * Set in onCreate before initView, which uses it as context for status-bar height,
     * preferences, the layout manager and the adapter.
     */
    public Activity getActivity;
    public Intent intent;
    public String deviceId = "";
    public String p2pId = "";
    /**
     * Arrives as a string extra and is sent unchanged as the teamId field of both requests.
     */
    public String teamId = "";
    public int teamCode = 0;
    public RecyclerView rv_layout;
    public NasAddTeamUserAdapter nasAddTeamUserAdapter;
    public SmartRefreshLayout refreshLayout;
    public String deviceRelationId = "";
    public SharePerenceUtils sharePerenceUtils;
    public String userId = "";
    public String token = "";
    /**
     * Replaced wholesale by the adapter's list on each item click; every entry must carry a
     * "userId" key or the confirm loop throws.
     */
    public List<Map<String, Object>> userList = new ArrayList<>();

    private void initView() {
        //设置状态栏高度
        statusBar = (View)findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        txt_right = (TextView) findViewById(R.id.txt_right);
        rv_layout = (RecyclerView) findViewById(R.id.rv_layout);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("确定");
        txt_right.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        txt_right.setTextColor(Color.WHITE);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        bar_title.setText("选择场景");

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Blocks interaction with the list while a refresh is in progress.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        teamId = intent.getStringExtra("teamId");
        // Falls back to 0 when the launching intent has no teamCode extra.
        teamCode = intent.getIntExtra("teamCode", 0);
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        bar_title.setText("从共享成员添加");
        txt_right.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        //显示
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        // A span count of 1 makes the grid a single-column list.
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));
        nasAddTeamUserAdapter = new NasAddTeamUserAdapter(getActivity, new NasAddTeamUserAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, List<Map<String, Object>> list) {
                // The adapter passes its whole current selection, so this assignment always
                // reflects the latest state rather than adding to it.
                userList = list;
                LogUtil.e("======myItemClick======" + new Gson().toJson(userList));
            }
        });
        rv_layout.setAdapter(nasAddTeamUserAdapter);
        //获取数据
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
                StringBuffer stringBuffer = new StringBuffer();
                if (userList.size() > 0) {
                    for (int i = 0; i < userList.size(); i++) {
                        // Each id is appended with a trailing comma, e.g. ids 5 and 8 build
                        // "5,8,".
                        stringBuffer.append(userList.get(i).get("userId").toString() + ",");
                    }
                    // Drops the final comma, so "5,8," becomes "5,8"; safe on length because the
                    // list is known to be non-empty here.
                    String s = stringBuffer.substring(0, stringBuffer.length() - 1);
                    LogUtil.e("userid2===" + s);

                    addTeamUser(s);
                } else {
                    // Confirming with no selection sends no request and leaves through the same
                    // path as a successful add.
                    CacheActivityUtils.finishActivity();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_add_team_user);
        getActivity = this;
        initView();
        //沉浸式状态栏
        Utils.fullScreen(getActivity, true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads the list asynchronously; the adapter is updated later from the network callback.
        getDataList();
        // The refresh indicator is closed at once, before the reload response arrives.
        refreshLayout.finishRefresh(true);
    }

    private void getDataList() {
        try {

            // Sent as form fields via okHttpPost, unlike createTeam on the create-team screen,
            // which posts a JSON body.
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("teamId", teamId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            System.out.println("=======headerMap321=====" + map);

            OkhttpUtil.okHttpPost(HttpUrl.UNSELECTEDUSERLIST, map, headerMap,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                            Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String resposnse) {
                            System.out.println("======response==3333=" + resposnse);
                            Map<String, Object> map = JSON.parseObject(resposnse, Map.class);
                            // A "status" key marks an error reply; otherwise "code" decides
                            // between showing data and showing the backend's msg.
                            if (!map.containsKey("status")) {
                                try {
                                    // A missing or non-int code makes the cast throw, which the
                                    // catch turns into the parse-failure toast.
                                    int code = (int) map.get("code");
                                    if (code == 0) {
                                        // Replaces the adapter's rows with the returned list; a
                                        // non-list "data" value also ends in the parse-failure
                                        // toast.
                                        List<Map<String, Object>> list = (List) map.get("data");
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

    //添加团队成员
    private void addTeamUser(String userId) {
        try {

            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("teamId", teamId);
            map.put("userCode", userId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            System.out.println("=======headerMap321=====" + map);

            OkhttpUtil.okHttpPost(HttpUrl.ADDTEAMUSER, map, headerMap,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                            Toast.makeText(getActivity, "操作失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String resposnse) {
                            System.out.println("======response==4444=" + resposnse);
                            Map<String, Object> map = null;
                            try {
                                // Parsing is guarded separately here, so a malformed body leaves
                                // map null and shows a toast instead of throwing in the callback.
                                map = JSON.parseObject(resposnse, Map.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (map == null) {
                                Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!map.containsKey("status")) {
                                try {
                                    int code = (int) map.get("code");
                                    if (code == 0) {
                                        Toast.makeText(getActivity, "操作成功", Toast.LENGTH_SHORT).show();
                                        // Only code 0 closes the screens; any other code shows the
                                        // backend's msg and keeps the user on this page to retry.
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
}
