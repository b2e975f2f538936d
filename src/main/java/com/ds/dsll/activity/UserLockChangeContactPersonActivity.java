/*
 * Lets the user edit a lock key's label and, when passwordType is "1", up to three emergency
 * contacts, then saves everything in one request. Key identifiers arrive as intent extras, and the
 * current contacts are fetched from the server and shown in three fixed rows. Tapping a row opens
 * a picker whose result overwrites that row. Each row owns one of jsonObject1..3, and the shared
 * jsonObjects list holds the row objects that will be sent as "linkman". The save button posts the
 * identifiers, the trimmed label and that list; on success it broadcasts "com.update" and closes
 * the screen.
 */
package com.ds.dsll.activity;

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
import com.ds.dsll.old.activity.AddContactActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UserLockChangeContactPersonActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    /**
     * Row containers for the three contact slots. They are hidden when the key is not an
     * emergency-contact key, and a row is shown again once a slot is filled.
     */
    public LinearLayout ll_lxr_item3, ll_lxr_item2, ll_lxr_item1;
    /**
     * Add icons, one per slot. Each is made invisible once its slot holds a contact, which leaves
     * the phone text as the tap target.
     */
    public ImageView img_add_lxr1, img_add_lxr2, img_add_lxr3;
    //    联系人
    public TextView tv_item1_lxr, tv_item2_lxr, tv_item3_lxr;
    /**
     * Contact names for slots 3, 2 and 1, paired with tv_itemN_lxr, which hold the matching phone
     * numbers.
     */
    public TextView tv_lxr3, tv_lxr2, tv_lxr1;
    public EditText edit_pwd_biaoqian, edit_psw;

    /**
     * Raw "data" list from the contact query, kept as a field so showItem can read entry i. Each
     * entry must carry "name" and "contact".
     */
    public List<Map<String, Object>> dataList;
    public TextView tv_user_add_psw;
    /**
     * Contacts sent as "linkman" on save. The list holds the slot objects themselves, so later
     * edits to jsonObject1..3 change what is sent.
     */
    public final List<JSONObject> jsonObjects = new ArrayList<>();

    public SharePerenceUtils sharePerenceUtils;
    public String token = "";

    public Activity getActivity;
    /**
     * One object per slot. Reusing the same instance lets putJsonObjectData find and replace a
     * slot's entry in jsonObjects by identity.
     */
    public final JSONObject jsonObject1 = new JSONObject();
    public final JSONObject jsonObject2 = new JSONObject();
    public final JSONObject jsonObject3 = new JSONObject();

    //  密码信息
    public String deviceId = "";
    /**
     * Key identifier used to look up existing contacts. When the extra is absent it is null and no
     * lookup runs.
     */
    public String keyRelationId = "";
    //密码类型    1-紧急联系人
    public String passwordType = "";
    //密码名称
    public String keyName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_user_lock_jcpass_word);

        // Set before initView, which hands it to SharePerenceUtils and uses it for toasts.
        getActivity = this;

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

        //    联系人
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

        // The password itself is not edited here. INVISIBLE hides the field but keeps its space in
        // the layout.
        edit_psw.setVisibility(View.INVISIBLE);

        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // Login token read from preferences and sent as the "token" header on both requests.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        deviceId = getIntent().getStringExtra("deviceId");
        keyRelationId = getIntent().getStringExtra("keyRelationId");
        passwordType = getIntent().getStringExtra("passwordType");
        keyName = getIntent().getStringExtra("keyName");
        lockUserId = getIntent().getStringExtra("lockUserId");
        keyId = getIntent().getStringExtra("keyId");
        keyType = getIntent().getStringExtra("keyType");
        id = getIntent().getStringExtra("id");

        // Only type "1" keeps the three contact rows; every other type edits just the label.
        if (passwordType.equals("1")) {
            bar_title.setText("修改紧急联系人");
        } else {
            bar_title.setText("修改密码信息");

            ll_lxr_item1.setVisibility(View.GONE);
            ll_lxr_item2.setVisibility(View.GONE);
            ll_lxr_item3.setVisibility(View.GONE);
        }
        edit_pwd_biaoqian.setText(keyName);

        if (keyRelationId != null) {
            queryContactPerson(keyRelationId);
        }
    }

    /**
     * Identifiers copied from the intent and sent back unchanged in the save request.
     */
    public String lockUserId = "", keyId = "", keyType = "", id = "";

    /**
     * Posts keyRelationId as a form field to the contact-list endpoint. On success it fills the
     * slots in order: entry 0 into slot 1, entry 1 into slot 2, entry 2 into slot 3.
     */
    private void queryContactPerson(String keyRelationId) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("keyRelationId", keyRelationId);

            Map<String, String> headsMap = new HashMap<>();
            headsMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.LINKMANLIST, map, headsMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response66666==" + response);
                    Map map = (Map) JSON.parseObject(response, Map.class);

                    // A "status" key marks a failed response envelope. Otherwise "code" 0 means
                    // success, and any other code shows the server's "msg" as a toast.
                    if (!map.containsKey("status")) {
                        int code = (int) map.get("code");
                        try {
                            if (code == 0) {

                                dataList = (List<Map<String, Object>>) map.get("data");

                                // An empty or missing list leaves every slot empty and jsonObjects
                                // unchanged.
                                if (dataList == null || dataList.size() == 0) {
                                    return;
                                }
                                System.out.println("======response66666==size==" + dataList.size());
                                JSONObject json = new JSONObject();
                                // Example: two entries fill slots 1 and 2 and add jsonObject1,
                                // then jsonObject2, to jsonObjects. The third row is filled only
                                // when the list has exactly three entries.
                                if (dataList.size() >= 1) {
                                    showItem(0, tv_item1_lxr, tv_lxr1, img_add_lxr1, ll_lxr_item1, json, jsonObject1);
                                }
                                if (dataList.size() >= 2) {
                                    showItem(1, tv_item2_lxr, tv_lxr2, img_add_lxr2, ll_lxr_item2, json, jsonObject2);

                                }
                                if (dataList.size() == 3) {
                                    showItem(2, tv_item3_lxr, tv_lxr3, img_add_lxr3, ll_lxr_item3, json, jsonObject3);

                                }
                            } else {
                                String msg = (String) map.get("msg");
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies entry i's name and phone into the slot's views and slot object, then appends that
     * object to jsonObjects. Unlike putJsonObjectData it does not remove an earlier copy, so it
     * depends on running once per slot. A missing name or contact throws from toString, and the
     * caller's catch turns that into a parse-failure toast.
     */
    private void showItem(int i, TextView lxr_phone, TextView lxr_name, ImageView img_add_lxr, LinearLayout ll_lxr_item, JSONObject json, JSONObject jsonObject) {
        String name = dataList.get(i).get("name").toString();
        String phone = dataList.get(i).get("contact").toString();
        lxr_phone.setText(phone);
        lxr_name.setText(name);
        img_add_lxr.setVisibility(View.INVISIBLE);
        ll_lxr_item.setVisibility(View.VISIBLE);

        jsonObject.put("name", name);
        jsonObject.put("contact", phone);
        jsonObjects.add(jsonObject);

        json.put("linkman", jsonObjects);
    }

    @Override
    public void onClick(View v) {
        // Tapping a slot's phone text falls through to its add-icon case, so both open the picker
        // for that slot.
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_item1_lxr:

            case R.id.img_add_lxr1:
                //添加联系人
                startIntentExtra("1", tv_item1_lxr, tv_lxr1, 1, 0);
                break;
            case R.id.tv_item2_lxr:

            case R.id.img_add_lxr2:
                //添加联系人
                startIntentExtra("2", tv_item2_lxr, tv_lxr2, 2, 1);
                break;
            case R.id.tv_item3_lxr:

            case R.id.img_add_lxr3:
                //添加联系人
                startIntentExtra("3", tv_item3_lxr, tv_lxr3, 3, 2);
                break;
            //                 增加密码
            case R.id.tv_user_add_psw:
                // Builds the save body. "linkman" holds whatever jsonObjects contains at this
                // moment, both slots loaded from the server and slots picked since.
                JSONObject json = new JSONObject();
                json.put("deviceId", deviceId);
                json.put("lockUserId", lockUserId);//锁端用户id
                json.put("keyId", keyId);//锁端密码Id

                json.put("keyType", keyType);//key类型
                json.put("keyName", edit_pwd_biaoqian.getText().toString().trim());//key名称
                json.put("id", id);
                json.put("passwordType", passwordType);//密码类型
                json.put("linkman", jsonObjects);


                System.out.println("======json==" + json);
                addLockPwdList(json);
                break;
        }
    }


    /**
     * Opens the contact picker prefilled with this slot's phone and label, using the slot number
     * s1 (1 to 3) as the request code. The slot's entry stays in the list until a new choice
     * replaces it.
     */
    @SuppressLint("NewApi")
    private void startIntentExtra(String s, TextView tv_item_lxr, TextView tv_lxr, int s1, int s2) {
        // "result" carries the slot number as text. Phone and label are passed as the views'
        // CharSequence text, so the picker opens with the slot's current values.
        Intent intent = new Intent(this, AddContactActivity.class);
        intent.putExtra("result", s);
        intent.putExtra("phone", tv_item_lxr.getText());
        intent.putExtra("biaoqian", tv_lxr.getText());
        startActivityForResult(intent, s1);
    }

    //通过onActivityResult方法来获取返回值
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data no slot changes.
        if (data == null) {
            return;
        }
        //拿到被关闭后的Activty回传的值
        String phone = data.getStringExtra("phone");
        String biaoqian = data.getStringExtra("biaoqian");

        JSONObject jsonObject = new JSONObject();
        // Both codes must equal the slot number, so a picker that returns any other result code
        // changes nothing. Picking slot 1 reveals row 2 and slot 2 reveals row 3, making the next
        // slot reachable; slot 3 shows its own row.
        if (requestCode == 1 && resultCode == 1) {
            putJsonObjectData(phone, biaoqian, jsonObject, tv_item1_lxr, tv_lxr1, img_add_lxr1, ll_lxr_item2, jsonObject1);
        }
        if (requestCode == 2 && resultCode == 2) {
            putJsonObjectData(phone, biaoqian, jsonObject, tv_item2_lxr, tv_lxr2, img_add_lxr2, ll_lxr_item3, jsonObject2);
        }

        if (requestCode == 3 && resultCode == 3) {
            putJsonObjectData(phone, biaoqian, jsonObject, tv_item3_lxr, tv_lxr3, img_add_lxr3, ll_lxr_item3, jsonObject3);
        }

        System.out.println("jsonObject直接创建json1:" + jsonObjects);
    }


    /**
     * 添加联系人
     */
    private void putJsonObjectData(String phone, String biaoqian, JSONObject jsonObject, TextView tv_item_lxr, TextView tv_lxr, ImageView img_add_lxr, LinearLayout ll_lxr_item2, JSONObject jsonObject1) {
        tv_item_lxr.setText(phone);
        tv_lxr.setText(biaoqian);
        img_add_lxr.setVisibility(View.INVISIBLE);
        ll_lxr_item2.setVisibility(View.VISIBLE);

        // The slot's own object is updated in place, so an entry already in jsonObjects changes
        // too.
        jsonObject1.put("name", biaoqian);
        jsonObject1.put("contact", phone);

        // Removes every entry that is this very slot object (identity, not equals), then appends
        // it once. Scanning backwards means a removal does not shift the indexes still to be
        // visited. A replaced slot moves to the end: [obj1, obj2] becomes [obj2, obj1] after slot
        // 1 is picked again.
        for (int i = jsonObjects.size() - 1; i >= 0; i--) {
            if (jsonObjects.get(i) == jsonObject1) {
                jsonObjects.remove(i);
            }
        }
        jsonObjects.add(jsonObject1);

        jsonObject.put("linkman", jsonObjects);
    }

    /**
     * 新增解锁密码
     *
     * @param json 数据对象
     */
    private void addLockPwdList(JSONObject json) {
        try {
            Map<String, String> headsMap = new HashMap<>();
            headsMap.put("token", token);
            // Sends the body as JSON with the token header. The reply follows the same
            // status/code/msg convention as the contact query.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, json.toString(), headsMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "修改失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map map = (Map) JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                //新增成功后

                                Toast.makeText(getActivity, "修改成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // Broadcast with action "com.update" so any receiver registered
                                // for it can react to the change before this screen closes.
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                UserLockChangeContactPersonActivity.this.finish();

                            } else {
                                String msg = (String) map.get("msg");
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

        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }
}
