/*
 * Screen for registering one smart-home device to the current user. It fills a form from launch
 * extras and the user's stored token and id, then sends the device to the server on commit. The
 * commit route depends on productNo and on whether type is "saosao" (scan mode): one camera
 * product is first verified by code in isVerify, which stores deviceId for a later onNewIntent
 * call, and the camera_g30/camera_b40 products register only through onNewIntent. Every successful
 * add toasts, records success on the application object, broadcasts "com.update" and finishes the
 * screen.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.nas.control.S8Message;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.D8Message;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 门磁等设备添加
 */
public class GateMagnetismAddActivity extends Activity {


    /**
     * Views bound in initData; edit_mcxj_sbbs holds the device identifier (imei, sn or product
     * name), edit_mcxj_sbmc the user-entered device name, and edit_mcxj_ssfj the room, which is
     * tapped rather than typed.
     */
    public TextView edit_mcxj_ssfj, tv_mctj_commit, tv_mctj_title, tv_device_id;
    public EditText edit_mcxj_sscp, edit_mcxj_sbmc, edit_mcxj_sbbs;
    public Switch switch_mctj_bjtx;
    public ImageView img_mctj_back, img_product;

    /**
     * Rows and dividers that initData hides or shows by productNo and scan mode.
     */
    public LinearLayout ll_device_id, ll_device_name, ll_sscp, ll_ssfj;
    public View viwe_device, view_sscp;

    /**
     * Application object shared with other screens; it receives the add-success flag and supplies
     * add_uuid and name in onNewIntent.
     */
    public MyApplication myApplication;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Session token sent as the "token" header on every request this screen makes.
     */
    public String token = "";
    public final String username = "";
    public String nickName;
    public String phone;

    public MyProgressDialog myProgressDialog;

    /**
     * Launch intent at first; the room-picker click later overwrites it with the outgoing intent.
     */
    public Intent intent;
    public String userId = "";
    public String productId = "";
    public String uuid = "";
    public String productName = "";
    public String deviceDetaiMapper = "";
    public String productNo = "";
    public String imei = "";
    public String roomName = "";
    public String roomId = "";
    public String sn = "";
    public String thumb = "";
    public String pic = "";
    public String type = "";
    /**
     * Overwritten by getCommon before each request, so this default never reaches the server.
     */
    public String isCommon = "0";
    public String deviceId = "";
    public String deviceRelationType = "";
    public String signType = "";

    /**
     * Used both as the request code and as the result code expected back from the room picker in
     * onActivityResult.
     */
    public final int REQUEST_ROOM = 11002;
    public List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Read from the launch intent in initData; onNewIntent does not use these and reads the
     * application object instead.
     */
    public String tgSdk_name="";
    public String tgSdk_add_uuid="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView, or Android throws
        // when the feature is set after content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gate_magnetism_add);

        initData();

    }

    /**
     * Binds views, loads session values and launch extras, adjusts the form per product, and
     * installs all click listeners, including the commit logic.
     */
    private void initData() {
        img_mctj_back = findViewById(R.id.img_mctj_back);
        edit_mcxj_sscp = findViewById(R.id.edit_mcxj_sscp);
        edit_mcxj_sbmc = findViewById(R.id.edit_mcxj_sbmc);
        edit_mcxj_sbbs = findViewById(R.id.edit_mcxj_sbbs);
        edit_mcxj_ssfj = findViewById(R.id.edit_mcxj_ssfj);
        switch_mctj_bjtx = findViewById(R.id.switch_mctj_bjtx);
        tv_mctj_commit = findViewById(R.id.tv_mctj_commit);
        ll_device_id = findViewById(R.id.ll_device_id);
        ll_sscp = findViewById(R.id.ll_sscp);
        ll_ssfj = findViewById(R.id.ll_ssfj);
        view_sscp = findViewById(R.id.view_sscp);
        tv_device_id = findViewById(R.id.tv_device_id);
        ll_device_name = findViewById(R.id.ll_device_name);
        viwe_device = findViewById(R.id.viwe_device);
        img_product = findViewById(R.id.img_product);
        tv_mctj_title = findViewById(R.id.tv_mctj_title);
        myApplication = (MyApplication) getApplication();

        sharePerenceUtils = new SharePerenceUtils(this);
        // Each preference is cast to String, so a missing entry leaves the field null and a null
        // header value goes into later requests.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        nickName = (String) sharePerenceUtils.getUserPreferences().get("nickName");
        phone = (String) sharePerenceUtils.getUserPreferences().get("mobile");


        // productNo must be present in the extras, because equals is called on it directly below
        // and in the commit handler.
        intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        productNo = intent.getStringExtra("productNo");
        deviceId = intent.getStringExtra("deviceId");
        imei = intent.getStringExtra("imei");
        type = intent.getStringExtra("type");
        signType = intent.getStringExtra("signType");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
        sn = intent.getStringExtra("sn");
        thumb = intent.getStringExtra("thumb");
        pic = intent.getStringExtra("pic");
        System.out.println("========signType====" + signType);
        System.out.println("========deviceDetaiMapper====" + deviceDetaiMapper);

        // An image is only loaded for a non-null, non-empty URL, leaving the layout's default
        // image otherwise.
        if (pic != null && !pic.equals("")) {
            Glide.with(this).load(pic).into(img_product);
        }

        //获取TGSdk的返回值信息
        tgSdk_name=getIntent().getStringExtra("TGSdk_name");
        // Optional extras; they stay null when the launching screen does not supply them.
        tgSdk_add_uuid=getIntent().getStringExtra("TGSdk_add_uuid");

        //小益摄像头隐藏设备名称
        if (productNo.equals("xiaoYiCamera")) {
            // For this camera product the name row and its divider are hidden; its name comes
            // later from the application object in onNewIntent.
            ll_device_name.setVisibility(View.GONE);
            viwe_device.setVisibility(View.GONE);
        }

        //camera_g30、camera_b40 隐藏设备名称
        if (productNo.equals("camera_g30") || productNo.equals("camera_b40")) {
            ll_device_name.setVisibility(View.GONE);
            viwe_device.setVisibility(View.GONE);
        }


        // Constant-first equals keeps a null type in the else branch instead of throwing.
        if ("saosao".equals(type)) {
            //扫码的时候 隐藏产品型号
            edit_mcxj_sbbs.setFocusable(false);
            edit_mcxj_sbbs.setFocusable(false);
            edit_mcxj_sbbs.setFocusableInTouchMode(false);
            edit_mcxj_sbbs.setOnClickListener(null);
            ll_sscp.setVisibility(View.GONE);
            view_sscp.setVisibility(View.GONE);

            intent.getStringExtra("name");
            // This local shadows the field; both hold the same intent value, so the displayed text
            // matches either.
            String productName = intent.getStringExtra("productName");
            deviceRelationType = intent.getStringExtra("deviceRelationType");
            edit_mcxj_sbbs.setText(productName);
            tv_device_id.setText("设备类型");

        } else {
            // Manual mode shows the room passed in and prefills the identifier: imei for the door
            // sensor and smoke alarm, sn for the doorguard products, nothing for other products.
            edit_mcxj_ssfj.setText(roomName);
            if ("doorsensor_sd01".equals(productNo) || "smokealarm_cy1".equals(productNo)) {
                //门磁、烟感
                edit_mcxj_sbbs.setText(imei);
            } else if ("doorguard_gb01".equals(productNo) || "doorguard_gb02".equals(productNo)) {
                //kaddas智能锁
                edit_mcxj_sbbs.setText(sn);
            }
            //显示设备产品
            ll_sscp.setVisibility(View.VISIBLE);
            view_sscp.setVisibility(View.VISIBLE);
            edit_mcxj_sscp.setText(productName);
        }


        img_mctj_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_mctj_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the room chooser; the chosen roomId and roomName arrive in onActivityResult.
        edit_mcxj_ssfj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reassigning the shared intent field here means later reads of intent no longer
                // see the launch extras.
                intent = new Intent(GateMagnetismAddActivity.this, SceneChooseActivity.class);
                intent.putExtra("type", "gateChoose");
                intent.putExtra("title_name", "选择房间");
                startActivityForResult(intent, REQUEST_ROOM);
            }
        });
        // Commit handler: it picks the registration path from productNo and type, with name
        // validation only on the generic path.
        tv_mctj_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For this camera product only manual mode triggers verification; in scan mode a
                // tap does nothing here.
                if (productNo.equals("xiaoYiCamera")) {
                    if (!"saosao".equals(type)) {
                        isVerify();
                    }
                } else if(productNo.equals("camera_g30") || productNo.equals("camera_b40")){
                    //camera_g30、camera_b40 不在此提交

                } else {
                    // getText().toString() is never null, so the check rejects an empty name and
                    // the literal text "null".
                    String name = edit_mcxj_sbmc.getText().toString();
                    if (name == null || "".equals(name) || "null".equals(name)) {
                        Toast.makeText(GateMagnetismAddActivity.this, "设备名称不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ("saosao".equals(type)) {
                        // Scan-mode body carries the deviceId from the launch intent rather than
                        // an imei or sn; the outer json only collects roomId and is not sent.
                        JSONObject json = new JSONObject();
                        JSONObject json1 = new JSONObject();
                        json1.put("deviceId", deviceId);
                        json1.put("isCommon", getCommon());
                        json1.put("name", name);
                        json1.put("userId", userId);
                        // roomId is sent only when known, from the intent or the room picker;
                        // otherwise the key is left out.
                        if (roomId != null) {
                            json1.put("roomId", roomId);
                            json.put("roomId", roomId);
                        }

                        // For Kaddas locks in scan mode the body holds the same json1 fields as
                        // other products.
                        if (productNo.equals("doorguard_gb01") || productNo.equals("doorguard_gb02")) {
                            //kaddas智能锁
                            addKaddasLock(json1);
                        } else {
                            addByDeviceId(json1);
                        }
                    } else {
                        // Manual-mode body names the product by productId, and the identifier key
                        // depends on the product: imei for sensor and alarm, sn for doorguard;
                        // other products send no identifier at all.
                        JSONObject json = new JSONObject();
                        if ("doorsensor_sd01".equals(productNo) || "smokealarm_cy1".equals(productNo)) {
                            //门磁、烟感
                            json.put("imei", edit_mcxj_sbbs.getText().toString());
                        } else if ("doorguard_gb01".equals(productNo) || "doorguard_gb02".equals(productNo)) {
                            //kaddas智能锁
                            json.put("sn", edit_mcxj_sbbs.getText().toString());
                        }
                        json.put("isCommon", getCommon());
                        json.put("name", name);
                        json.put("productId", productId);
                        json.put("userId", userId);
                        if (roomId != null) {
                            json.put("roomId", roomId);
                        }
                        System.out.println("=========json===" + json);
                        addByDeviceId(json);
                    }

                }
            }
        });
    }

    /**
     * 验证使用
     */
    private void isVerify() {

        // Posts the typed device code to look up its relation state; on success it only stores
        // deviceId and adds nothing, so a later onNewIntent can register the device with it.
        try {
            Map<String, String> maps = new HashMap<>();
            // trim removes stray whitespace from the code before lookup, so " ABC " is sent as
            // "ABC".
            maps.put("deviceCode", edit_mcxj_sbbs.getText().toString().trim());

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, maps, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }


                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // A response that fastjson cannot parse leaves map2 null and shows the
                    // parse-failure toast instead of throwing.
                    Map<String, Object> map2 = null;
                    try {
                        map2 = JSON.parseObject(response, Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (map2 == null) {
                        Toast.makeText(GateMagnetismAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A top-level "status" key marks an error-shaped response; here it is ignored
                    // silently, with no toast and no state change.
                    if (map2.containsKey("status")) {

                    } else {
                        try {
                            // Unboxing assumes fastjson produced an Integer; any other type lands
                            // in the catch below and shows the parse-failure toast.
                            int code = (int) map2.get("code");

                            Log.e("ccqq", code + "");

                            // Code 0 keeps the returned id as deviceId; any other code shows the
                            // server message and closes the screen.
                            if (code == 0) {
                                Map<String, Object> map = (Map<String, Object>) map2.get("data");
                                deviceId = map.get("id").toString();
                            } else {
                                Toast.makeText(GateMagnetismAddActivity.this, (String) map2.get("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(GateMagnetismAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据deviceId 添加
     */
    public void addByDeviceId(JSONObject json) {

        // A new dialog is created per call and dismissed in each callback path and in the
        // synchronous catch.
        myProgressDialog = new MyProgressDialog(GateMagnetismAddActivity.this, R.style.dialog_progress);
        // Cancelable, so the user can dismiss the spinner with Back while the request is still in
        // flight.
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            System.out.println("=======headerMap=====" + headers.keySet());

            // Sends the JSON body to the add-by-device-id endpoint; the same method serves commit,
            // scan mode and onNewIntent, with the request body built by each caller.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDBYDEVICEID, json.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    Toast.makeText(GateMagnetismAddActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }


                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    com.ds.dsll.rtc.util.LogUtil.d("pcm", "bind responseL" + response);
                    Map<String, Object> map2 = JSON.parseObject(response, Map.class);
                    // A "status" key means the server returned an error envelope, which is
                    // reported as a data failure.
                    if (map2.containsKey("status")) {
                        Toast.makeText(GateMagnetismAddActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        int code = (int) map2.get("code");
                        try {
                            if (code == 0) {
                                // camera_g30 and camera_b40 need a second ICCID binding step;
                                // addCameraIccid then does the success toast, broadcast and
                                // finish, so this path returns early.
                                if (productNo.equals("camera_g30") || productNo.equals("camera_b40")) {
                                    //camera_g30、camera_b40 还需绑定iccid
                                    addCameraIccid();
                                    return;
                                } else if (productNo.equals("camera_d8") || "telephone_t8".equals(productNo)) {
                                    // D8摄像头、T8电话
                                    Map<String, Object> maps = (Map<String, Object>) map2.get("data");
                                    // The device's MQTT command topic is built from the p2pid in
                                    // the response, for example p2pid "abc" gives
                                    // "camera/d8/abc/cmd".
                                    String to = "camera/d8/" + (String) maps.get("p2pid") + "/cmd";
                                    // The message carries the user id and the session token, so
                                    // the camera or phone learns its new owner.
                                    D8Message d8Message = new D8Message(1001, userId, 2);
                                    d8Message.setInfo(token);
                                    // The MQTT message is skipped when MainActivity has no manager
                                    // yet, and registration is still reported as successful.
                                    if (MainActivity.mqttManager!=null){
                                        MainActivity.mqttManager.sendMqttMsg(to, d8Message.toString());
                                    }
                                } else if (productNo.contains("nas_s8")) {
                                    // S8-NAS
                                    Map<String, Object> maps = (Map<String, Object>) map2.get("data");
                                    // Same pattern for any productNo containing "nas_s8", but the
                                    // token goes inside a JSON object on topic
                                    // "nas/s8/<p2pid>/cmd".
                                    String to = "nas/s8/" + (String) maps.get("p2pid") + "/cmd";
                                    S8Message s8Message = new S8Message(1001, userId, "", 1);

                                    JSONObject jsons = new JSONObject();
                                    jsons.put("token", token);
                                    s8Message.setInfo(jsons.toString());
                                    if (MainActivity.mqttManager!=null){
                                        MainActivity.mqttManager.sendMqttMsg(to, s8Message.toString());
                                    }
                                }


                                // Shared success path: flag the application, broadcast
                                // "com.update" with event "addSuccess" so list screens reload,
                                // then close.
                                Toast.makeText(GateMagnetismAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
//             新增成功  发送给列表更新界面数据
                                myApplication.setAddDeviceSuccess("新增设备成功");
                                Intent in = new Intent();
                                in.setAction("com.update");
                                in.putExtra("event", "addSuccess");
                                sendBroadcast(in);

                                //关闭AddActivity
                                finish();
                            } else {
                                Toast.makeText(GateMagnetismAddActivity.this, (String) map2.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            System.out.println("=======trycatch=====" + e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(GateMagnetismAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("======if=trycatch=====" + e.getMessage());
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }


    /**
     * 添加kaddas智能锁
     */
    public void addKaddasLock(JSONObject json) {

        // Scan-mode add for the doorguard products: it posts to the same endpoint as addByDeviceId
        // but skips the MQTT handling.
        myProgressDialog = new MyProgressDialog(GateMagnetismAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            System.out.println("=======headerMap=====" + headers.keySet());

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDBYDEVICEID, json.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    Toast.makeText(GateMagnetismAddActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response2===" + response);
                    // Unlike isVerify, a parse failure here is not guarded, so an unparseable body
                    // leaves map2 null before the status check.
                    Map<String, Object> map2 = JSON.parseObject(response, Map.class);
                    if (map2.containsKey("status")) {
                        Toast.makeText(GateMagnetismAddActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) map2.get("code");
                            if (code == 0) {
                                Toast.makeText(GateMagnetismAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
//             新增成功  发送给列表更新界面数据
                                myApplication.setAddDeviceSuccess("新增设备成功");
                                // This broadcast has no "event" extra, unlike the one sent by
                                // addByDeviceId.
                                Intent in = new Intent();
                                in.setAction("com.update");
                                sendBroadcast(in);

                                //关闭AddActivity
                                finish();
                            } else {
                                Toast.makeText(GateMagnetismAddActivity.this, (String) map2.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(GateMagnetismAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch maps to the string flag sent as isCommon: checked gives "0" and unchecked gives
     * "1"; the field is updated as a side effect.
     */
    public String getCommon() {
        if (switch_mctj_bjtx.isChecked()) {
            isCommon = "0";
        } else {
            isCommon = "1";
        }
        return isCommon;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 11002, so a picker that returns RESULT_OK or is cancelled leaves
        // the room unchanged.
        if (requestCode == REQUEST_ROOM && resultCode == REQUEST_ROOM) {
            // The chosen room replaces both values, so the next commit sends this roomId.
            roomId = data.getStringExtra("roomId");
            roomName = data.getStringExtra("roomName");

            edit_mcxj_ssfj.setText(roomName);
        }
    }

    /**
     * Second step for camera_g30/camera_b40 after addByDeviceId succeeds: binds the camera by the
     * launch uuid, then runs the usual success path.
     */
    private void addCameraIccid() {

        myProgressDialog = new MyProgressDialog(GateMagnetismAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> maps = new HashMap<>();
            // Form fields, not JSON; note the lowercase key "userid" expected by this endpoint.
            maps.put("uuid", uuid);
            maps.put("userid", userId);

            System.out.println("=======33==map==" + maps);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            // Unlike the other responses, this one has no "status" check; a missing or non-integer
            // code is caught and shown as a parse failure.
            OkhttpUtil.okHttpPost(HttpUrl.ADDCAMERAICCID, maps, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure only closes the spinner and logs, with no toast, and the
                    // screen stays open.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response=addCameraIccid==" + response);

                    try {
                        Map<String, Object> map2 = JSON.parseObject(response, Map.class);
                        int code = (int) map2.get("code");
                        if (code == 0) {
                            Toast.makeText(GateMagnetismAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();

                            //新增成功  发送给列表更新界面数据
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent in = new Intent();
                            in.setAction("com.update");
                            sendBroadcast(in);
                            //关闭AddActivity
                            finish();

                        } else {
                            Toast.makeText(GateMagnetismAddActivity.this, (String) map2.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GateMagnetismAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // add_uuid and name are expected to have been set on the application object by another
        // flow before this screen is brought back.
        MyApplication my = (MyApplication) getApplication();
        String add_uuid =my.getAdd_uuid();
        String name = my.getName();
        // Both values must be non-null; otherwise the re-delivery does nothing.
        if (add_uuid!=null && name!=null){
            System.out.println("========TGSDK数据返回====" + name + add_uuid);
            // deviceId is whatever isVerify stored earlier, or the launch extra if verification
            // never ran.
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            json.put("isCommon", getCommon());
            json.put("name", name);
            json.put("userId", userId);
            if (roomId != null) {
                json.put("roomId", roomId);
            }
            System.out.println("======json==添加=" + json);
            // camera_g30 and camera_b40 are registered through this call, because their commit tap
            // does nothing.
            addByDeviceId(json);
        }
    }
}
