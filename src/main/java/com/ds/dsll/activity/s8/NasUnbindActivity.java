/*
 * Shows the device being unbound and removes its binding from the user's account. On creation it
 * reads the token from stored user preferences and reads the device name, relation id and device
 * id from the launching Intent. It then queries the device's share users, which fills dataList and
 * shareUserQueryFailed. Those two fields decide what a tap on unbind does: retry the query, show a
 * notice sheet, or show a confirmation dialog that leads to deleteDeviceRelation. After a
 * successful delete it sends an update broadcast, closes the cached A8 screens and unbinds the
 * client session if one exists.
 */
package com.ds.dsll.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A8解绑设备UI
 */
public class NasUnbindActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public String name = "";
    public TextView tv_device,tv_unbind;
    public String deviceRelationId = "";
    public MyApplication myApplication;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String deviceId = "";
    /**
     * Starts empty and is replaced by the response's "data" list only when the share-user query
     * returns code 0, so its size is 0 until that reply arrives.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Becomes true only when the share-user request fails at the network level and is reset by any
     * response, so it gates the unbind button.
     */
    private boolean shareUserQueryFailed = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_unbind);
        Utils.fullScreen(this, true);
        initView();
    }

    private void initView() {
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_unbind = (TextView) findViewById(R.id.tv_unbind);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        bar_title.setText("解绑设备");
        myApplication = (MyApplication) getApplication();
        sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, Object> userPreferences = sharePerenceUtils.getUserPreferences();
        // The token can be null if none is stored; it is still put in the request headers as is.
        token = (String) userPreferences.get("token");
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        deviceId = intent.getStringExtra("deviceId");
        tv_device.setText(name);
        // Runs at creation so dataList is ready before the user taps unbind; a tap before the
        // reply sees an empty list with the flag false and goes straight to the confirmation
        // dialog.
        queryShareUserByDeviceId();
    }

    /**
     * Posts deviceRelationId with the token header; only a response whose "code" is 0 counts as
     * success, and any other code shows the server's "msg".
     */
    private void deleteDeviceRelation() {
        try {
            String urlString = HttpUrl.DELETEDEVICERELATION;
            Map<String,String> map = new HashMap<>();
            map.put("deviceRelationId",deviceRelationId);
            System.out.println("========="+"map=="+map);
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            System.out.println("======"+"headerMap===="+headerMap.keySet());
            OkhttpUtil.okHttpPost(urlString, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(NasUnbindActivity.this, "网络异常，解绑失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======"+"response==="+response);
                    final Map map = JSON.parseObject(response, Map.class);
                    try {
                        // If "code" is missing or not an Integer, the cast throws and the catch
                        // below shows the parse-failure toast instead of crashing.
                        int code1 = (int) map.get("code");
                        if (code1 == 0) {
                            // Stores a message string on the application object for other screens
                            // to read.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            // Broadcast with action "com.update" and event "unbindingDevice" so
                            // listeners can refresh their device lists.
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            Toast.makeText(NasUnbindActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                            // This screen registers itself in the A8 cache before the cache is
                            // finished, so it closes together with the other A8 screens.
                            CacheActivityUtils.addA8Activity(NasUnbindActivity.this);
                            CacheActivityUtils.finishA8Activity();
                            // clientSession can be null when no session is open, so unbind is
                            // called only when one exists.
                            if (SessionManager.getInstance().clientSession != null) {
                                SessionManager.getInstance().clientSession.unbind();
                            }
                        }else{
                            Toast.makeText(NasUnbindActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NasUnbindActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts deviceId with the token header; the reply decides both shareUserQueryFailed and
     * dataList.
     */
    private void queryShareUserByDeviceId(){
        try {
            String urlString = HttpUrl.QUERYSHAREUSERBYDEVICEID;
            Map<String,String> map = new HashMap<>();
            map.put("deviceId",deviceId);
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            System.out.println("=======headerMap====="+headerMap.keySet());
            OkhttpUtil.okHttpPost(urlString, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    shareUserQueryFailed = true;
                    Toast.makeText(NasUnbindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    // Any response, even an error one, clears the flag, so the next unbind tap
                    // reaches the size check rather than retrying.
                    shareUserQueryFailed = false;
                    System.out.println("======"+"response==="+response);
                    final Map map = JSON.parseObject(response, Map.class);
                    // A response carrying a "status" key is treated as a failure and only shows a
                    // toast; otherwise "code" is read.
                    boolean contains = map.containsKey("status");
                    if (!contains) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                // On a non-zero code the previous dataList is kept; a cast or
                                // parse error is only printed.
                                dataList = (List<Map<String, Object>>) map.get("data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(NasUnbindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
                finish();
                break;
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_unbind:
                // After a failed query the tap shows a toast and starts the query again instead of
                // unbinding.
                if(shareUserQueryFailed){
                    Toast.makeText(NasUnbindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    queryShareUserByDeviceId();
                }else if(dataList.size()>1){
                    ActionSheet.showSheet(NasUnbindActivity.this,"请删除所有的共享账号后，再解绑设备","确定",0,
                            new ActionSheet.OnActionSheetSelected() {
                                @Override
                                public void onClick(int whichButton) {

                                }
                            });
                }else{
                    // The user must type the given phrase; deleteDeviceRelation runs only when the
                    // callback reports type 200.
                    ActionSheet.showCancellationDialog(this, "解绑设备", "请输入:“我要解绑设备”文字,确认操作", "我要解绑设备", "确定解绑", 0xffe95362, new ActionSheet.OnCancellationSelected() {
                        @Override
                        public void onLiner(View view, int type, String input) {
                            if(type==200){
                                deleteDeviceRelation();
                            }
                        }
                    },null);
                }
                break;
        }
    }
}
