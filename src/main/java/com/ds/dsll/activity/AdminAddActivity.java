/*
 * Lets the user search users on the server, tick some of them in a grid, and make the ticked users
 * administrators. getUserList loads rows into mapList and gives each row a "check" flag. Grid taps
 * toggle that flag, and setListener rebuilds the comma-joined name string in user and shows or
 * hides the confirm bar. Commit passes user to addAdmin. On success addAdmin swaps the search
 * panels for a finish panel, and tapping finish records a message in the application object,
 * broadcasts "com.update" and closes the screen.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.adapter.UserAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.ScrollViewForGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 管理人员添加功能
 */
public class AdminAddActivity extends AppCompatActivity implements View.OnClickListener{
    public ImageView img_tjgly_back,img_tjgly_tx;//返回
    public TextView tv_tjgly_mc,tv_tjgly_title,tv_tjgly_cancel,tv_tjgly_commit;//用户名称
    public TextView tv_tjgly_finish,tv_tjgly_ywgly;//完成 完成标签
    public LinearLayout ll_tjgly_finish,ll_tjgly_choose;//完成部分，确定管理员部分
    public ScrollView ll_tjgly_main;//选择用户部分
    public EditText edit_tjgly_mc;//用户名称
    public ScrollViewForGridView grid_tjgly_yhlb;
    public TextView tv_tjgly_tjgly;
    /**
     * Each request stores a new dialog here, and each callback dismisses whichever dialog the
     * field holds when that callback runs.
     */
    public MyProgressDialog myProgressDialog;
    public UserAdapter userAdapter;

    /**
     * Read from user preferences in initData. Every request sends token as a header and username
     * as "currentuser".
     */
    public String token = "", username = "";//表示token
    /**
     * The same list instance is handed to every UserAdapter, so clearing or filling it and then
     * notifying the adapter changes what the grid shows. Each row map carries a "check" value of
     * "yes" or "no".
     */
    public final List<Map<String, Object>> mapList = new ArrayList<>();
    public Intent intent;
    public MyApplication myApplication;//全局类

    public SharePerenceUtils sharePerenceUtils;
    /**
     * Comma-joined userName values of the checked rows, rebuilt by setListener, sent on commit and
     * shown in the finish panel.
     */
    public String user = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_admin_add);
        initData();
    }

    private void initData() {
        img_tjgly_back = findViewById(R.id.img_tjgly_back);
        tv_tjgly_title = findViewById(R.id.tv_tjgly_title);
        edit_tjgly_mc = findViewById(R.id.edit_tjgly_mc);
        grid_tjgly_yhlb = findViewById(R.id.grid_tjgly_yhlb);
        tv_tjgly_tjgly = findViewById(R.id.tv_tjgly_tjgly);
        tv_tjgly_cancel = findViewById(R.id.tv_tjgly_cancel);
        tv_tjgly_commit = findViewById(R.id.tv_tjgly_commit);
        img_tjgly_tx = findViewById(R.id.img_tjgly_tx);
        tv_tjgly_mc = findViewById(R.id.tv_tjgly_mc);
        tv_tjgly_finish = findViewById(R.id.tv_tjgly_finish);
        tv_tjgly_ywgly = findViewById(R.id.tv_tjgly_ywgly);
        ll_tjgly_finish = findViewById(R.id.ll_tjgly_finish);
        ll_tjgly_choose = findViewById(R.id.ll_tjgly_choose);
        ll_tjgly_main = findViewById(R.id.ll_tjgly_main);
        myApplication = (MyApplication) getApplication();

        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        username = sharePerenceUtils.getUserPreferences().get("userName");

        // The first load sends an empty searchValue.
        getUserList("");

        img_tjgly_back.setOnClickListener(this);
        tv_tjgly_cancel.setOnClickListener(this);
        tv_tjgly_commit.setOnClickListener(this);
        tv_tjgly_finish.setOnClickListener(this);

        grid_tjgly_yhlb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes mapList directly because the adapter is built over
                // that same list.
                Map<String,Object> objectMap = mapList.get(position);
                // Any value other than "no" counts as checked and is flipped to "no".
                if("no".equals(objectMap.get("check"))){
                    objectMap.put("check","yes");
                }else{
                    objectMap.put("check","no");
                }
                userAdapter.notifyDataSetChanged();
                // Keeps user and the confirm bar in step with the flag just toggled.
                setListener();
            }
        });

        edit_tjgly_mc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text triggers a search. The list is cleared and the grid refreshed
                // first. Clearing the box leaves the last results shown.
                if(s.length() > 0){
                    mapList.clear();
                    if(userAdapter != null){
                        userAdapter.notifyDataSetChanged();
                    }
                    getUserList(s.toString());
                }
            }
        });
    }


    /**
     * 设置选中的数据
     */
    private void setListener() {
        // Collects the checked rows in grid order.
        List<Map<String,Object>> comList = new ArrayList<>();
        for(int i = 0;i < mapList.size();i++){
            Map<String,Object> objectMap = mapList.get(i);
            if("yes".equals(objectMap.get("check"))){
                comList.add(objectMap);
            }
        }

        // When nothing is checked, the confirm bar is hidden and user is emptied.
        if(comList.size() > 0){
            // Each name is followed by a comma and the last comma is cut off. For example, checked
            // rows "a" and "b" give "a,b," and then "a,b".
            StringBuffer stringBuffer = new StringBuffer();
            for(int i = 0;i < comList.size();i++){
                stringBuffer.append(comList.get(i).get("userName")+",");
            }
            ll_tjgly_choose.setVisibility(View.VISIBLE);
            tv_tjgly_tjgly.setText("确定将"+stringBuffer.substring(0,stringBuffer.length() - 1)+"设置为管理员");
            user = stringBuffer.substring(0,stringBuffer.length() - 1);
        }else{
            ll_tjgly_choose.setVisibility(View.GONE);
            user = "";
        }
    }

    /**
     * 将选中的用户设置为管理员
     */
    public void addAdmin(String user){
        // Posts to the same endpoint as the search, with isAdmin "0" and username set to the
        // comma-joined names.
        myProgressDialog = new MyProgressDialog(AdminAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try{
            Map<String,String> map = new HashMap<>();
            map.put("currentuser",username);
            map.put("isAdmin","0");
            map.put("username",user);
            System.out.println("=========map=="+map);
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.GETUSERLIST, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response==="+response);
                    try{
                        // If "code" is missing, unboxing null throws, and the catch below shows
                        // the parse-failure toast.
                        Map<String,Object> resultMap = JSON.parseObject(response,Map.class);
                        if((int) resultMap.get("code") == 0){
                            Toast.makeText(AdminAddActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                            // On success the search and confirm panels are hidden and only the
                            // finish panel stays visible.
                            ll_tjgly_main.setVisibility(View.GONE);//选择用户部分
                            ll_tjgly_choose.setVisibility(View.GONE);//确定管理员
                            ll_tjgly_finish.setVisibility(View.VISIBLE);//完成部分

                            // Reads the field rather than the parameter. The two match when the
                            // call comes from the commit button.
                            tv_tjgly_mc.setText(AdminAddActivity.this.user);
                            tv_tjgly_ywgly.setText("已成功添加"+AdminAddActivity.this.user+"为管理员");
                        }else{
                            Toast.makeText(AdminAddActivity.this,(String)resultMap.get("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(AdminAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 搜索用户名称得到用户列表
     */
    public void getUserList(String name){
        myProgressDialog = new MyProgressDialog(AdminAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try{
            Map<String,String> map = new HashMap<>();
            map.put("currentuser",username);
            map.put("searchValue",name);
            System.out.println("=========map=="+map);
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.GETUSERLIST, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response==="+response);
                    try{
                        Map<String,Object> resultMap = JSON.parseObject(response,Map.class);
                        if((int) resultMap.get("code") == 0){
                            int total = (int) resultMap.get("total");
                            // mapList is cleared and each returned row starts unchecked and is
                            // appended to it. A new adapter is set after every load.
                            List<Map<String,Object>> adminList = (List<Map<String, Object>>) resultMap.get("rows");
                            mapList.clear();
                            for(int i = 0;i < adminList.size();i++){
                                Map<String,Object> objectMap = adminList.get(i);
                                // The returned row maps are changed in place to start unchecked.
                                objectMap.put("check","no");
                                mapList.add(objectMap);
                            }

                            // Tapping a row before the first load completes would reach
                            // userAdapter while it is still null.
                            userAdapter =new UserAdapter(mapList,AdminAddActivity.this);
                            grid_tjgly_yhlb.setAdapter(userAdapter);
                        }else{
                            Toast.makeText(AdminAddActivity.this,(String)resultMap.get("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(AdminAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_tjgly_back:
                finish();
                break;
            case R.id.tv_tjgly_cancel:
                finish();
                break;
            case R.id.tv_tjgly_commit:
                // Sends whatever user holds now, which is empty when nothing is checked.
                addAdmin(user);
                break;
            case R.id.tv_tjgly_finish:
                // Stores the success text in the application object and sends the "com.update"
                // broadcast to any registered receiver before closing.
                myApplication.setAddAdminSuccess("新增管理员成功");
                Intent intent = new Intent();
                intent.setAction("com.update");
                sendBroadcast(intent);

                finish();
                finish();
                break;
            default:
                break;
        }
    }
}
