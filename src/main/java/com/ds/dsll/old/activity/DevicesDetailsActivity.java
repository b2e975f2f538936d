/*
 * Shows one device's details, taken from a RoomDevices.Data passed in the launching Intent, and
 * lets the user move the device to another room, rename it or unbind it. initData copies the
 * fields out of that extra, and initView binds the views and click listeners. setDataToView fills
 * the views, registers an observer for room-change event 607 and starts the share-user query whose
 * result gates unbinding of admin nas_s8 devices. Renaming and unbinding run as tasks that post
 * event 600 on the EventBus when they succeed. A successful unbind by an admin also sends an MQTT
 * command to camera_d8 and nas_s8 devices, and every successful unbind closes the screen.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.module.task.UpdateDeviceNameTask;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.nas.control.S8Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DevicesDetailsActivity extends BaseActivity {
    /**
     * Holds one slot, filled in setDataToView with the room-change observer and disposed in
     * onDestroy, so the observer stops receiving events once the screen is gone.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    public ImageView ivImage, ivRename, ivCommit;
    public TextView tvName, tvAddress, tvType, tvLocation, tvNickname, unbindTv;
    public ViewGroup typeLayout;
    /**
     * Set from the "data" serializable extra in initData, and the String fields below are copied
     * from it, so initData has to run before setDataToView or any click handling reads them.
     */
    public RoomDevices.Data data;


    public String mac;//设备地址--MAC地址
    public String deviceName;//设备名---从服务器获取的名字
    public String identify;//设备标识
    public String productName;//产品名
    public String nickName;//昵称
    public String deviceId;//设备Id
    public String roomName;//房间名
    public String thumb;//设备图片
    public String p2pid;//p2pid
    public String productNo;//产品模式
    public String relId;//关联表Id
    public String dinstechModel;
    public String adminType;//身份类型
    public boolean isHomeDevice;//是否是共享家庭的设备

    /**
     * Replaced as a whole, not appended to, by the response's data list when the query returns
     * code 0.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();//共享用户列表(通过deviceId查询),作用:判断是否需要弹出了“解绑共享账号”
    /**
     * Set true only by a network failure and cleared by any response, even one whose code is not
     * 0, so such a response leaves dataList as it was and lets unbinding reach the typed
     * confirmation.
     */
    private boolean shareUserQueryFailed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_devices_details;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.left_image_view://返回
                finish();
                break;
            case R.id.change_room://位置------选择房间
                // Moving the device needs a home-shared device and a family permission other than
                // "3". SelectRoomActivity gets the device id, the current room name and intoType
                // 1, and the chosen room comes back through event 607, handled in setDataToView.
                if (isHomeDevice && !UserData.INSTANCE.getFamilyPermission().equals("3")) {//可选择房间
                    Intent intent = new Intent(this, SelectRoomActivity.class);
                    intent.putExtra("ids", deviceId);
                    intent.putExtra("roomName", roomName);
                    intent.putExtra("intoType", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_devices_nickname://昵称
            case R.id.iv_devices_rename:
                // Permission "3" blocks renaming from both the nickname text and the rename icon.
                if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
                    Toast.makeText(this, "您暂无此操作权限", Toast.LENGTH_SHORT).show();
                } else {
                    editDeviceName();
                }
                break;
            case R.id.unbind_btn://解绑
                // Only admin type "1" on a product number containing nas_s8 takes the share-check
                // path, and every other device goes to the plain confirmation in unbind().
                if (adminType.equals("1") && productNo.contains("nas_s8")) {
                    // dataList is empty until queryShareUserByDeviceId returns code 0, so if that
                    // query has not returned, the typed confirmation is shown. A query that failed
                    // is told and sent again. Only two or more entries block unbinding.
                    if (shareUserQueryFailed) {
                        Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        queryShareUserByDeviceId();
                    } else if (dataList.size() > 1) {//只有当设备有共享账号时,才需要弹框提醒
                        ActionSheet.showSheet(this,
                                "请删除所有的共享账号后，再解绑设备", "确定", 0, new ActionSheet.OnActionSheetSelected() {
                                    @Override
                                    public void onClick(int whichButton) {
                                    }
                                });
                    } else {
                        ActionSheet.showCancellationDialog(this, "解绑设备",
                                "请输入:“我要解绑设备”文字,确认操作",
                                "我要解绑设备",
                                "确定解绑",
                                -1485982, new ActionSheet.OnCancellationSelected() {//确定解绑
                                    @Override
                                    public void onLiner(View v, int index, String cancellationWord) {
                                        // Only callback index 200 runs the unbind, and any other
                                        // index from the sheet does nothing here.
                                        if (index == 200) {
                                            unbindDevices();
                                        }
                                    }
                                }, null);
                    }
                    // Returning here keeps this path from also reaching unbind() below, which
                    // would open a second confirmation dialog.
                    return;
                }
                unbind();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        data = (RoomDevices.Data) getIntent().getSerializableExtra("data");//详情数据
        // This is the logged-in user's nickname, not the device's, and it prefixes the room name
        // in the location label.
        nickName = UserData.INSTANCE.getNickName();
        productName = data.getProductName();//产品名
        deviceId = data.getDeviceId();//设备Id
        identify = data.getIdentify();//设备标识

        thumb = data.getPic();//图片
        productNo = data.getProductNo();//产品模型
        roomName = data.roomName;//房间名
        p2pid = data.getP2pid();//获取P2P变量
        relId = data.getId();//关联表
        deviceName = data.getName();//设备名
        dinstechModel = data.dinstechModel;
        adminType = data.adminType;
        mac = data.getMac();
        // The literal is compared first, so a null isHomeShare gives false, and only the exact
        // string "1" gives true.
        isHomeDevice = "1".equals(data.isHomeShare);
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = findViewById(R.id.center_text_view);
        ivImage = findViewById(R.id.iv_devices_image);
        tvName = findViewById(R.id.tv_devices_name);
        tvAddress = findViewById(R.id.tv_devices_address);
        tvType = findViewById(R.id.tv_devices_type);
        tvNickname = findViewById(R.id.tv_devices_nickname);
        tvLocation = findViewById(R.id.tv_devices_location);
        ivRename = findViewById(R.id.iv_devices_rename);
        ivCommit = findViewById(R.id.iv_devices_right);
        unbindTv = findViewById(R.id.unbind_btn);
        unbindTv.setOnClickListener(this);

        titleTv.setText("设备详情");
        ivRename.setOnClickListener(this);
        typeLayout = findViewById(R.id.type_layout);

        findViewById(R.id.tv_devices_nickname).setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.change_room).setOnClickListener(this);//选择房间
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Event 607 carries the new room name in arg2. roomName is overwritten even when the text
        // is empty, so a later room change passes SelectRoomActivity the latest value, but the
        // label changes only for non-empty text.
        disposeArray.set(0, new EventObserver(true) {
            public void onEvent(EventInfo info) {
                if (info.what == 607) {//更换房间
                    roomName = String.valueOf(info.arg2);
                    if (!TextUtils.isEmpty(roomName)) {
                        tvLocation.setText(nickName + "的" + roomName);
                    }
                }
            }
        });
        // Devices of type "line" get no unbind button.
        if ("line".equals(data.getDeviceType())) {
            unbindTv.setVisibility(View.GONE);
        }
        Glide.with(this).load(thumb).into(ivImage);
        tvName.setText(productName);
        tvNickname.setText(deviceName);//设置设备名称

        //判断设备地址展示逻辑
        if (!TextUtils.isEmpty(mac)) {
            tvAddress.setText("设备地址：" + mac);
        } else {
            if (!TextUtils.isEmpty(identify)) {
                tvAddress.setText("设备地址：" + identify);
            } else {
                tvAddress.setVisibility(View.GONE);
            }
        }

        // With a room, the label reads as the user's nickname, then 的, then the room name, for
        // example 小明的客厅.
        if (TextUtils.isEmpty(roomName)) {
            tvLocation.setText("-");
        } else {
            tvLocation.setText(nickName + "的" + roomName);
        }
        // The query answers asynchronously, and until then an unbind tap sees an empty dataList
        // and a cleared failure flag.
        queryShareUserByDeviceId();
    }

    /**
     * 编辑设备名字
     */
    private void editDeviceName() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_device_name);
        // The dialog is prefilled from the label rather than deviceName, so after a successful
        // rename it shows the latest name.
        dialog.setTextStr(tvNickname.getText().toString());
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onRight() {
                // The typed text is sent as it is, with no trimming or empty check at this point.
                new UpdateDeviceNameTask(deviceId, dialog.getInputStr(), new TaskResult() {
                    @Override
                    public void taskComplete(Object obj) {
                        // The label changes only after the server accepts the new name. A failed
                        // update leaves it unchanged and shows 修改失败.
                        tvNickname.setText(dialog.getInputStr());
                        Toast.makeText(DevicesDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // Event 600 is the same event sent after each unbind outcome.
                        EventBus.send(new EventInfo(600));
                    }

                    @Override
                    public void taskFailed(int ret, String error) {
                        Toast.makeText(DevicesDetailsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }).action();
            }

            @Override
            public void onLeft() {

            }
        });
        dialog.show(mFragmentManager, "EditName");
    }


    /**
     * 解绑设备
     */
    private void unbind() {
        // Plain confirmation used for every device except the admin nas_s8 path, and its right
        // button runs unbindDevices.
        TextDialog dialog = new TextDialog();
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setTitle(R.string.unbind_device_tip);
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onRight() {
                unbindDevices();
            }

            @Override
            public void onLeft() {
            }
        });
        dialog.show(mFragmentManager, "unbind");
    }

    private void unbindDevices() {
        // Unbinding uses relId, the association record id, rather than deviceId.
        new UnbindTask(relId, new TaskResult() {
            @Override
            public void taskComplete(Object obj) {
                // Only an admin ("1") notifies the device over MQTT. A product number equal to
                // camera_d8 gets a D8Message with code 1002 and info "0" on camera/d8/<p2pid>/cmd,
                // so p2pid "ABC" gives camera/d8/ABC/cmd. A product number containing nas_s8 gets
                // an S8Message with code 1003 on nas/s8/<p2pid>/cmd. Every branch posts event 600
                // before the success toast and finish.
                if (adminType.equals("1")) {
                    if (productNo.equals("camera_d8")) {
                        String pushTopic = "camera/d8/" + p2pid + "/cmd";
                        D8Message d8Message = new D8Message(1002, UserData.INSTANCE.getUserId(), 2);
                        d8Message.setInfo("0");
                        AppContext.getMqtt().sendMqttMsg(pushTopic, d8Message.toString());
                        EventBus.send(new EventInfo(600));
                    } else if (productNo.contains("nas_s8")) {
                        String pushTopic = "nas/s8/" + p2pid + "/cmd";
                        S8Message s8Msg = new S8Message(1003, UserData.INSTANCE.getUserId(), "111", 1);
                        AppContext.getMqtt().sendMqttMsg(pushTopic, s8Msg.toString());
                        EventBus.send(new EventInfo(600));
                    } else {
                        EventBus.send(new EventInfo(600));
                    }
                } else {
                    EventBus.send(new EventInfo(600));
                }
                Toast.makeText(DevicesDetailsActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void taskFailed(int ret, String error) {
                // On failure the task's error text is shown and the screen stays open, so the user
                // can try again.
                Toast.makeText(DevicesDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
            }

        }).action();
    }


    private void queryShareUserByDeviceId() {
        try {
            //deviceId, token
            Map<String, String> params = new HashMap<>();
            // The deviceId goes in the form parameters, while the token goes in the separate
            // second map.
            params.put("deviceId", deviceId);
            Map<String, String> map2 = new HashMap<>();
            map2.put("token", UserData.INSTANCE.getToken());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, params, map2, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // The next unbind tap sees this flag, shows 获取数据失败 and sends the query again.
                    shareUserQueryFailed = true;
                }

                @Override
                public void onResponse(String response) {
                    shareUserQueryFailed = false;
                    // A response with a "status" key, or one whose code is not 0, leaves dataList
                    // unchanged. A code that is not an Integer makes the cast throw, and the inner
                    // catch takes that exception.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                dataList = (List<Map<String, Object>>) map.get("data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
