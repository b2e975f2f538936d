/*
 * Shows the size of one disk volume passed in by the caller and formats it after a confirmation.
 * onCreate sets up the views and reads the extras, which also starts an asynchronous query of the
 * device's share users; initData then fills the capacity texts. The format button depends on that
 * query: until it succeeds, each tap repeats the request. Once it has succeeded, more than one
 * share user blocks formatting with a notice, and otherwise the user must type a confirmation
 * phrase before the format command is sent through the session manager.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasFormattingActivity
        extends AppCompatActivity
        implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_formatting;
    public TextView tv_device;
    public TextView tv_total_capacity;
    public TextView tv_used_capacity;
    public TextView tv_remaining_capacity;

    public Intent intent;
    public String token = "";
    public String userId = "";/* 用户id */
    public String deviceId = "";/* 设备id */
    public String volumeId = "";/* 分区id */
    public String path = "";/* 分区地址 */
    /**
     * Both values come from the extras in initView and must be set before initData builds the
     * capacity texts.
     */
    public long free = 0;/* 剩余容量 */
    public long total = 0;/* 总容量 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_formatting);
        Utils.fullScreen(this, true);
        initView();
        initData();
    }

    private void initData() {
        tv_device.setText(path);
        tv_total_capacity.setText("总容量：" + FileUtil.getFormatFileSizes(total));
        // Used space is derived as total minus free; for example, total 1000 and free 400 show
        // 600, each formatted by FileUtil.
        tv_used_capacity.setText("已用容量：" + FileUtil.getFormatFileSizes(total - free));
        tv_remaining_capacity.setText("剩余容量：" + FileUtil.getFormatFileSizes(free));
    }


    private void initView() {
        View statusBarView = findViewById(R.id.statusBarView);
        statusBarView.getLayoutParams().height = Utils.getStatusBarHeight(NasFormattingActivity.this);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_formatting = findViewById(R.id.tv_formatting);
        tv_device = findViewById(R.id.tv_device);
        tv_total_capacity = findViewById(R.id.tv_total_capacity);
        tv_used_capacity = findViewById(R.id.tv_used_capacity);
        tv_remaining_capacity = findViewById(R.id.tv_remaining_capacity);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_formatting.setOnClickListener(this);

        bar_title.setText("硬盘格式化");
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        volumeId = intent.getStringExtra("volumeId");
        path = intent.getStringExtra("path");
        // A missing extra gives 0, so an absent total shows zero capacity.
        free = intent.getLongExtra("free", 0);
        total = intent.getLongExtra("total", 0);

        // The result arrives asynchronously. Until it does, tapping format repeats the request
        // instead of opening the confirmation dialog.
        queryShareUserByDeviceId();
    }

    public String num_used_capacity;
    public String num_total_capacity;
    public String num_remaining_capacity;

    /**
     * Posts the device id with the user's token header; the callback only updates dataList and
     * shareUsersLoaded, and onFailure just logs, leaving the flag false.
     */
    private void queryShareUserByDeviceId() {
        Map<String, String> params;  // 请求参数
        Map<String, String> headers; // 请求头
        try {
            params = new HashMap<>();
            params.put("deviceId", deviceId);
            headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A response with a "status" key is treated as an error and only shows a
                    // toast.
                    if (!map.containsKey("status")) {
                        try {
                            // The cast expects an Integer code; any other type throws, is caught
                            // and printed, and the flag stays unset.
                            if ((int) map.get("code") == 0) {
                                List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
                                if (data != null) {
                                    // A null data field keeps the previous list, but the load
                                    // still counts as successful.
                                    dataList = data;
                                }
                                // Set only when code is 0, which is what unlocks the format flow
                                // in onClick.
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

    public List<Map<String, Object>> dataList = new ArrayList<>();
    private boolean shareUsersLoaded = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_formatting:
                // Each tap before a successful load shows the failure toast and sends the query
                // again.
                if (!shareUsersLoaded) {
                    Toast.makeText(NasFormattingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    queryShareUserByDeviceId();
                    break;
                }
                // Zero or one share users lets formatting proceed; two or more shows the notice
                // instead, for example a list of 2 entries.
                if (dataList.size() > 1) {
                    ActionSheet.showSheet(this, "请删除所有的共享账号后，再解绑设备", "确定", 0, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int i) {

                        }
                    });


                } else {
                    // Shows the dialog that asks the user to type the given phrase before
                    // confirming.
                    ActionSheet.showCancellationDialog(this, "格式化硬盘",
                            "请输入：“我要格式化硬盘”文字，确认操作", "我要格式化硬盘", "确定",
                            0xffe95362, new ActionSheet.OnCancellationSelected() {
                                @Override
                                public void onLiner(View view, int code, String text) {
                                    // Formatting is requested only when the dialog reports code
                                    // 200.
                                    if (code == 200) {
                                        SessionManager.getInstance().clientSession.formatVolume(volumeId);
                                        // The success toast appears right after the call; nothing
                                        // here waits for or checks the format result.
                                        ToastUtil.makeText(NasFormattingActivity.this, "操作成功").show();
                                    }
                                }
                            }, null);
                }

                break;
        }
    }
}
