/*
 * Reads and changes a lock's power-saving setting from one switch, keeping the lock (over
 * Bluetooth) and the server record in step. On start it loads the stored eco mode from the server
 * and sets the switch to match. A tap picks a stay time and a face/camera flag from the new switch
 * state, shows a progress dialog and starts a Bluetooth exchange through the base class. Replies
 * come back through the numbered result overrides: case 1 takes the device random code and sends
 * the stay command, cases 2 and 3 confirm a step and send the next, and case 4 confirms the last.
 * After each confirmed step the matching fields go to the server, so douliu, int_stay_time and
 * renlian_or_maoyan are shared state that later steps read.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class A8BatteryManagerActivity  extends BaseBluetoothA8Activity implements View.OnClickListener {

    public ImageView img_msset_back;
    public TextView tv_room_title;
    public Switch switch_battery;
    /**
     * Read from the stored user preferences and sent as the "token" header on both server
     * requests.
     */
    public String token="";
    /**
     * deviceId, mac, bleBindKey and p2pId come from the launching intent; mac and bleBindKey feed
     * every packet's vector and key, and p2pId identifies the record in each server update.
     */
    public String deviceId="";
    public String mac="";
    public String bleBindKey="";
    public String p2pId="";
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Stay sensitivity, reset to "01" on every tap; it is sent as one byte of the stay command and
     * posted as stopSensitivity.
     */
    public String douliu="01";
    /**
     * "00" when the switch ends checked, "01" otherwise; it is the last byte of both the face and
     * camera commands and is posted as "0" or "1" for faceUnlock and switchCamera.
     */
    public String renlian_or_maoyan="00";
    /**
     * Either 0 or 20, written as two hex digits in the stay command; a value above 255 would give
     * three digits and no longer match the length byte.
     */
    public int int_stay_time=0;

    private String createX93(int cmdCode,String cmd){
        LogUtil.d("=="+"str1=="+cmd);
        // Example: cmd "0410070114" has 10 hex characters, so 5 bytes go into the LRC checksum.
        int int_cmd_length=cmd.length()/2;
        String vector_str= DataUtils.getVector_A8_X1(cmdCode, zsjm,sbsjm,mac);
        LogUtil.d("======ks_xl==111=="+vector_str);
        // The sealed payload is "FA", then the checksum over cmd's bytes, then cmd itself. The
        // vector and the key both depend on cmdCode, mac and the stored random codes, so each of
        // these must be set before this call.
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),vector_str,cmdCode,"FA"+CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),int_cmd_length)+cmd);
    }

    /**
     * Views are bound and the token and intent extras loaded before getDeviceOtherInfo runs,
     * because that request needs token and deviceId.
     */
    private void initView() {
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        tv_room_title = (TextView) findViewById(R.id.tv_room_title);
        switch_battery=(Switch)findViewById(R.id.switch_battery);

        sharePerenceUtils=new SharePerenceUtils(this);
        token=sharePerenceUtils.getUserPreferences().get("token");

        intent=getIntent();
        deviceId=intent.getStringExtra("deviceId");
        mac=intent.getStringExtra("mac");
        bleBindKey=intent.getStringExtra("bleBindKey");
        p2pId=intent.getStringExtra("p2pId");



        getDeviceOtherInfo();
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        switch_battery.setOnClickListener(this);
    }

    /**
     * Returns the decrypted reply body. The first 14 hex characters (7 bytes) are dropped before
     * decrypting, and the vector is rebuilt from cmdCode, zsjm, sbsjm and mac, so the cmdCode
     * passed in must be the one the command was sealed with. The four TAG arguments are only log
     * prefixes.
     */
    private String orderDecode(String str_response, int cmdCode,String TAG,String TAG1,String TAG2,String TAG3) {
        LogUtil.d(TAG+str_response);
        String str_response2=str_response.substring(14);
        LogUtil.d(TAG1+str_response2);
        String indent1X1=DataUtils.getVector_A8_X1(cmdCode, zsjm,sbsjm,mac);
        LogUtil.d(TAG2+indent1X1);
        String decodeStr= DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey),str_response2,indent1X1);
        LogUtil.d(TAG3+decodeStr);
        return decodeStr;
    }

    /*
    * 下发指令.
    * */

    private void switchExecutiveCommand(int cmdCode) {
        // The incoming code is bumped and stored through setCmdCode before createX93, so the
        // vector used to seal this packet is built from the new code.
        ++cmdCode;

        setCmdCode(cmdCode);

        // Length byte 04 counts the four bytes after it: "1007", douliu and the stay time. With
        // douliu "01" and a stay of 20 the command is "0410070114"; with a stay of 0 it is
        // "0410070100".
        String douliu_length=String.format("%02X", 4);
        String lishishijain=String.format("%02X", int_stay_time);
        String str_str="1007"+douliu+lishishijain;
        String str=douliu_length+str_str;
        LogUtil.d("====douliu=str===="+str);
        String user_x93=createX93(cmdCode,str);
        LogUtil.d("=====user_x93===="+user_x93);


        // Step number 2 pairs with resultA8Case2, which decodes and checks the reply to this stay
        // command.
        setSpellPackage(user_x93,"power_down_mode_douliu",2);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_battery_manager);
        initView();
    }



    @Override
    public void onClick(View v) {
        // The back icon and the title both just close the screen.
        switch (v.getId()) {
            case R.id.img_msset_back:
                finish();
                break;
            case R.id.tv_room_title:
                finish();
                break;
            case R.id.switch_battery:

                douliu="01";

                // For a CompoundButton the click listener runs after the toggle, so isChecked is
                // the new state: checked means power saving (stay 0, flag "00"), unchecked means
                // stay 20 and flag "01".
                if(switch_battery.isChecked()){
                    //===省电
                    int_stay_time=0;
                    renlian_or_maoyan="00";

                }else{
                    int_stay_time=20;

                    renlian_or_maoyan="01";

                }

                // A new dialog is stored in the shared field on each tap; every later callback
                // dismisses whichever dialog that field holds at that moment.
                myProgressDialog=new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();


                // Starts the Bluetooth exchange with the name and step 2 also used for the stay
                // command; the chain continues in resultA8Case1.
                setData(this,mac,"power_down_mode_douliu",2);

                break;
            default:
                break;
        }
    }


    /*
            * 调用restful更新设备设置
            * */

    private void updateDeviceVolume(final JSONObject jsonObject_douliu) {


        // Posts the given JSON with the token header; it is called after each confirmed Bluetooth
        // step with only that step's fields plus p2pId. A reply with no "status" key and code 0 is
        // silent; a nonzero code shows the server's msg; a missing or non-integer code fails the
        // cast and shows the parse-failure toast; a "status" key shows the fetch-failure toast.
        try {
            String url=HttpUrl.ADDA8DOORLOCKINFO;
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);


            System.out.println("======="+"map====="+jsonObject_douliu.toString());
            System.out.println("======="+"headerMap====="+headerMap);
            OkhttpUtil.okHttpPostJson(url, jsonObject_douliu.toString(), headerMap, new CallBackUtil.CallBackString() {


                /*
                * 请求失败,网络异常
                * */
                @Override
                public void onFailure(Call call, Exception e) {
                    // The dialog is closed on failure as well, so a network error does not leave
                    // the spinner up.
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                /*
                * 此方法成功响应服务器 并拿到数据
                */
                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======"+"response77788==="+response);

                    Map<String,Object>  allerMap=JSON.parseObject(response, Map.class);

                    if(!allerMap.containsKey("status")){
                        try {
                            if((Integer)allerMap.get("code")!=0){
                                String msg=(String)allerMap.get("msg");
                                Toast.makeText(A8BatteryManagerActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8BatteryManagerActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(A8BatteryManagerActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /*
         *  根据设备id从restful上拿到省电模式设置。
         *
         * */

    public void getDeviceOtherInfo() {
        // Shows a dialog and posts deviceId to fetch the lock's settings. An ecoMode of "1" checks
        // the switch and "0" or a missing value unchecks it; any other value leaves the switch as
        // it was. setChecked does not fire the click listener, so loading the state sends no
        // command to the lock.
        myProgressDialog=new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();


        try {
            String url=HttpUrl.GETDOORLOCKINFO;
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("deviceId",deviceId);


            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);

            System.out.println("======="+"headerMap====="+headerMap);
            OkhttpUtil.okHttpPost(url, paramsMap, headerMap, new CallBackUtil.CallBackString() {


                /*
                * 请求失败,网络异常
                * */
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                /*
                * 此方法成功响应服务器 并拿到数据
                */
                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    dismissdialog(myProgressDialog);
                    System.out.println("======"+"response==456="+response);

                    Map<String,Object>  allerMap=JSON.parseObject(response, Map.class);

                    if(!allerMap.containsKey("status")){
                        try {
                            if((Integer)allerMap.get("code")==0){
                                // A code of 0 with no "data" map makes dataMap null; the exception
                                // is caught and shown as a parse failure.
                                Map<String,Object> dataMap=(Map)allerMap.get("data");
                                String ecoMode;
                                if(dataMap.get("ecoMode")==null){
                                    ecoMode="0";
                                }else{
                                    ecoMode=dataMap.get("ecoMode").toString();

                                }

                                if(ecoMode.equals("1")){
                                    switch_battery.setChecked(true);
                                }else if(ecoMode.equals("0")){
                                    switch_battery.setChecked(false);
                                }


                            }else{
                                String msg=(String)allerMap.get("msg");
                                Toast.makeText(A8BatteryManagerActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8BatteryManagerActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(A8BatteryManagerActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * A reply of exactly 8 characters reuses the sbsjm already stored. Any other reply is cut to
     * its last 10 characters: the first 8 become the new sbsjm and the last 2 are a status, where
     * "00" stops the chain with a lock-reset message. Example: a reply ending in "A1B2C3D401"
     * gives sbsjm "A1B2C3D4" and status "01", so the stay command is sent. A reply shorter than 10
     * characters, other than 8, throws in substring.
     */
    @Override
    public void resultA8Case1(String str_response, int cmdCode) {

        if(str_response.length()!=8){
            LogUtil.d("====result==" + str_response);
            //===截取后10位
            str_response=str_response.substring(str_response.length()-10);
            System.out.println("====随机码=="+"临时=="+str_response);
            String status=str_response.substring(8);
            if(status.equals("00")){
                myProgressDialog.dismiss();
                dismissdialog(myProgressDialog);
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                return;
            }

            // sbsjm must be stored before switchExecutiveCommand, because createX93 builds the
            // vector from it.
            sbsjm=str_response.substring(0, 8);
            System.out.println("====随机码==" + sbsjm);
            setShebeisjm(sbsjm);

            switchExecutiveCommand(cmdCode);

        }else if(str_response.length()==8){
            setShebeisjm(sbsjm);
            //===下发指令
            switchExecutiveCommand(cmdCode);

        }

    }

    /**
     * Checks the stay command's reply and, on success, saves the stay settings and sends the face
     * command. The dialog is closed here and no later step shows it again.
     */
    @Override
    public void resultA8Case2(String str_response, int cmdCode) {
        String str_daye_mianxing="";
        str_daye_mianxing= orderDecode(str_response, cmdCode,"==逗留时长回调===","==逗留时长subCase2==","==逗留时长Case2==xl==","==逗留时长X9解密==");


        myProgressDialog.dismiss();
        dismissdialog(myProgressDialog);

        //===返回的大页数据是否是正常的
        if(str_daye_mianxing.startsWith("00",10)){
            LogUtil.d("==设置成功==");

            JSONObject jsonObject_douliu=new JSONObject();
            jsonObject_douliu.put("stopSensitivity",douliu);
            // stopTime is posted as a decimal string, for example "20", while the lock gets the
            // same value as hex "14".
            jsonObject_douliu.put("stopTime",""+int_stay_time);
            jsonObject_douliu.put("p2pId",p2pId);

            // The server post is asynchronous, so it runs alongside the next Bluetooth command and
            // its result does not gate the chain.
            updateDeviceVolume(jsonObject_douliu);

            ++cmdCode;

            setCmdCode(cmdCode);

            // Example: with the switch unchecked this builds "03100E01", a length of 3 followed by
            // "100E" and the flag.
            String douliu_length=String.format("%02X", 3);
            String lishishijain="100E"+renlian_or_maoyan;
            String str=douliu_length+lishishijain;
            LogUtil.d("====renlian_or_maoyan=str===="+str);
            String user_x93=createX93(cmdCode,str);
            LogUtil.d("=====user_x93===="+user_x93);

            // Step number 3 pairs with resultA8Case3, which checks this face command's reply.
            setSpellPackage(user_x93,"power_down_mode_renlian",3);



        } else{
            Toast.makeText(this, "人体传感器设置失败", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Checks the face command's reply, posts faceUnlock and ecoMode, then sends the camera command
     * "031011" plus the flag, for example "03101100" when power saving is on.
     */
    @Override
    public void resultA8Case3(String str_response, int cmdCode) {
        String str_daye_mianxing="";
        str_daye_mianxing= orderDecode(str_response, cmdCode,"==人脸识别回调===","==人脸识别subCase2==","==人脸识别Case2==xl==","==人脸识别X9解密==");


        myProgressDialog.dismiss();
        dismissdialog(myProgressDialog);
        String mianmiLie="";
        String jiLianFanJu="";
        //===返回的大页数据是否是正常的

        if(str_daye_mianxing.startsWith("00",10)){
            LogUtil.d("==人脸识别设置成功==");
            if(renlian_or_maoyan.equals("00")){

                mianmiLie="0";
            }else{
                mianmiLie="1";

            }

            // ecoMode comes from the switch as it is when the reply arrives, not from the tap:
            // checked posts "1", unchecked "0".
            if(switch_battery.isChecked()){

                //===节能设置
                jiLianFanJu="1";
            }else{
                jiLianFanJu="0";

            }
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("faceUnlock",mianmiLie);
            jsonObject.put("ecoMode",jiLianFanJu);
            jsonObject.put("p2pId",p2pId);
            updateDeviceVolume(jsonObject);


            Toast.makeText(this, "人脸识别设置成功", Toast.LENGTH_SHORT).show();



            //===猫眼设置
            ++cmdCode;
            setCmdCode(cmdCode);

            String maoyan_length=String.format("%02X", 3);
            String maoyan="1011"+renlian_or_maoyan;
            String str=maoyan_length+maoyan;
            LogUtil.d("====maoyan=str===="+str);
            String user_x93=createX93(cmdCode,str);
            LogUtil.d("=====user_x93===="+user_x93);

            // Step number 4 pairs with resultA8Case4, the last step of the chain.
            setSpellPackage(user_x93,"power_down_mode_maoyan",4);

        } else{
            Toast.makeText(this, "人脸识别设置失败", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Final step: on a "00" at offset 10 it posts switchCamera ("0" for flag "00", "1" otherwise).
     * A failed check only closes the dialog, with no toast.
     */
    @Override
    public void resultA8Case4(String str_response, int cmdCode) {

        String str_daye_mianxing="";
        str_daye_mianxing= orderDecode(str_response, cmdCode,"==猫眼设置回调===","==猫眼设置subCase2==","==猫眼设置Case2==xl==","==猫眼设置X9解密==");


        myProgressDialog.dismiss();
        dismissdialog(myProgressDialog);

        //===返回的大页数据是否是正常的

        if(str_daye_mianxing.startsWith("00",10)){
            LogUtil.d("==人脸识别设置成功==");
            Toast.makeText(this, "猫眼设置成功", Toast.LENGTH_SHORT).show();

            JSONObject jsonObject=new JSONObject();
            if(renlian_or_maoyan.equals("00")){
                jsonObject.put("switchCamera", "0");
            }else{
                jsonObject.put("switchCamera", "1");
            }
            jsonObject.put("p2pId",p2pId);
            updateDeviceVolume(jsonObject);
        }


    }



    /**
     * Result cases 5 to 20 do nothing on this screen; its chain only uses steps 1 to 4.
     */
    @Override
    public void resultA8Case5(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case6(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case7(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case8(String str_response, int cmdCode) {


    }

    @Override
    public void resultA8Case9(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case10(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case11(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case12(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case13(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case14(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case15(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case16(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case17(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case18(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case19(String str_response, int cmdCode) {

    }

    @Override
    public void resultA8Case20(String str_response, int cmdCode) {

    }
}
