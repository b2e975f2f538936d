/*
 * Shows one team's settings and member list, and lets the user rename, delete or leave the team.
 * It reads the team and device identifiers from the launching intent in initView, and uses the
 * "createBy" extra to choose between creator controls and member controls. The member list is
 * fetched with OkhttpUtil in onResume, so it reloads whenever the user returns from the add-user
 * or member-permission screens. Renaming goes through the shared HttpRequestManager and finishes
 * in onGetData. Delete and exit both go through delOrExitTeam, which closes this screen when the
 * request succeeds.
 */
package com.ds.dsll.old.activity.s8;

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
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.NasTeamUserListAdapter;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.EditTextAbleUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.file.NasFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasTeamSettingOrDetailsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    /**
     * Holds this activity and is assigned in onCreate before initView runs, so every use of it
     * inside initView sees a non-null value.
     */
    public Activity getActivity;
    public View statusBar;
    public TextView bar_title, tv_connect, tv_add_user;
    public ImageView bar_back, img_username_edit;
    public EditText edit_team_name;
    public RecyclerView rv_layout;
    public String token = "", userId = "", teamId = "", teamName = "", deviceId = "", deviceRelationId = "", createBy = "", p2pId = "";
    public int teamCode = 0;
    /**
     * flag records whether the last confirm sheet was for deleting (true) or leaving (false), and
     * delOrExitTeam reads it when the response arrives. editNameIconFlag is true while the name
     * field is in edit mode.
     */
    public boolean flag, editNameIconFlag;
    public Intent intent;
    public NasTeamUserListAdapter nasTeamUserListAdapter;

    /**
     * Receives the folder entry built when a delete succeeds, and the whole list is passed to
     * deletePubFolder.
     */
    public final List<NasFile> file = new ArrayList<>();


    /**
     * Posts the team request to the given URL, sending map as the form fields and token in a
     * separate map. A response is treated as a failure when its JSON has a "status" key. Otherwise
     * "code" 0 means success and any other code shows the server's "msg".
     */
    private void delOrExitTeam(Map<String, String> map, String string) {
        try {

            Map<String, String> params = new HashMap<>();
            // 添加参数

            params.put("token", token);


            OkhttpUtil.okHttpPost(string, map, params, new CallBackUtil.CallBackString() {
                @Override

                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // A cast failure on "code" or "msg" below lands in the inner catch and shows
                    // the parse-failure toast.
                    Map<String, Object> data = JSON.parseObject(response, Map.class);
                    if (!data.containsKey("status")) {


                        try {
                            int res = (int) data.get("code");
                            if (res == 0) {
                                // On a delete, the team's public folder is also removed through
                                // the device session. It is identified by teamCode as folder id,
                                // an empty path and type 7.
                                if (flag){
                                    NasFile nasFile = new NasFile();
                                    nasFile.setFolderId(teamCode);
                                    nasFile.setPath("");
                                    nasFile.setType(7);
                                    file.add(nasFile);
                                    SessionManager.getInstance().clientSession.deletePubFolder(file, "");
                                    Toast.makeText(getActivity, "删除成功", Toast.LENGTH_SHORT).show();
                                    // Both success branches call
                                    // CacheActivityUtils.finishActivity() and then finish this
                                    // screen.
                                    CacheActivityUtils.finishActivity();
                                    NasTeamSettingOrDetailsActivity.this.finish();
                                }else {
                                    Toast.makeText(getActivity, "退出成功", Toast.LENGTH_SHORT).show();
                                    CacheActivityUtils.finishActivity();
                                    NasTeamSettingOrDetailsActivity.this.finish();
                                }
                            }else {
                                String str = (String) data.get("msg");
                                Toast.makeText(getActivity, str, Toast.LENGTH_SHORT).show();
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

    /**
     * Builds an intent for the given screen that carries the device identifiers this screen
     * received. onClick adds the teamId for the add-user screen.
     */
    private Intent getSetIntent(Class c) {
        Intent intent = new Intent(getActivity, c);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }


    /**
     * Posts teamId with the token and, on code 0, hands the "data" list to the adapter. Errors are
     * reported the same way as in delOrExitTeam, and a network failure is only logged.
     */
    private void getTeamUserList() {
        try {

            Map<String, String> map = new HashMap<>();
            // 添加参数

            map.put("teamId", teamId);

            Map<String, String> params = new HashMap<>();
            // 添加参数

            params.put("token", token);


            OkhttpUtil.okHttpPost(HttpUrl.TEAMUSERLIST, map, params, new CallBackUtil.CallBackString() {
                @Override

                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> data = JSON.parseObject(response, Map.class);
                    if (!data.containsKey("status")) {


                        try {
                            int res = (int) data.get("code");
                            if (res == 0) {
                                List dataList = (List) data.get("data");
                                nasTeamUserListAdapter.setData(dataList);
                            }else {
                                String str = (String) data.get("msg");
                                Toast.makeText(getActivity, str, Toast.LENGTH_SHORT).show();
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
        // Sizes the placeholder view to the status bar height, since onCreate makes the activity
        // full screen.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        //返回按钮
        bar_back = (ImageView) this.findViewById(R.id.bar_back);
        //标题
        bar_title = this.findViewById(R.id.bar_title);
        edit_team_name = this.findViewById(R.id.edit_team_name);
        //编辑名称
        img_username_edit = this.findViewById(R.id.img_username_edit);
        //列表
        rv_layout = this.findViewById(R.id.rv_layout);
        tv_connect = this.findViewById(R.id.tv_connect);
        tv_add_user = this.findViewById(R.id.tv_add_user);
        // All of the team and device identifiers come from the launching intent. teamCode defaults
        // to 0 when that extra is absent.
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
        // The name field starts read-only and only becomes editable through the edit icon.
        EditTextAbleUtils.editTextAble(edit_team_name, false);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        bar_title.setText(teamName);
        edit_team_name.setText(teamName);
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));
        // Only the exact string "true" selects the creator layout: a delete button plus the
        // add-user and rename controls. Any other value gets the leave button with both controls
        // hidden.
        if (createBy.equals("true")) {
            tv_connect.setText("删除团队");
            tv_add_user.setVisibility(View.VISIBLE);
            img_username_edit.setVisibility(View.VISIBLE);
        } else {
            tv_connect.setText("退出团队");
            tv_add_user.setVisibility(View.GONE);
            img_username_edit.setVisibility(View.GONE);
        }
        // The adapter also receives createBy. Tapping a member opens the permission screen only
        // for the creator, passing the fields of that row's map.
        nasTeamUserListAdapter = new NasTeamUserListAdapter(getActivity, createBy, new NasTeamUserListAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position) {
                if (createBy.equals("true")) {
                    Map map = (Map) nasTeamUserListAdapter.getData().get(position);
                    String teamId = map.get("teamId").toString();
                    String userId = map.get("userId").toString();
                    String userCode = map.get("userCode").toString();
                    String nickName = map.get("nickName").toString();
                    String mobile = map.get("mobile").toString();
                    // The team name is taken from the title rather than the intent extra, so a
                    // rename done on this screen is carried forward.
                    startActivity(new Intent(getActivity, NasTeamUserPermissionDetailsActivity.class).putExtra("teamId", teamId).putExtra("userId", userId).putExtra("nickName", nickName).putExtra("mobile", mobile).putExtra("teamName", bar_title.getText().toString()).putExtra("userCode", userCode));
                }
            }
        });

        rv_layout.setAdapter(nasTeamUserListAdapter);
    }

    /**
     * Sends teamId and the new name as a JSON body. This activity registers as the callback, so
     * the reply arrives in onGetData keyed by the EDITTEAM URL.
     */
    private void updataTeamName(String editName) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("teamId", teamId);
        jsonObject.put("teamName", editName);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostJsonRequest(getActivity, jsonObject, HttpUrl.EDITTEAM);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Returns the current text of the name field under result code 0x409, so the caller
            // can show a renamed team.
            case R.id.bar_title:
            case R.id.bar_back:
                Intent intent = new Intent();
                intent.putExtra("teamName", edit_team_name.getText().toString());
                setResult(0x409, intent);
                finish();
                break;
            case R.id.img_username_edit:
                // The edit icon toggles. The first tap unlocks the field, opens the keyboard and
                // swaps in the save icon. The next tap submits a non-empty name, and an empty name
                // only shows a toast.
                if (!editNameIconFlag) {
                    editNameIconFlag = true;
                    EditTextAbleUtils.editTextAble(edit_team_name, true);
                    EditTextAbleUtils.showSoftInputFromWindow(edit_team_name, getActivity);
                    Glide.with(this).load(R.mipmap.ico_a8_user_edit_save).placeholder(R.mipmap.ico_a8_user_edit_save).into(img_username_edit);
                } else {
                    String nameStr = edit_team_name.getText().toString();
                    if (!nameStr.isEmpty()) {
                        // editNameIconFlag is not reset here. Edit mode ends only when onGetData
                        // handles the EDITTEAM reply, so until then further taps submit again.
                        updataTeamName(nameStr);
                    } else {
                        Toast.makeText(NasTeamSettingOrDetailsActivity.this, "输入的名称不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_add_user:
                startActivity(getSetIntent(NasAddTeamUserActivity.class).putExtra("teamId", teamId));
                break;
            case R.id.tv_connect:
                String str;
                String title;
                // flag is set here, before the sheet is shown, because the sheet callback and
                // delOrExitTeam both read it later.
                if (createBy.equals("true")) {
                    flag = true;
                    str = "确定要删除该团队吗？";
                    title = "删除";
                } else {
                    flag = false;
                    str = "确定要退出该团队吗？";
                    title = "退出";
                }
                ActionSheet.showSheet(getActivity, str, title, -1485982, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            // Only button code 200 confirms. A delete sends just teamId to
                            // DELTEAM, while leaving also sends the logged-in user's id as
                            // "userCode" to EXITTEAM.
                            case 200:
                                Map<String, String> map = new HashMap<>();
                                if (flag) {
                                    map.put("teamId", teamId);
                                    delOrExitTeam(map, HttpUrl.DELTEAM);
                                } else {
                                    map.put("teamId", teamId);
                                    map.put("userCode", userId);
                                    delOrExitTeam(map, HttpUrl.EXITTEAM);
                                }
                                break;

                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_team_setting_or_details);
        // Must be assigned before initView, which uses getActivity for the status bar height, the
        // layout manager and the adapter.
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);
    }

    @Override
    public void onGetData(String url, Map<String, Object> map, String type) {
        if (url.equals(HttpUrl.EDITTEAM)) {
            // The new title comes from the field's current text, not from the reply, and the field
            // is then locked again with the plain edit icon restored.
            String nameStr = edit_team_name.getText().toString();
            Toast.makeText(getActivity, "修改成功", Toast.LENGTH_SHORT).show();
            bar_title.setText(nameStr);
            editNameIconFlag = false;
            EditTextAbleUtils.hideSoftKeyboard(getActivity);
            EditTextAbleUtils.editTextAble(edit_team_name, false);
            Glide.with(this).load(R.mipmap.ico_a8_user_edit).placeholder(R.mipmap.ico_a8_user_edit).into(img_username_edit);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same result as the back button before the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("teamName", edit_team_name.getText().toString());
            setResult(0x409, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the member list each time the screen comes to the front, including after adds or
        // removals made on other screens.
        getTeamUserList();
    }
}
