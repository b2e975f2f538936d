/*
 * Handles account cancellation. onCreate reads userId and token from the UserData singleton, and
 * tapping the cancellation text starts the flow. The flow first fetches the user's device list and
 * blocks cancellation while any device is still bound. With no devices, it shows a confirmation
 * dialog that asks the user to type a phrase, and only a button id of 200 from that dialog sends
 * the delete-user request. Both requests use the token header and the code/msg fields of the JSON
 * response.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.init.LoginActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CancellationActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView bar_title;
    public ImageView bar_back;
    public TextView tv_cancellation;
    /**
     * userId and token are set in onCreate, before any click can start a request.
     */
    public String userId = "";
    public String token = "";


    /**
     * Posts userId with the token header to DELETEUSER. A response counts as success only when
     * code is 0 and msg exactly equals the success text. On success the stored user preferences
     * session in UserData is cleared before the login screen is opened.
     */
    private void cancellationData() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.DELETEUSER, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==145461651=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A status key marks an error-shaped body; only bodies without it go on to the
                    // code and msg checks.
                    if (map.containsKey("status")) {
                        Toast.makeText(CancellationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) map.get("code");
                            String msts = (String) map.get("msg");
                            if (code == 0) {
                                // If msg is missing, equals throws here, and the catch below turns
                                // that into the parse-failure toast.
                                if (msts.equals("注销成功")) {
                                    UserData.INSTANCE.clear();
                                    Toast.makeText(CancellationActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                                    // Starting from the application context needs
                                    // FLAG_ACTIVITY_NEW_TASK. FLAG_ACTIVITY_CLEAR_TASK removes the
                                    // existing back stack, so Back cannot return to screens from
                                    // the cancelled session.
                                    Intent gotoLogin = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getApplicationContext().startActivity(gotoLogin);
                                } else {
                                    Toast.makeText(CancellationActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CancellationActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CancellationActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts userId with the token header to GETDEVICELIST. The size of the returned data list
     * decides whether cancellation may go ahead. Parsing errors, including a missing code or data,
     * are only printed, so the user sees no message in that case.
     */
    public void getCommonDeviceList() {
        try {
            Map map = new HashMap();
            map.put("userId", userId);
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICELIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_设备列表");
                    Log.e("======onFailure======", String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=getCommonDeviceList==" + response);
                    try {
                        Map map = JSON.parseObject(response, Map.class);
                        int code = (int) map.get("code");
                        if (code == 0) {
                            List dataList = (List) map.get("data");
                            // Any bound device blocks cancellation. The sheet's button handler is
                            // empty, so the sheet only informs the user.
                            if (dataList.size() > 0) {
                                ActionSheet.showSheet(CancellationActivity.this, "请解绑所有设备后，再次进行解绑操作", "确定", 0xFFE95362, new ActionSheet.OnActionSheetSelected() {
                                    @Override
                                    public void onClick(int whichButton) {

                                    }
                                });
                            } else if (dataList.size() == 0) {
                                ActionSheet.showCancellationDialog(CancellationActivity.this,
                                        "注销账号", "请输入：“我要注销账号”文字，确认操作",
                                        "我要注销账号", "确定", 0xFFE95362, new ActionSheet.OnCancellationSelected() {
                                            // The typed content passed to onLiner is not checked
                                            // here; only buttonId 200 leads to cancellationData.
                                            @Override
                                            public void onLiner(View view, int buttonId, String content) {
                                                if (buttonId == 200) {
                                                    cancellationData();
                                                }
                                            }
                                        }, null);
                            }
                        } else {
                            // A non-zero code shows the server's msg and opens neither dialog.
                            Toast.makeText(CancellationActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        tv_cancellation = (TextView) findViewById(R.id.tv_cancellation);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_cancellation.setOnClickListener(this);
        bar_title.setText("注销账号");
        // Values are read once at creation; a change to UserData later in this screen's life is
        // not picked up.
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title text closes the screen as well as the back arrow.
        if (id == R.id.bar_back || id == R.id.bar_title) {
            finish();
        } else if (id == R.id.tv_cancellation) {
            getCommonDeviceList();
        }
    }
}
