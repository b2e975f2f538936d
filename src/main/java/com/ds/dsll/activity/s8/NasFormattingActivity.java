/*
 * Shows one disk volume's path and capacity and lets the user format it after two checks. initView
 * reads the login token from preferences and the volume details from the launch extras, then
 * requests the device's share-user list. initData then writes the capacity lines. The format
 * button works only after that list has loaded. With more than one share user it shows a notice;
 * otherwise a dialog asks for a typed phrase, and only a confirmed dialog sends formatVolume for
 * volumeId through the SessionManager client session. The response handler and the click handler
 * share dataList and shareUsersLoaded.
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
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 硬盘格式化
 */
public class NasFormattingActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_formatting;
    public TextView tv_device;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String volumeId = "";
    public String path = "";
    public long free = 0L;
    public long total = 0L;
    public String num_total_capacity;
    public String num_used_capacity;
    public String num_remaining_capacity;
    public TextView tv_total_capacity;
    public TextView tv_used_capacity;
    public TextView tv_remaining_capacity;
    public List<Map<String, Object>> dataList = new ArrayList<>();
    private boolean shareUsersLoaded = false;
    /**
     * Used capacity is derived as total minus free. With total 1000 and free 400, the three lines
     * are built from 1000, 600 and 400 before FileUtil.getFormatFileSizes formats them. Missing
     * extras leave both values at 0.
     */
    private void initData(){
        tv_device.setText(path);
        tv_total_capacity.setText("总容量："+FileUtil.getFormatFileSizes(total));
        tv_used_capacity.setText("已用容量："+FileUtil.getFormatFileSizes(total-free));
        tv_remaining_capacity.setText("剩余容量："+FileUtil.getFormatFileSizes(free));
    }
    private void initView() {
        View statusBar = findViewById(R.id.statusBarView);
        int h = Utils.getStatusBarHeight(this);
        statusBar.getLayoutParams().height = h;
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_formatting = findViewById(R.id.tv_formatting);
        tv_device = findViewById(R.id.tv_device);
        tv_total_capacity=findViewById(R.id.tv_total_capacity);
        tv_used_capacity=findViewById(R.id.tv_used_capacity);
        tv_remaining_capacity=findViewById(R.id.tv_remaining_capacity);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_formatting.setOnClickListener(this);

        bar_title.setText("硬盘格式化");

        // The token is sent in the request header below; both values come from the stored user
        // preferences.
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        volumeId = intent.getStringExtra("volumeId");
        path = intent.getStringExtra("path");
        // Both values default to 0 when the extra is absent.
        free = intent.getLongExtra("free",0L);
        total = intent.getLongExtra("total",0L);

        // The request is asynchronous. Until a successful response arrives, the format button
        // repeats the request instead of opening the typed confirmation.
        queryShareUserByDeviceId();
    }

    /**
     * 根据设备id,查询共享用户列表
     */
    private void queryShareUserByDeviceId() {
        try {
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            // Sends deviceId as a request parameter with the token in a header. onFailure only
            // logs, so a network error leaves shareUsersLoaded false and the format button keeps
            // re-requesting.
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, requestMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A body that contains a status key is treated as an error and shown as a
                    // toast; otherwise the code field decides the outcome.
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws here and is caught below. The
                            // catch only prints the trace, so the flag stays false.
                            Integer code = (Integer) map.get("code");
                            if (code == 0) {
                                List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
                                // A null data field keeps the previous list, which starts empty,
                                // yet the list is still marked as loaded.
                                if (data != null) {
                                    dataList = data;
                                }
                                shareUsersLoaded = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NasFormattingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_formatting:
                if (!shareUsersLoaded) {
                    Toast.makeText(NasFormattingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    queryShareUserByDeviceId();
                    break;
                }
                //判断是否共享
                if(dataList.size()>1){
                    ActionSheet.showSheet(NasFormattingActivity.this, "请删除所有的共享账号后，再解绑设备", "确定", 0, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                        }
                    });
                }else {
                    // The third text is the phrase the prompt asks the user to type. The callback
                    // formats only when reason is 200; any other reason does nothing.
                    ActionSheet.showCancellationDialog(this, "格式化硬盘", "请输入：“我要格式化硬盘”文字，确认操作", "我要格式化硬盘", "确定", -1485982, new ActionSheet.OnCancellationSelected() {
                                @Override
                                public void onLiner(View view, int reason, String type_year_month) {
                                    if (reason == 200) {
                                        // No result is read from formatVolume, so the success
                                        // toast follows whenever the call returns.
                                        SessionManager.getInstance().clientSession.formatVolume(volumeId);
                                        ToastUtil.getInstance(NasFormattingActivity.this, "操作成功").show();
                                    }
                                }
                            }, null
                    );
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_formatting);
        // initView runs before initData because initData writes to the views and values that
        // initView sets.
        Utils.fullScreen(this, true);
        initView();
        initData();
    }
}
