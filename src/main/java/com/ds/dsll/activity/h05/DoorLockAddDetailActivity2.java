/*
 * A detail screen for one door lock. It reads the lock's identity and status from the launching
 * intent and the login token from preferences, then fetches the battery level and the last use
 * record. Sliding MySockView asks the server for a one-time unlock password and shows it in a
 * result sheet. From there the password can be sent by SMS to a number that is typed in or picked
 * from contacts; the picker returns through onActivityResult with request code 11. The fields
 * filled in initView (token, deviceId, uuid, deviceRelationId) are read by every request, so
 * initView must finish before any network call. Deleting the device unbinds it, broadcasts
 * "com.update" and closes the screen.
 */
package com.ds.dsll.activity.h05;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CommonUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.RegexUtils;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;
import com.ds.dsll.view.MySockView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The activity is its own click listener and refresh listener, so one onClick branches on view ids
 * and pull-down gestures arrive in onRefresh.
 */
public class DoorLockAddDetailActivity2  extends AppCompatActivity implements View.OnClickListener,OnRefreshListener{
    /**
     * Holds this activity so anonymous callbacks can use it as the Context for toasts, sheets and
     * intents, since `this` inside those callbacks is the callback object.
     */
    public Activity getActivity;
    public ImageView img_wdms_back,animation_view;
    public TextView tv_ms_title,tv_msset_delete,tv_wdms_ljzt,tv_open_door_context,tv_open_door_time;
    public LinearLayout ll_wdms_mygl,ll_wdms_ksjl,ll_door_shouhou,img_msset_more;
    public TextView tv_wdms_ljzt_title,tv_wdms_dl;
    public MySockView my_sockview;
    /**
     * Frame animation taken from animation_view's background in initView; it is started there and
     * stopped in onDestroy.
     */
    public AnimationDrawable animationDrawable;//逐帧动画
    public MyApplication myApplication;
    public Intent intent;
    public SmartRefreshLayout refreshLayout;
    /**
     * initView replaces these defaults with the values stored in user preferences; every request
     * below sends token as a "token" header.
     */
    public String token="",userId="";
    /**
     * initView overwrites the first six from intent extras, and getStringExtra yields null for any
     * extra the caller did not put. pwd holds the latest one-time password from remoteOpenDoor,
     * which the share sheets and sendTextMessages read later.
     */
    public String pic="",uuid="",deviceId="",deviceRelationId="",deviceStatus="",name="",pwd="";
    /**
     * Rolling counter sent with each remote-unlock request; remoteOpenDoor keeps it in the range 0
     * to 7.
     */
    public int seq=0;
    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_add_detail2);
        getActivity=DoorLockAddDetailActivity2.this;
        initView();
    }

    private void initView() {
        tv_open_door_time=findViewById(R.id.tv_open_door_time);
        tv_open_door_context=findViewById(R.id.tv_open_door_context);
        img_wdms_back=findViewById(R.id.img_wdms_back);
        tv_ms_title=findViewById(R.id.tv_ms_title);
        my_sockview=findViewById(R.id.my_sockview);
        ll_wdms_mygl=findViewById(R.id.ll_wdms_mygl);
        ll_wdms_ksjl=findViewById(R.id.ll_wdms_ksjl);
        ll_door_shouhou=findViewById(R.id.ll_door_shouhou);
        tv_msset_delete=findViewById(R.id.tv_msset_delete);
        img_msset_more=findViewById(R.id.img_msset_more);
        tv_wdms_ljzt_title=findViewById(R.id.tv_wdms_ljzt_title);
        tv_wdms_dl=findViewById(R.id.tv_wdms_dl);
        tv_wdms_ljzt=findViewById(R.id.tv_wdms_ljzt);
        animation_view=findViewById(R.id.animation_view);
        refreshLayout=findViewById(R.id.refreshLayout);

        // The token has to be read before getDoorLockOtherInfo and getLastRecord run at the end of
        // this method, because both put it in their headers.
        sharePerenceUtils=new SharePerenceUtils(getActivity);
        token=(String) sharePerenceUtils.getUserPreferences().get("token");
        userId=(String) sharePerenceUtils.getUserPreferences().get("userId");
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // While a refresh runs, touches on the content are ignored.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        myApplication=(MyApplication) getApplication();

        //获取上一级传递过来的值
        intent=getIntent();
        pic=intent.getStringExtra("pic");
        uuid=intent.getStringExtra("uuid");
        deviceId=intent.getStringExtra("deviceId");
        deviceStatus=intent.getStringExtra("deviceStatus");
        name=intent.getStringExtra("name");
        deviceRelationId=intent.getStringExtra("deviceRelationId");

        //动画
        animation_view.setBackgroundResource(R.drawable.knight_h05_attack);
        // The cast holds only because the resource set on the line above is a frame animation; a
        // different drawable type would throw ClassCastException here.
        animationDrawable=(AnimationDrawable)animation_view.getBackground();
        // Starts the animation only if it is not already running.
        if(!animationDrawable.isRunning()){
            animationDrawable.start();
        }

        // name may be absent from the intent, so the layout's default title stays in that case.
        if(null!=name){
            tv_ms_title.setText(name);//顶部标题名字显示
        }

        //在线状态显示
        if("0".equals(deviceStatus)){
            tv_wdms_ljzt.setText("信号  离线");
            tv_wdms_ljzt_title.setText("离线");
        }else{
            tv_wdms_ljzt.setText("信号  在线");
            tv_wdms_ljzt_title.setText("在线");
        }

        ll_wdms_mygl.setOnClickListener(this);
        tv_ms_title.setOnClickListener(this);
        img_wdms_back.setOnClickListener(this);
        animation_view.setOnClickListener(this);
        ll_door_shouhou.setOnClickListener(this);
        tv_msset_delete.setOnClickListener(this);
        img_msset_more.setOnClickListener(this);
        ll_wdms_ksjl.setOnClickListener(this);
        // Both requests are sent at once, and their callbacks may arrive in either order; each
        // updates its own views, so the order does not matter.
        getDoorLockOtherInfo();
        getLastRecord();

        // While a finger is on the slider, the parents are told not to intercept touches, so the
        // refresh layout cannot take over a horizontal slide as a pull. ACTION_UP lets them
        // intercept again. Returning false leaves the event to MySockView's own handling.
        my_sockview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        //监听滑动操作
        my_sockview.setUnOnClick(new MySockView.OnUnlockListener() {
            @Override
            public void setUnlock() {
                remoteOpenDoor();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes every registered view to its action by view id.
        switch (view.getId()){
            // The animated image also serves as the entry to the authorized-unlock screen for this
            // deviceId.
            case R.id.animation_view://授权开锁
                Intent intent_gljs=new Intent(this, AuthorizedOpenLockActivity.class);
                intent_gljs.putExtra("deviceId",deviceId);
                startActivity(intent_gljs);
                break;
            // The back arrow and the title both close the screen.
            case R.id.img_wdms_back:
            case R.id.tv_ms_title:
                finish();
                break;
            case R.id.ll_wdms_mygl://用户管理
                Intent intent_yhgl=new Intent(this, UserSettingActivity.class);
                intent_yhgl.putExtra("deviceId",deviceId);
                startActivity(intent_yhgl);
                break;
            // The record screen needs both deviceId and deviceRelationId.
            case R.id.ll_wdms_ksjl://操作记录
                Intent intent_htgl=new Intent(this, OperatingRecordActivity.class);
                intent_htgl.putExtra("deviceId",deviceId);
                intent_htgl.putExtra("deviceRelationId",deviceRelationId);
                startActivity(intent_htgl);
                break;
            case R.id.ll_door_shouhou://售后
                Intent Intent_shouhou = new Intent(getActivity, JXAfterSaleActivity.class);
                startActivity(Intent_shouhou);
                break;
            case R.id.img_msset_more://设置页面
                Intent intent = new Intent(getActivity, JXDoorLockSettingActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
                break;
            case R.id.tv_msset_delete:// 删除
                // A confirmation sheet with the delete button in red; only the value 200 triggers
                // deleteDeviceRelation, and every other value does nothing.
                ActionSheet.showSheet(getActivity, "确定要删除此设备吗", "删除", Color.parseColor("#e95362"), new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 200:
                                deleteDeviceRelation();
                                break;
                        }
                    }
                });
                break;
        }
    }

    //删除设备，解除设备与用户的绑定关系
    private void deleteDeviceRelation() {
        try {
            // The server identifies the user-device binding by deviceRelationId, not by deviceId.
            Map<String,String> map=new HashMap<>();
            map.put("deviceRelationId",deviceRelationId);
            System.out.println("=========map=="+map);

            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            System.out.println("======headerMap===="+headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    // The reply is read as a raw map. Code 0 means the unbind succeeded; any other
                    // code shows the server's msg text.
                    Map mapType = JSON.parseObject(response, Map.class);

                    try {
                        // If code is missing or not an Integer, the cast or unboxing throws, and
                        // the catch shows the parse-failure toast.
                        if (((Integer) mapType.get("code")).intValue() == 0) {
                            Toast.makeText(getActivity,"解绑成功",Toast.LENGTH_SHORT).show();
                            // Sets the application-wide add-device message and broadcasts the
                            // "com.update" action so that receivers registered for it can reload,
                            // then closes this screen because the device is no longer bound.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent updateintent = new Intent();
                            updateintent.setAction("com.update");
                            sendBroadcast(updateintent);
                            finish();
                        } else {
                            Toast.makeText(getActivity,(String)mapType.get("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(getActivity,"解析失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //远程协同开锁
    private void remoteOpenDoor() {
        //如果seq为8的话，清空到0
        seq++;
        // The counter is incremented before it is checked, so it runs 1, 2, …, 7, 0, 1 and is
        // never sent as 8. For example, seq 7 becomes 8 and is reset to 0, and "0" is sent.
        if (seq==8){
            seq=0;
        }
        try {
            Map<String,String> map=new HashMap<>();
            // The server receives the lock's uuid under the key "doid".
            map.put("doid",uuid);
            map.put("seq",String.valueOf(seq));
            System.out.println("======map=="+map);
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.ONETIMEPWD, map,headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    // A network failure shows the same failure sheet as a non-zero code.
                    errorDoor();
                }

                @Override
                public void onResponse(String responseContent) {
                    System.out.println("===response=OneTimePassword==");
                    Map mapType = null;
                    try {
                        mapType = JSON.parseObject(responseContent, Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // mapType is still null only when parsing threw above.
                    if (mapType == null) {
                        Toast.makeText(getActivity,"解析失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A "status" key marks an error-shaped reply; without it, the reply carries
                    // code and data.
                    if(!mapType.containsKey("status")){// 正确返回

                        //解析
                        try {
                            if (((Integer) mapType.get("code")).intValue() == 0) {
                                // The password is kept in the field so the share sheets and
                                // sendTextMessages can read it after this callback has returned.
                                pwd = (String) mapType.get("data").toString();
                                responseDoor(pwd);
                            } else{
                                errorDoor();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //失败
    private void errorDoor() {
        // Failure sheet; its option listener has an empty body, so picking an option only closes
        // the sheet.
        ActionSheet.showImgSheetShare(getActivity, R.mipmap.img_product_ywk_remote_unlock_fail, "操作失败", "抱歉，远程协助开锁失败", new ActionSheet.OnActionSheetShareSelected() {
            @Override
            public void onShareLiner(int position) {

            }
        },null);
    }

    //成功的时候进行分享
    private void responseDoor(final String pwd) {
        // The success sheet asks the user to type the password followed by "#" on the lock keypad.
        // Option 100 starts SMS sharing, and all other options are ignored.
        ActionSheet.showImgSheetShare(getActivity, R.mipmap.img_product_jxs_remote_unlock_success2,
                "操作成功",
                "请在门锁键盘输入 “"+pwd+"#” 以完成开锁",
                new ActionSheet.OnActionSheetShareSelected() {
                    @Override
                    public void onShareLiner(int position) {
                        switch (position) {
                            case 100:// 100：以短信分享
                                editPhoneDialog();
                                break;
                        }
                    }
                },null);
    }

    //电话分享
    private void editPhoneDialog() {
        // Phone-entry sheet. Type 100 opens the contacts picker, and type 200 continues with the
        // typed number, which is captured as the final phone.
        ActionSheet.showEditSheet(getActivity, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View view,int type, final String phone) {
                switch (type) {
                    case 100:// 联系人
                        CommonUtils.hideSoftInput(getActivity, view);
                        Intent intent = new Intent();
                        // PICK on the phone_v2 directory type selects a single phone-number row;
                        // the result comes back to onActivityResult with request code 11.
                        intent.setAction("android.intent.action.PICK");
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent, 11);
                        break;
                    case 200:// 确定
                        CommonUtils.hideSoftInput(getActivity, view);
                        // A second sheet previews the SMS text containing pwd; only its confirm
                        // action (200) sends it to the captured number.
                        ActionSheet.showEditSheet(getActivity, "分享给：" + phone, "发送", "大门门锁的临时密码为："
                                        + pwd + " 临时密码十分钟内只能使用一次，注意保密" + "--示例科技",
                                new ActionSheet.OnActionSheetEditSelected() {
                                    @Override
                                    public void onLiner(View view, int type, String context) {
                                        switch (type) {
                                            case 200:
                                                sendTextMessages(phone);
                                                break;
                                        }
                                    }
                                }, true, null);
                        break;
                }
            }
        }, false, null);
    }

    //发送分享给其他人
    private void sendTextMessages(String phone) {
        try {
            Map<String,String> map=new HashMap<>();
            // The server receives the password as "code" along with deviceId and the target phone.
            map.put("code",pwd);
            map.put("deviceId",deviceId);
            map.put("phone",phone);
            map.put("time","");
            System.out.println("======response=111==map===="+map.keySet());
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, map,headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String responseContent) {
                    System.out.println("======response=111=="+responseContent);
                    Map mapType = JSON.parseObject(responseContent, Map.class);
                    // The same "status" rule as the other requests applies. On code 0 a success
                    // toast is shown; otherwise the server's msg is shown.
                    if(!mapType.containsKey("status")){// 正确返回
                        //解析
                        try {
                            if (((Integer) mapType.get("code")).intValue() == 0) {
                                Toast.makeText(getActivity,"发送成功",Toast.LENGTH_SHORT).show();
                            } else{
                                Toast.makeText(getActivity,(String) mapType.get("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //获取默认手机里面的联系人数据
    @Override
    public void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        // Only the contacts-pick request 11 is handled here, and super is called afterwards for
        // every request code.
        switch (requestCode) {
            case 11:
                // data is null when the picker returns no selection, for example after a cancel.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                final ContentResolver reContentResolverol = getContentResolver();
                // Only the NUMBER column is projected, so column 0 of the first row is the picked
                // number.
                Cursor contactData = reContentResolverol.query(uri, new String[] { Phone.NUMBER }, null, null, null);
                if (contactData.moveToFirst()) {
                    String phone = contactData.getString(0);
                    // Spaces are removed before validation, so a stored "12 34 56" is checked as
                    // "123456".
                    final String finalPhone = phone.replace(" ", "");
                    // A number that passes the mobile-number check goes to the same
                    // preview-and-send sheet as a typed number. Otherwise a toast is shown and the
                    // phone-entry sheet opens again.
                    if (RegexUtils.isMobileExact(finalPhone)) {
                        ActionSheet.showEditSheet(getActivity, "分享给：" + finalPhone, "发送", "大门门锁的临时密码为："
                                        + pwd + " 临时密码十分 钟内只能使用一次，注意保密" + "--示例科技",
                                new ActionSheet.OnActionSheetEditSelected() {
                                    @Override
                                    public void onLiner(View view, int type, String context) {
                                        switch (type) {
                                            case 200:
                                                sendTextMessages(finalPhone);
                                                break;
                                        }
                                    }
                                }, true, null);
                    } else {
                        Toast.makeText(getActivity, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                        editPhoneDialog();
                    }
                }
                // The cursor is closed whether or not moveToFirst found a row.
                contactData.close();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取门锁电量信息
    public void getDoorLockOtherInfo(){
        try {
            Map<String,String> map=new HashMap<>();
            // Battery and other lock info are requested by deviceId.
            map.put("deviceId",deviceId);
            System.out.println("======map=="+map);
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            System.out.println("====headerMap====="+headerMap.keySet());
            System.out.println("====GETDOORLOCKINFO====="+HttpUrl.GETDOORLOCKINFO);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getDoorLockOtherInfo=="+response);
                    Map mapType = JSON.parseObject(response, Map.class);
                    if(!mapType.containsKey("status")){// 正确返回
                        //解析
                        try {
                            // On code 0 the data map's power value is shown as a percentage; for
                            // example, power 85 becomes "电量  85%". A non-zero code leaves the text
                            // as it was, with no message.
                            if (((Integer) mapType.get("code")).intValue() == 0) {
                                Map<String,Object> map=(Map<String,Object>)mapType.get("data");
                                tv_wdms_dl.setText("电量  "+(map.get("power").toString())+"%");
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the frame animation when the screen is destroyed.
        if (animationDrawable !=null){
            animation_view=findViewById(R.id.animation_view);
            animationDrawable.stop();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getDoorLockOtherInfo();
        refreshLayout.finishRefresh(true);
    }

    //查询设备上一次使用时间
    private void getLastRecord() {
        try{
            // The last use record is requested by deviceId.
            Map<String,String> map=new HashMap<>();
            map.put("deviceId",deviceId);
            System.out.println("======map=="+map);
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            System.out.println("====headerMap====="+headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYLASTESTRECOR, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=getLastRecord=="+response);
                    Map mapType = JSON.parseObject(response, Map.class);
                    if(!mapType.containsKey("status")){// 正确返回
                        //解析
                        try {
                            // On code 0 the time and the "user used status" line are shown; for
                            // example, lockUser "A" and lockStatus "B" give "A使用B". Both views are
                            // made visible only here. If any of the three fields is missing,
                            // toString throws and the parse-failure toast is shown.
                            if (((Integer) mapType.get("code")).intValue() == 0) {
                                Map<String,Object> map=(Map<String,Object>)mapType.get("data");
                                String createTime = map.get("createTime").toString();
                                String lockUserName = map.get("lockUser").toString();
                                String lockStatus = map.get("lockStatus").toString();
                                tv_open_door_time.setVisibility(View.VISIBLE);
                                tv_open_door_context.setVisibility(View.VISIBLE);
                                tv_open_door_time.setText(createTime);
                                tv_open_door_context.setText(lockUserName + "使用" + lockStatus);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
