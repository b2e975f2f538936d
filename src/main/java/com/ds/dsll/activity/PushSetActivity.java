/*
 * Shows and edits a user's two push flags, app push and SMS push, which the server stores as "1"
 * for on and "2" for off. onCreate reads token and userId from the saved user preferences and then
 * calls getPushRules, which posts userId with a token header and sets both switches from the
 * returned data. Toggling a switch calls updatePushRule with just that one flag. A failed update
 * reloads the flags through getPushRules. Both requests build their maps from the token and userId
 * fields at call time, so those fields must be read first.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.DeviceInformManagerActivity;

public class PushSetActivity extends AppCompatActivity {

    public ImageView       img_push_back;
    public Switch          switch_push_app;
    public Switch          switch_push_message;
    public RelativeLayout  rl_device_inform_manager;

    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Filled in onCreate from the user preferences; these empty defaults only last until then.
     */
    public String token = "";
    public String userId = "";
    /**
     * Local copies of the server flags, where "1" means on. "2" stands until getPushRules loads
     * real values.
     */
    public String appPushStatus = "2";
    public String smsPushStatus = "2";

    /**
     * Holds the data object of the last successful getPushRules response. It starts empty and is
     * replaced, not merged, on each load.
     */
    public Map<String, Object>    dataMap;
    {
        dataMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set);

        img_push_back = (ImageView)findViewById(R.id.img_push_back);
        switch_push_app = (Switch)findViewById(R.id.switch_push_app);
        switch_push_message = (Switch)findViewById(R.id.switch_push_message);
        rl_device_inform_manager = (RelativeLayout)findViewById(R.id.rl_device_inform_manager);

        sharePerenceUtils = new SharePerenceUtils(PushSetActivity.this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");

        // If the response arrives after the listeners below are attached, setChecked on a switch
        // whose state changes fires that switch's listener, which posts the same loaded value back
        // through updatePushRule.
        getPushRules();


        img_push_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushSetActivity.this.finish();
            }
        });

        switch_push_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps the switch to the server encoding: checked sends appPushStatus=1 and
                // unchecked sends appPushStatus=2.
                if(isChecked){
                    updatePushRule("appPushStatus", "1");
                }else{
                    updatePushRule("appPushStatus", "2");
                }
            }
        });

        switch_push_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    updatePushRule("smsPushStatus", "1");
                }else{
                    updatePushRule("smsPushStatus", "2");
                }
            }
        });

        // Opens the per-device notification screen with no extras in the Intent.
        rl_device_inform_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PushSetActivity.this, DeviceInformManagerActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Asks the server for this user's flags. For example,
     * {"code":0,"data":{"appPushStatus":"1","smsPushStatus":"2"}} checks the app switch and clears
     * the SMS switch, while a nonzero code shows the server's msg instead.
     */
    public void getPushRules(){
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);

            Map headerMap = new HashMap();
            headerMap.put("token", token);

            System.out.println("=======headerMap====="+headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHSET, map, headerMap,new CallBackUtil.CallBackString(){

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    // A body that has a "status" key is treated as an error wrapper rather than
                    // the usual code/msg/data shape.
                    Map map=JSON.parseObject(response, Map.class);
                    if(!map.containsKey("status")) {
                        try {
                            // A missing or non-integer code, or a missing data object, throws on
                            // the cast or the unboxing inside this try. That lands in the catch
                            // and shows the parse-failure toast.
                            if((int)map.get("code")==0) {
                                dataMap = (Map<String, Object>) map.get("data");
                                appPushStatus = (String) dataMap.get("appPushStatus");
                                // Any value other than "1", including a missing field, clears the
                                // switch.
                                if("1".equals(appPushStatus)){
                                    switch_push_app.setChecked(true);
                                }else{
                                    switch_push_app.setChecked(false);
                                }
                                smsPushStatus = (String) dataMap.get("smsPushStatus");
                                if("1".equals(smsPushStatus)){
                                    switch_push_message.setChecked(true);
                                }else{
                                    switch_push_message.setChecked(false);
                                }
                            }else{
                                Toast.makeText(PushSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PushSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PushSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one flag change, for example key appPushStatus with value 1, together with userId and
     * the token header. Only errors are reported: a zero code does nothing, so the switch keeps
     * the state the user chose.
     */
    public void updatePushRule(String key, String value){
        try {
            Map map = new HashMap();
            map.put(key, value);
            map.put("userId", userId);

            System.out.println("=======map====="+map);

            Map headerMap = new HashMap();
            headerMap.put("token", token);

            System.out.println("=======headerMap====="+headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.UPDATEPUSHSET, map, headerMap, new CallBackUtil.CallBackString(){

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    // Reload the saved flags so the switches show what the server holds.
                    getPushRules();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    Map map=JSON.parseObject(response, Map.class);
                    if(!map.containsKey("status")) {
                        try {
                            if(!((int)map.get("code")==0)) {
                                Toast.makeText(PushSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PushSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PushSetActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
