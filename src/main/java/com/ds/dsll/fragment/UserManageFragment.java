/*
 * Shows a lock's users of one kind in a swipe list loaded from a server, and deletes a chosen user
 * first on the lock over Bluetooth LE, then on the server. A confirmed swipe calls initDelete,
 * which connects GATT; the callback posts to handler, whose message 0 sends a 0x11 handshake,
 * message 1 takes the lock's random value and sends an encrypted 0x1B frame in chunks, and message
 * 2 checks the matching reply and calls delUserList. Static zsjm, sbsjm, zsb_crc and sendType,
 * plus cmd_code, pos, userId and tag, carry state between these steps. type picks which filtered
 * list is shown and deleted from.
 */
package com.ds.dsll.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.h01.AddLockUserActivity;
import com.ds.dsll.adapter.UserManageApp2Adapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.SpacesItemDecoration;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;
import com.ds.dsll.view.DialogHelper;
import com.ds.dsll.view.MyDragDelListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 门锁用户管理（永久会员 / 循环会员）
 */
public class UserManageFragment extends Fragment implements View.OnClickListener, OnRefreshListener {

    public static String TAG = "UserManageFragmentTAG";
    public TextView tv_yjcy_add;
    public LinearLayout ll_yjcy_add;
    public MyDragDelListView mListView;
    public SwipeMenuRecyclerView lv_yjcy;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Read from the user preferences in onCreateView and sent as the "token" header on both server
     * POSTs.
     */
    public String token = "";
    public MyApplication myApplication;
    public MyReceiver myReceiver;
    public View view;
    public UserManageApp2Adapter userManageAppAdapter;
    public DialogHelper mDialogHelper;
    /**
     * Sent as the "deviceId" form field when loading the list and when deleting a user.
     */
    public String deviceId = "";
    /**
     * Adapter position of the row being deleted, set by initDelete and used in message 1 as an
     * index into yjList or xhList.
     */
    public int pos;
    public String option;

    /**
     * Values other than 0 and 2 match no branch in initFiltrate, so both lists stay empty and no
     * new adapter is built.
     */
    public int type = 0; //0,永久会员,2,循环会员

    /**
     * Uppercased for getRemoteDevice and also passed to DataUtils.getVector_X1, so the same
     * address feeds both the connection and the vector.
     */
    public String mac = "";
    /**
     * Turned into bytes by Utils.StringToByte and used as the key when building and reading
     * encrypted frames; also handed to the adapter and the add-user screen.
     */
    public String bleBindKey = "";
    /**
     * Incremented once per delete in message 1 before the vector is built, so it starts at 0 and
     * the first delete uses 1, the second 2. A lock reply reaches message 2 only if its bytes 6
     * and 7 carry this same number.
     */
    public int cmd_code = 0;
    /**
     * sendData stores its status argument here, and onCharacteristicChanged routes each
     * notification by it: "0x11" goes to message 1, "del" goes through the command-number check.
     * The initial "0x1B" matches neither, so notifications before the first send are dropped.
     */
    public static String sendType = "0x1B";
    /**
     * New random value made by initDelete each time a fresh connection is needed; it is sent in
     * the handshake and passed to every vector computation for that session.
     */
    public static String zsjm;//暂时密码
    /**
     * Last 8 hex characters of the lock's handshake reply, kept while connected and reused when
     * tag skips the handshake.
     */
    public static String sbsjm;//设备随机密
    public String title;

    public SmartRefreshLayout refreshLayout;
    /**
     * Request code sent with the enable-Bluetooth intent and matched in onActivityResult to resume
     * the connect.
     */
    public final int REQUEST_ENABLE_BT = 557;

    /**
     * Placed in the handshake body both when the CRC is computed and when the frame is sent, so
     * the two must stay the same.
     */
    public static String CMD_CODE = "0000";//命令号
    /**
     * Computed in initDelete over the handshake body; message 0 puts it right after "F5" in the
     * frame.
     */
    public static String zsb_crc;
    public BluetoothManager mBluetoothManager; //管理器
    public BluetoothAdapter mBluetoothAdapter; //蓝牙适配器
    public BluetoothGatt bluetoothGatt;
    public BluetoothDevice device;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED. While true, initDelete skips the connect
     * and handshake and goes straight to message 1.
     */
    public boolean tag = false;

    /**
     * 查询列表数据集合
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * Created without a looper argument, so messages run on the looper of the thread that
     * constructs the fragment. The GATT callbacks post here instead of acting directly; message
     * 100 from onServicesDiscovered matches no case and is ignored.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 carries a connection text. Only "已连接", posted once the write
                // characteristic is found, starts the handshake; the "断开连接" posted on disconnect
                // ends the delete by hiding the progress dialog.
                case 0: //连接状态
                    System.out.println("====result=00====" + msg.obj);
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // Blocks this thread for 500 ms before the first write;
                            // onServicesDiscovered posts this message before it enables
                            // notifications on the read characteristic.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "=====connect callback===" + msg.obj);


                        // Frame is "F5", then the CRC, then the exact body the CRC was computed
                        // over in initDelete. Status "0x11" makes the lock's reply go to message
                        // 1.
                        sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11");
                    } else {
                        mDialogHelper.dismissProgress();
                        return;
                    }
                    break;
                // Message 1 comes either from the lock's handshake reply or from initDelete's
                // "connected_del" marker. A null reply or one of 8 characters or fewer ends the
                // delete; the 13-character marker passes the length test but keeps the earlier
                // sbsjm.
                case 1://0x11  写到设备返回值
                    try {
                        String result = (String) msg.obj;
                        Log.e(TAG, "=====接收返回值===11result===" + result);
                        if (result != null && result.length() > 8) {
                            if (!result.equals("connected_del")) {
                                // For a 20-character reply this takes characters 12 to 19.
                                sbsjm = result.substring(result.length() - 8);
                                System.out.println("====1111==sbsjm==" + sbsjm);
                            }

                        } else {
                            mDialogHelper.dismissProgress();
                            return;
                        }
                        //1B数据写到设备中
                        cmd_code++;


                        // pos indexes the same list that backs the adapter for this type, so the
                        // swiped row and the lockUserId sent to the lock match while the list is
                        // unchanged.
                        if (type == 0) { //永久
                            userId = yjList.get(pos).get("lockUserId").toString();

                        } else if (type == 2) { //循环会员
                            userId = xhList.get(pos).get("lockUserId").toString();
                        }

                        Log.e(TAG + "userId:", userId);
                        // Inner frame is "05", "1BFFFF", then the user id; with a userId of "0003"
                        // str1 is "051BFFFF0003", 6 bytes.
                        String str1 = (String.format("%02X", 5)) + "1BFFFF" + userId;
                        Log.e(TAG + "str1:", str1);

                        // Byte count, half the hex length, passed to the LRC check; 12 characters
                        // give 6.
                        int len = str1.length() / 2;
                        // Built from the already incremented cmd_code, both random values and mac;
                        // message 2 rebuilds it from the same inputs to read the reply, so none of
                        // them may change in between.
                        String vector_x1 = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac); //获取向量
                        Log.e(TAG, "=========ks_xl==111==" + vector_x1);
                        // The plaintext "F5" + LRC + str1 is encrypted with the bind key and
                        // vector, and the hex result is split into chunks by sendSpellPackage.
                        String data_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), vector_x1, cmd_code, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), len) + str1);
                        Log.e(TAG, "========user_x91=====" + data_x91);

                        //发送分包数据
                        sendSpellPackage(data_x91);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while building or sending ends the delete with a failure
                        // toast.
                        mDialogHelper.dismissProgress();
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reached only for a "del" notification whose command number equals cmd_code.
                case 2://0x1B 删除用户的返回
                    String result_02 = (String) msg.obj;

                    // Characters 10 and 11 are byte 5 of the reply; only "00" continues to the
                    // server delete, any other value just hides the dialog.
                    String value1 = result_02.substring(10, 12);

                    Log.e("TAG=result=02====QQQ", result_02);
                    Log.e("TAG=result=02====QQQ", value1);

                    // Everything after the first 8 bytes is decrypted with the rebuilt vector; the
                    // decrypted text is only logged and plays no part in the decision.
                    String data_x92 = result_02.substring(16);
                    String vector_x1_02 = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac); //获取向量
                    System.out.println("========xl=222==" + vector_x1_02);
                    String data_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data_x92, vector_x1_02);
                    Log.e("TAGQQQQQQdata_x9_jzsj", data_jzsj);

                    if (value1.equals("00")) {
                        // userId here is the one chosen in message 1 for this same delete.
                        Map<String, String> map = new HashMap();
                        map.put("deviceId", deviceId);
                        map.put("lockUserId", userId);
                        delUserList(map);
                    } else {
                        mDialogHelper.dismissProgress();
                    }

                    break;
            }
        }
    };

    /**
     * 删除开锁用户
     */
    private void delUserList(Map<String, String> params) {
        // POSTs deviceId and lockUserId with the token header. onFailure only hides the dialog and
        // logs. A reply with a "status" key counts as failure; otherwise code 0 clears all three
        // lists and reloads, and any other code shows the server's msg.
        try {
            Map<String, String> headersMap = new HashMap<>();
            headersMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, params, headersMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    mDialogHelper.dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    mDialogHelper.dismissProgress();
                    System.out.println("======response=555==" + response);
                    Map tap = JSON.parseObject(response, Map.class);
                    if (!tap.containsKey("status")) {
                        try {
                            // The cast needs the parsed code to be an Integer; anything else
                            // throws and the catch shows the parse-failure toast.
                            int code = (int) tap.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // The lists are cleared before the reload so old rows do not
                                // remain while the new request is pending.
                                dataList.clear();
                                xhList.clear();
                                yjList.clear();
                                getUserPwdTypeList(deviceId);
                            } else {
                                String message = (String) tap.get("msg");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registered for the "com.update" action. It reloads only when the application's update flag
     * equals "添加成功"; any other value, null or empty, leaves the list as it is.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userUserSuccess = myApplication.getUpdateUserSuccess();
            if (userUserSuccess != null && !"".equals(userUserSuccess) && "添加成功".equals(userUserSuccess)) {
                dataList.clear();
                yjList.clear();
                xhList.clear();
                getUserPwdTypeList(deviceId);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, wires refresh, the add button and the swipe menu, registers the
        // receiver and starts the first load.
        view = inflater.inflate(R.layout.fragment_permanent_members, container, false);
        tv_yjcy_add = view.findViewById(R.id.tv_yjcy_add);
        ll_yjcy_add = view.findViewById(R.id.ll_yjcy_add);
        mListView = view.findViewById(R.id.listView);
        lv_yjcy = view.findViewById(R.id.lv_yjcy);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        ll_yjcy_add.setOnClickListener(this);

        mDialogHelper = new DialogHelper();
        // Only the swipe recycler is shown; the drag-delete list view is hidden and gets no
        // adapter.
        lv_yjcy.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        myApplication = (MyApplication) getActivity().getApplication();
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update");
        // Registered on the application context, so onDestroyView unregisters on that same
        // context.
        getActivity().getApplicationContext().registerReceiver(myReceiver, intentFilter);

        sharePerenceUtils = new SharePerenceUtils(getActivity());
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        // The request is asynchronous; its response sets the adapter after the layout manager and
        // swipe menu below are in place.
        getUserPwdTypeList(deviceId);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(layoutManager);// 布局管理器。
        // 25 is the spacing value handed to SpacesItemDecoration between rows.
        lv_yjcy.addItemDecoration(new SpacesItemDecoration(25));

        lv_yjcy.setSwipeMenuCreator(new SwipeMenuCreator() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // One right-side item per row, full row height and 250 wide, which is the only
                // menu item the click listener handles.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setImage(R.mipmap.ico_product_ywk_product_user_del)
                        .setTextColor(R.color.black)
                        .setBackground(R.drawable.device_finsh_white_corners)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(250);

                // 为菜单添加右侧的。
                swipeRightMenu.addMenuItem(deleteItem); // 可以添加多个。
            }
        });

        // 菜单点击。
        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu closes before the confirmation sheet opens.
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                // Captured as final so the sheet listener can pass it to initDelete as pos.
                final int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的position。

                ActionSheet.showSheet(getActivity(), "将此用户从设备中移除", "删除用户", -1485982,
                        new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // Button 200 is the only choice acted on; any other button does
                                // nothing and no delete starts.
                                switch (whichButton) {
                                    case 200:
                                        // The dialog stays up until an end path hides it: a
                                        // disconnect, a short handshake reply, a nonzero 1B
                                        // status, an exception, or the server response.
                                        mDialogHelper.showProgress(getActivity(), "正在删除中...");
                                        initDelete(adapterPosition, "del");
                                        break;
                                }
                            }
                        });
            }
        });

        return view;
    }

    /**
     * Stores the target row, then either starts a new connection with a fresh handshake value or,
     * when tag is true, posts message 1 straight away.
     */
    private void initDelete(int pos, String option) {
        this.pos = pos;
        this.option = option;

        if (tag == false) {
            // A new zsjm and CRC for each new connection; the CRC is computed with a length
            // argument of 10, while the fixed part before zsjm is 6 bytes.
            zsjm = Utils.genRandomNum();
            System.out.println("======main====zsjm==" + zsjm);

            String str1 = "080011" + CMD_CODE + "20" + zsjm;
            System.out.println("=====main==str===" + str1);
            byte[] bytes = DataConvertUtils.hexStringToBytes(str1);
            zsb_crc = CRC16.ComputeCrc(bytes, 10);
            System.out.println("=====main==zsb_crc===" + zsb_crc);


            // The manager is cached, but the adapter is read again each time so its current
            // enabled state is checked.
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // With no adapter or Bluetooth off, the system enable screen opens and the connect
            // resumes in onActivityResult.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Cached on first use; mac comes from the arguments, so it stays the same for this
                // fragment.
                if (device == null) {
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                }
                // The old client is closed before a new one replaces the field, so no earlier
                // connection keeps running behind it.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                // autoConnect is false, which asks for a direct connection attempt; progress then
                // arrives in bluetoothGattCallback.
                bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
                bluetoothGatt.connect();
            }

        } else {
            // The marker keeps the earlier sbsjm in message 1, so the 1B frame uses the random
            // values from the existing session.
            handler.sendMessage(handler.obtainMessage(1, "connected_del"));
        }


    }

    /**
     * Resumes the connect only for REQUEST_ENABLE_BT, and only if the adapter is now enabled;
     * otherwise the delete ends and its progress dialog is hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode==" + resultCode);
        System.out.println("====requestCode==" + requestCode);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Relies on mBluetoothManager having been set in initDelete before the enable request
            // was sent.
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
            if (mBluetoothAdapter.isEnabled()) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111===" + device);
                bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                mDialogHelper.dismissProgress();
            }

        }

    }

    /**
     * 查询列表数据集合
     */
    public final List<Map<String, Object>> yjList = new ArrayList<>();
    /**
     * Rows of the cycle kind for type 2; like yjList it is rebuilt by initFiltrate and backs the
     * adapter and deletes.
     */
    public final List<Map<String, Object>> xhList = new ArrayList<>();
    public final List<Map<String, Object>> dataList2 = new ArrayList<>();

    /**
     * Rebuilds one list from the server rows. For type 0 a row counts when startTime and endTime
     * are both "00000000" and its lockUserId is not "0000"; for type 2 when lockUserCycle is not
     * "00". The catch is outside the loop, so one bad row stops filtering but keeps rows added
     * before it.
     */
    private void initFiltrate(List<Map<String, Object>> list) {
        try {
            yjList.clear();
            xhList.clear();
            for (int i = 0; i < list.size(); i++) {
                if (type == 0) { //永久会员

                    // equals is called on the map value, so a row without startTime or endTime
                    // throws and ends the loop.
                    if (list.get(i).get("startTime").equals("00000000") && list.get(i).get("endTime").equals("00000000")) {
                        // A "0000" row is left out of the list but still logged.
                        if (!list.get(i).get("lockUserId").toString().equals("0000")) {
                            yjList.add(list.get(i));
                        }
                        Log.e("QAQ", "永久会员：" + Utils.GbkTostring((String) list.get(i).get("lockUserName").toString()) + "-----" + list.get(i).get("lockUserName") + "-------" + yjList.size());
                    }
                } else if (type == 2) { //循环会员

                    if (!list.get(i).get("lockUserCycle").equals("00")) {
                        xhList.add(list.get(i));
                        Log.e("QAQ", "循环会员：" + Utils.GbkTostring((String) list.get(i).get("lockUserName").toString()) + "-----" + list.get(i).get("lockUserName") + "-------" + xhList.size());

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取用户密码类型列表
     */
    private void getUserPwdTypeList(String deviceId) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKUSERPWDTYPELIST, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=111==" + response);
                    Map tap = JSON.parseObject(response, Map.class);
                    if (!tap.containsKey("status")) {
                        try {
                            int code = (int) tap.get("code");
                            if (code == 0) {

                                // dataList now refers to the parsed list, so later clear() calls
                                // empty that list.
                                dataList = (List<Map<String, Object>>) tap.get("data");
                                initFiltrate(dataList);
                                if (type == 0) {
                                    userManageAppAdapter = new UserManageApp2Adapter(getActivity(), yjList, type, mac, bleBindKey);

                                } else if (type == 2) {
                                    userManageAppAdapter = new UserManageApp2Adapter(getActivity(), xhList, type, mac, bleBindKey);
                                }
                                // A new adapter is set on each load instead of updating the old
                                // one.
                                lv_yjcy.setAdapter(userManageAppAdapter);
                            } else {
                                String message = (String) tap.get("msg");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通知回调，当写入Characteristic时，如果设备有做出回应，那么就会回调该接口，在接口里面做相应的处理
     */


    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        /**
         * 当连接状态发生改变的时候回调
         *
         * @param gatt     BluetoothGatt
         * @param status   当时结果的状态
         * @param newState 当前连接是否已经发生了改变
         *                 <br />1. <code>public static final int STATE_CONNECTED     = 2;</code>  寻找到服务 , 并重新回调，同时重新搜索特征值
         *                 <br />2. <code>public static final int STATE_CONNECTING    = 1;</code> 连接中
         *                 <br />3. <code>public static final int STATE_DISCONNECTED  = 0;</code> 连接断开
         *                 <br />4. <code>public static final int STATE_DISCONNECTING = 3;</code> 断开连接中
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Runs on a Bluetooth thread and only posts to handler for the main flow. On connect
            // it sets tag and starts discovery; on disconnect it clears tag, posts message 0 with
            // "断开连接" and closes the client held in bluetoothGatt.
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                tag = true;
                Log.e(TAG, "onConnectionStateChange 连接成功");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                tag = false;
                Log.e(TAG, "onConnectionStateChange 连接断开");
                //发送连接状态。给主线程
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                //断开清空
                bluetoothGatt.close();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Uses the field, which holds the client from the latest connectGatt call.
            BluetoothGattService bluetoothGattService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (bluetoothGattService != null) {

                BluetoothGattCharacteristic characteristicWrite = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);

                if (characteristicWrite != null) {

                    Log.e(TAG, ">>>已找到写入数据的特征值!" + characteristicWrite.getValue());
                    //发送连接状态。给主线程
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }

                BluetoothGattCharacteristic characteristicRead = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (characteristicRead != null) {
                    Log.e(TAG, ">>>已找到读取数据的特征值!" + characteristicRead.getValue());
                    handler.sendMessage(handler.obtainMessage(100, characteristicRead.getValue()));


                    // Enabling notification locally and writing ENABLE_NOTIFICATION_VALUE to the
                    // config descriptor are both needed before the lock's replies arrive in
                    // onCharacteristicChanged.
                    gatt.setCharacteristicNotification(characteristicRead, true);
                    BluetoothGattDescriptor descriptor = characteristicRead.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        /**
         * 特征值被改变的时候回调
         *
         * @param gatt           BluetoothGatt
         * @param characteristic 被返回数据的特征值
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The payload is turned into a hex string, the form that both handler messages parse.
            String result = DataConvertUtils.bytesToHexString(characteristic.getValue());
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + result);
            // Routing uses the status of the last sendData call, so a reply is read in the step
            // that sent the most recent write.
            if ("0x11".equals(sendType)) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else if ("del".equals(sendType)) {
                byte[] bytes = DataConvertUtils.hexStringToBytes(result);
                // Bytes 6 and 7 form a little-endian command number, e.g. 0x05 then 0x00 gives 5.
                // Only a reply whose number equals the current cmd_code reaches message 2; others
                // are dropped. A notification shorter than 8 bytes gives -1.
                int int1 = bytes.length > 7 ? bytes[6] & 0xff : -1;
                int int2 = bytes.length > 7 ? (bytes[7] & 0xff) : -1;
                int v = (int1) | (int2 << 8);

                Log.e("获取对应的码:", v + "");
                if (cmd_code == v) {
                    handler.sendMessage(handler.obtainMessage(2, result));
                }
            }
        }

        /**
         * 特征值被读取之后的回调
         *
         * @param gatt           BluetoothGatt
         * @param characteristic 被读的特征值
         * @param status         读取状态
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        /**
         * 当向Characteristic写数据时的回调
         *
         * @param gatt           BluetoothGatt
         * @param characteristic Characteristic
         * @param status         返回状态
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only logged; the handshake does not wait for this callback.
            Log.e(TAG, "当向设备Descriptor中写数据回调成功----" + "status:" + status + "----descriptor:" + descriptor.getValue().toString());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "当向设备Descriptor中读取数据回调成功----" + "status:" + status + "----descriptor:" + descriptor.getValue());
        }
    };

    /**
     * Splits the hex string into 64-character pieces, 32 bytes each, with a shorter last piece. A
     * 150-character string gives remainder 22 and pieces 0-63, 64-127 and 128-149; exactly 64
     * gives one piece; an empty string gives none, so nothing is sent.
     */
    private void sendSpellPackage(String noSpellData) {

        List<String> spellArray = new ArrayList<>();
        int remainder = noSpellData.length() % 64; //余数
        if (remainder != 0) {
            for (int i = 0; i < noSpellData.length() - remainder; i += 64) {
                spellArray.add(noSpellData.substring(i, i + 64));
            }
            spellArray.add(noSpellData.substring(noSpellData.length() - remainder));
        } else {
            for (int i = 0; i < noSpellData.length(); i += 64) {
                spellArray.add(noSpellData.substring(i, i + 64));
            }
        }

        for (String itemStr : spellArray) {
            System.err.println(itemStr);
            Log.e(TAG, "拼包数据:" + itemStr);
            // Status "del" routes each notification through the command-number check.
            sendData(itemStr, "del");
            try {
                // Blocks 500 ms after each piece, so three pieces take about 1.5 s on this thread;
                // the pause gives each write time to finish, since the platform GATT client runs
                // one operation at a time.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 向Characteristic 中写数据
     *
     * @param result hex字符串
     */
    private void sendData(String result, String status) {
        // Writes a hex string to the write characteristic and records the status for reply
        // routing.
        Log.e("命令:", result + "----" + status);
        // sendType is set before the null checks, so routing changes even when no write is made.
        sendType = status;

        // Without a client or service it returns after logging, with nothing written.
        if (null == bluetoothGatt) {
            Log.e("命令:", "bluetoothGatt  null");
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (bluetoothGattService == null) {
            Log.e("命令:", "service  null");
            return;
        }
        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);

        Log.e("命令:", "characteristic  null");
        // Notification is enabled locally on the write characteristic before every send.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.e("命令:", "sending ...");
        characteristic.setValue(DataConvertUtils.hexStringToBytes(result));


        // The write is queued asynchronously; its outcome arrives in onCharacteristicWrite.
        bluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "sendData 发送数据成功");

    }

    @Override
    public void onClick(View view) {
        // Opens the add-user screen with this fragment's type, mac, bind key and deviceId, plus
        // "isAdd" set to "add"; a type other than 0 or 2 puts no "type" extra.
        if (view.getId() == R.id.ll_yjcy_add) {
            Intent intent = new Intent(getActivity(), AddLockUserActivity.class);
            if (type == 0) {
                intent.putExtra("type", 0);
            } else if (type == 2) {
                intent.putExtra("type", 2);
            }
            intent.putExtra("mac", mac);
            intent.putExtra("bleBindKey", bleBindKey);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("isAdd", "add");
            startActivity(intent);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null makes a second call skip the unregister.
        if (myReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects and then closes the client, and drops the cached manager so a new instance
        // would fetch it again.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
    }

    /**
     * Leaves type 0 and empty strings until onCreate reads arguments, if any.
     */
    public UserManageFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so the values are
     * also kept in the arguments and read back in onCreate.
     */
    public UserManageFragment(int type, String deviceId, String mac, String bleBindKey) {
        this.type = type;
        this.deviceId = deviceId;
        this.mac = mac;
        this.bleBindKey = bleBindKey;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("deviceId", deviceId);
        args.putString("mac", mac);
        args.putString("bleBindKey", bleBindKey);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: type 0 and empty strings.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            deviceId = getArguments().getString("deviceId");
            mac = getArguments().getString("mac");
            bleBindKey = getArguments().getString("bleBindKey");
        }
    }

    /**
     * lockUserId of the row being deleted, set in message 1 and sent to the server after the lock
     * returns "00".
     */
    public String userId;

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        dataList.clear();
        yjList.clear();
        xhList.clear();
        getUserPwdTypeList(deviceId);
        refreshLayout.finishRefresh(true);

    }
}
