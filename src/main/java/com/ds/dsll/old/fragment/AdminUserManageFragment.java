/*
 * Implements the administrator's freeze, unfreeze and lock-password entry points for one door-lock
 * device. Each action goes either to the server over HTTP (frozenLock, unLock) or to the lock over
 * Bluetooth LE. Clicking the freeze or unfreeze row opens VerifyPwdActivity, and its result in
 * onActivityResult starts startDjsb or startJcdjsb. The Bluetooth path connects GATT, and the
 * callback posts to handler. Once connected, handler sends a handshake frame ("0x11", carrying
 * zsjm) or, if sbsjm is already known, an encrypted command from getSendData. Replies whose
 * sequence equals hh are decrypted in handler cases 7 and 8. The fields lyljzt, type, sendType,
 * hh, sbsjm and screte carry the state between these steps.
 */
package com.ds.dsll.old.fragment;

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
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.h01.VerifyPwdActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/***
 * 管理员主页面的管理页面模块
 *
 ***/
public class AdminUserManageFragment extends Fragment implements View.OnClickListener {
    /**
     * Device identity given by the constructor or restored from the arguments; mac is upper-cased
     * before each getRemoteDevice call.
     */
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice device;
    /**
     * Clickable rows for password management, freeze and unfreeze; rl_msset_djsb is also the
     * anchor for the popup in showSbdjDialog.
     */
    public TextView rl_manage_password, rl_msset_djsb, rl_msset_jcdjsb;
    /**
     * Request code for the ACTION_REQUEST_ENABLE prompt, matched in onActivityResult to resume
     * connecting once the user has turned Bluetooth on.
     */
    public final int REQUEST_ENABLE_BT = 133;
    public BluetoothGatt bluetoothGatt;
    public static String TAG = "AdminUserManageFragment";
    /**
     * zsjm is regenerated by initBluetooth and goes into both the handshake and the vector; sbsjm
     * is the last 8 hex characters of the handshake reply, and a non-empty value lets encrypted
     * commands be sent directly; zsb_crc is the CRC over the handshake body; sendType decides how
     * incoming notifications are routed; screte is the bleBindKey from the server.
     */
    public String zsjm = "", sbsjm = "", zsb_crc = "", sendType = "", screte = "";
    /**
     * Part of the handshake body and therefore of the bytes zsb_crc is computed over.
     */
    public static String CMD_CODE = "0000";
    /**
     * Command sequence counter, reset to 0 by initBluetooth and incremented by getSendData. A
     * freeze or unfreeze reply is accepted only when its bytes 6 and 7 equal hh. Being static, it
     * is shared by every instance of this fragment.
     */
    public static int hh;
    /**
     * lyljzt is "ydk" while no link is up and "ylj" once the write characteristic has been found.
     * type holds the pending Bluetooth operation ("djsb" or "jcsbdj") until its command is sent or
     * the link drops. bleNbVector is stored from the device-info reply.
     */
    public String bleNbVector = "", lyljzt = "ydk", type = "";
    /**
     * A new dialog is created for each operation and dismissed by the HTTP callbacks, by a
     * disconnect, or by handler cases 7 and 8.
     */
    public MyProgressDialog myProgressDialog;
    /**
     * screteAll is recorded by sendData; myScrete holds the bytes of screte and is rebuilt from it
     * before each encryption or decryption.
     */
    public int screteAll = 0;
    public byte[] myScrete = new byte[]{};
    /**
     * Session token read in initData and sent as the "token" header on all three HTTP posts.
     */
    public String token = "";

    /**
     * The framework re-creates fragments through a no-argument constructor; the three values then
     * come back from the arguments in onCreate.
     */
    public AdminUserManageFragment() {
    }

    /**
     * The values go into the arguments Bundle as well as the fields so that a re-created fragment
     * gets them back in onCreate.
     */
    public AdminUserManageFragment(String deviceId, String mac, String bleBindKey) {
        this.deviceId = deviceId;
        this.mac = mac;
        this.bleBindKey = bleBindKey;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("mac", mac);
        args.putString("bleBindKey", bleBindKey);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments overwrite the fields. With no arguments, the fields keep their "" defaults.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
            mac = getArguments().getString("mac");
            bleBindKey = getArguments().getString("bleBindKey");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permanent_members_admin, container, false);
        // Stops the host activity from finishing when the user touches outside it, which matters
        // when it is shown as a dialog.
        getActivity().setFinishOnTouchOutside(false);
        initData(view);
        return view;
    }

    /**
     * The token must be read before getDeviceOtherInfo, which sends it as a header. initBluetooth
     * runs first so that zsjm and zsb_crc are filled before any frame can be built. The adapter is
     * fetched here and again wherever Bluetooth may have been switched on since.
     */
    private void initData(View view) {
        rl_manage_password = view.findViewById(R.id.rl_manage_password);
        rl_msset_djsb = view.findViewById(R.id.rl_msset_djsb);
        rl_msset_jcdjsb = view.findViewById(R.id.rl_msset_jcdjsb);
        token = UserData.INSTANCE.getToken();
        initBluetooth();
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        } else {
            LogUtil.e("mBluetoothManager!=null");
        }
        // BluetoothManager.getAdapter returns null on hardware without Bluetooth; the action paths
        // check mBluetoothAdapter for null before using it.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        getDeviceOtherInfo();

        rl_manage_password.setOnClickListener(this);
        rl_msset_djsb.setOnClickListener(this);
        rl_msset_jcdjsb.setOnClickListener(this);
    }

    /**
     * Popup offering remote freeze, Bluetooth freeze or close. Remote freeze calls frozenLock,
     * which dismisses myProgressDialog in its callbacks but does not create it. The popup closes
     * after either choice.
     */
    private void showSbdjDialog() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop_choose, null);
        PopupWindow pwindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView img_close = popView.findViewById(R.id.img_pop_close);
        TextView tv_pop_yc = popView.findViewById(R.id.tv_pop_yc);
        TextView tv_pop_ly = popView.findViewById(R.id.tv_pop_ly);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwindow.dismiss();
            }
        });
        tv_pop_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frozenLock();
                pwindow.dismiss();
            }
        });
        tv_pop_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no link ("ydk"), a fresh zsjm is generated and Bluetooth is either
                // requested or connected. The command itself is sent later by handler case 0,
                // according to type.
                if ("ydk".equals(lyljzt)) {
                    initBluetooth();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        //设置有用户去选择
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        // Any earlier GATT client is disconnected and closed before a new
                        // connectGatt, so only one client holds the link and its resources are
                        // released.
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                        if (device == null)
                            device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        // autoConnect is false, so this is a direct connection attempt; progress
                        // continues in bluetoothGattCallback.
                        bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
                    }
                } else {
                    // The link is already up ("ylj"). If the handshake has produced sbsjm, the
                    // encrypted freeze is sent now. Otherwise the handshake frame is sent, and the
                    // command follows from handler case 1.
                    myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if (sbsjm != null && !"".equals(sbsjm)) {
                        sendData(getSendData("071E160808000178"), "djsb", 0);
                    } else {
                        sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11", 0);
                    }
                }
                pwindow.dismiss();
            }
        });

        // Focusable, outside-touchable and given a background drawable so that a touch outside
        // closes the popup; it is shown below the freeze row.
        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAsDropDown(rl_msset_djsb);
        pwindow.update();
    }

    /**
     * Action sheet for unfreeze: position 100 calls the server, position 200 uses Bluetooth. The
     * Bluetooth choice sets type before connecting because handler case 0 reads type once the link
     * is up.
     */
    private void showSbjdDialog() {
        ActionSheet.showCheckSheet(getActivity(), "远程解冻", "蓝牙解冻", new ActionSheet.OnActionSheetCheckSelected() {
            @Override
            public void onCheckClick(int position) {
                switch (position) {
                    case 100://远程解冻
                        unLock();
                        break;
                    case 200://蓝牙解冻
                        type = "jcsbdj";
                        if ("ydk".equals(lyljzt)) {
                            initBluetooth();
                            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                //设置有用户去选择
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                            } else {
                                if (bluetoothGatt != null) {
                                    bluetoothGatt.disconnect();
                                    bluetoothGatt.close();
                                    bluetoothGatt = null;
                                }
                                if (device == null)
                                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                                myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                                myProgressDialog.setCancelable(true);
                                myProgressDialog.show();
                                bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
                                bluetoothGatt.connect();
                            }
                        } else {
                            myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            // When connected and sbsjm is known, the encrypted unfreeze goes out
                            // at once. Otherwise the handshake is repeated and handler case 1
                            // sends the unfreeze after the reply.
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                sendData(getSendData("071EFFFFFFFFFFFF"), "jcsbdj", 0);
                            } else {
                                sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11", 0);
                            }
                        }
                        break;
                }
            }
        }, null);
    }

    /**
     * Runs after VerifyPwdActivity returns 200. It sets type to "djsb" first, so that whichever
     * path completes the connection (here, onActivityResult or handler case 0) knows to send the
     * freeze command.
     */
    private void startDjsb() {
        type = "djsb";
        if ("ydk".equals(lyljzt)) {
            initBluetooth();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                //设置有用户去选择
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Same reconnect sequence as in the popup: close the old client, reuse or look up
                // the device, show progress, then connect.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                if (device == null)
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
            }
        } else {
            myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            // Connected case: send the encrypted freeze directly, or redo the handshake when sbsjm
            // is still empty.
            if (sbsjm != null && !"".equals(sbsjm)) {
                sendData(getSendData("071E160808000178"), "djsb", 0);
            } else {
                sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11", 0);
            }
        }
    }

    /**
     * Runs after VerifyPwdActivity returns 300. Setting type here only matters for the Bluetooth
     * choice; the remote choice ignores it.
     */
    private void startJcdjsb() {
        type = "jcsbdj";
        showSbjdDialog();
    }

    /**
     * zsb_crc covers zsjm, so both are recomputed together. Because hh is reset to 0, the first
     * command after a new handshake is sent with sequence 1. For example, with CMD_CODE "0000" the
     * CRC input is "0800110000" + "20" + zsjm, and the handshake frame is "F5" + zsb_crc + that
     * same body.
     */
    private void initBluetooth() {
        zsjm = Utils.genRandomNum();
        zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes("080011" + CMD_CODE + "20" + zsjm), 10);
        hh = 0;
    }

    //冻结设备
    public void frozenLock() {
        // Posts deviceId with the token header. A reply containing "status" counts as failure.
        // Otherwise the server's msg is toasted whatever the code, and a failed cast or parse
        // toasts a parse error.
        try {
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.FROZENLOCK, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map mapjson = JSON.parseObject(response, Map.class);
                    if (!mapjson.containsKey("status")) {
                        try {
                            // fastjson yields Integer for a small JSON integer, so this cast works
                            // for a numeric code. A missing or non-integer code throws and is
                            // caught below.
                            int code = (int) mapjson.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity(), (String) mapjson.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), (String) mapjson.get("msg"), Toast.LENGTH_SHORT).show();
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
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    //远程解冻门锁
    public void unLock() {
        // Creates and shows its own progress dialog before posting, so both callbacks have a
        // dialog to dismiss.
        try {
            myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.UNLOCK, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map mapjson = JSON.parseObject(response, Map.class);
                    if (!mapjson.containsKey("status")) {
                        try {
                            int code = (int) mapjson.get("code");
                            // Code 0 shows a sheet telling the user to wake the lock to complete
                            // the unfreeze; any other code shows the failure sheet. Both also
                            // toast the server's msg.
                            if (code == 0) {
                                Toast.makeText(getActivity(), (String) mapjson.get("msg"), Toast.LENGTH_SHORT).show();
                                ActionSheet.showImgSheet(getActivity(), R.mipmap.img_product_ywk_remote_unfreeze_success, "操作成功", "唤醒门锁以完成解冻", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int position) {
                                    }
                                }, null);
                            } else {
                                Toast.makeText(getActivity(), (String) mapjson.get("msg"), Toast.LENGTH_SHORT).show();
                                ActionSheet.showImgSheet(getActivity(), R.mipmap.img_product_ywk_remote_unlock_fail, "操作失败", "抱歉，解冻失败", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int position) {
                                    }
                                }, null);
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
            myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Fetches the device's bleBindKey and bleNbVector with no progress dialog. screte must have
     * arrived before getSendData or handler cases 7 and 8 build myScrete from it. A failure is
     * only logged.
     */
    public void getDeviceOtherInfo() {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("deviceId", deviceId);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // The reply can arrive after the fragment has left its activity; returning
                    // here keeps Toast and the fields untouched in that case.
                    if (getActivity() == null) {
                        return;
                    }
                    Map mapjson = JSON.parseObject(response, Map.class);
                    if (!mapjson.containsKey("status")) {
                        try {
                            int code = (int) mapjson.get("code");
                            if (code == 0) {
                                Map data = (Map) mapjson.get("data");
                                // The key from the server replaces screte; bleBindKey passed in
                                // the arguments is only forwarded to the password screen.
                                screte = (String) data.get("bleBindKey");
                                bleNbVector = (String) data.get("bleNbVector");
                                myScrete = DataConvertUtils.hexStringToBytes(screte);
                            } else {
                                Toast.makeText(getActivity(), (String) mapjson.get("msg"), Toast.LENGTH_SHORT).show();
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
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth prompt result: if Bluetooth is now on, show progress for a pending operation
        // and connect to a freshly looked-up device. If the user declined, nothing happens.
        if (requestCode == REQUEST_ENABLE_BT) {
            //重新获取BluetoothAdapter
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                if ("djsb".equals(type) || "jcsbdj".equals(type) || "sjtb".equals(type) || "scsb".equals(type)
                        || "yltj".equals(type) || "fqbj".equals(type)) {
                    myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                }
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                bluetoothGatt = device.connectGatt(getActivity(), false, bluetoothGattCallback);
            }
        }
        // Results of the password checks from onClick: both requestCode and resultCode must be 200
        // (freeze) or 300 (unfreeze) before the operation starts.
        if (requestCode == 200 && resultCode == 200) {
            startDjsb();
        }
        if (requestCode == 300 && resultCode == 300) {
            startJcdjsb();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The password row opens VerifyPwdActivity with activityNum 100 and the device details,
        // without waiting for a result. The freeze and unfreeze rows wait for a result, which
        // reaches onActivityResult.
        switch (v.getId()) {
            case R.id.rl_manage_password://锁密管理
                intent = new Intent(getActivity(), VerifyPwdActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("activityNum", 100);
                startActivity(intent);
                break;
            case R.id.rl_msset_djsb://冻结设备
                intent = new Intent(getActivity(), VerifyPwdActivity.class);
                intent.putExtra("activityNum", 200);
                startActivityForResult(intent, 200);
                break;
            case R.id.rl_msset_jcdjsb://解冻设备
                intent = new Intent(getActivity(), VerifyPwdActivity.class);
                intent.putExtra("activityNum", 300);
                startActivityForResult(intent, 300);
                break;
        }
    }

    /**
     * Clearing sbsjm forces a new handshake on the next connection. The GATT client is closed so
     * the link does not outlive the fragment. mBluetoothManager is cleared so that initData
     * fetches it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            sbsjm = "";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        mBluetoothManager = null;
    }

    //获取要发送的基础数据
    private String getSendData(String regionsData) {
        hh++;
        int length = regionsData.length() / 2;
        String longArrayVector = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
        myScrete = DataConvertUtils.hexStringToBytes(screte);
        return DataUtils.getData_X91(myScrete, longArrayVector, hh,
                "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(regionsData), length) + regionsData);
    }

    /**
     * 向设备发送的数据
     *
     * @param regionsData 要发送的十六进制数据
     * @param sendType    指令类别
     */
    public void sendData(String regionsData, String sendType, int screteAll) {
        // sendType and screteAll are recorded before the connection checks, so routing of the next
        // notification changes even if nothing is written.
        this.sendType = sendType;
        this.screteAll = screteAll;
        // Without a client or the server service, this returns silently and any progress dialog
        // stays up.
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService mGattCallback = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (mGattCallback == null) {
            return;
        }
        // 二进制传递
        BluetoothGattCharacteristic read = mGattCallback.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        // Turns on local notification for the write characteristic, then writes the hex-decoded
        // frame. writeCharacteristic is asynchronous, and its outcome arrives in
        // onCharacteristicWrite.
        bluetoothGatt.setCharacteristicNotification(read, true);
        read.setValue(DataConvertUtils.hexStringToBytes(regionsData));
        bluetoothGatt.writeCharacteristic(read);
    }

    /**
     * 设备返回到手机端的结果集
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Service discovery must finish before any characteristic can be used, so
            // discoverServices runs as soon as the link is up.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功
                Log.e(TAG, "onConnectionStateChange 连接成功");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect, handler case 0 with "断开连接" resets lyljzt, sbsjm and type, so the
                // next action reconnects and repeats the handshake.
                Log.e(TAG, "onConnectionStateChange 连接断开");
                myProgressDialog.dismiss();
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");
            // Service lookup uses the bluetoothGatt field, not the gatt argument. "已连接" is posted
            // only when the write characteristic exists; that message is what triggers the first
            // send.
            BluetoothGattService mGattCallback = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (mGattCallback != null) {
                BluetoothGattCharacteristic write = mGattCallback.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (write != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                BluetoothGattCharacteristic read = mGattCallback.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if (read != null) {
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + read.getValue());
                    // After discovery the read characteristic may already hold a value. A value
                    // shorter than 8 bytes has no sequence in bytes 6 and 7 and gives -1.
                    if (read.getValue() != null && !"null".equals(read.getValue()) && read.getValue().length > 0) {
                        String readResultData = DataConvertUtils.bytesToHexString(read.getValue());
                        //获取对应的Commandseq
                        byte[] b = DataConvertUtils.hexStringToBytes(readResultData);
                        // For example, byte 6 = 0x01 and byte 7 = 0x02 give 0x0201 = 513. A freeze
                        // or unfreeze reply here is forwarded only when that matches hh.
                        int newCommenSeq = b.length > 7 ? (b[6] & 0xFF) | ((b[7] & 0xFF) << 8) : -1;
                        Log.e("获取对应的码22:", newCommenSeq + "");
                        if ("0x11".equals(sendType)) {//获取设备锁密发过来的指令
                            handler.sendMessage(handler.obtainMessage(1, readResultData));
                        } else if ("0x13".equals(sendType)) {//返回设备锁密
                            //对lockseq进行判断
                            if (hh == newCommenSeq) {
                                handler.sendMessage(handler.obtainMessage(5, readResultData));
                            }
                        } else if ("djsb".equals(sendType)) {//冻结设备
                            if (hh == newCommenSeq) {
                                handler.sendMessage(handler.obtainMessage(7, readResultData));
                            }
                        } else if ("jcsbdj".equals(sendType)) {//解除设备冻结
                            if (hh == newCommenSeq) {
                                handler.sendMessage(handler.obtainMessage(8, readResultData));
                            }
                        }
                    }
                    // setCharacteristicNotification only enables delivery on the phone; writing
                    // ENABLE_NOTIFICATION_VALUE to the UUID_CNFIG descriptor asks the lock to send
                    // notifications. Handler case 0 sleeps 1000 ms before its first write, which
                    // puts this descriptor write ahead of it.
                    gatt.setCharacteristicNotification(read, true);
                    BluetoothGattDescriptor notify = read.getDescriptor(ClientUtils.UUID_CNFIG);
                    notify.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(notify);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            // Reads are only logged; replies arrive as notifications in onCharacteristicChanged
            // instead.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            // A successful write is only logged; the lock's answer is handled when it comes back
            // as a notification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);
            String readResultData = DataConvertUtils.bytesToHexString(characteristic.getValue());
            //获取对应的Commandseq
            byte[] b = DataConvertUtils.hexStringToBytes(readResultData);
            // Same little-endian sequence in bytes 6 and 7 as in onServicesDiscovered; a piece
            // shorter than 8 bytes (the last of a multi-packet reply) gives -1.
            int newCommenSeq = b.length > 7 ? (b[6] & 0xFF) | ((b[7] & 0xFF) << 8) : -1;
            Log.e("获取对应的码11:",newCommenSeq+"");
            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + readResultData);
            if ("0x11".equals(sendType)) {//获取设备锁密发过来的指令
                handler.sendMessage(handler.obtainMessage(1, readResultData));
            } else if ("djsb".equals(sendType)) {//冻结设备
                if (hh == newCommenSeq) {
                    handler.sendMessage(handler.obtainMessage(7, readResultData));
                }
            } else if ("jcsbdj".equals(sendType)) {//解除设备冻结
                if (hh == newCommenSeq) {
                    handler.sendMessage(handler.obtainMessage(8, readResultData));
                }
            }

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Case
     * 0 handles connection status, case 1 the handshake reply, and cases 7 and 8 the freeze and
     * unfreeze replies.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //蓝牙操作的状态的显示
                case 0:
                    if ("已连接".equals(msg.obj)) {
                        try {
                            // This blocks the handler thread for one second before the first write
                            // after connecting.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // "ylj" sends later actions straight to their already-connected branch
                        // instead of reconnecting.
                        lyljzt = "ylj";
                        if ("djsb".equals(type)) {
                            // When sbsjm is known from an earlier handshake, the command goes out
                            // and type is cleared. Otherwise type is kept so that case 1 can send
                            // the command once the handshake reply supplies sbsjm.
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                sendData(getSendData("071E160808000178"), "djsb", 0);
                                type = "";
                            } else {
                                sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11", 0);
                            }
                        } else if ("jcsbdj".equals(type)) {
                            if (sbsjm != null && !"".equals(sbsjm)) {
                                sendData(getSendData("071EFFFFFFFFFFFF"), "jcsbdj", 0);
                                type = "";
                            } else {
                                sendData("F5" + zsb_crc + "080011" + CMD_CODE + "20" + zsjm, "0x11", 0);
                            }
                        }

                    } else {
                        // Any other status means the link dropped. All handshake state is cleared
                        // so that the next action starts from scratch.
                        lyljzt = "ydk";
                        sbsjm = "";
                        type = "";
                    }
                    break;
                //接收到了的指令0x11，uplockTimeSeq指令，获取设备锁密 输入
                case 1:
                    String regionsData = (String) msg.obj;
                    // A reply must be longer than 8 hex characters; its last 8 become sbsjm, e.g.
                    // a 20-character reply gives substring(12). The pending command is then sent
                    // with the next hh, and type is left unchanged.
                    if (regionsData != null && regionsData.length() > 8) {
                        String UplcockTimeSeqStr = regionsData.substring(regionsData.length() - 8);//截取最后的8位字符串
                        sbsjm = UplcockTimeSeqStr;
                        if ("djsb".equals(type)) {
                            sendData(getSendData("071E160808000178"), "djsb", 0);
                        } else if ("jcsbdj".equals(type)) {
                            sendData(getSendData("071EFFFFFFFFFFFF"), "jcsbdj", 0);
                        }
                    }
                    break;
                case 7://冻结设备
                    myProgressDialog.dismiss();
                    // The first 16 hex characters (8 bytes, including the sequence in bytes 6 and
                    // 7) are skipped. The rest is decrypted with a vector rebuilt from the same
                    // hh, zsjm, sbsjm and mac that getSendData used. hh has not changed since the
                    // send, so both sides match.
                    String jiemiData = ((String) msg.obj).substring(16);
                    String vector = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    String response = DataUtils.getData_X9_From(myScrete, jiemiData, vector);

                    if (response != null && !"".equals(response) && response.length() > 0) {
                        // Hex characters 8 to 10 of the decrypted reply are its fifth byte. "00"
                        // is success; any other value closes the dialog without a message.
                        String result = response.substring(8, 10);
                        if ("00".equals(result)) {
                            Toast.makeText(getActivity(), "设备冻结成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 8://解除设备冻结
                    myProgressDialog.dismiss();
                    // Same decryption as case 7 for the unfreeze reply. On "00" it also shows the
                    // sheet telling the user to wake the lock.
                    String jcsbData = ((String) msg.obj).substring(16);
                    String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    myScrete = DataConvertUtils.hexStringToBytes(screte);
                    String response_x1 = DataUtils.getData_X9_From(myScrete, jcsbData, vector_X1);

                    if (response_x1 != null && !"".equals(response_x1) && response_x1.length() > 0) {
                        String result = response_x1.substring(8, 10);
                        if ("00".equals(result)) {
                            Toast.makeText(getActivity(), "解除设备冻结成功", Toast.LENGTH_SHORT).show();
                            ActionSheet.showImgSheet(getActivity(), R.mipmap.img_product_ywk_remote_unfreeze_success, "操作成功", "唤醒门锁以完成解冻", new ActionSheet.OnActionSheetImgSelected() {
                                @Override
                                public void onImgLiner(int position) {
                                }
                            }, null);
                        }
                    }
                    break;
            }
        }
    };

}
