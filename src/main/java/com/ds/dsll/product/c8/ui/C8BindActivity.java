/*
 * Lets the user name a scanned device, pick a room and a company, and bind the device to the
 * current family. initData reads the scanned identify value and the intent extras, and it
 * registers an observer for room picks. initView wires up the form, and setDataToView shows the
 * product and asks for the company. Tapping commit posts the bind request; on success the screen
 * looks for the new device in the selected room's list, then by phone number, and opens its detail
 * screen. disposeArray slot 0 holds the observer and slots 1 to 3 hold the three requests;
 * onDestroy calls the array's no-argument dispose.
 */
package com.ds.dsll.product.c8.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.SelectRoomActivity;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.BindDeviceBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.module.task.DeviceListTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.c8.ui.bean.CompanyBean;

public class C8BindActivity extends BaseActivity {
    public String roomId;
    public String roomName;
    public ImageView productIco;
    public TextView productIdentifyTv;
    public TextView typeTv;
    public MaxByteLengthEditText nameEt;
    public MaxByteLengthEditText editCompanyName;
    public TextView commitTv;
    public TextView roomTv;
    public String productName;
    public String avatar;
    public String sn;
    public MyProgressDialog myProgressDialog;
    public int source = 0;

    public String productNo;
    public String token;
    public String userId;
    public String p2pId;
    public String deviceId;
    /**
     * Slot 0 holds the room event observer, 1 the bind request, 2 the company lookup and 3 the
     * phone-number lookup. Each request disposes its own slot when its reply arrives.
     */
    public final DisposeArray disposeArray = new DisposeArray(4);
    /**
     * Stays "" until getCompany replies, and is sent in the bind request either way.
     */
    public String tenantId = "";


    /**
     * Builds the bind request from the form fields and from the values read in initData, then
     * sends it with the cached token. A new cancellable progress dialog is created on every call.
     * A reply with code 0 goes to addSuccess; a null reply or any other code goes to addFailed.
     */
    private void commitBind() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        BindDeviceBean bindDeviceBean = new BindDeviceBean();

        bindDeviceBean.deviceId = deviceId;
        bindDeviceBean.isCommon = "0";
        bindDeviceBean.name = nameEt.getText().toString();
        bindDeviceBean.userId = userId;
        bindDeviceBean.tenantName = editCompanyName.getText().toString();
        bindDeviceBean.tenantId = tenantId;
        // roomId is null until the first room pick event arrives, so in that case the bean's
        // roomId is not set. A pick whose id is 0 stores "", and that empty value is sent.
        if (roomId != null) {
            bindDeviceBean.roomId = roomId;
        }
        bindDeviceBean.homeId = UserData.INSTANCE.getFamilyId();
        disposeArray.set(1, HttpContext
                .apply(HttpContext.getApi().addDevice(bindDeviceBean, token))
                .subscribeWith(new RespObserver<Response>() {

                    @Override
                    public void onCompleted(int requestType, Response response) {
                        disposeArray.dispose(1);
                        myProgressDialog.dismiss();
                        if (response != null && response.code == 0) {
                            addSuccess();
                        } else {
                            addFailed();
                        }
                    }
                }));
    }

    /**
     * The screen closes after 200 ms instead of leaving the form open for another attempt.
     */
    private void addFailed() {
        myProgressDialog.dismiss();
        Toast.makeText(this, "新增设备失败，请重试", Toast.LENGTH_SHORT).show();
        delayFinish(200);
    }


    /**
     * Looks up the company for the user's mobile number. A non-empty tenant name is filled in and
     * the field is locked, so the submitted tenantName matches the returned tenantId. tenantId is
     * copied from any code-0 reply, even when the name is empty.
     */
    private void getCompany() {
        disposeArray.set(2, HttpContext
                .apply(HttpContext.getApi().getCompany(UserData.INSTANCE.getMobile(), token))
                .subscribeWith(new RespObserver<CompanyBean>() {

                    @Override
                    public void onCompleted(int requestType, CompanyBean response) {
                        disposeArray.dispose(2);
                        if (response != null && response.code == 0) {
                            if (!TextUtils.isEmpty(response.getData().getTenantName())) {
                                editCompanyName.setText(response.getData().getTenantName());
                                editCompanyName.setEnabled(false);
                            }
                            tenantId = response.getData().getTenantId();
                        }
                    }
                }));
    }


    /**
     * Adds one to the shared deviceSize count, then searches for the new device so that its detail
     * screen can be opened.
     */
    private void addSuccess() {
        myProgressDialog.dismiss();
        Toast.makeText(this, "新增设备成功", Toast.LENGTH_SHORT).show();
        UserData.INSTANCE.deviceSize += 1;
        getRoomDevicesList();
    }


    /**
     * Searches the selected room for the device whose sn equals the trimmed sn from initData. A
     * match opens the detail screen, sends event 600 and closes after 500 ms. An empty list or no
     * match falls back to the phone-number lookup. If the task fails, the phone-number lookup
     * runs as well.
     */
    public void getRoomDevicesList() {
        new DeviceListTask(roomId, "", "", UserData.INSTANCE.getFamilyId(),
                new TaskResult<RoomDevices>() {
                    @Override
                    public void taskComplete(RoomDevices result) {
                        if (result != null && result.getData() != null && result.getData().size() > 0) {
                            for (RoomDevices.Data data : result.getData()) {
                                Log.d("wzd", "data.getSn():" + data.getSn());
                                // Compares against the sn trimmed in initData, so a device scanned
                                // from a URL still matches by its bare value.
                                if (data.getSn().equals(sn)) {
                                    ProductType.c8Detail(C8BindActivity.this, data);
                                    EventBus.send(new EventInfo(600));
                                    delayFinish(500);
                                    return;
                                }
                            }
                        }
                        // Not in the room list yet: look it up by phone number instead
                        selectDeviceByPhoneNumber();
                    }

                    @Override
                    public void taskFailed(int errCode, String msg) {
                        selectDeviceByPhoneNumber();
                    }
                }).action();
    }

    /**
     * Second lookup, keyed by the user's mobile number and user id. It reads the token from
     * UserData again instead of the cached token field. A match opens the same detail screen,
     * sends event 600 and closes after 500 ms. With no match or a null reply, nothing more happens
     * and the screen stays open.
     */
    private void selectDeviceByPhoneNumber() {
        disposeArray.set(3, HttpContext.apply(HttpContext.getApi().selectDeviceByPhoneNumber(UserData.INSTANCE.getMobile(), UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<RoomDevices>() {

                    @Override
                    public void onCompleted(int requestType, RoomDevices response) {
                        disposeArray.dispose(3);


                        if (response != null && response.getData() != null) {

                            for (RoomDevices.Data data : response.getData()) {
                                Log.d("wzd", "data.getSn() 222 :" + data.getSn());
                                if (data.getSn().equals(sn)) {
                                    ProductType.c8Detail(C8BindActivity.this, data);
                                    EventBus.send(new EventInfo(600));
                                    delayFinish(500);
                                    return;
                                }
                            }
                        }
                    }
                }));
    }


    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        Intent intent;
        if (viewId == R.id.edit_room || viewId == R.id.select_ico) {
            intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intoType", 0);
            startActivity(intent);
        } else if (viewId == R.id.btn_commit) {
            commitBind();

        } else if (viewId == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void setDataToView() {
        Glide.with(this)
                .load(avatar)
                .into(productIco);
        typeTv.setText(productName);
        productIdentifyTv.setText("设备地址：" + sn);
        getCompany();
    }


    @Override
    public void initData() {
        // The observer only reacts to event 607. It stores the picked room id and shows the room
        // name on the room label.
        disposeArray.set(0, new EventObserver(true) {

            @Override
            public void onEvent(EventInfo event) {
                switch (event.what) {
                    case 607:
                        // An id of 0 means no room and is stored as ""; for example, arg1 12
                        // becomes "12".
                        roomId = event.arg1 != 0 ? event.arg1 + "" : "";
                        roomName = event.arg2 + "";
                        if (!TextUtils.isEmpty(roomName)) {
                            roomTv.setText(roomName);
                        }
                        break;
                }
            }
        });
        sn = getIntent().getStringExtra("identify");
        if (!TextUtils.isEmpty(sn)) {
            // Scanned code may be a URL; keep only the value after the last '='
            if (sn.contains("http:") || sn.contains("https:")) {
                // For text ending in "sn=ABC" this keeps "ABC". Without '=' lastIndexOf gives -1,
                // so the whole string is kept. Only text containing "http:" or "https:" is trimmed.
                int lastIndex = sn.lastIndexOf("=");
                sn = sn.substring(lastIndex + 1);
            }
        }
        // Each extra that is absent reads as null, except source, which defaults to 0.
        source = getIntent().getIntExtra("key_source", 0);
        productName = getIntent().getStringExtra("product_name");
        avatar = getIntent().getStringExtra("product_thumb");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        productNo = getIntent().getStringExtra("productNo");
        // token and userId are cached once here and used by commitBind and getCompany.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void initView() {
        typeTv = findViewById(R.id.product_no);
        nameEt = findViewById(R.id.edit_name);
        // Caps the device name at 20 bytes rather than 20 characters.
        nameEt.setMaxByteLength(20);
        editCompanyName = findViewById(R.id.edit_company_name);
        roomTv = findViewById(R.id.edit_room);
        roomTv.setOnClickListener(this);
        commitTv = findViewById(R.id.btn_commit);
        commitTv.setOnClickListener(this);
        // Commit starts disabled; the watcher below enables it, with the blue background, only
        // while the name is non-empty.
        commitTv.setEnabled(false);

        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText("绑定设备");
        center_text_view.setTextColor(getColor(R.color.white));


        ImageView left_image_view = findViewById(R.id.left_image_view);
        left_image_view.setImageResource(R.mipmap.ico_nav_return_white);
        left_image_view.setOnClickListener(this);

        productIco = findViewById(R.id.ico_product);
        productIdentifyTv = findViewById(R.id.product_identify);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(nameEt.getText().toString())) {
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
                    commitTv.setEnabled(true);
                } else {
                    commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
                    commitTv.setEnabled(false);
                }

            }
        });

        // A touch-down anywhere on the window background hides the name field's keyboard.
        // Returning true consumes the touch.
        getWindow().getDecorView().setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                DisplayUtil.hideSoftKeyboard(nameEt);
            }
            return true;
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_c8_bind;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null)
            disposeArray.dispose();
    }
}
