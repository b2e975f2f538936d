/*
 * Detail screen for one door lock that is picked elsewhere and passed in through the launching
 * Intent. The Intent extras and the token and user id from UserData are read once in initView.
 * They then drive POST requests for battery level and the latest unlock record, and a slide on the
 * lock view that asks the server for a one-time unlock password. pwd is the shared state: it is
 * set only by a successful remote unlock and is later read by the share dialogs, so a password can
 * only be sent by SMS after that unlock. Other entries open settings, user, record, after-sales
 * and authorization screens, or unbind the device.
 */
package com.ds.dsll.old.activity.h05;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MySockView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The activity is its own click listener for every tappable view and its own pull-to-refresh
 * listener, so the dispatch for both lives in onClick and onRefresh.
 */
public class DoorLockAddDetailActivity2 extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {
    public ImageView img_wdms_back;
    public TextView tv_ms_title;
    public MySockView my_sockview;
    public LinearLayout ll_wdms_mygl;
    public LinearLayout ll_wdms_ksjl;
    public LinearLayout ll_door_shouhou;
    public TextView tv_msset_delete;
    public LinearLayout img_msset_more;
    public TextView tv_wdms_ljzt_title;
    public TextView tv_wdms_dl;
    public TextView tv_wdms_ljzt;
    public TextView tv_open_door_time, tv_open_door_context;
    public ImageView animation_view;
    /**
     * Holds this activity so the anonymous callbacks below can use it as the Context for toasts
     * and sheets.
     */
    public Activity getActivity;
    /**
     * token and userId are filled from UserData in initView and go into every request header and
     * the after-sales URL.
     */
    public String token = "";
    public String userId = "";
    public String pic = "";
    public String uuid = "";
    public String deviceId = "";
    public String deviceRelationId = "";
    public String deviceStatus = "";
    public String name = "";
    /**
     * Set only when a remote unlock succeeds; the share sheets and sendTextMessages read it, and
     * it stays empty until then.
     */
    public String pwd = "";
    public SmartRefreshLayout refreshLayout;
    public AnimationDrawable animationDrawable;
    public MyApplication myApplication;
    /**
     * Rolling counter sent as the "seq" field of each remote unlock request; remoteOpenDoor keeps
     * it in the range 0 to 7.
     */
    public int seq = 0;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_door_lock_add_detail2);
        getActivity = this;
        // All views, listeners and the first network requests are set up here, so nothing else in
        // the activity may run before onCreate finishes.
        this.initView();
    }

    private void initView() {
        tv_open_door_time = this.findViewById(R.id.tv_open_door_time);
        tv_open_door_context = this.findViewById(R.id.tv_open_door_context);
        img_wdms_back = this.findViewById(R.id.img_wdms_back);
        tv_ms_title = this.findViewById(R.id.tv_ms_title);
        my_sockview = this.findViewById(R.id.my_sockview);
        ll_wdms_mygl = this.findViewById(R.id.ll_wdms_mygl);
        ll_wdms_ksjl = this.findViewById(R.id.ll_wdms_ksjl);
        ll_door_shouhou = this.findViewById(R.id.ll_door_shouhou);
        tv_msset_delete = this.findViewById(R.id.tv_msset_delete);
        img_msset_more = this.findViewById(R.id.img_msset_more);
        tv_wdms_ljzt_title = this.findViewById(R.id.tv_wdms_ljzt_title);
        tv_wdms_dl = this.findViewById(R.id.tv_wdms_dl);
        tv_wdms_ljzt = this.findViewById(R.id.tv_wdms_ljzt);
        animation_view = this.findViewById(R.id.animation_view);

        refreshLayout = this.findViewById(R.id.refreshLayout);
        // The token is read once, so a token changed later in UserData is not seen by this screen
        // until it is recreated.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);

        myApplication = (MyApplication) this.getApplication();
        intent = this.getIntent();
        // Any of these extras can be null if the caller omits them; only name is null-checked
        // before use.
        pic = intent.getStringExtra("pic");
        uuid = intent.getStringExtra("uuid");
        deviceId = intent.getStringExtra("deviceId");
        deviceStatus = intent.getStringExtra("deviceStatus");
        name = intent.getStringExtra("name");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        animation_view.setBackgroundResource(R.drawable.knight_h05_attack);
        // The cast needs knight_h05_attack to be an animation-list drawable, otherwise
        // getBackground does not return an AnimationDrawable and this line throws.
        animationDrawable = (AnimationDrawable) animation_view.getBackground();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        if (name != null) {
            tv_ms_title.setText(name);
        }
        // Only the exact string "0" counts as offline; any other value, including a missing extra
        // (null), shows the lock as online.
        if ("0".equals(deviceStatus)) {
            tv_wdms_ljzt.setText("信号  离线");
            tv_wdms_ljzt_title.setText("离线");
        } else {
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

        // Both requests send deviceId, so they must come after the Intent extras are read above;
        // their results arrive later through callbacks.
        getDoorLockOtherInfo();
        getLastRecord();
        //阻止父组件滑动事件
        my_sockview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the slide view stops the parent from stealing the gesture, so a
                // horizontal slide is not taken over by the refresh layout; the parent gets
                // control back on ACTION_UP. Returning false leaves the event for the view's own
                // handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // MySockView calls setUnlock when its slide completes, and that starts the remote unlock
        // request.
        my_sockview.setUnOnClick(new MySockView.OnUnlockListener() {
            @Override
            public void setUnlock() {
                remoteOpenDoor();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The back arrow and the title both just close the screen; the other cases open screens
        // that get deviceId and, where needed, uuid or deviceRelationId.
        switch (v.getId()) {
            case R.id.img_wdms_back:
            case R.id.tv_ms_title:
                this.finish();
                break;
            case R.id.img_msset_more://门锁设置
                intent = new Intent(getActivity, JXDoorLockSettingActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("uuid", uuid);
                this.startActivity(intent);
                break;
            case R.id.ll_wdms_mygl://用户管理
                intent = new Intent(this, UserSettingActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                break;
            case R.id.ll_wdms_ksjl://开锁记录
                intent = new Intent(this, OperatingRecordActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceRelationId", deviceRelationId);
                startActivity(intent);
                break;
            case R.id.ll_door_shouhou://售后服务
                intent = new Intent(this, JavaScriptActivity.class);
                // The after-sales page gets the user id and token as query parameters, so it can
                // act for the logged-in user.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/question/afterSales/index?userId=" + userId + "&token=" + token);
                this.startActivity(intent);
                break;
            case R.id.tv_msset_delete://删除
                // The delete sheet reports a code; only 200 goes on to unbind, and any other value
                // does nothing.
                ActionSheet.showSheet(getActivity, "确定要删除此设备吗", "删除", 0xffe95362, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int anInt) {
                        if (anInt == 200) {
                            deleteDeviceRelation();
                        }
                    }
                });
                break;
            case R.id.animation_view://授权开锁
                Intent miaoshuIntent = new Intent(this, AuthorizedOpenLockActivity.class);
                miaoshuIntent.putExtra("deviceId", deviceId);
                startActivity(miaoshuIntent);
                break;
        }
    }

    //遥控控制之远程开门
    private void remoteOpenDoor() {
        // The counter is increased before use and wraps at 8. Starting from 0 the first request
        // sends "1"; from 7 it becomes 8, is reset, and "0" is sent, so the values cycle 1..7, 0.
        seq++;
        if (seq == 8) {
            seq = 0;
        }
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("doid", uuid);//设备唯一ID
            map.put("seq", String.valueOf(seq));//钥匙分配号
            Map<String, String> headMaps = new HashMap<>();
            headMaps.put("token", token);
            // uuid goes into the "doid" field; a request failure shows the same failure sheet as a
            // non-zero result code.
            OkhttpUtil.okHttpPost(HttpUrl.ONETIMEPWD, map, headMaps, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    errorDoor();
                }

                @Override
                public void onResponse(String resultStr) {
                    Map<String, Object> resultMap = null;
                    try {
                        // A reply that cannot be parsed leaves resultMap null, which leads to the
                        // parse-failure toast below.
                        resultMap = JSON.parseObject(resultStr, Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (resultMap == null) {
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A reply that contains a "status" key is treated as an error. Otherwise code
                    // 0 means success and "data" holds the password. The (int) cast unboxes an
                    // Integer, so a code of any other type throws and is caught as a parse
                    // failure.
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((int) resultMap.get("code") == 0) {
                                // pwd is stored before the success sheet is shown because the
                                // share flow opened from that sheet reads the field, not the
                                // argument.
                                pwd = resultMap.get("data").toString();
                                responseDoor(pwd);
                            } else {
                                errorDoor();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation started in initView is stopped here so it does not keep running after the
        // screen is gone.
        if (animationDrawable != null) {
            animation_view = (ImageView) findViewById(R.id.animation_view);
            animationDrawable.stop();
        }
    }

    //分享给好友
    private void editPhoneDialog() {
        // Status 100 from the sheet opens the system phone contact picker with request code 11,
        // which onActivityResult handles. Status 200 confirms the typed number etText and opens a
        // second sheet that previews the message with the current pwd.
        ActionSheet.showEditSheet(getActivity, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(final View view, int status, final String etText) {
                switch (status) {
                    case 100://通讯录
                        CommonUtils.hideSoftInput(getActivity, view);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent, 11);
                        break;
                    case 200:
                        CommonUtils.hideSoftInput(getActivity, view);
                        ActionSheet.showEditSheet(getActivity, "分享给：" + etText, "发送", "大门门锁的临时密码为：" + pwd + " 临时密码十分钟内只能使用一次，注意保密--安家科技", new ActionSheet.OnActionSheetEditSelected() {
                            @Override
                            public void onLiner(View view, int states, String text) {
                                // Only confirm (200) sends, and the SMS goes to etText, the number
                                // typed in the first sheet; the text of the second sheet is not
                                // used.
                                switch (states) {
                                    case 200:
                                        sendTextMessages(etText);
                                        break;
                                }
                            }
                        }, true, null);
                        break;
                }
            }
        }, false, null);
    }

    //发送短信
    private void sendTextMessages(String phone) {
        // Asks the server to send pwd to the phone number for this device. Code 0 gives a success
        // toast; any other code shows the server's "msg" text.
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("code", pwd);
            map.put("deviceId", deviceId);
            map.put("phone", phone);
            map.put("time", "");
            Map<String, String> headMaps = new HashMap<>();
            headMaps.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, map, headMaps, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String resultStr) {
                    // Unlike remoteOpenDoor, this reply is not null-checked after parsing, so an
                    // unparseable body reaches containsKey on the result.
                    Map<String, Object> resultMap = JSON.parseObject(resultStr, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((int) resultMap.get("code") == 0) {
                                Toast.makeText(getActivity, "发送成功", Toast.LENGTH_SHORT).show();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //远程开门成功提示
    private void responseDoor(final String pwd) {
        // The sheet tells the user to type the password followed by "#" on the lock keypad; tag
        // 100 from it opens the share-by-phone dialog.
        ActionSheet.showImgSheetShare(getActivity, R.mipmap.img_product_jxs_remote_unlock_success2, "操作成功", "请在门锁键盘输入 “" + pwd + "#” 以完成开锁", new ActionSheet.OnActionSheetShareSelected() {
            @Override
            public void onShareLiner(int tag) {
                if (tag == 100) {
                    editPhoneDialog();
                }
            }

        }, null);
    }

    //远程开门失败提示
    private void errorDoor() {
        // Failure sheet with an empty callback, so any tap on it only closes it.
        ActionSheet.showImgSheetShare(getActivity, R.mipmap.img_product_ywk_remote_unlock_fail, "操作失败", "抱歉，远程协助开锁失败", new ActionSheet.OnActionSheetShareSelected() {
            @Override
            public void onShareLiner(int tag) {

            }

        }, null);
    }

    //解绑
    private void deleteDeviceRelation() {
        // UnbindTask is built with deviceRelationId. On success it sets the application's
        // add-device flag, broadcasts the "com.update" action so other screens can reload, and
        // closes this screen; on failure it shows the message the task returns.
        UnbindTask task = new UnbindTask(deviceRelationId, new TaskResult() {
            @Override
            public void taskComplete(Object obj) {
                Toast.makeText(getActivity, "解绑成功", Toast.LENGTH_SHORT).show();
                myApplication.setAddDeviceSuccess("新增设备成功");
                Intent intent = new Intent();
                intent.setAction("com.update");
                sendBroadcast(intent);
                DoorLockAddDetailActivity2.this.finish();
            }

            @Override
            public void taskFailed(int status, String msg) {
                Toast.makeText(DoorLockAddDetailActivity2.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        task.action();
    }

    //获取电量
    public void getDoorLockOtherInfo() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            Map<String, String> headMaps = new HashMap<>();
            headMaps.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headMaps, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String resultStr) {
                    Map<String, Object> resultMap = JSON.parseObject(resultStr, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((int) resultMap.get("code") == 0) {
                                // The cast to Map relies on the JSON parser returning nested
                                // objects as maps; if "data" or "power" is missing, the exception
                                // is caught and shown as a parse failure.
                                Map<String, Object> dateMap = (Map<String, Object>) resultMap.get("data");
                                String power = dateMap.get("power").toString();
                                tv_wdms_dl.setText("电量  " + power + "%");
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

    //通讯录选择好友
    @Override
    public void onActivityResult(int resultCode, int resultRequest, @Nullable Intent data) {
        // The first argument is compared with 11, the request code used when the contact picker is
        // started in editPhoneDialog; a cancelled pick arrives with null data and is ignored.
        if (resultCode == 11) {
            if (data == null) {
                return;
            }
            //处理返回的data,获取选择的联系人信息
            Uri uri = data.getData();
            // Queries the picked contact URI for its "data1" column, which holds the phone number
            // in the phone contact table, and reads the first row.
            Cursor cursor = this.getContentResolver().query(uri, new String[]{"data1"}, null, null, null);
            if (cursor.moveToFirst()) {
                // Spaces are removed before validation, so a picked "123 4567" is checked as
                // "1234567"; the final variable is needed because the callback below captures it.
                String finalPhone = cursor.getString(0).replace(" ", "");
                // A valid number gets the same confirm-and-send sheet as a typed number. An
                // invalid one shows a format error and reopens the entry dialog so the user can
                // type a number.
                if (RegexUtils.isMobileExact(finalPhone)) {
                    ActionSheet.showEditSheet(getActivity, "分享给：" + finalPhone, "发送", "大门门锁的临时密码为：" + pwd + " 临时密码十分" + " 钟内只能使用一次，注意保密--安家科技", new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int states, String text) {
                            switch (states) {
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
            cursor.close();
        }
        // The super call runs for every result, including request codes this screen does not
        // handle.
        super.onActivityResult(resultCode, resultRequest, data);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull only reloads the battery level, not the last unlock record, and the refresh is
        // marked finished as soon as the request is posted, without waiting for the reply.
        getDoorLockOtherInfo();
        refreshLayout.finishRefresh(true);//传入true表示刷新成功，不传或传入false表示刷新失败
    }

    //最后一次开门记录
    private void getLastRecord() {
        // Fetches the newest unlock record for deviceId. On code 0 the two hidden text views
        // become visible and show createTime, then lockUser and lockStatus joined by "使用"; any
        // other code leaves them hidden.
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            Map<String, String> headMaps = new HashMap<>();
            headMaps.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYLASTESTRECOR, map, headMaps, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String resultStr) {
                    Map<String, Object> resultMap = JSON.parseObject(resultStr, Map.class);
                    if (!resultMap.containsKey("status")) {
                        try {
                            if ((int) resultMap.get("code") == 0) {
                                Map<String, Object> dateMap = (Map<String, Object>) resultMap.get("data");
                                // toString on each field means a missing createTime, lockUser or
                                // lockStatus throws and is caught, showing a parse failure and
                                // leaving the views as they were.
                                String lastTime = dateMap.get("createTime").toString();
                                String lockUser = dateMap.get("lockUser").toString();
                                String lockStatus = dateMap.get("lockStatus").toString();
                                tv_open_door_time.setVisibility(View.VISIBLE);
                                tv_open_door_context.setVisibility(View.VISIBLE);
                                tv_open_door_time.setText(lastTime);
                                tv_open_door_context.setText(lockUser+"使用"+lockStatus);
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
