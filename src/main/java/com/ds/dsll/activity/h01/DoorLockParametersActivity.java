/*
 * Shows a door lock's parameters. On start it posts the device id to a server and fills in the
 * host id, Bluetooth MAC, battery level, IMEI and IMSI. Each pull-to-refresh reads network details
 * from the lock over Bluetooth LE. A refresh connects a GATT client and sends a handshake frame
 * carrying a fresh random value zsjm; the lock's reply gives sbsjm. Both values, with counter hh
 * and the MAC, feed DataUtils to build the vector that encrypts the info request and decrypts its
 * answer. GATT callbacks hand results to the handler by message code (0 connection, 1 handshake
 * reply, 3 info packet), and lyljzt records whether the handshake is done so later refreshes go
 * straight to the request.
 */
package com.ds.dsll.activity.h01;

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
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.OTP;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

//H01门锁参数设置
public class DoorLockParametersActivity extends AppCompatActivity implements OnRefreshListener {
    public ImageView img_mscs_back;
    public TextView tv_mscs_sid/*设备主机ID*/,  tv_mscs_lymac/*蓝牙模块mac地址*/, tv_mscs_dldj  /*门锁电量*/;
    public  TextView tv_mscs_wlzt/*设备网络状态*/,tv_mscs_wlxh/*设备网络信号*/,tv_mscs_imei,tv_mscs_imsi,tv_mscs_ip;
    public RelativeLayout tv_mscs_gjbb;
    /**
     * Read from user preferences in initData and sent as the token header of the server request.
     */
    public String token = "";
    /**
     * deviceId, mac and bleBindKey come from the launching intent. mac selects the remote device
     * and feeds the vector, bleBindKey is the key handed to the encode and decode helpers, and all
     * three are forwarded to the firmware upgrade screen.
     */
    public String deviceId = "", mac = "", bleBindKey = "";
    /**
     * Only compared with "0": that value shows the network state as offline after a successful
     * Bluetooth read, and any other value, null included, shows online.
     */
    public String deviceStatus = "";
    public  final String CMD_CODE="0000";
    public SmartRefreshLayout refreshLayout;
    /**
     * Frame counter. It is reset to 0 when the handshake is sent and raised by one for each info
     * request. It is used both to match the handshake reply against bytes 6 and 7 of a
     * notification and to build the vector for encoding and decoding.
     */
    public int hh=0;
    /**
     * zsjm is made anew for each fresh connection in initBluetooth and also stored in preferences.
     * sbsjm is the last 8 hex digits of the lock's handshake reply. Both stay set across refreshes
     * while the link is kept.
     */
    public String zsjm = "", sbsjm = "";
    public final String sglmm = "208009";
    public final String ml_one = "0100";
    /**
     * CRC of the handshake body, computed in initBluetooth and placed right after the F5 lead byte
     * of the handshake frame.
     */
    public String zsb_crc = "";
    /**
     * Set by every sendData call, even one that writes nothing. onCharacteristicChanged reads it
     * to decide whether a notification is a handshake reply ("0x11") or an info packet ("nb").
     */
    public String sendType = "";

    public final String TAG = "DoorLockParametersActivityTAG";
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice device;
    /**
     * Holds "ydk" until a handshake frame has been sent on a new connection, and "ylj" after that.
     * Any message 0 other than the connected text sets it back, so the next refresh reconnects and
     * makes a new zsjm.
     */
    public String lyljzt = "ydk";//初始
    /**
     * Set to "true" only on back press, so a disconnect callback after that also closes the GATT
     * client.
     */
    public String sddklj="false";

    public final int REQUEST_ENABLE_BT=555;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;

    public  MyProgressDialog myProgressDialog;

    /**
     * Current GATT client. The old one is closed before each fresh connect in initBluetooth, and
     * the client is disconnected and closed in onBackPressed and onDestroy.
     */
    public BluetoothGatt bluetoothGatt;
    public final String imei="",imsi="",screte="",bleNbVector="";
    public byte[] myScrete;


    /**
     * Collects the hex text of info reply packets in arrival order; it is cleared before each
     * request.
     */
    public final StringBuffer userSb=new StringBuffer();
    /**
     * nbNum counts packets of the current info reply so that only the first one sets nbLength, the
     * body length in hex digits. The reply is complete when userSb holds exactly nbLength + 10
     * digits.
     */
    public  int nbNum=0;
    public int nbLength=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // requestWindowFeature must run before setContentView adds content, so this order is
       // required.
       requestWindowFeature(Window.FEATURE_NO_TITLE);//窗口没有头部
        setContentView(R.layout.activity_door_lock_parameters);
        initData();
    }

    /**
     * Binds the views, then reads the token and the intent extras before calling getDeviceInfo,
     * which needs deviceId and token to be set.
     */
    private void initData() {
        // 返回
        img_mscs_back = (ImageView) findViewById(R.id.img_mscs_back);
        tv_mscs_sid = findViewById(R.id.tv_mscs_sid);
        tv_mscs_gjbb = findViewById(R.id.tv_mscs_gjbb);
        tv_mscs_lymac = findViewById(R.id.tv_mscs_lymac);
        tv_mscs_dldj = findViewById(R.id.tv_mscs_dldj);
        tv_mscs_wlzt = findViewById(R.id.tv_mscs_wlzt);
        tv_mscs_wlxh = findViewById(R.id.tv_mscs_wlxh);
        tv_mscs_imei = findViewById(R.id.tv_mscs_imei);
        tv_mscs_imsi = findViewById(R.id.tv_mscs_imsi);
        tv_mscs_ip = findViewById(R.id.tv_mscs_ip);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pulling to refresh calls onRefresh, which starts the Bluetooth read; nothing on this
        // screen talks to the lock before that.
        refreshLayout.setOnRefreshListener(this);

        sharePerenceUtils=new SharePerenceUtils(this);

        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        deviceStatus = intent.getStringExtra("deviceStatus");
        getDeviceInfo();
        img_mscs_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_mscs_gjbb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same id, MAC and bind key on to the firmware upgrade screen.
                Intent intent = new Intent(DoorLockParametersActivity.this, FirmwareUpgradeKaadasActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("mac", mac);
                intent.putExtra("bleBindKey", bleBindKey);
                startActivity(intent);
            }
        });
    }
    /**
     * Runs on the thread that created the activity, so GATT callbacks reach the views through
     * messages. what 0 carries connection text, 1 carries a handshake reply or the marker
     * "connected", and 3 carries one info packet.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    System.out.println("====result=00223344====" + msg.obj);
                    // Service discovery found the write characteristic. After a 500 ms pause the
                    // state becomes "ylj" and the handshake frame goes out: F5, zsb_crc, then the
                    // same body the CRC was computed over. hh is zeroed first, so the reply check
                    // in onCharacteristicChanged expects 0 in bytes 6 and 7.
                    if ("已连接".equals(msg.obj)) {
                        try {
                            Thread.sleep(500);
                            lyljzt = "ylj";
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        System.out.println("===result==1111====F5" + zsb_crc + "080011000020" + zsjm);
                        hh=0;
                        sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11");
                    } else {
                        // Any other text, such as the disconnect notice, marks the link as not set
                        // up.
                        lyljzt = "ydk";
                    }
                    break;
                case 1:
                    String result_1 = (String) msg.obj;
                    System.out.println("==0x11result===" + result_1);
                    // A null value or one of 8 characters or fewer cannot supply the 8-digit
                    // sbsjm, so the message is dropped; the 9-character marker "connected" passes.
                    if (result_1 == null || result_1.length() <= 8) {
                        return;
                    }
                    // The "connected" marker comes from initBluetooth when the handshake is
                    // already done, so the earlier sbsjm is reused. A real reply replaces sbsjm
                    // with its last 8 hex digits.
                    if (!result_1.equals("connected")) {
                        sbsjm = result_1.substring(result_1.length() - 8);
                        System.out.println("=0x11设备随机码=" + sbsjm);
                    }
                    // 发送获取NB信息指令
                    String str1 = "0211" + String.format("%02X", 12);
                    Log.e(TAG, "=====接收返回值===str1===" + str1);
                    // Each request gets a new counter value: the first after a handshake uses 1,
                    // the next refresh on the same link uses 2, and so on. The same hh is used
                    // again to decode the answer.
                    hh = hh + 1;
                    // The body is "0211" plus 12 written as two hex digits, giving "02110C", which
                    // is 3 bytes; the LRC is taken over that many bytes.
                    int s_xl_size = str1.length() / 2;


                    System.out.println("=====xl=111==" + hh + "---" + zsjm + "---" + sbsjm + "---" + mac);
                    String ks_xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                    System.out.println("======ks_xl==111==" + ks_xl);
                    // The plain frame is F5, the body's LRC, then the body. It is passed to
                    // getData_X91 together with the bind key, the vector and the counter.
                    String data = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), ks_xl, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1), s_xl_size) + str1);
                    System.out.println("=====data====" + data);

                    // Cleared before sending so this reply's packets start a fresh buffer and its
                    // first packet sets nbLength.
                    userSb.setLength(0);
                    nbNum = 0;
                   sendData(data,"nb");
                    break;
                case 3:
                    String yltj_result = (String) msg.obj;

                    System.out.println("====yltj_result======" + yltj_result);

                    // Packets arrive one after another on one characteristic and are simply
                    // concatenated.
                    userSb.append(yltj_result);
                    System.out.println("====nbSb=====" + userSb);
                    System.out.println("====nbLength=====" + nbLength);
                    System.out.println("====nbLength==64===" + (nbLength-64));
                    System.out.println("====nbSb===length=="+userSb.substring(16).length());
                        // Example: a first packet whose fourth byte is 1C gives nbLength 56, so
                        // decoding waits for exactly 66 hex digits. The first 16 digits are a
                        // header, and the rest is the encoded body.
                        if (userSb.length() == (nbLength + 10)) {
                            String nb_mw = userSb.substring(16);
                            System.out.println("=====nb_mw=====" + nb_mw);
                            String xl ="";
                            // Rebuilt from the same hh, zsjm, sbsjm and mac as the request, so
                            // getData_X9_From decodes with the matching vector.
                            xl = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
                            System.out.println("=====xl=222==" + xl);
                            System.out.println("=====myScrete=222=str==" + Utils.StringToByte(bleBindKey));
                            String data_x9_from = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), nb_mw, xl);
                            System.out.println("====获取NB信息===data_x9_from====" + data_x9_from);
                           // 结果状态-信号-IMEI-IMSI-IP
                            String result_Status = data_x9_from.substring(8, 10);

                        // Hex digits 8-10 of the decoded text are the status. "00" fills the
                        // fields, and any other status ends the refresh as failed and closes the
                        // dialog.
                        if ("00".equals(result_Status)) {
                            refreshLayout.finishRefresh(true);//传入false表示刷新失败
                            myProgressDialog.dismiss();
                            System.out.println("====getNB信息===同步成功====");

                            Toast.makeText(DoorLockParametersActivity.this,"同步成功",Toast.LENGTH_SHORT).show();
                            // Signal is one byte, shown in decimal ("1F" gives 31). After it come
                            // IMEI at digits 14-54, IMSI at 54-94 and IP at 94-134, each 20 bytes.
                            String xinhao = data_x9_from.substring(12, 14);
                            String imei_ = data_x9_from.substring(14, 54);
                            String imsi_ = data_x9_from.substring(54, 94);
                            String ip_ = data_x9_from.substring(94, 134);
                            System.out.println("====信号====" + get10Str(xinhao));
                            System.out.println("====imei===111=" + imei_);
                            System.out.println("====imsi===111=" + imsi_);
                            System.out.println("====ip=====111=" + ip_);
                             if("0".equals(deviceStatus)){
                                 tv_mscs_wlzt.setText("离线");
                             }else{
                                 tv_mscs_wlzt.setText("在线");
                             }
                             int xinhao_int = get10Str(xinhao);
                             tv_mscs_wlxh.setText(xinhao_int+"");
                           // IMEI, IMSI and IP are hex text of ASCII, and each goes through
                           // Utils.StringRemove0 before being turned back into characters. An
                           // exception here is only logged, and any fields already set stay as
                           // they are.
                           try{

                               tv_mscs_imei.setText(DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imei_))));
                               tv_mscs_imsi.setText(DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imsi_))));
                               System.out.println("====IMEI===="+DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imei_))));
                               System.out.println("====IMSI===="+DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(imsi_))));
                               String ip_String="";
                              // A null or empty result from StringRemove0 blanks the IP field
                              // instead of decoding it.
                              if(Utils.StringRemove0(ip_)==null){
                                  ip_String=  "";
                              }else{
                                  ip_String= Utils.StringRemove0(ip_);
                              }
                               if(ip_String.equals("")){
                                   tv_mscs_ip.setText("");
                                   System.out.println("====IP11======空===");
                               }else{
                                   tv_mscs_ip.setText(DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(ip_String)));
                                   System.out.println("====IP22======"+DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(ip_String)));
                               }


                           }catch (Exception e){
                               System.out.println("====Exception======"+e.getMessage());
                               e.printStackTrace();
                           }
                        }else{
                            System.out.println("====getNB信息===同步失败===="+result_Status);
                            refreshLayout.finishRefresh(false);//传入false表示刷新失败
                            myProgressDialog.dismiss();
                        }

                      }
                    break;
            }

        }
    };
    //连接门锁蓝牙,已连接时直接发送指令
    private void initBluetooth() {


        // A new connection is made only in state "ydk". Otherwise the open link is reused, and
        // only a new info request is made.
        if ("ydk".equals(lyljzt)) {
            // New random value for this connection, kept in a field and in preferences. The
            // handshake body is the fixed prefix plus this value, and its CRC is saved in zsb_crc
            // for the frame sent once the write characteristic is found.
            zsjm = Utils.genRandomNum();
            System.out.println("===main====zsjm==" + zsjm);
            sharePerenceUtils.putUserPreferences("zsjm",zsjm);
            String str = "080011000020" + zsjm;
            System.out.println("==main==str===" + str);
            zsb_crc = CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str), 10);
            System.out.println("==main==zsb_crc===" + zsb_crc);
            //1、 获取蓝牙管理器
            if (mBluetoothManager == null) {
                //获取蓝牙管理器
                mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            }
            // 2、 获取蓝牙适配器
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // 3、 设置不为空而且开启
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // 连接用户绑定的设备
                if (device == null) {
                    //mac是要连接的蓝牙设备的Mac地址
                    device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                }

                //进度条
                myProgressDialog=new MyProgressDialog(DoorLockParametersActivity.this,R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                // 连接蓝牙
                if (bluetoothGatt != null) {
                    // Closing the previous client before making a new one keeps at most one client
                    // from this method open.
                    bluetoothGatt.close();
                }
                // autoConnect false asks for a direct connection; the remaining steps happen in
                // bluetoothGattCallback.
                bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                // Bluetooth is off, so the user is asked to turn it on; onActivityResult connects
                // if they do.
                Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                startActivityForResult(intent,REQUEST_ENABLE_BT);
            }

        } else {
            //进度条
            myProgressDialog=new MyProgressDialog(DoorLockParametersActivity.this,R.style.dialog_progress);
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
            // Already set up: the handshake is skipped, and case 1 receives the "connected"
            // marker. The buffer is cleared here and again in case 1.
            handler.sendMessage(handler.obtainMessage(1, "connected"));
            userSb.setLength(0);
        }
    }
    /**
     * Receives events from the GATT client and passes results to the screen as handler messages.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        //连接状态变化时回调
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Services must be discovered before the service and its characteristics can be looked
            // up, so discovery starts here and the rest happens in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange 连接成功");
                // client 端扫描 server 提供的蓝牙服务
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "onConnectionStateChange 连接中......");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect ends any refresh as failed and posts message 0 with the disconnect
                // text, which sets the state back to "ydk".
                refreshLayout.finishRefresh(false);//传入false表示刷新失败
                myProgressDialog.dismiss();
                Log.e(TAG, "onConnectionStateChange 连接断开");
                handler.sendMessage(handler.obtainMessage(0, "断开连接"));
                // Only after a back press is the client also closed here.
                if("true".equals(sddklj)){
                    bluetoothGatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {

                Log.e(TAG, "onConnectionStateChange 连接断开中......");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // 如果发现服务,就可以获取指定的service中的characteristic，然后设置通知了
            Log.e(TAG, "onServicesDiscovered 设置通知 1111");
            // Looks up the lock's service by ClientUtils.UUID_SERVER; without it, no handshake
            // starts.
            BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
            if (service != null) {

                BluetoothGattCharacteristic characteristic_write = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
                if (characteristic_write != null) {
                    Log.i(TAG, ">>>已找到写入数据的特征值!");
                    // Starts the handshake through handler case 0.
                    handler.sendMessage(handler.obtainMessage(0, "已连接"));
                } else {
                    Log.e(TAG, ">>>该UUID无写入数据的特征值!");
                }
                BluetoothGattCharacteristic characteristic_read = service.getCharacteristic(ClientUtils.UUID_CHAR_READ);

                if (characteristic_read != null) {
                    Log.i(TAG, ">>>已找到读取数据的特征值!" + characteristic_read.getValue());
                    handler.sendMessage(handler.obtainMessage(1, characteristic_read.getValue()));
                    // Turns on notifications locally and writes the client configuration
                    // descriptor, so the lock's replies arrive in onCharacteristicChanged.
                    gatt.setCharacteristicNotification(characteristic_read, true);
                    BluetoothGattDescriptor descriptor = characteristic_read.getDescriptor(ClientUtils.UUID_CNFIG);
                   // 开启通知
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, ">>>该UUID无读取数据的特征值!");
                }


            }
        }

        //当读取设备时进行回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "读取设备Charateristic的时候回调 ");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
            }
        }

        //设备返回数据时回调
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
            super.onCharacteristicChanged(gatt, characteristic);// 获得蓝牙产品上传的数据  16进制
            String valueHexStr = DataConvertUtils.bytesToHexString(characteristic.getValue());

            Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + valueHexStr);
            byte[] myResv = DataConvertUtils.hexStringToBytes(valueHexStr);
            // Counter from bytes 6 and 7, low byte first: bytes 01 00 give 1. A packet of 7 bytes
            // or fewer gives -1.
            int getResvCRC = myResv.length > 7 ? (myResv[6] & 0xFF | (myResv[7] & 0xFF) << 8) : -1;
            Log.e("获取对应的码:", getResvCRC + "");
            // sendType, left by the last sendData call, selects the handling. For "nb", only the
            // first packet of a reply sets nbLength: hex digits 6-8 are its fourth byte, doubled
            // into a digit count, so 1C (28 bytes) gives 56. Every packet, the first included,
            // then goes to case 3.
            if("0x11".equals(sendType)){
                //表示生成随机数对应的返回值
                LogUtil.v(hh + "==" + getResvCRC);
                // Only a reply whose counter equals hh, which is 0 right after the handshake
                // frame, is passed on; other packets are ignored.
                if (hh == getResvCRC) {
                    handler.sendMessage(handler.obtainMessage(1, valueHexStr));
                }
            }else if("nb".equals(sendType)){
                //   nb,表示获取nb信息 分包接收
                if (nbNum == 0) {
                    //第一包的第4个字节为数据长度
                    nbLength = DataConvertUtils.hexTranslateToDecimal(valueHexStr.substring(6, 8)) * 2;//要加10
                }
                handler.sendMessage(handler.obtainMessage(3, valueHexStr));
                nbNum++;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
           // 当向设备的写入Charateristic的时候调用
            Log.e(TAG, "当向设备的写入Charateristic的时候调用");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "当向设备的写入Charateristic的时候调用" + "====" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
            System.out.println("====Descriptor==读取数据==status====" + status);
            System.out.println("====Descriptor==读取数据==descriptor====" + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "当向设备Descriptor中写数据回调成功");
            System.out.println("====Descriptor==写数据==status====" + status);
            System.out.println("====Descriptor==写数据==descriptor====" + descriptor.getValue().toString());
            System.out.println("====Descriptor==写数据==descriptor====" + new String(descriptor.getValue(), StandardCharsets.UTF_8));
        }

    };

    //按64个字符分包发送
    private void sendSpellPackage(String content) {
        List<String> packages = new ArrayList<>();
        int remainder = content.length() % 64;
        int start = 0;
        if (remainder != 0) {
            for (; start < content.length() - remainder; start += 64) {
                packages.add(content.substring(start, start + 64));
            }
            packages.add(content.substring(content.length() - remainder));
        } else {
            for (; start < content.length(); start += 64) {
                packages.add(content.substring(start, start + 64));
            }
        }
        for (String pkg : packages) {
            System.err.println(pkg);
            Log.e(TAG, "拼包数据:" + pkg);
            sendData(pkg, "getNB");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the hex string to bytes and writes it to the lock's write characteristic. sendType
     * is stored before the checks, so it is updated even when there is no client or no service and
     * the method returns without writing.
     */
    public void sendData(String content, String sendType) {
        this.sendType = sendType;
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
        // Notifications are also turned on for the write characteristic before each write.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        characteristic.setValue(DataConvertUtils.hexStringToBytes(content));
        bluetoothGatt.writeCharacteristic(characteristic);

        Log.e(TAG, "sendData 发送数据成功");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("====resultCode=="+resultCode);
        System.out.println("====requestCode=="+requestCode);
        // Back from the enable-Bluetooth prompt, with mBluetoothManager already set by
        // initBluetooth. If Bluetooth is now on, it connects as initBluetooth would; if not, the
        // refresh ends as failed.
        if (requestCode == REQUEST_ENABLE_BT ) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
                boolean isEnabled = mBluetoothAdapter.isEnabled();
                System.out.println("===isEnabled===="+isEnabled);
            if (isEnabled) {
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
                System.out.println("==device=111==="+device);
                bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
                bluetoothGatt.connect();
            } else {
                refreshLayout.finishRefresh(false);//传入false表示刷新失败
            }
        }
    }


    /**
     * Returns the value of a hex string as an int, so "1F" gives 31. The loop only prints a
     * digit-by-digit total. The return comes from Integer.parseInt with radix 16, which throws on
     * a character that is not a hex digit.
     */
    public int get10Str(String name) {
        String[] hex = new String[]{"a", "b", "c", "d", "e", "f"};
        int total = 0;
        int count = 1;
        for (int i = name.length() - 1; i >= 0; i--) {
            String data = name.substring(i, i + 1);
            for (int j = 0; j < hex.length; j++) {
                if (data.equalsIgnoreCase(hex[j])) {
                    data = "1" + j;
                }
            }
            total += Integer.parseInt(data) * count;
            count *= 16;
        }
        System.out.println(total);
        System.out.println(Integer.parseInt(name, 16));
        return Integer.parseInt(name, 16);
    }

    //获取门锁设备信息
    public void getDeviceInfo(){
        // Posts deviceId with the token header and fills in the fixed fields from the reply. The
        // dialog shown here is dismissed on failure and on every response.
        myProgressDialog = new MyProgressDialog(DoorLockParametersActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap====="+headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params,headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response==="+response);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A "status" key marks an error body and shows a failure toast. Otherwise
                    // "code" 0 means success, and any other code shows the server's msg text.
                    if (map.containsKey("status")) {
                        Toast.makeText(DoorLockParametersActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();

                    } else {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                @SuppressWarnings("unchecked")
                                Map<String,Object> dataMap = (Map<String, Object>) map.get("data");
                                String deviceID = (String) dataMap.get("mcuuid");
                                // Host id: mcuuid is read as hex bytes, and its CRC32 is masked to
                                // 32 bits, written as hex and left-padded to 8 digits.
                                String shebeiZhuji = OTP.addZeroForNum(OTP.encodeHEX((int)(OTP.getCRC32(DataConvertUtils.hexStringToBytes(deviceID)) & 0xFFFFFFFF)),8);
                                tv_mscs_sid.setText(shebeiZhuji);//设备主机ID
                                String lymac=mac;
                                tv_mscs_lymac.setText(lymac);//蓝牙模块mac地址
                                tv_mscs_dldj.setText(dataMap.get("power")+"%");//门锁电量
                                // String.valueOf shows a missing imei or imsi as the text "null".
                                tv_mscs_imei.setText(String.valueOf(dataMap.get("imei")));
                                tv_mscs_imsi.setText(String.valueOf(dataMap.get("imsi")));
                                 } else {
                                String msgError = (String) map.get("msg");
                                Toast.makeText(DoorLockParametersActivity.this, msgError, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing data map or a code that is not an Integer ends here with a
                            // parse-failure toast.
                            e.printStackTrace();
                            Toast.makeText(DoorLockParametersActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        initBluetooth();

    }
    /**
     * Sets the exit flag so the disconnect callback also closes the client, then disconnects and
     * closes it and drops the manager so the next connect fetches it again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(bluetoothGatt!=null){
            sddklj="true";
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager=null;
    }
    /**
     * Disconnects and closes the client whenever the screen is destroyed, which also covers exits
     * other than the back button.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bluetoothGatt!=null){
            LogUtil.e("销毁参数页面关闭bluetoothGatt");
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager=null;
    }

}
