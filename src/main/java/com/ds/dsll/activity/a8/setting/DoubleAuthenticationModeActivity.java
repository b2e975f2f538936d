/*
 * Lets the user turn a door lock's dual-verification mode on or off, and keeps a switch in step
 * with both the lock and the server. On start it reads the token and the device extras, then
 * fetches the lock's info from the server to set the switch. Tapping the switch records the wanted
 * mode in moshi and calls the inherited setData. The device random code then arrives in
 * resultA8Case1, which builds a framed command through switchExecutiveCommand and createX93 and
 * hands it to setSpellPackage. The reply reaches resultA8Case5, which decodes it and either saves
 * the new value or puts the switch back.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.utis.DataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 双验证模式
 **/
public class DoubleAuthenticationModeActivity extends BaseBluetoothA8Activity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title,tv_syz_tip_msg,tv_tip;
    public Switch switch_dual_validation_mode;
    /**
     * moshi holds "00" (off) or "01" (on) from the last switch tap. type is set to "moshi" on that
     * tap and is the only value switchExecutiveCommand acts on. The rest come from intent extras
     * or stored preferences.
     */
    public  String token = "",p2pId = "",deviceDetaiMapper = "", deviceId = "", mac = "", bleBindKey = "",moshi = "",type = "";
    /**
     * Filled from the server reply, and set to "0" when the reply has no such field.
     */
    public  String safetyVerification = "";//安全模式
    public  Intent intent;
    public SharePerenceUtils sharePerenceUtils;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_authentication_mode);

        initView();
        sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, Object> stringStringMap = sharePerenceUtils.getUserPreferences();
        // This token is sent as the "token" header on both server requests below.
        token = (String) stringStringMap.get("token");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");//设备id
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        // For these two mapper values the main tip text is replaced and the second tip is hidden.
        // Any other value keeps the layout's own text.
        if(deviceDetaiMapper.equals("doorlock_a8_s") || deviceDetaiMapper.equals("doorlock_l8")){
            tv_syz_tip_msg.setText("开启双验证模式后，必须使用任意两种开锁方式进行验证才能开门成功");
            tv_tip.setVisibility(View.GONE);
        }

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        switch_dual_validation_mode.setOnClickListener(this);

        //获取其它信息(设备安全模式)

        getDeviceOtherInfo();

    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_syz_tip_msg = (TextView) findViewById(R.id.tv_syz_tip_msg);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        switch_dual_validation_mode = (Switch) findViewById(R.id.switch_dual_validation_mode);
        bar_title.setText("双验证模式");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;

            case R.id.switch_dual_validation_mode://双验证模式  00关闭  01打开
                // The click listener runs after the switch has toggled, so isChecked is already
                // the new state. Unchecked sends "00" and checked sends "01".
                if(!switch_dual_validation_mode.isChecked()){
                    moshi = "00";
                }else {
                    moshi = "01";
                }
                type = "moshi";
                // The dialog goes into the inherited field so the device and server callbacks can
                // dismiss it. It stays up until a reply is handled.
                myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                // The same "setMoshi" tag and 5 are passed to setSpellPackage again once the
                // device random code arrives.
                setData(this, mac, "setMoshi",5);


            break;
        }
    }


    //获取设备其它信息
    public void getDeviceOtherInfo() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        try {
            //请求参数
            Map<String, String> params = new HashMap();//请求参数
            params.put("deviceId", deviceId);

            //请求头
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());

            //调用okhttp
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======response==333="+response);
                    Map result = JSON.parseObject(response,Map.class);

                    // A reply carrying a "status" key counts as a failure. Otherwise only code 0
                    // is success. A missing or non-integer code, or a missing data map, lands in
                    // the catch and shows the parse-failure toast.
                    if (!result.containsKey("status")) {
                        try {
                            int code = (int)result.get("code");
                            if (code == 0) {
                                Map<String, Object> map = (Map)result.get("data");
                                // For example, data {"safetyVerification":1} gives "1", which
                                // checks the switch. Values other than "0" or "1" leave the switch
                                // as it was.
                                safetyVerification = map.get("safetyVerification") == null ? "0" : map.get("safetyVerification")+"";
                                //设置开关状态
                                if(safetyVerification.equals("0")){
                                    switch_dual_validation_mode.setChecked(false);
                                }else if(safetyVerification.equals("1")){
                                    switch_dual_validation_mode.setChecked(true);
                                }

                            } else {
                                Toast.makeText(DoubleAuthenticationModeActivity.this, (String)result.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(DoubleAuthenticationModeActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoubleAuthenticationModeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void resultA8Case1(String content, int cmdCode) {
        LogUtil.d("==91=="+"result==1"+content);

        // An 8-character reply is itself the device random code. Otherwise the last 10 characters
        // are split. For "...AABBCCDD01", "AABBCCDD" becomes the code and "01" lets the command go
        // ahead. A trailing "00" shows the reset toast and sends nothing.
        if(content.length() != 8){
            String resultSbsjm = content.substring(content.length()-10);
            System.out.println("====随机码=="+"临时=="+resultSbsjm);
            String sjmTwo = resultSbsjm.substring(8);
            if(!sjmTwo.equals("00")){
                sbsjm=resultSbsjm.substring(0,8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            }else{
                Toast.makeText(this,"门锁已经重置，请重新添加",Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
                return;
            }
        }else if(content.length() == 8){
            setShebeisjm(content);
            switchExecutiveCommand(cmdCode);
        }
    }

    //指令随机码========回调
    private void switchExecutiveCommand(int cmdCode){
        LogUtil.d("==91=="+"0x91设备随机码1111"+"="+sbsjm);
        // The next command code is the reply's code plus one, for example 5 becomes 6. It is
        // stored with setCmdCode and is also fed into the vector in createX93.
        int cmdSum = cmdCode+1;
        setCmdCode(cmdSum);
        if (type.equals("moshi")) {
            //设置A8命令，0x93

            String subCmd = "0310";
            String reserve = "01";
            // Turning the mode on gives the payload "0310" + "01" + "01" = "03100101"; turning it
            // off ends in "00".
            String str = subCmd + reserve+moshi;
            String data = createX93(cmdSum, str);
            LogUtil.d("=====user_x93====" + data);
            setSpellPackage(data, "setMoshi",5);
        }

    }


    private String createX93(int cmdCode,String step){
        byte[] bleBindKey_byte = Utils.StringToByte(bleBindKey);
        String message = step;

        LogUtil.d("===setNB==str1=="+message);
        // Two hex characters make one byte, so "03100101" is 4 bytes, and that count goes to the
        // LRC check.
        int length = message.length()/2;//求出包的长度，
        String s2 = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(message), length);
        // The frame is "FA", then the check value, then the payload, in that order.
        String x93Message = "FA"+s2+message;

        // The vector depends on the command code, the app random code zsjm, the device code in
        // sbsjm and the mac. It must be built after resultA8Case1 has stored the device code.
        String ks_xl = DataUtils.getVector_A8_X1( cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111=="+ks_xl);
        String  data_969 = DataUtils.getData_A8_X93(bleBindKey_byte,ks_xl,cmdCode,x93Message);

        return data_969;
    }

    @Override
    public void resultA8Case5(String result , int subCmd) {
        String msg = orderDecode(result,subCmd,"==安全模式回调===","==安全模式subCase5==","==安全模式Case5==xl==","==安全模式X9解密==");
        // Only the two hex characters at offset 10 of the decrypted reply decide success, and "00"
        // is the only value that counts. With any other value the server is not updated and the
        // switch goes back to its previous position.
        if (msg.startsWith("00", 10)) {
            LogUtil.d("==安全模式成功==");

            // "00" maps to the server value "0" and "01" to "1". Any other moshi falls back to
            // "0".
            String newmoshi ="0";
            if (moshi.equals("00")) {
                //关
                newmoshi ="0";
            } else if (moshi.equals("01")) {
                //开
                newmoshi ="1";
            }

            Map<String,String> mapParams = new  HashMap<>();
            mapParams.put("deviceId",deviceId);
            mapParams.put("safetyVerification",newmoshi+"");
            //成功，返回刷新
            MesageEventBus messageEvent = new MesageEventBus();
            messageEvent.setSafetyVerification(newmoshi+"");
            // The sticky event is posted before the server update and whatever that update
            // returns. Because it is sticky, a subscriber that registers later still receives the
            // last value.
            EventBus.getDefault().postSticky(messageEvent);
            updateDeviceOtherInfo(mapParams);

            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
        } else {
            // For example, a failed attempt to turn the mode off (moshi "00") checks the switch
            // again.
            switch_dual_validation_mode.setChecked(moshi.equals("00"));
            myProgressDialog.dismiss();
            dismissdialog(myProgressDialog);
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        }
    }


    //================= 修改/添加 门锁 其它信息 ===========================

    public void updateDeviceOtherInfo(Map<String,String> mapParams) {
        try {

            //请求头
            Map<String, String> headerMap = new HashMap();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());

            //调用okhttp
            OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, mapParams, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======response44444444==="+response);
                    Map result = JSON.parseObject(response,Map.class);

                    // Code 0 and a non-zero code both just show the server's msg. The switch is
                    // not changed here in either case.
                    if (!result.containsKey("status")) {
                        try {
                            int code = (int)result.get("code");
                            if (code == 0) {
                                Toast.makeText(DoubleAuthenticationModeActivity.this, (String)result.get("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoubleAuthenticationModeActivity.this, (String)result.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(DoubleAuthenticationModeActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoubleAuthenticationModeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @NotNull
    private String orderDecode(String content,int subCmd,String OXC1,String subCase5,String xlCase5,String X9Jiemi) {
        LogUtil.d(OXC1+content);
        // The first 14 hex characters (7 bytes) are dropped. Only the rest is decoded with the
        // bind key and a vector built from subCmd, zsjm, sbsjm and mac. The four label arguments
        // are only log prefixes.
        String result = content.substring(14);
        LogUtil.d(subCase5+result);
        String xl = DataUtils.getVector_A8_X1(subCmd,zsjm,sbsjm,mac);
        LogUtil.d(xlCase5+xl);
        String msg = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), result, xl);
        LogUtil.d(X9Jiemi+msg);
        return msg;
    }
}
