/*
 * Drives freeze and unfreeze of one lock from an admin settings screen, over Bluetooth LE or
 * through HTTP calls. Two of its three rows first open VerifyPwdActivity for a result;
 * onActivityResult then starts the freeze flow, or offers a choice between unfreezing through the
 * server and unfreezing over Bluetooth. The Bluetooth flow runs initBluetooth, connects, and waits
 * for onServicesDiscovered to post a "connected" message to the handler. If sbsjm is still empty,
 * the handler then writes a plain "0x11" handshake frame whose reply fills sbsjm. After that it
 * writes an encrypted command built by getSendData, whose reply is decrypted and checked. The
 * fields type, sendType, lyljzt, sbsjm and the static counter hh are shared by the click paths,
 * the GATT callback and the handler. The key in screte comes from getDeviceOtherInfo and must have
 * arrived before any encrypted frame is built.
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
import com.ds.dsll.activity.h01.VerifyPwdActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * All protocol state lives in public mutable fields. These fields are read and written from the UI
 * thread, from GATT callbacks on a binder thread, and from the handler. One instance serves the
 * lock whose address is in mac.
 */
@SuppressWarnings("all")
public class AdminUserManageFragment extends Fragment implements View.OnClickListener{

    public SharePerenceUtils sharePerenceUtils;
    /**
     * Read from user preferences in initData and sent as the "token" header on every HTTP call.
     */
    public String token="";
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice device;
    /**
     * The single live GATT connection. Every connect path disconnects, closes and nulls the old
     * one before calling connectGatt, and onDestroy releases it.
     */
    public BluetoothGatt bluetoothGatt;
    public MyProgressDialog myProgressDialog;
    /**
     * deviceId, mac and bleBindKey come from the constructor or, after recreation, from the
     * arguments bundle. mac is upper-cased before each getRemoteDevice lookup.
     */
    public String deviceId="";
    public String mac="";
    public String bleBindKey="";
    public TextView rl_manage_password,rl_msset_djsb,rl_msset_jcdjsb;
    /**
     * Frame counter used in key-vector derivation and reply matching. initBluetooth resets it to
     * 0, and getSendData increments it before building each encrypted frame. Replies to those
     * frames are routed on only when bytes 6-7 equal it. Being static, it is shared by every
     * instance of this fragment.
     */
    public static int hh=0;
    /**
     * Fresh random value from Utils.genRandomNum on each initBluetooth. It ends the handshake
     * frame and feeds DataUtils.getVector_X1.
     */
    public String zsjm="";
    /**
     * The last 8 hex chars of the handshake reply. Empty means the handshake has not completed on
     * this connection. It is cleared on any non-connected status message and in onDestroy, so a
     * new connection repeats the handshake.
     */
    public String sbsjm="";
    /**
     * CRC of the handshake body, computed in initBluetooth. It must be recomputed whenever zsjm
     * changes.
     */
    public String zsb_crc="";
    /**
     * Label of the most recently written frame ("0x11", "djsb" or "jcsbdj"). The GATT callbacks
     * use it to pick which handler message a reply becomes.
     */
    public String sendType="";
    public static String CMD_CODE="0000";
    /**
     * Hex key taken from the server's "bleBindKey" field. It is converted to bytes into myScrete
     * just before each encryption or decryption, so a key that arrives late is still picked up.
     */
    public String screte="";
    public String bleNbVector="";
    /**
     * "ydk" while not connected and "ylj" once the connected message has been handled. The start
     * paths read it to decide between connecting first and writing straight away.
     */
    public String lyljzt="ydk";
    public static String TAG=AdminUserManageFragment.class.getSimpleName();

    /**
     * Pending Bluetooth operation, either "djsb" or "jcsbdj". Handler cases 0 and 1 read it to
     * choose which encrypted command to send once the link is ready. Case 0 clears it after
     * sending, as does any disconnect status.
     */
    public String type="";
    public int screteAll=0;
    public byte[] myScrete = new byte[0];
    /**
     * Request code for the system enable-Bluetooth dialog. onActivityResult reconnects when this
     * code comes back with the adapter enabled.
     */
    public final int REQUEST_ENABLE_BT=133;

    /**
     * The framework recreates fragments through the no-argument constructor, so after recreation
     * the three device fields are filled from the arguments bundle in onCreate.
     */
    public AdminUserManageFragment(){
    }

    /**
     * Besides setting the fields, mirrors the three values into the arguments bundle so they
     * survive when the framework recreates the fragment with the empty constructor.
     */
    public AdminUserManageFragment(String deviceId, String mac, String bleBindKey){
        this.deviceId=deviceId;
        this.mac=mac;
        this.bleBindKey=bleBindKey;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("mac", mac);
        args.putString("bleBindKey", bleBindKey);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the device fields whenever arguments exist. This overwrites the constructor's
        // values with the same strings on first creation.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
            mac = getArguments().getString("mac");
            bleBindKey = getArguments().getString("bleBindKey");
        }
    }



    /**
     * Builds one encrypted command frame. It first increments hh, then derives a vector from hh,
     * zsjm, sbsjm and mac. It wraps cmd as "F5" plus the LRC of cmd plus cmd itself, and encrypts
     * that with myScrete and hh through DataUtils.getData_X91. It needs screte and sbsjm to be
     * filled already. For example, after initBluetooth hh is 0, so the first call sends counter 1
     * and expects a reply carrying 1 in bytes 6-7.
     */
    private String getSendData(String cmd){
        hh ++;
        // Byte count of the hex command: "071E160808000178" has 16 hex chars, giving 8 bytes for
        // the LRC.
        int cmd_len=cmd.length()/2;
        String ks_xl=DataUtils.getVector_X1(hh,zsjm,sbsjm,mac);
        System.out.println("======ks_xl==111=="+ks_xl);

        // Re-read from screte on each call rather than cached, because the server key can arrive
        // after initData.
        myScrete= DataConvertUtils.hexStringToBytes(screte);
        String data_x91=DataUtils.getData_X91(myScrete,ks_xl,hh,"F5"+CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),cmd_len)+cmd);
        System.out.println("=====data===="+data_x91);

        String jmsj="F5"+CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),cmd_len)+cmd;
        System.out.println("=====djsb=data===="+jmsj);

        return data_x91;
    }




    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. GATT callbacks post here so that dialogs, toasts and follow-up
     * writes run on that thread. Message codes: 0 is connection status, 1 is the handshake reply,
     * and 7 and 8 are the command replies.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Handshake reply. Anything longer than 8 hex chars supplies sbsjm from its last 8
                // chars; for "…A1B2C3D4", sbsjm becomes "A1B2C3D4". The pending command is then
                // sent right away. Here type is not cleared, unlike in case 0.
                case 1:
                    String result=(String)msg.obj;
                    System.out.println("=====接收返回值===result==="+result);
                    if(result!=null && result.length()>8){
                        sbsjm=result.substring(result.length()-8);
                        System.out.println("====1111==sbsjm=="+sbsjm);

                        if("djsb".equals(type)){
                            sendData(getSendData("071E160808000178"),"djsb",0);

                        }else if("jcsbdj".equals(type)){
                            sendData(getSendData("071EFFFFFFFFFFFF"),"jcsbdj",0);
                        }

                    }
                    break;
                // Status from the GATT callback. "已连接" comes from onServicesDiscovered once the
                // write characteristic exists; any other text comes from the disconnect branch.
                // The connected branch waits 1000 ms on the handler thread before writing.
                case 0:
                    System.out.println("====result=00===="+msg.obj);
                    if("已连接".equals(msg.obj)){
                        System.out.println("=====[xyz]=type++++"+type);
                        try{
                            Thread.sleep(1000);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        lyljzt="ylj";
                        if("djsb".equals(type)){
                            // No handshake yet on this connection, so the plain "0x11" frame goes
                            // first. Its reply arrives as case 1, which sends the pending command.
                            if(sbsjm==null || "".equals(sbsjm)){
                                sendData("F5"+zsb_crc+"080011"+CMD_CODE+"20"+zsjm,"0x11",0);
                            }else{
                                sendData(getSendData("071E160808000178"),"djsb",0);
                                type="";
                            }
                        }else if("jcsbdj".equals(type)){
                            if(sbsjm==null || "".equals(sbsjm)){
                                sendData("F5"+zsb_crc+"080011"+CMD_CODE+"20"+zsjm,"0x11",0);
                            }else{
                                sendData(getSendData("071EFFFFFFFFFFFF"),"jcsbdj",0);
                                type="";
                            }

                        }

                    }else{
                        // Any non-connected status resets to "ydk" and drops sbsjm and type. The
                        // next start therefore reconnects and repeats the handshake.
                        lyljzt="ydk";
                        sbsjm="";
                        type="";
                    }
                    break;
                // Reply to the encrypted freeze command. The dialog is dismissed before any check,
                // so a short reply still ends the wait.
                case 7:
                    //冻结设备
                    myProgressDialog.dismiss();
                    String djsb_result=(String)msg.obj;
                    System.out.println("====djsb_result======"+djsb_result);
                    // The first 16 hex chars (8 bytes, including the counter at bytes 6-7) are
                    // header. A reply of 16 chars or fewer carries no ciphertext and is ignored.
                    if(djsb_result==null || djsb_result.length()<=16){
                        break;
                    }

                    String djsb_mw=djsb_result.substring(16);
                    System.out.println("=====djsb_mw=222=="+djsb_mw);

                    //计算解析密文的密钥和向量
                    String jm_xl_xl=DataUtils.getVector_X1(hh,zsjm,sbsjm,mac);
                    System.out.println("=====djsb_xl=222=="+jm_xl_xl);

                    myScrete= DataConvertUtils.hexStringToBytes(screte);
                    String data_x9_djsb=DataUtils.getData_X9_From(myScrete,djsb_mw,jm_xl_xl);
                    System.out.println("====冻结设备返回===data_x9_djsb===="+data_x9_djsb);
                    // Plaintext hex chars 8-10 are the fifth byte. Only "00" produces the success
                    // toast; any other value, or a plaintext shorter than 10 chars, shows nothing.
                    if(data_x9_djsb!=null && !"".equals(data_x9_djsb) && data_x9_djsb.length()>=10){
                        String xtfhm=data_x9_djsb.substring(8,10);
                        if("00".equals(xtfhm)){
                            Toast.makeText(getActivity(), "设备冻结成功", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                // Same decoding as case 7, but for the unfreeze command. On "00" it also shows the
                // image sheet telling the user to wake the lock.
                case 8:
                    // 解除设备冻结
                    myProgressDialog.dismiss();
                    String jcsbdj_result=(String)msg.obj;
                    System.out.println("====jcsbdj_result======"+jcsbdj_result);
                    if(jcsbdj_result==null || jcsbdj_result.length()<=16){
                        break;
                    }

                    String jcsbdj_mw=jcsbdj_result.substring(16);
                    System.out.println("=====jcsbdj_mw=222=="+jcsbdj_mw);

                    //计算解析密文的密钥和向量
                    String jcsbdj_xl=DataUtils.getVector_X1(hh,zsjm,sbsjm,mac);
                    System.out.println("=====jcsbdj_xl=222=="+jcsbdj_xl);

                    myScrete= DataConvertUtils.hexStringToBytes(screte);
                    String data_x9_jcsbdj=DataUtils.getData_X9_From(myScrete,jcsbdj_mw,jcsbdj_xl);
                    System.out.println("====冻结设备返回===data_x9_jcsbdj===="+data_x9_jcsbdj);
                    if(data_x9_jcsbdj!=null && !"".equals(data_x9_jcsbdj) && data_x9_jcsbdj.length()>=10){
                        String xtfhm=data_x9_jcsbdj.substring(8,10);
                        if("00".equals(xtfhm)){
                            Toast.makeText(getActivity(), "解除设备冻结成功", Toast.LENGTH_SHORT).show();


                            ActionSheet.showImgSheet(getActivity(),R.mipmap.img_product_ywk_remote_unfreeze_success, "操作成功",  "唤醒门锁以完成解冻", new ActionSheet.OnActionSheetImgSelected() {
                                @Override
                                public void onImgLiner(int id) {

                                }
                            },null);
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Starts a new Bluetooth session. It draws a fresh zsjm, computes the handshake CRC and resets
     * hh to 0. The CRC length of 10 bytes matches the 6 fixed bytes of "080011"+"0000"+"20" plus a
     * 4-byte (8-hex-char) zsjm.
     */
    private  void initBluetooth(){

        zsjm=Utils.genRandomNum();
        System.out.println("======main====zsjm=="+zsjm);

        String str="080011"+CMD_CODE+"20"+zsjm;
        System.out.println("=====main==str==="+str);
        zsb_crc=CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str),10);
        System.out.println("=====main==zsb_crc==="+zsb_crc);
        hh=0;

    }


    /**
     * Handles three results. REQUEST_ENABLE_BT reconnects if the user turned Bluetooth on; type
     * was already set by the start path that asked. Codes 200 and 300 start freeze or unfreeze,
     * but only when VerifyPwdActivity returns that same value as its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== REQUEST_ENABLE_BT){
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            System.out.println("===isEnabled===="+mBluetoothAdapter.isEnabled());
            // If Bluetooth is still off, nothing happens and no dialog is shown. The progress
            // dialog is shown only for the listed operation labels.
            if(mBluetoothAdapter.isEnabled()){
                if("djsb".equals(type) || "jcsbdj".equals(type) || "sjtb".equals(type) || "scsb".equals(type) || "yltj".equals(type) || "fqbj".equals(type)){
                    myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                }
                if(bluetoothGatt!=null){
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt=null;
                }
                device=mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111==="+device);
                bluetoothGatt=device.connectGatt(getActivity(),false,bluetoothGattCallback);

            }
        }

        if(requestCode==200 && resultCode==200){
            startDjsb();
        }

        if(requestCode==300 && resultCode==300){
            startJcdjsb();
        }
    }

    /**
     * Runs on a binder thread. It only logs or forwards to the handler, except for service
     * discovery and the notification setup.
     */
    public final BluetoothGattCallback bluetoothGattCallback=new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Connecting alone sends nothing. Writing starts only after discovery finds the write
            // characteristic.
            if(newState==BluetoothProfile.STATE_CONNECTED){
                Log.e(TAG,"onConnectionStateChange 连接成功");
                gatt.discoverServices();
            }else if(newState==BluetoothProfile.STATE_CONNECTING){
                Log.e(TAG,"onConnectionStateChange 连接中......");
            }else if(newState==BluetoothProfile.STATE_DISCONNECTED){
                Log.e(TAG,"onConnectionStateChange 连接断开");
                myProgressDialog.dismiss();
                handler.sendMessage(handler.obtainMessage(0,"断开连接"));
            }else if(newState==BluetoothProfile.STATE_DISCONNECTING){
                Log.e(TAG,"onConnectionStateChange 连接断开中......");
            }
        }

        // Uses the field bluetoothGatt to find the service. It posts the connected status when the
        // write characteristic exists. It routes any cached value on the read characteristic the
        // same way notifications are routed, then enables notifications on that characteristic.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.e(TAG,"onServicesDiscovered 设置通知 1111");
            BluetoothGattService service=bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if(service!=null){
                BluetoothGattCharacteristic write_BluetoothGattCharacteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if(write_BluetoothGattCharacteristic!=null){
                    Log.i(TAG,">>>已找到写入数据的特征值!");

                    handler.sendMessage(handler.obtainMessage(0,"已连接"));

                }else{
                    Log.e(TAG,">>>该UUID无写入数据的特征值!");
                }

                final BluetoothGattCharacteristic characteristic=service.getCharacteristic(ClientUtils.UUID_CHAR_READ);
                if(characteristic!=null){
                    Log.i(TAG,">>>已找到读取数据的特征值!"+characteristic.getValue());

                    if(characteristic.getValue()!=null && !"null".equals(characteristic.getValue())){


                        if(characteristic.getValue().length>=8){
                            String result=DataConvertUtils.bytesToHexString(characteristic.getValue());
                            byte [] mh=DataConvertUtils.hexStringToBytes(result);
                            // 第6、7字节为小端包序号
                            int hh1=((mh[6]&0xFF) | (mh[7] & 0xFF) << 8);
                            Log.e("获取对应的码22:",""+hh1);
                            // The handshake reply is routed without a counter check. The command
                            // replies below are dropped unless their counter equals hh.
                            if(("0x11").equals(sendType)){
                                handler.sendMessage(handler.obtainMessage(1,result));
                            }else if(("0x13").equals(sendType)){
                                if(hh==hh1){
                                    handler.sendMessage(handler.obtainMessage(5,result));
                                }
                            }else if(("djsb").equals(sendType)){
                                if(hh==hh1){
                                    handler.sendMessage(handler.obtainMessage(7,result));
                                }

                            }  else if(("jcsbdj").equals(sendType)){
                                if(hh==hh1){
                                    handler.sendMessage(handler.obtainMessage(8,result));
                                }
                            }

                        }
                    }
                    // Android needs both the local notification flag and the client configuration
                    // descriptor write before the lock's notifications reach
                    // onCharacteristicChanged.
                    gatt.setCharacteristicNotification(characteristic,true);
                    BluetoothGattDescriptor descriptor=characteristic.getDescriptor(ClientUtils.UUID_CNFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }else {
                    Log.e(TAG,">>>该UUID无读取数据的特征值!");
                }
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG,"当向设备的写入Charateristic的时候调用");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG,"当向设备的写入Charateristic的时候调用===="+characteristic.getValue().toString());
            }
        }

        // Main receive path for lock replies. It converts the value to hex and reads the counter
        // from bytes 6-7, then picks a handler message from the label of the last frame sent.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.e(TAG,"读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);

            byte [] value=characteristic.getValue();
            // Values under 8 bytes are dropped, since bytes 6 and 7 are read for the counter.
            if(value==null || value.length<8){
                return;
            }
            String result=DataConvertUtils.bytesToHexString(value);
            byte [] mh=DataConvertUtils.hexStringToBytes(result);
            if(mh==null || mh.length<8){
                return;
            }
            int hh1=((mh[6] & 0xFF) | (mh[7] & 0xFF) << 8);
            Log.e("获取对应的码11:",""+hh1);

            Log.e(TAG,"onCharacteristicChanged 接收到了数据 "+result);


            // A sendType not listed here, or a counter other than hh, means the notification is
            // dropped. The wait dialog then stays until a disconnect or a later reply.
            if(("0x11").equals(sendType)){

                handler.sendMessage(handler.obtainMessage(1,result));

            }else if(("djsb").equals(sendType)){
                if(hh==hh1){
                    handler.sendMessage(handler.obtainMessage(7,result));
                }

            }else if(("jcsbdj").equals(sendType)){
                if(hh==hh1){
                    handler.sendMessage(handler.obtainMessage(8,result));
                }
            }

        }

        // Descriptor read, descriptor write and characteristic read only log. The notification
        // setup does not wait for the descriptor write result.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG,"当向设备Descriptor中读取数据回调成功");
            System.out.println("=======Descriptor==读取数据==status===="+status);
            System.out.println("=======Descriptor==读取数据==descriptor===="+descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG,"当向设备Descriptor中写数据回调成功");
            System.out.println("=======Descriptor==写数据==status===="+status);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG,"读取设备Charateristic的时候回调 ");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG,"读取设备Charateristic的时候回调 "+characteristic.getValue());
            }

        }
    };

    /**
     * Inflates the layout and stops the host activity from finishing on an outside touch.
     * Everything else is set up in initData.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_permanent_members_admin,container,false);
        getActivity().setFinishOnTouchOutside(false);
        initData(view);
        return view;
    }

    /**
     * Binds the three rows and loads the token, which must happen before the first HTTP call.
     * initBluetooth prepares handshake values for the first connection. The key is requested from
     * the server without waiting for it, so screte stays empty until that response arrives.
     */
    private void initData(View view) {

        rl_manage_password=view.findViewById(R.id.rl_manage_password);
        rl_msset_djsb=view.findViewById(R.id.rl_msset_djsb);
        rl_msset_jcdjsb=view.findViewById(R.id.rl_msset_jcdjsb);

        sharePerenceUtils=new SharePerenceUtils(getActivity());
        token=(String)sharePerenceUtils.getUserPreferences().get("token");


        initBluetooth();
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        } else {
            LogUtil.e("mBluetoothManager!=null");
        }
        // getAdapter returns null on hardware without Bluetooth. The start paths check for null
        // before using it.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        getDeviceOtherInfo();


        rl_manage_password.setOnClickListener(this);
        rl_msset_djsb.setOnClickListener(this);
        rl_msset_jcdjsb.setOnClickListener(this);
    }


    /**
     * The password row passes the device data with activityNum 100 and expects no result. The
     * freeze rows pass only activityNum 200 or 300 and wait for a result with that same code,
     * handled in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_manage_password:
                Intent intent1=new Intent(getActivity(), VerifyPwdActivity.class);
                intent1.putExtra("deviceId",deviceId);
                intent1.putExtra("mac",mac);
                intent1.putExtra("bleBindKey",bleBindKey);
                intent1.putExtra("activityNum", 100);
                startActivity(intent1);
                break;
            case R.id.rl_msset_djsb:
                Intent intent2=new Intent(getActivity(), VerifyPwdActivity.class);
                intent2.putExtra("activityNum",200);
                startActivityForResult(intent2,200);
                break;
            case R.id.rl_msset_jcdjsb:
                Intent intent3=new Intent(getActivity(), VerifyPwdActivity.class);
                intent3.putExtra("activityNum",300);
                startActivityForResult(intent3,300);
                break;
            default:
                break;
        }
    }

    /**
     * Releases the GATT connection and clears sbsjm. hh is static and keeps its value, but the
     * next initBluetooth resets it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bluetoothGatt!=null){
            sbsjm="";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt=null;
        }
        mBluetoothManager=null;
    }

    /**
     * Freeze over Bluetooth. When disconnected, it starts a new session and connects, after which
     * handler case 0 continues; with Bluetooth off it asks the user to enable it, and
     * onActivityResult continues. When already connected, it writes at once: the handshake if
     * sbsjm is empty, otherwise the encrypted freeze command.
     */
    private void startDjsb(){
        type="djsb";
        if("ydk".equals(lyljzt)){
            initBluetooth();
            if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()){
                if(bluetoothGatt!=null){
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt=null;
                }
                // The device object is looked up once and reused on later connects.
                if(device==null){
                    device=mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                }
                myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                bluetoothGatt=device.connectGatt(getActivity(),false,bluetoothGattCallback);
            }else{
                Intent enabler=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler,REQUEST_ENABLE_BT);
            }
        }else{
            myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            if(sbsjm==null || "".equals(sbsjm)){
                sendData("F5"+zsb_crc+"080011"+CMD_CODE+"20"+zsjm,"0x11",0);
            }else{
                sendData(getSendData("071E160808000178"),"djsb",0);
            }
        }

    }
    private void showSbdjDialog(){

        View view= LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop_choose,null);
        final PopupWindow pwindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        ImageView img_clse=view.findViewById(R.id.img_pop_close);
        TextView tv_yc=view.findViewById(R.id.tv_pop_yc);
        TextView tv_ly=view.findViewById(R.id.tv_pop_ly);
        img_clse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();

            }
        });
        tv_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frozenLock();
                pwindow.dismiss();
            }
        });
        tv_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("ydk".equals(lyljzt)){
                    initBluetooth();
                    if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()){
                        if(bluetoothGatt!=null){
                            bluetoothGatt.disconnect();
                            bluetoothGatt.close();
                            bluetoothGatt=null;
                        }
                        if(device==null){
                            device=mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                        }
                        myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                        myProgressDialog.setCancelable(true);
                        myProgressDialog.show();
                        bluetoothGatt=device.connectGatt(getActivity(),false,bluetoothGattCallback);
                    }else{
                        Intent enabler=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enabler,REQUEST_ENABLE_BT);
                    }
                }else{
                    myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.show();
                    if(sbsjm==null || "".equals(sbsjm)){
                        sendData("F5"+zsb_crc+"080011"+CMD_CODE+"20"+zsjm,"0x11",0);
                    }else{
                        sendData(getSendData("071E160808000178"),"djsb",0);
                    }
                }
                pwindow.dismiss();
            }
        });

        pwindow.setFocusable(true);
        pwindow.setOutsideTouchable(true);
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        pwindow.showAsDropDown(rl_msset_djsb);
        pwindow.update();
    }

    /**
     * Sets type first, so either Bluetooth path already knows the pending operation.
     */
    private void startJcdjsb(){
        type="jcsbdj";
        showSbjdDialog();
    }

    /**
     * Option 100 unfreezes through the server with unLock. Option 200 follows the same
     * connect-or-write logic as startDjsb, but with the unfreeze command "071EFFFFFFFFFFFF" and
     * reply code 8.
     */
    private void showSbjdDialog() {
        String [] items={"远程解冻","蓝牙解冻"};
        ActionSheet.showCheckSheet(getActivity(), items[0],items[1], new ActionSheet.OnActionSheetCheckSelected() {
            @Override
            public void onCheckClick(int id) {
                switch (id){
                    case 100:
                        unLock();
                        break;
                    case 200:
                        type="jcsbdj";
                        if("ydk".equals(lyljzt)){
                            initBluetooth();
                            if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()){
                                if(bluetoothGatt!=null){
                                    bluetoothGatt.disconnect();
                                    bluetoothGatt.close();
                                    bluetoothGatt=null;
                                }
                                if(device==null){
                                    device=mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                                }
                                myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                                myProgressDialog.setCancelable(true);
                                myProgressDialog.show();
                                bluetoothGatt=device.connectGatt(getActivity(),false,bluetoothGattCallback);
                                bluetoothGatt.connect();
                            }else{
                                Intent enabler=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enabler,REQUEST_ENABLE_BT);
                            }
                        }else{
                            myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            if(sbsjm==null || "".equals(sbsjm)){
                                sendData("F5"+zsb_crc+"080011"+CMD_CODE+"20"+zsjm,"0x11",0);
                            }else{
                                sendData(getSendData("071EFFFFFFFFFFFF"),"jcsbdj",0);
                            }
                        }
                        break;
                    case 300:
                        break;
                }
            }
        }, null);
    }

    //向设备写入数据
    public void sendData(String data, final String sendType, final int screteAll){
        // Records sendType and screteAll before checking the connection. Reply routing therefore
        // follows this frame's label even if the write is skipped. With no connection or no
        // service it returns silently and shows no error. The data must be an even-length hex
        // string.
        this.sendType=sendType;
        this.screteAll=screteAll;
        if (bluetoothGatt == null)
            return;
        BluetoothGattService gattService = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (gattService == null)
            return;
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        characteristic.setValue(DataConvertUtils.hexStringToBytes(data));
        bluetoothGatt.writeCharacteristic(characteristic);

    }

    //解除冻结
    public void unLock() {
        // POSTs deviceId with the token header to HttpUrl.UNLOCK. Both callbacks dismiss the
        // dialog this method opens.
        try{
            myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();

            Map<String,String> map=new HashMap<>();
            map.put("deviceId",deviceId);
            System.out.println("======map=="+map);
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            System.out.println("====headerMap====="+headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.UNLOCK, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response=="+"unLock=="+response);
                    // A "status" key in the JSON means the request failed. Otherwise "code" must
                    // be an Integer; a missing or non-integer code is caught and shown as a parse
                    // failure. Code 0 shows the success sheet and any other code shows the failure
                    // sheet.
                    Map map = JSON.parseObject(response,Map.class);
                    if(!map.containsKey("status")){
                        try{
                            if(((Integer) map.get("code")).intValue()==0){
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                ActionSheet.showImgSheet(getActivity(),R.mipmap.img_product_ywk_remote_unfreeze_success, "操作成功",  "唤醒门锁以完成解冻", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int id) {

                                    }
                                },null);
                            }else{
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                ActionSheet.showImgSheet(getActivity(),R.mipmap.img_product_ywk_remote_unlock_fail, "操作失败",  "抱歉，解冻失败", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int id) {

                                    }
                                },null);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            myProgressDialog.dismiss();
            e.printStackTrace();
        }

    }

    //冻结
    public void frozenLock() {
        // Same request and response handling as unLock, sent to HttpUrl.FROZENLOCK. The server's
        // msg is shown whether or not code is 0, and no image sheet follows. It dismisses
        // myProgressDialog without opening one itself.
        try{
            Map<String,String> map=new HashMap<>();
            map.put("deviceId",deviceId);
            System.out.println("======map=="+map);
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);
            System.out.println("====headerMap====="+headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.FROZENLOCK, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response==="+response);
                    Map map = JSON.parseObject(response,Map.class);
                    if(!map.containsKey("status")){
                        try{
                            if(((Integer) map.get("code")).intValue()==0){
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            myProgressDialog.dismiss();
            e.printStackTrace();
        }

    }


    /**
     * Fetches the lock's details. On code 0 it stores data.bleBindKey as screte and also keeps
     * bleNbVector. Encrypted frames built before this response arrives use whatever key screte
     * held at that time.
     */
    public void getDeviceOtherInfo() {
        try{

            Map<String,String> map=new HashMap<>();
            map.put("deviceId",deviceId);

            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("token",token);

            System.out.println("=======headerMap====="+headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    // Returns early when the fragment is no longer attached, so no toast or field
                    // update happens after detachment.
                    if(getActivity()==null){
                        return;
                    }
                    Map map = JSON.parseObject(response,Map.class);
                    if(!map.containsKey("status")){
                        try{
                            if(((Integer) map.get("code")).intValue()==0){
                                // The "data" value is cast to a string map. A missing "data" or
                                // "bleBindKey" throws inside the try and shows the parse-failure
                                // toast.
                                Map<String , String> mapData = (Map<String, String>) map.get("data");
                                screte = mapData.get("bleBindKey");
                                bleNbVector= mapData.get("bleNbVector");
                                myScrete= DataConvertUtils.hexStringToBytes(screte);

                            }else{
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
