/*
 * Lets the user rename a lock key and, when passwordType is "1", edit up to three emergency
 * contacts before saving. On start it reads the key identifiers from the launching Intent, chooses
 * the title and which contact rows to show, and posts keyRelationId to the contact-list endpoint.
 * Each returned contact fills one row and appends that row's slot object to jsonObjects. Tapping a
 * row opens AddContactActivity, and its result rewrites that slot object and moves it to the end
 * of jsonObjects. The save button posts the identifiers, the trimmed label and jsonObjects as
 * "linkman"; on code 0 it broadcasts "com.update" and closes.
 */
package com.ds.dsll.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UserLockChangeContactPersonActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout ll_lxr_item3;
    public LinearLayout ll_lxr_item2;
    public LinearLayout ll_lxr_item1;
    public TextView tv_item1_lxr,tv_lxr1,tv_item2_lxr,tv_lxr2,tv_item3_lxr,tv_lxr3;

    public ImageView img_add_lxr1;
    public ImageView img_add_lxr2;
    public ImageView img_add_lxr3;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_user_add_psw;

    public EditText edit_psw, edit_pwd_biaoqian;

    /**
     * Raw contact entries from the last list response; showItem indexes into it by row position,
     * so it must be set before showItem runs.
     */
    public List<Map<String, Object>> dataList;
    /**
     * Ordered contact objects sent as "linkman" on save; holds only the three slot objects below,
     * in the order they were loaded or last edited.
     */
    public final List<JSONObject> jsonObjects = new ArrayList<>();
    /**
     * Per-row slot objects for rows 1 to 3; they are final so their identity can find and move a
     * row's entry in jsonObjects.
     */
    public final JSONObject jsonObject1 = new JSONObject();
    public final JSONObject jsonObject2 = new JSONObject();
    public final JSONObject jsonObject3 = new JSONObject();

    /**
     * The empty defaults are replaced in initView by the Intent extras, which are null when an
     * extra is absent.
     */
    public String deviceId = "", keyRelationId = "", passwordType = "", keyName = "",
            lockUserId = "", keyId = "", keyType = "", id = "",token="";

    /**
     * Activity reference used as the Toast context inside the network callbacks, where this would
     * be the callback object.
     */
    public Activity getActivity;

    @Override
    public void onCreate(final Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
        // Must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_user_lock_jcpass_word);
        getActivity = this;
        // Views must be bound before initView attaches listeners and reads them.
        initFindViewById();
        initView();
    }


    private void initFindViewById() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_user_add_psw = findViewById(R.id.tv_user_add_psw);
        ll_lxr_item3 = findViewById(R.id.ll_lxr_item3);
        ll_lxr_item2 = findViewById(R.id.ll_lxr_item2);
        ll_lxr_item1 = findViewById(R.id.ll_lxr_item1);
        img_add_lxr1 = findViewById(R.id.img_add_lxr1);
        img_add_lxr2 = findViewById(R.id.img_add_lxr2);
        img_add_lxr3 = findViewById(R.id.img_add_lxr3);
        tv_item1_lxr = findViewById(R.id.tv_item1_lxr);
        tv_item2_lxr = findViewById(R.id.tv_item2_lxr);
        tv_item3_lxr = findViewById(R.id.tv_item3_lxr);
        tv_lxr3 = findViewById(R.id.tv_lxr3);
        tv_lxr2 = findViewById(R.id.tv_lxr2);
        tv_lxr1 = findViewById(R.id.tv_lxr1);
        edit_psw = findViewById(R.id.edit_psw);
        edit_pwd_biaoqian = findViewById(R.id.edit_pwd_biaoqian);
    }

    private void initView() {
        tv_item1_lxr.setOnClickListener(this);
        tv_item2_lxr.setOnClickListener(this);
        tv_item3_lxr.setOnClickListener(this);
        img_add_lxr1.setOnClickListener(this);
        img_add_lxr2.setOnClickListener(this);
        img_add_lxr3.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_user_add_psw.setOnClickListener(this);

        // The password field is hidden; only the label field edit_pwd_biaoqian is edited on this
        // screen.
        edit_psw.setVisibility(View.INVISIBLE);

        // Token sent as the "token" header on both requests below.
        token = UserData.INSTANCE.getToken();
        deviceId =getIntent().getStringExtra("deviceId");
        keyRelationId =getIntent().getStringExtra("keyRelationId");
        passwordType =getIntent().getStringExtra("passwordType");
        keyName =getIntent().getStringExtra("keyName");
        lockUserId =getIntent().getStringExtra("lockUserId");
        keyId =getIntent().getStringExtra("keyId");
        keyType =getIntent().getStringExtra("keyType");
        id =getIntent().getStringExtra("id");

        // passwordType is dereferenced directly, so the launching Intent must carry it; "1" keeps
        // the contact rows, any other value hides all three.
        if (passwordType.equals("1")){
            bar_title.setText("修改紧急联系人");
        }else {
            bar_title.setText("修改密码信息");
            ll_lxr_item1.setVisibility(View.GONE);
            ll_lxr_item2.setVisibility(View.GONE);
            ll_lxr_item3.setVisibility(View.GONE);
        }

        edit_pwd_biaoqian.setText(keyName);

        // Without a keyRelationId no contacts are loaded and jsonObjects stays empty, so save
        // sends an empty "linkman" list.
        if (keyRelationId != null) {
            queryContactPerson(keyRelationId);
        }
    }


    //查询紧急联系人列表
    private void queryContactPerson(String keyRelationId) {
        try {
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("keyRelationId", keyRelationId);

            Map<String, String> head = new HashMap<>();
            head.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.LINKMANLIST, mapParams, head, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // A response holding a "status" key is treated as a failure; otherwise "code"
                    // is read as an integer and 0 means success, with "msg" shown for other codes.
                    Map json = JSON.parseObject(response, Map.class);
                    if (!json.containsKey("status")) {
                        int code = (int) json.get("code");
                        try {
                            if (code == 0) {
                                dataList = (List<Map<String, Object>>) json.get("data");
                                // A null or empty data list leaves the rows as the layout shows
                                // them.
                                if (dataList != null && dataList.size() != 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    // Rows fill in order: with two entries, rows 1 and 2 are shown
                                    // and jsonObjects becomes [jsonObject1, jsonObject2]. Row 3 is
                                    // filled only when the list has exactly three entries.
                                    if (dataList.size() >= 1) {
                                        showItem(0, tv_item1_lxr, tv_lxr1, img_add_lxr1, ll_lxr_item1, jsonObject, jsonObject1);
                                    }
                                    if (dataList.size() >= 2) {
                                        showItem(1, tv_item2_lxr, tv_lxr2, img_add_lxr2, ll_lxr_item2, jsonObject, jsonObject2);
                                    }

                                    if (dataList.size() == 3) {
                                        //联系人 电话
                                        showItem(2, tv_item3_lxr, tv_lxr3, img_add_lxr3, ll_lxr_item3, jsonObject, jsonObject3);
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity, (String) json.get("msg"), Toast.LENGTH_SHORT).show();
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
     * Copies entry pos into a row: the contact goes into tv_lxr and the name into tv_phone. It
     * then hides the add icon, shows the row and stores both values in the row's slot object.
     */
    private void showItem(int pos, TextView tv_lxr, TextView tv_phone, ImageView img, LinearLayout ll_lxr_item1, JSONObject jsonObject, JSONObject jsonObject1) {
        // toString throws if an entry lacks "name" or "contact"; the caller's try turns that into
        // the parse-failure toast.
        String name1 = dataList.get(pos).get("name").toString();
        String contact1 = dataList.get(pos).get("contact").toString();
        tv_lxr.setText(contact1);
        tv_phone.setText(name1);
        img.setVisibility(View.INVISIBLE);
        ll_lxr_item1.setVisibility(View.VISIBLE);
        jsonObject1.put("name", name1);
        jsonObject1.put("contact", contact1);
        // Appends without a duplicate check, unlike putJsonObjectData, so each load adds the slot
        // again.
        jsonObjects.add(jsonObject1);
        jsonObject.put("linkman", jsonObjects);
    }

    @Override
    public void onClick(View v) {
        // The add icon and the row text open the same editor for a slot; the request code equals
        // the slot number (1 to 3).
        switch (v.getId()) {
            case R.id.img_add_lxr1:
            case R.id.tv_item1_lxr:
                startIntentExtra("1", tv_item1_lxr, tv_lxr1, 1, 0);
                break;
            case R.id.img_add_lxr2:
            case R.id.tv_item2_lxr:
                startIntentExtra("2", tv_item2_lxr, tv_lxr2, 2, 1);
                break;
            case R.id.img_add_lxr3:
            case R.id.tv_item3_lxr:
                startIntentExtra("3", tv_item3_lxr, tv_lxr3, 3, 2);
                break;
            case R.id.bar_back:
                finish();
                break;

            //修改密码
            case R.id.tv_user_add_psw:

                // Body for the save request; "linkman" is the live jsonObjects list, so contacts
                // are sent in their current list order.
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("deviceId", deviceId);
                jsonObject1.put("lockUserId", lockUserId);
                jsonObject1.put("keyId", keyId);
                jsonObject1.put("keyType", keyType);
                // The label is taken from the edit box at click time and trimmed, not from the
                // keyName extra.
                jsonObject1.put("keyName", edit_pwd_biaoqian.getText().toString().trim());
                jsonObject1.put("id", id);
                jsonObject1.put("passwordType", passwordType);
                jsonObject1.put("linkman", jsonObjects);

                addLockPwdList(jsonObject1);

                break;
        }
    }


    //修改密码
    private void addLockPwdList(JSONObject jsonObject) {
        try {
            Map<String, String> head = new HashMap<>();
            head.put("token", token);

            // Sends the body as a JSON string with the token header; the result is handled in the
            // callback below.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject.toString(), head, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "修改失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map json = JSON.parseObject(response, Map.class);
                    // Same status/code convention as the contact query; here the integer cast sits
                    // inside the try, so a missing or non-integer code shows the parse-failure
                    // toast.
                    if (!json.containsKey("status")) {
                        try {
                            int code = (int) json.get("code");

                            if (code == 0) {
                                Toast.makeText(getActivity, "修改成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // Broadcasts the "com.update" action so receivers registered for
                                // it can refresh before this screen closes.
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(getActivity, (String) json.get("msg"), Toast.LENGTH_SHORT).show();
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
            // Only errors thrown while building or queuing the request reach here; the network
            // outcome arrives in the callback.
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result Intent changes nothing; the slot's entry stays in jsonObjects.
        if (data != null) {
            String phone = data.getStringExtra("phone");
            String biaoqian = data.getStringExtra("biaoqian");

            JSONObject jsonObject = new JSONObject();

            // Both codes must equal the slot number; for example, a result code of 2 for request 1
            // is ignored.
            if (requestCode == 1 && resultCode == 1) {
                putJsonObjectData(phone, biaoqian, jsonObject, tv_item1_lxr, tv_lxr1, img_add_lxr1, ll_lxr_item2, jsonObject1);
            }
            if (requestCode == 2 && resultCode == 2) {
                putJsonObjectData(phone, biaoqian, jsonObject, tv_item2_lxr, tv_lxr2, img_add_lxr2, ll_lxr_item3, jsonObject2);
            }
            if (requestCode == 3 && resultCode == 3) {
                putJsonObjectData(phone, biaoqian, jsonObject, tv_item3_lxr, tv_lxr3, img_add_lxr3, ll_lxr_item3, jsonObject3);
            }
        }
    }

    /**
     * Writes the returned phone and label into the slot views and the slot object, then moves
     * that object to the end of jsonObjects, so each slot is in the list once.
     */
    private void putJsonObjectData(String phone, String biaoqian, JSONObject jsonObject, TextView tv_lxr, TextView tv_phone, ImageView img, LinearLayout ll_lxr_item1, JSONObject jsonObject1) {
        tv_lxr.setText(phone);
        tv_phone.setText(biaoqian);
        img.setVisibility(View.INVISIBLE);
        ll_lxr_item1.setVisibility(View.VISIBLE);
        jsonObject1.put("name", biaoqian);
        jsonObject1.put("contact", phone);
        // Walks backward so removing an entry does not shift entries still to be checked. It
        // compares with == so only this slot's object matches, not another slot holding equal name
        // and contact. Example: [slot1, slot2] and editing slot 1 gives [slot2, slot1].
        for (int i = jsonObjects.size() - 1; i >= 0; i--) {
            if (jsonObjects.get(i) == jsonObject1) {
                jsonObjects.remove(i);
            }
        }
        jsonObjects.add(jsonObject1);
        // The jsonObject argument only receives this reference; jsonObjects is what the save
        // request sends.
        jsonObject.put("linkman", jsonObjects);
    }


    @SuppressLint("NewApi")
    private void startIntentExtra(String result, TextView tv_lxr, TextView tv_phone, int code, int jsonPos) {
        Intent intent = new Intent(this, AddContactActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("phone", tv_lxr.getText());
        intent.putExtra("biaoqian", tv_phone.getText());
        startActivityForResult(intent, code);
    }
}
