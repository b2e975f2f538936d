/*
 * Adds a lock user to a device, or saves an existing one, whose number and name arrive as Intent
 * extras. An empty lockUserId lets the user pick a number from a list sheet. The ids "011" to
 * "015" show a contact-phone row and trigger a prefill chain: initData asks the key-list endpoint
 * for the first key id, stores it in keyRelationId, and queryContactPerson loads that key's first
 * contact into the name and phone fields. Saving validates the fields and posts the user to the
 * add-user endpoint. If a phone was entered, a second JSON request then posts the contact and key
 * data, using keyRelationId when known. The screen finishes only after the last request in the
 * chain succeeds.
 */
package com.ds.dsll.old.activity.h05;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 *  添加用户
 */
public class AddJxUserActivity extends AppCompatActivity implements View.OnClickListener{

    public ImageView bar_back,iv_add;
    public TextView bar_title,tv_add_bianhao, txt_right;
    public EditText tv_add_phone,tv_add_beizhu;
    /**
     * Holds this activity for use as the Context inside the anonymous HTTP callbacks.
     */
    public Activity getActivity;
    public String deviceId = "";
    public String lockUserId = "";
    public String lockUserName = "";
    public final String type = "";
    public String token = "";
    /**
     * Stays empty until the key-list reply supplies an id; a save before that reply arrives sends
     * the contact JSON without an "id".
     */
    public String keyRelationId = "";
    /**
     * jsonObjects and jsonObject1 are reused on every save; the list is cleared and refilled, so
     * it always holds a single contact entry.
     */
    public final List<JSONObject> jsonObjects = new ArrayList<>();
    public final JSONObject jsonObject1 = new JSONObject();
    public LinearLayout ll_add_phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_jx_user);
        getActivity = this;
        // initView must run first, because initData reads lockUserId and token, which initView
        // sets.
        initView();
        initData();
    }

    /**
     * Fetches the contacts linked to a key id and writes the first entry's name into tv_add_beizhu
     * and its contact into tv_add_phone, replacing the name that initView set from the Intent.
     */
    private void queryContactPerson(String keyRelationId) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("keyRelationId", keyRelationId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.LINKMANLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        // This cast sits outside the try, so a missing or non-integer "code" is
                        // not caught here.
                        int code = (int) map.get("code");
                        try {
                            if (code == 0) {//成功
                                List datas = (List) map.get("data");
                                // A null or empty contact list leaves the fields unchanged and
                                // shows no message.
                                if (datas == null || datas.size() == 0 || datas.size() < 1) return;
                                // A missing "name" or "contact" throws on toString; the catch
                                // turns that into the parse-failure toast.
                                String name = ((Map) datas.get(0)).get("name").toString();
                                String contact = ((Map) datas.get(0)).get("contact").toString();
                                tv_add_beizhu.setText(name.equals("") ? "" : name);
                                tv_add_phone.setText(contact.equals("") ? "" : contact);

                            } else {
                                String errorMsg = (String) map.get("msg");
                                Toast.makeText(getActivity, errorMsg, Toast.LENGTH_SHORT).show();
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
     * Only the ids "011" to "015" start the prefill lookup; any other lockUserId leaves the fields
     * as initView set them.
     */
    private void initData() {
        if (this.lockUserId.equals("011") || this.lockUserId.equals("012") || this.lockUserId.equals("013")
                || this.lockUserId.equals("014") || this.lockUserId.equals("015") ) {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                List list = (List) map.get("data");
                                // A missing "data" list throws here, and this catch only prints
                                // the stack trace, with no toast.
                                if (list.size() > 0) {
                                    if (((Map) list.get(0)).get("id") != null) {
                                        keyRelationId = ((Map) list.get(0)).get("id").toString();
                                        // Chains the second lookup; the contact prefill happens
                                        // only after this reply gives a key id.
                                        if (keyRelationId != null) queryContactPerson(keyRelationId);
                                    }

                                }
                            } else {
                                String errorMsg = (String) map.get("msg");
                                Toast.makeText(getActivity, errorMsg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
    }

    /**
     * Reads the Intent extras, sets up the title bar with a right-hand save text, and decides
     * which fields are editable or visible.
     */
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
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        lockUserId = intent.getStringExtra("lockUserId");
        lockUserName = intent.getStringExtra("lockUserName");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        // The number field is only tappable when no lockUserId was passed, so an existing user's
        // number cannot be changed here.
        if (lockUserId.equals("")) {
            tv_add_bianhao.setOnClickListener(this);
        }
        // The contact-phone row is shown only for "011" to "015"; for every other id it is hidden
        // and never prefilled.
        if (!lockUserId.equals("011") && !lockUserId.equals("012") && !lockUserId.equals("013")
                && !lockUserId.equals("014") && !lockUserId.equals("015")) {
            ll_add_phone.setVisibility(View.GONE);
        } else {
            ll_add_phone.setVisibility(View.VISIBLE);
        }
        tv_add_bianhao.setText(lockUserId.equals("") ? "" : lockUserId);
        tv_add_beizhu.setText(lockUserName.equals("") ? "" : lockUserName);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_add_bianhao:
                ActionSheet.showListSheet(getActivity, "选择编号", 16, 200, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String status) {
                        // The string picked from the sheet replaces the number text, and submit
                        // reads the number from that text.
                        tv_add_bianhao.setText(status);
                    }
                }, null);
                break;
            case R.id.txt_right:
                CommonUtils.hideSoftInput(getActivity, view);
                submit();
                break;
        }
    }

    /**
     * Checks the inputs in this order: a number when none came from the Intent, a non-empty name,
     * and a phone for ids "011" to "015". Each failed check shows a toast and returns before any
     * request. For example, with lockUserId "012" and an empty phone, the third check stops the
     * save.
     */
    private void submit() {
        // When lockUserId came from the Intent, this field was filled with it in initView, so it
        // only differs when the user picked a number.
        final String lockUserIdNew = tv_add_bianhao.getText().toString().trim();
        if (lockUserId.equals("") && TextUtils.isEmpty(lockUserIdNew)) {
            Toast.makeText(AddJxUserActivity.this, "请输入用户编号", Toast.LENGTH_SHORT).show();
            return;
        }
        // This local copy shadows the field of the same name and holds the current trimmed text.
        String lockUserName = tv_add_beizhu.getText().toString().trim();
        if (TextUtils.isEmpty(lockUserName)) {
            Toast.makeText(AddJxUserActivity.this, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }
        if ((lockUserId.equals("011") || lockUserId.equals("012") || lockUserId.equals("013")
                || lockUserId.equals("014") || lockUserId.equals("015"))
                && TextUtils.isEmpty(tv_add_phone.getText().toString().trim())) {
            Toast.makeText(AddJxUserActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        // The add-user request takes the number from the field, not from the lockUserId extra.
        map.put("lockUserId", lockUserIdNew);
        map.put("lockUserName", lockUserName);
        addUserList(map);


    }

    /**
     * 添加用户密码
     */
    private void addLockPwdList(JSONObject jsObj) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsObj.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                String errorMsg = (String) map.get("msg");
                                Toast.makeText(getActivity, errorMsg, Toast.LENGTH_SHORT).show();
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
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 添加锁用户
     */
    private void addUserList(Map<String, String> pMap) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, pMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                // The phone is read when the reply arrives, so it is the field's
                                // value at that moment.
                                final String phone = tv_add_phone.getText().toString().trim();//联系方式
                                // An empty phone skips the second request. That is the usual path
                                // outside "011" to "015", whose phone row is hidden and never
                                // prefilled.
                                if (!phone.equals("")) {//填写了联系方式时，再提交联系人密码信息
                                    final JSONObject jsObj = new JSONObject();
                                    // jsonObject1 is overwritten with the current name and phone
                                    // before it is put into the list.
                                    jsonObject1.put("name", AddJxUserActivity.this.tv_add_beizhu.getText().toString().trim());//联系人名称，即备注
                                    jsonObject1.put("contact", phone);//联系方式
                                    jsonObjects.clear();
                                    jsonObjects.add(jsonObject1);
                                    jsObj.put("linkman", jsonObjects);
                                    jsObj.put("deviceId", deviceId);
                                    // lockUserId and keyId both take the Intent's lockUserId,
                                    // while the add-user request used the field's text.
                                    jsObj.put("lockUserId", lockUserId);
                                    jsObj.put("keyId", lockUserId);//keyId字段与lockUserId字段一致
                                    jsObj.put("keyType", "01");
                                    jsObj.put("keyName", AddJxUserActivity.this.tv_add_beizhu.getText().toString().trim());//密码名称与备注一致
                                    jsObj.put("passwordType", "1");
                                    // An id is added only when initData found an existing key, so
                                    // the request refers to that key; without one, no id is sent.
                                    if (keyRelationId != null && !keyRelationId.equals("")) {
                                        jsObj.put("id", keyRelationId);
                                    }
                                    jsObj.put("linkman", jsonObjects);
                                    addLockPwdList(jsObj);
                                } else {
                                    Toast.makeText(getActivity, "添加成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                String errorMsg = (String) map.get("msg");
                                Toast.makeText(getActivity, errorMsg, Toast.LENGTH_SHORT).show();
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
