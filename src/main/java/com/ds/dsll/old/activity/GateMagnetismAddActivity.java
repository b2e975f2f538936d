/*
 * Activity that binds a new device to the current user's home. initView reads the product and
 * identifier extras and the user data, then adjusts the form by productNo and by whether type is
 * "saosao". The commit button either checks the device code (isVerify) or builds a BindDeviceBean
 * and sends it through addKaddasLock or addByDeviceId. A successful bind sends a "com.update"
 * broadcast and finishes the activity. Some products take an extra step first: addCameraIccid, or
 * an MQTT message to the device. All Rx subscriptions live in disposeArray slots 0–2 and are
 * released in onDestroy.
 */
package com.ds.dsll.old.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseCustomTitleActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.nas.control.S8Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 设备添加页面
 */
public class GateMagnetismAddActivity extends BaseCustomTitleActivity{
    /**
     * View references are bound in initView and stay null before it runs. The click listeners and
     * getCommon read them directly.
     */
    public EditText edit_mcxj_sscp;
    public EditText edit_mcxj_sbmc;
    public EditText edit_mcxj_sbbs;
    public TextView edit_mcxj_ssfj;
    public Switch switch_mctj_bjtx;
    public TextView tv_mctj_commit;
    public Intent intent;
    public MyApplication myApplication;
    /**
     * token and userId come from UserData in initView. token goes into every request: into
     * addDevice and into the separate second map passed to okHttpPost.
     */
    public String token = "";
    public final String username = "";
    public MyProgressDialog myProgressDialog;
    public String userId="";
    /**
     * The fields from uuid to sn are filled from intent extras. getStringExtra gives null for any
     * extra the caller did not put.
     */
    public String uuid="";
    public String productId="";
    public String productName="";
    public String deviceDetaiMapper="";
    public String productNo="";
    public String  imei="";
    public String sn = "";
    public LinearLayout ll_device_id;
    public TextView tv_device_id;
    public View view_sscp;
    public LinearLayout ll_sscp;
    public LinearLayout ll_ssfj;
    public LinearLayout ll_device_name;
    public View viwe_device;
    public ImageView img_product;
    public String type = "";
    public String pic = "";
    public String thumb = "";

    /**
     * Starts as "0" and only changes when getCommon runs, which happens while a request is being
     * built.
     */
    public String isCommon="0";//公用设备标记，由 getCommon() 按开关状态设置

    /**
     * Assigned only in the "saosao" branch of initView.
     */
    public String deviceRelationType="";
    public String signType="";
    public String roomName="";
    public String roomId="";
    /**
     * Starts from the intent extra. isVerify may overwrite it with the id the server returns, and
     * onNewIntent sends whatever value is current.
     */
    public String deviceId="";

    public final int REQUEST_ROOM = 11002;
    public final List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Three slots: 0 holds the room event observer, 1 the addByDeviceId request and 2 the
     * addKaddasLock request. Keeping them here lets onDestroy dispose of any still active.
     */
    public final DisposeArray disposeArray= new DisposeArray(3);


    @Override
    public void initView() {
        super.initView();

        // Registered before the views are bound, so the observer exists for the whole life of the
        // activity until onDestroy disposes slot 0.
        disposeArray.set(0,new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // 房间选择结果
                if (event.what == 607) {
                    // arg1 is turned into text by concatenation, so an arg1 of 5 becomes roomId
                    // "5". roomId is replaced even when the name turns out empty, but the label
                    // only changes for a non-empty name.
                    roomId = event.arg1 + "";
                    roomName = String.valueOf(event.arg2);
                    if (!TextUtils.isEmpty(roomName)) {
                        edit_mcxj_ssfj.setText(roomName);
                    }
                }
            }
        });

        edit_mcxj_sscp = (EditText) findViewById(R.id.edit_mcxj_sscp);
        edit_mcxj_sbmc = (EditText) findViewById(R.id.edit_mcxj_sbmc);
        edit_mcxj_sbbs = (EditText) findViewById(R.id.edit_mcxj_sbbs);
        edit_mcxj_ssfj = (TextView) findViewById(R.id.edit_mcxj_ssfj);
        switch_mctj_bjtx = (Switch) findViewById(R.id.switch_mctj_bjtx);
        tv_mctj_commit = (TextView) findViewById(R.id.tv_mctj_commit);
        ll_device_id = (LinearLayout) findViewById(R.id.ll_device_id);
        ll_sscp = (LinearLayout) findViewById(R.id.ll_sscp);
        ll_ssfj = (LinearLayout) findViewById(R.id.ll_ssfj);
        view_sscp = findViewById(R.id.view_sscp);
        tv_device_id = (TextView) findViewById(R.id.tv_device_id);
        ll_device_name = (LinearLayout) findViewById(R.id.ll_device_name);
        viwe_device = findViewById(R.id.viwe_device);
        img_product = (ImageView) findViewById(R.id.img_product);


        //获取全局
        myApplication = (MyApplication) getApplication();
        //获取当前token
        token = UserData.INSTANCE.getToken();
        userId= UserData.INSTANCE.getUserId();
        //获取intent
        intent = getIntent();
        // These extras drive every later branch. productNo in particular is dereferenced with
        // equals below, so callers must always supply it.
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
        // The product image is loaded only for a non-null, non-empty URL. Otherwise the layout's
        // default image stays.
        if (pic != null && !pic.equals("")) {
            Glide.with(this).load(pic).into(img_product);
        }
        // xiaoYiCamera, camera_g30 and camera_b40 hide the name row and its divider. These are
        // also the products the commit handler treats specially.
        if (productNo.equals("xiaoYiCamera")){
            ll_device_name.setVisibility(View.GONE);
            viwe_device.setVisibility(View.GONE);
        }
        if (productNo.equals("camera_g30") || productNo.equals("camera_b40")) {
            ll_device_name.setVisibility(View.GONE);
            viwe_device.setVisibility(View.GONE);
        }
        // In "saosao" mode the identifier field is made non-editable and shows the product name.
        // The product row is hidden and the field's label is changed to "设备类型".
        if ("saosao".equals(type)){
            edit_mcxj_sbbs.setFocusable(false);
            edit_mcxj_sbbs.setFocusable(false);
            edit_mcxj_sbbs.setFocusableInTouchMode(false);
            edit_mcxj_sbbs.setOnClickListener(null);
            ll_sscp.setVisibility(View.GONE);
            view_sscp.setVisibility(View.GONE);
            intent.getStringExtra("name");
            String pcn = intent.getStringExtra("productName");
            deviceRelationType = intent.getStringExtra("deviceRelationType");
            edit_mcxj_sbbs.setText(pcn);
            tv_device_id.setText("设备类型");
        } else {
            // In the other case the room label and product name come from the extras. The
            // identifier is prefilled with imei for the door sensor and smoke alarm, and with sn
            // for the two doorguard products; for any other product it is left for the user to
            // type.
            edit_mcxj_ssfj.setText(roomName);
            if ("doorsensor_sd01".equals(productNo) || "smokealarm_cy1".equals(productNo)) {
                // 门磁 与烟雾报警器
                edit_mcxj_sbbs.setText(imei);
            }else if ("doorguard_gb01".equals(productNo)||"doorguard_gb02".equals(productNo)){
                edit_mcxj_sbbs.setText(sn);
            }
            ll_sscp.setVisibility(View.VISIBLE);
            view_sscp.setVisibility(View.VISIBLE);
            edit_mcxj_sscp.setText(productName);
        }
        //所属房间修改
        edit_mcxj_ssfj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an intoType of 0 is passed and no activity result is requested. roomId and
                // roomName change here only through the slot-0 observer.
                Intent intent = new Intent(GateMagnetismAddActivity.this, SelectRoomActivity.class);
                intent.putExtra("intoType", 0);
                startActivity(intent);
            }
        });
        //添加
        tv_mctj_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For xiaoYiCamera the only action is isVerify, outside "saosao" mode. That
                // records deviceId but sends no bind request from this branch.
                if (productNo.equals("xiaoYiCamera")){
                    if (!"saosao".equals(type)) {
                        isVerify();
                    }
                }else{
                    if (productNo.equals("camera_g30") || productNo.equals("camera_b40")) {
                        // 这两类摄像机不在此处提交
                    } else {
                        // The name is rejected when empty or when it is the literal text "null".
                        // Example: "null" gives the "设备名称不能为空！" toast.
                        String name = edit_mcxj_sbmc.getText().toString();
                        if (name != null && !"".equals(name) && !"null".equals(name)) {
                            BindDeviceBean req = new BindDeviceBean();
                            // "saosao" requests identify the device by deviceId. Doorguard
                            // products go to addKaddasLock; everything else goes to addByDeviceId.
                            if ("saosao".equals(type)) {
                                req.deviceId = deviceId;
                                req.name = name;
                                req.userId = userId;
                                req.isCommon = getCommon();
                                // roomId is set only when non-null, so a missing room leaves the
                                // bean's default in place.
                                if (roomId != null) {
                                    req.roomId = roomId;
                                }
                                req.homeId = UserData.INSTANCE.getFamilyId();
                                if (productNo.equals("doorguard_gb01") || productNo.equals("doorguard_gb02")) {
                                    addKaddasLock(req);
                                } else {
                                    addByDeviceId(req);
                                }
                            } else {
                                // Manual requests identify the device by productId plus the typed
                                // identifier. The door sensor and smoke alarm send it as imei; all
                                // other products send it as sn.
                                if ("doorsensor_sd01".equals(productNo) || "smokealarm_cy1".equals(productNo)) {
                                    req.imei = edit_mcxj_sbbs.getText().toString();
                                } else {
                                    req.sn = edit_mcxj_sbbs.getText().toString();
                                }
                                req.productId = productId;
                                req.name = name;
                                req.userId = userId;
                                req.isCommon = getCommon();
                                if (roomId != null) {
                                    req.roomId = roomId;
                                }
                                req.homeId = UserData.INSTANCE.getFamilyId();
                                addByDeviceId(req);
                            }
                        } else {
                            Toast.makeText(GateMagnetismAddActivity.this, "设备名称不能为空！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
    }

    @Override
    public String getCenterTvString() {
        return "添加设备";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gate_magnetism_add;
    }

    // 提交摄像机的 uuid 与用户信息
    private void addCameraIccid() {
        // A fresh cancelable dialog replaces the field each call. Both callbacks dismiss it before
        // handling the result.
        myProgressDialog = new MyProgressDialog(GateMagnetismAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uuid", uuid);
            map.put("userid", userId);
            Map<String, String> map_ = new HashMap<>();
            map_.put("token", token);
            // uuid and userid go in the first map; the token goes alone in the second map.
            OkhttpUtil.okHttpPost(HttpUrl.ADDCAMERAICCID, map, map_, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    try {
                        // code is cast straight to int. A non-integer or missing code throws, is
                        // caught, and shows "解析失败". Example: {"code":0} gives success;
                        // {"code":3,"msg":"x"} shows "x".
                        Map map = JSON.parseObject(response, Map.class);
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Toast.makeText(GateMagnetismAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
                            // On success this sets the application flag and broadcasts
                            // "com.update" without the "event" extra that addByDeviceId adds, then
                            // finishes.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(GateMagnetismAddActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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

    //设备ID是否存在并且判断是否有设备在绑定
    private void isVerify() {
        try {
            Map<String, String> map = new HashMap<>();
            // The trimmed identifier text is sent as deviceCode.
            map.put("deviceCode", edit_mcxj_sbbs.getText().toString().trim());
            Map<String, String> map_ = new HashMap<>();
            map_.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, map, map_, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // map stays null if parsing throws. The null check then shows the parse toast
                    // and stops.
                    Map map = null;
                    try {
                        map = JSON.parseObject(response, Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (map == null) {
                        Toast.makeText(GateMagnetismAddActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A response containing a "status" key is ignored entirely: no toast, no
                    // deviceId change.
                    if (!map.containsKey("status")){
                        try {
                            int code = (int) map.get("code");
                            Log.e("ccqq",""+code);
                            if (code == 0) {
                                //记录设备ID
                                Map deviceMap = (Map) map.get("data");
                                // A code of 0 stores data.id as deviceId for later binds. Any
                                // other code shows the server message and closes the activity.
                                deviceId = deviceMap.get("id").toString();
                            } else {
                                Toast.makeText(GateMagnetismAddActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
     * 设备添加
     */
    @SuppressLint("CheckResult")
    public void addByDeviceId(BindDeviceBean req) {
        myProgressDialog = new MyProgressDialog(GateMagnetismAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        // The subscription is kept in slot 1 so onDestroy can cancel it. onCompleted disposes slot
        // 1 itself once a result arrives.
        disposeArray.set(1,HttpContext.apply(HttpContext.getApi().addDevice(req,token)
        ).subscribeWith(new RespObserver<Response>(){
            @Override
            public void onCompleted(int code, Response response)  {
                disposeArray.dispose(1);
                myProgressDialog.dismiss();
                // A null response or any non-zero code gives "绑定失败" and leaves the activity open
                // for another try.
                if (response!=null&&response.code==0){
                    // The two cameras continue with addCameraIccid and return early. That method
                    // does its own toast, broadcast and finish.
                    if (productNo.equals("camera_g30")||productNo.equals("camera_b40")){
                        addCameraIccid();
                        return;
                    } else if (productNo.equals("camera_d8")){   //接口同步返回数据部分解析
                        // response.data must be a Map with a String "p2pid". For p2pid "abc" the
                        // topic is "camera/d8/abc/cmd".
                        String targetD = (String) ((Map) response.data).get("p2pid");
                        //定义主题
                        String to = "camera/d8/" + targetD + "/cmd";
                        //定义消息
                        D8Message message = new D8Message(1001,userId,2);
                        //向设备发送 token
                        message.setInfo(token);
                        // With no MQTT client the message is skipped silently, and the success
                        // toast and broadcast still happen.
                        if (AppContext.getMqtt()!=null) {
                            AppContext.getMqtt().sendMqttMsg(to, message.toString());
                        }
                    } else if (productNo.contains("nas_s8")){   //接口同步返回数据部分解析
                        String targetD = (String) ((Map) response.data).get("p2pid");
                        String to = "nas/s8/" + targetD + "/cmd";
                        //定义消息
                        S8Message message = new S8Message(1001,userId,"",1);
                        // The S8 device gets the token wrapped as a JSON object {"token": ...},
                        // whereas the D8 message carries the raw token string.
                        JSONObject object=new JSONObject();
                        object.put("token",token);
                        message.setInfo(object.toString());
                        if (AppContext.getMqtt()!=null) {
                            AppContext.getMqtt().sendMqttMsg(to, message.toString());
                        }
                    }
                    Toast.makeText(GateMagnetismAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
                    myApplication.setAddDeviceSuccess("新增设备成功");
                    Intent intent = new Intent();
                    intent.setAction("com.update");
                    // Unlike the other success broadcasts, this one carries event "addSuccess" for
                    // receivers that check it.
                    intent.putExtra("event","addSuccess");
                    sendBroadcast(intent);
                    finish();
                }else{
                    Toast.makeText(GateMagnetismAddActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }
        }));

    }

    /**
     * 设备添加（doorguard_gb01 / doorguard_gb02）
     */
    @SuppressLint("CheckResult")
    public void addKaddasLock(BindDeviceBean req) {
        myProgressDialog = new MyProgressDialog(GateMagnetismAddActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        // The same addDevice call as addByDeviceId, kept in slot 2 and without any follow-up
        // device step.
        disposeArray.set(2,HttpContext.apply(HttpContext.getApi().addDevice(req,token)
        ).subscribeWith(new RespObserver<Response>(){
            @Override
            public void onCompleted(int code, Response response)  {
                disposeArray.dispose(2);
                myProgressDialog.dismiss();
                // A failure here shows "添加失败" instead of "绑定失败".
                if (response!=null&&response.code==0){
                    Toast.makeText(GateMagnetismAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
                    myApplication.setAddDeviceSuccess("新增设备成功");
                    Intent intent = new Intent();
                    intent.setAction("com.update");
                    sendBroadcast(intent);
                    finish();
                }else{
                    Toast.makeText(GateMagnetismAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }
        }));

    }

    //根据开关状态返回公用设备标记
    public String getCommon(){
        // The mapping is inverted against the switch: checked gives "0", unchecked gives "1". The
        // field isCommon is updated as a side effect.
        if (switch_mctj_bjtx.isChecked()) {
            isCommon = "0";
        } else {
            isCommon = "1";
        }
        return isCommon;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray!=null) {
            // Disposes every slot, including the room observer in slot 0, so room events stop once
            // the activity is gone.
            disposeArray.dispose();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are not read. Instead add_uuid and name from the application
        // object decide whether to bind.
        MyApplication myApplication = (MyApplication) getApplication();
        String add_uuid = myApplication.getAdd_uuid();
        String name = myApplication.getName();
        // A bind happens only when both values are non-null. add_uuid only gates the request and
        // is not sent.
        if (add_uuid != null && name != null) {
            BindDeviceBean req = new BindDeviceBean();
            // deviceId is whatever is current: the intent extra, or the id isVerify stored. roomId
            // and the shared flag come from the current form state.
            req.deviceId = deviceId;
            req.name = name;
            req.userId = userId;
            req.isCommon = getCommon();
            if (roomId != null) {
                req.roomId = roomId;
            }
            req.homeId = UserData.INSTANCE.getFamilyId();
            addByDeviceId(req);
        }
    }
}
