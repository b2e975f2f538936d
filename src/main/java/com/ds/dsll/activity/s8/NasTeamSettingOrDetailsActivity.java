/*
 * Shows one team's details screen, with its member list, team-name editing, and a delete-or-leave
 * action whose form depends on whether the current user created the team. onCreate reads the team
 * and device extras from the launching Intent and the login token from preferences, then sets up
 * the role-specific controls and the member adapter. onResume reloads the members with a direct
 * OkhttpUtil POST, while renaming goes through HttpRequestManager and finishes in onGetData.
 * Deleting or leaving posts to one of two URLs chosen by flag. A successful delete also removes
 * the team's public folder through the session client, and both outcomes close the screen. Leaving
 * through back returns the name field's text to the caller under result code 1033.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ds.dsll.R;
import com.ds.dsll.adapter.NasTeamUserListAdapter;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.EditTextAbleUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasTeamSettingOrDetailsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public Activity getActivity;
    public View statusBar;
    public ImageView bar_back, img_username_edit;
    public TextView bar_title, tv_connect, tv_add_user;
    public EditText edit_team_name;
    public RecyclerView rv_layout;
    public NasTeamUserListAdapter nasTeamUserListAdapter;
    /**
     * Two-state toggle for the rename icon: false means the name field is read-only and the icon
     * shows edit; true means editing is on and the next tap submits the name.
     */
    public boolean editNameIconFlag;
    public String token = "";
    public String userId = "";
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String teamId = "";
    /**
     * Used as the folder id when the team's public folder is deleted; it falls back to 0 when the
     * extra is absent.
     */
    public int teamCode = 0;
    public String teamName = "";
    public String deviceId = "";
    public String p2pId = "";
    /**
     * Compared with the literal "true" in several places to decide creator-only behaviour, so the
     * launching Intent must supply this extra.
     */
    public String createBy = "";
    public String deviceRelationId = "";
    /**
     * Written when the delete/leave button is tapped and read again later in the sheet callback
     * and in the response callback, because those run after onClick has returned.
     */
    public boolean flag;
    /**
     * Accumulates one entry per successful delete response and is passed whole to deletePubFolder.
     */
    public List<NasFile> file = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_team_setting_or_details);
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the add-user or permission screens shows the
        // current members.
        getTeamUserList();
    }

    private void initView() {
        statusBar = (View) findViewById(R.id.statusBarView);
        // Sizes the placeholder view to the system status bar height, since the screen is switched
        // to full screen in onCreate.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        edit_team_name = (EditText) findViewById(R.id.edit_team_name);
        img_username_edit = (ImageView) findViewById(R.id.img_username_edit);
        rv_layout = (RecyclerView) findViewById(R.id.rv_layout);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        tv_add_user = (TextView) findViewById(R.id.tv_add_user);
        intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        teamCode = intent.getIntExtra("teamCode", 0);
        teamName = intent.getStringExtra("teamName");
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        createBy = intent.getStringExtra("createBy");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
        tv_connect.setOnClickListener(this);
        tv_add_user.setOnClickListener(this);
        // The name field starts locked, and only the first tap on the edit icon unlocks it.
        EditTextAbleUtils.editTextAble(edit_team_name, false);
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // The token is sent as the "token" header on the OkHttp calls below, and userId is the
        // logged-in user used when leaving a team.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        //设置标题
        bar_title.setText(teamName);
        edit_team_name.setText(teamName);
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));

        // Creators see the delete label plus the add-user and rename controls. Everyone else sees
        // the leave label, and those controls are hidden.
        if (createBy.equals("true")) {
            tv_connect.setText("删除团队");
            tv_add_user.setVisibility(View.VISIBLE);
            img_username_edit.setVisibility(View.VISIBLE);
        } else {
            tv_connect.setText("退出团队");
            tv_add_user.setVisibility(View.GONE);
            img_username_edit.setVisibility(View.GONE);
        }


        // Row taps act only for the creator. The row is read from the adapter's data by position,
        // and each of the five keys must be present and non-null, or toString throws. The local
        // teamId and userId shadow the fields of the same name.
        nasTeamUserListAdapter = new NasTeamUserListAdapter(getActivity, createBy, position -> {
            if (createBy.equals("true")) {
                Map<String, Object> stringObjectMap = (Map<String, Object>) nasTeamUserListAdapter.getData().get(position);
                String teamId = stringObjectMap.get("teamId").toString();
                String userId = stringObjectMap.get("userId").toString();
                String userCode = stringObjectMap.get("userCode").toString();
                String nickName = stringObjectMap.get("nickName").toString();
                String mobile = stringObjectMap.get("mobile").toString();
                Intent mIntent = new Intent(getActivity, NasTeamUserPermissionDetailsActivity.class)
                        .putExtra("teamId", teamId)
                        .putExtra("userId", userId)
                        .putExtra("nickName", nickName)
                        .putExtra("mobile", mobile)
                        .putExtra("teamName", bar_title.getText().toString())
                        .putExtra("userCode", userCode);


                startActivity(mIntent);


            }


        });

        rv_layout.setAdapter(nasTeamUserListAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                // Both the back arrow and the title return whatever text is in the name field,
                // saved or not, under result code 1033.
                Intent data = new Intent();
                data.putExtra("teamName", edit_team_name.getText().toString());
                setResult(1033, data);
                finish();
                break;
            case R.id.img_username_edit:
                // First tap: unlock the field, show the keyboard and switch the icon to save.
                // Second tap: submit the name if it is not empty.
                if (editNameIconFlag) {
                    String editName = edit_team_name.getText().toString();
                    // Only the empty string is rejected here, so a whitespace-only name is still
                    // sent.
                    if (!editName.isEmpty()) {
                        updataTeamName(editName);
                    } else {
                        Toast.makeText(NasTeamSettingOrDetailsActivity.this, "输入的名称不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    editNameIconFlag = true;
                    EditTextAbleUtils.editTextAble(edit_team_name, true);
                    EditTextAbleUtils.showSoftInputFromWindow(edit_team_name, getActivity);
                    Glide.with(this).load(R.mipmap.ico_a8_user_edit_save).placeholder(R.mipmap.ico_a8_user_edit_save).into(img_username_edit);

                }
                break;
            case R.id.tv_connect:
                String msg;
                String sure;
                if (createBy.equals("true")) {
                    // The flag is stored here because the action sheet's callback fires later,
                    // after this switch has finished.
                    flag = true;
                    msg = "确定要删除该团队吗？";
                    sure = "删除";
                } else {
                    flag = false;
                    msg = "确定要退出该团队吗？";
                    sure = "退出";
                }
                ActionSheet.showSheet(getActivity, msg,
                        sure,
                        -1485982, new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // The request is sent only when the sheet reports 200, and any
                                // other value leaves the team untouched.
                                if (whichButton == 200) {
                                    Map<String, String> map;
                                    map = new HashMap<>();

                                    if (flag) {
                                        map.put("teamId", teamId);
                                        // Deleting sends only teamId.
                                        delOrExitTeam(map, HttpUrl.DELTEAM);
                                    } else {
                                        map.put("teamId", teamId);
                                        map.put("userCode", userId);
                                        // Leaving sends teamId plus userCode, which is set to the
                                        // logged-in userId from preferences.
                                        delOrExitTeam(map, HttpUrl.EXITTEAM);
                                    }
                                }

                            }
                        });
                break;

            case R.id.tv_add_user:
                startActivity(getSetIntent(NasAddTeamUserActivity.class)
                        .putExtra("teamId", teamId));
                break;

        }
    }

    /**
     * Builds an Intent to the given screen that already carries deviceId, deviceRelationId and
     * p2pId, and the caller adds anything else it needs.
     */
    private Intent getSetIntent(Class class_name) {

        Intent Intent = new Intent(getActivity, class_name);
        Intent.putExtra("deviceId", deviceId);
        Intent.putExtra("deviceRelationId", deviceRelationId);
        Intent.putExtra("p2pId", p2pId);
        return Intent;
    }


    @Override
    public void onGetData(String tag, Map<String, Object> map, String url) {
        // Only the rename result is handled here, and other tags are ignored. The shown name is
        // read from the field when the response arrives, not from the value that was sent.
        if (tag.equals(HttpUrl.EDITTEAM)) {
            System.out.println("=======map=====" + map);
            String editName = edit_team_name.getText().toString();
            Toast.makeText(getActivity, "修改成功", Toast.LENGTH_SHORT).show();
            bar_title.setText(editName);
            // Returns the rename UI to its locked state: the flag is reset, the keyboard hidden,
            // the field disabled and the edit icon restored.
            editNameIconFlag = false;
            EditTextAbleUtils.hideSoftKeyboard(getActivity);
            EditTextAbleUtils.editTextAble(edit_team_name, false);
            Glide.with(this).load(R.mipmap.ico_a8_user_edit).placeholder(R.mipmap.ico_a8_user_edit).into(img_username_edit);

        }
    }

    /**
     * Sends teamId and the new name as a JSON body, and the outcome arrives in onGetData under the
     * EDITTEAM tag.
     */
    private void updataTeamName(String teamName) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("teamId", teamId);
        jsonObject.put("teamName", teamName);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);//获取 HttpRequestManager 实例
        // Registers this activity as a listener on every rename attempt before posting.
        httpRequestManager.addCallback(this);//添加请求返回监听
        httpRequestManager.HttpPostJsonRequest(getActivity, jsonObject, HttpUrl.EDITTEAM);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set but the key event is still passed to super, so the default back
        // handling then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent data = new Intent();
            data.putExtra("teamName", edit_team_name.getText().toString());
            setResult(1033, data);

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Posts teamId with the token header and puts the returned "data" list into the adapter. A
     * "status" key, a non-zero code or a parse error each shows a toast instead.
     */
    private void getTeamUserList() {
        try {
            Map<String, String> map;
            Map<String, String> header;
            map = new HashMap<String, String>();
            map.put("teamId", teamId);
            header = new HashMap<String, String>();
            header.put("token", this.token);
            System.out.println("=======map=====" + map);
            OkhttpUtil.okHttpPost(HttpUrl.TEAMUSERLIST, map, header,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            System.out.println("======response==" + "TeamUserList=" + response);
                            Map<String, Object> map = JSON.parseObject(response, Map.class);
                            // A response that contains "status" is treated as a failed request, so
                            // only bodies without it are checked for "code".
                            if (!map.containsKey("status")) {
                                try {
                                    // "code" is cast to Integer, so if it is missing or of another
                                    // type the exception is caught below and the parse-failure
                                    // toast is shown.
                                    if (((Integer) map.get("code")).intValue()
                                            == 0) {
                                        // The list of row maps replaces the adapter's data. Each
                                        // map later supplies teamId, userId, userCode, nickName
                                        // and mobile for the row tap.
                                        List<Map<String, Object>> stringObjectMap = (List<Map<String, Object>>) map.get("data");
                                        nasTeamUserListAdapter.setData(stringObjectMap);
                                    } else {
                                        Toast.makeText(getActivity,
                                                (String) map.get("msg"),
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity, "解析失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the given form map to url with the token header. On code 0 it closes this screen, and
     * for a delete it first removes the team's public folder.
     */
    private void delOrExitTeam(Map<String, String> map, String url) {
        try {

            Map<String, String> header;
            header = new HashMap<String, String>();
            header.put("token", this.token);
            System.out.println("=======map=====" + map);
            OkhttpUtil.okHttpPost(url, map, header,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            System.out.println("======response==" + "DelTeam=" + response);
                            Map<String, Object> map = JSON.parseObject(response, Map.class);
                            if (!map.containsKey("status")) {
                                try {
                                    if (((Integer) map.get("code")).intValue()
                                            == 0) {
                                        // flag is read when the response arrives, so it reflects
                                        // the last delete/leave tap.
                                        if (flag) {
                                            // Describes the team folder by folderId = teamCode, an
                                            // empty path and type 7, and sends the list through
                                            // the session's client.
                                            NasFile nasFile = new NasFile();
                                            nasFile.setFolderId(teamCode);
                                            nasFile.setPath("");
                                            nasFile.setType(7);
                                            file.add(nasFile);
                                            SessionManager.getInstance().clientSession.deletePubFolder(file, "");

                                            Toast.makeText(getActivity, "删除成功", Toast.LENGTH_SHORT).show();
                                            // CacheActivityUtils.finishActivity is called before
                                            // this screen's own finish in both branches.
                                            CacheActivityUtils.finishActivity();
                                            finish();
                                        } else {
                                            Toast.makeText(getActivity, "退出成功", Toast.LENGTH_SHORT).show();

                                            CacheActivityUtils.finishActivity();
                                            finish();
                                        }


                                    } else {
                                        Toast.makeText(getActivity,
                                                (String) map.get("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity, "解析失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
