/*
 * Adds a numbered user to a lock and, for lock user numbers 011 to 015, also records a contact
 * phone for that user. initView must run before initData because it loads the token and the
 * deviceId, lockUserId and lockUserName extras that both steps and submit read. For 011–015
 * initData looks up the key for the user, then its first contact, and prefills the note and phone
 * fields. Saving validates the form and posts the user with addUserList; when a phone was entered,
 * addLockPwdList follows and sends the contact list as JSON, and the screen closes only after the
 * last request succeeds.
 */
package com.ds.dsll.activity.h05;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CommonUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddJxUserActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView txt_right;
    public TextView tv_add_bianhao;
    public EditText tv_add_beizhu;
    public EditText tv_add_phone;
    public LinearLayout ll_add_phone;
    /**
     * Must be set before initView, which passes it to SharePerenceUtils; toasts in the callbacks
     * also use it.
     */
    public Activity getActivity;
    public String deviceId = "";
    /**
     * An empty string means a brand-new user whose number is picked from a list; a non-empty value
     * fixes the number shown. The launcher must pass this extra, since it is compared with equals
     * right away.
     */
    public String lockUserId = "";
    public String lockUserName = "";

    public ImageView iv_add;

    public SharePerenceUtils sharePerenceUtils;
    public final String type = "";
    public String token = "";
    /**
     * Set by the lookup in initData from the first key returned; stays empty when none is found,
     * and is then left out of the JSON sent on save.
     */
    public String keyRelationId = "";

    /**
     * Both are reused across saves: the single contact object is overwritten and the list cleared
     * before re-adding, so repeated taps on save never pile up contacts.
     */
    public final List<JSONObject> jsonObjects = new ArrayList<>();
    //创建jsonObject对象
    public final JSONObject jsonObject1 = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_jx_user);
        getActivity = this;
        initView();
        initData();
    }

    private void initData() {
        // The lookup runs only for the five numbers whose phone row is visible; for 011, for
        // example, it posts deviceId and lockUserId and then chains queryContactPerson.
        if (lockUserId.equals("011") || lockUserId.equals("012") || lockUserId.equals("013")
        ||lockUserId.equals("014") || lockUserId.equals("015")){
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            System.out.println("======response=111==map===="+map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            // Both lookups send the session token read in initView as a header.
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=111==3333=="+response);
                    Map<String,Object> resultMap = JSON.parseObject(response,Map.class);
                    // A status key marks an error reply; otherwise code decides between reading
                    // data and showing msg.
                    if (!resultMap.containsKey("status")) {
                        try {
                            int code = (int)resultMap.get("code");
                            if (code == 0){
                                // Only the first key in data is used; an empty list leaves
                                // keyRelationId empty and stops the chain without any message.
                                List<Map<String,Object>> linkManList  = (List<Map<String, Object>>) resultMap.get("data");
                                if (linkManList.size() > 0) {
                                    if (linkManList.get(0).get("id")!= null){
                                        keyRelationId = linkManList.get(0).get("id").toString();
                                        if (keyRelationId != null){
                                            queryContactPerson(keyRelationId);
                                        }
                                    }
                                }
                            }else {
                                String  msg = (String)resultMap.get("msg");
                                Toast.makeText(getActivity,msg, Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            // Parse problems in this lookup are only printed; the form stays as
                            // initView left it.
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void queryContactPerson(String keyRelationId) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("keyRelationId", keyRelationId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            // Posts the key id found by initData to fetch the contacts attached to that key.
            OkhttpUtil.okHttpPost(HttpUrl.LINKMANLIST,map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response66666=="+response);
                    Map<String,Object> resultMap = JSON.parseObject(response,Map.class);
                    if (!resultMap.containsKey("status")) {
                        int code = (int) resultMap.get("code");
                        try {
                                // On success only the first contact is used: its name replaces the
                                // note prefilled from lockUserName and its contact fills the phone
                                // field.
                                if (code == 0) {
                                    List<Map<String,Object>>  listJxUser = (List<Map<String, Object>>) resultMap.get("data");
                                    if (listJxUser != null && listJxUser.size() != 0){
                                        System.out.println("======response66666=="+"size=="+listJxUser.size());
                                        if (listJxUser.size() >= 1){
                                            // A missing name or contact makes toString throw,
                                            // which the catch turns into the parse-failure
                                            // message.
                                            String name = listJxUser.get(0).get("name").toString();
                                            String phone = listJxUser.get(0).get("contact").toString();
                                            tv_add_beizhu.setText(name.equals("")?"":name);
                                            tv_add_phone.setText(phone.equals("")?"":phone);
                                        }
                                    }
                                } else {
                                    String msg = (String) resultMap.get("msg");
                                    Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        txt_right = findViewById(R.id.txt_right);
        tv_add_bianhao = findViewById(R.id.tv_add_bianhao);
        tv_add_beizhu = findViewById(R.id.tv_add_beizhu);
        tv_add_phone = findViewById(R.id.tv_add_phone);
        ll_add_phone = findViewById(R.id.ll_add_phone);
        bar_title.setText("添加用户");
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("保存");
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        lockUserId = intent.getStringExtra("lockUserId");
        lockUserName = intent.getStringExtra("lockUserName");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        // The number can be picked only when the screen opened without one; a preset number stays
        // fixed.
        if (lockUserId.equals("")){
            tv_add_bianhao.setOnClickListener(this);
        }
        // The phone row is shown only for 011 to 015, the same set checked in initData and submit,
        // so these three checks must be changed together.
        if (lockUserId.equals("011") || lockUserId.equals("012") || lockUserId.equals("013")
                ||lockUserId.equals("014") || lockUserId.equals("015")){
            ll_add_phone.setVisibility(View.VISIBLE);
        }else {
            ll_add_phone.setVisibility(View.GONE);
        }
        // Prefills number and note from the extras; for a new user both start empty.
        tv_add_bianhao.setText(lockUserId.equals("")?"":lockUserId);
        tv_add_beizhu.setText(lockUserName.equals("")?"":lockUserName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_add_bianhao:
                // The string chosen in the sheet becomes the number text that submit sends.
                ActionSheet.showListSheet(getActivity, "选择编号", 16, 200, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String str) {
                        tv_add_bianhao.setText(str);
                    }
                },(List) null);
                break;
            case R.id.txt_right:
                //关闭键盘
                CommonUtils.hideSoftInput(getActivity,v);
                submit();
                break;
        }
    }

    /**
     * Validation runs in order number, note, phone, and stops at the first empty field with a
     * toast.
     */
    private void submit() {
        // validate
        String number = tv_add_bianhao.getText().toString().trim();
        // A number is demanded only for a new user; with a preset lockUserId the text view already
        // holds it from initView.
        if (lockUserId.equals("") && TextUtils.isEmpty(number)) {
            Toast.makeText(this, "请输入用户编号", Toast.LENGTH_SHORT).show();
            return;
        }
        String beizhu = tv_add_beizhu.getText().toString().trim();
        if (TextUtils.isEmpty(beizhu)) {
            Toast.makeText(this, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }
        // For 011–015 the phone is required here, so the success path of addUserList normally
        // finds a phone and goes on to addLockPwdList.
        if (lockUserId.equals("011") || lockUserId.equals("012") || lockUserId.equals("013")
                ||lockUserId.equals("014") || lockUserId.equals("015")){
            String  phone= tv_add_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)){
                Toast.makeText(this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        // The key is lockUserId but the value is the number text, which equals the preset
        // lockUserId or the one picked from the sheet.
        map.put("lockUserId", number);
        map.put("lockUserName", beizhu);
        addUserList(map);
    }

    /**
     * Posts the user first; only a success reply with code 0 moves on to the contact step or
     * closes the screen.
     */
    private void addUserList(Map<String, String> userMap) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            // The user is sent as form fields; the contact step that may follow sends a JSON body
            // instead.
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, userMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555=="+response);
                    Map<String,Object> resultMap = JSON.parseObject(response,Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            int code = (int)resultMap.get("code");
                            if (code == 0){
                                // The phone is read again from the field after the user was added;
                                // the phone row is only visible and only prefilled for 011–015, so
                                // an empty phone ends the flow here with a success message.
                                String phone= tv_add_phone.getText().toString().trim();
                                if (!phone.equals("")){
                                    JSONObject json = new JSONObject();
                                    JSONObject jsonPhone = new JSONObject();
                                    jsonObject1.put("name", tv_add_beizhu.getText().toString().trim());
                                    jsonObject1.put("contact", phone);
                                    jsonObjects.clear();
                                    jsonObjects.add(jsonObject1);
                                    jsonPhone.put("linkman", jsonObjects);

                                    // lockUserId is used for both lockUserId and keyId, keyType
                                    // and passwordType are fixed strings, and keyName repeats the
                                    // note text; the linkman list holds the one contact built
                                    // above.
                                    json.put("deviceId", deviceId);
                                    json.put("lockUserId", lockUserId);
                                    json.put("keyId", lockUserId);
                                    json.put("keyType", "01");
                                    json.put("keyName", tv_add_beizhu.getText().toString().trim());
                                    json.put("passwordType", "1");
                                    // The id is added only when initData found an existing key,
                                    // carrying that key's id into the request.
                                    if (keyRelationId != null && !keyRelationId.equals("")){
                                        json.put("id", keyRelationId);
                                    }
                                    json.put("linkman", jsonObjects);
                                    System.out.println("======json=="+json);
                                    addLockPwdList(json);
                                }else {
                                    Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }else {
                                // A non-zero code keeps the screen open and shows the server's
                                // msg, so the user can change the form and save again.
                                String  msg = (String)resultMap.get("msg");
                                Toast.makeText(getActivity,msg, Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLockPwdList(JSONObject json) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            // The JSON object is sent as a string body, unlike the form-encoded calls above.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure here is only logged; no message appears and the screen
                    // stays open, although the user was already added.
                    LogUtil.e("======onFailure======"+e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555=="+response);
                    Map<String,Object> resultMap = JSON.parseObject(response,Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            int code = (int)resultMap.get("code");
                            if (code == 0){
                                // This is the last step of the phone path, so success closes the
                                // screen here rather than in addUserList.
                                Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                // A rejected contact step shows msg; saving again repeats
                                // addUserList for the same user before retrying this call.
                                String  msg = (String)resultMap.get("msg");
                                Toast.makeText(getActivity,msg, Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError",e.getMessage());
            e.printStackTrace();
        }
    }
}
