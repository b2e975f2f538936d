/*
 * Shows a smoke sensor's detail page and its running record. initData binds views and fills the
 * title and online state from the intent extras. It then calls getSmokeSensationDetail, which
 * posts the deviceId and token. The response's data array is walked record by record. A record is
 * dropped when its content.msg.value equals that of the last kept record. Kept records fill the
 * shared dataList behind a SmokeRunAdapter. The first kept record drives the battery, alarm,
 * tamper, test and signal views. Pull to refresh clears the list and runs initData again.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.SmokeRunAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SmokeSensationDetailActivity extends AppCompatActivity implements OnRefreshListener {

    public ImageView img_ygxq_back, img_ygxq_more, img_ygxq_image, img_ygxq_dl;
    /**
     * These views show the title, online state, battery, smoke alarm, tamper alarm, test alarm and
     * signal.
     */
    public TextView tv_ygxq_title, tv_ygxq_ljzt, tv_ygxq_dlxx, tv_ygxq_ywbjzt, tv_ygxq_fcbjzt, tv_ygxq_csbjzt, tv_xinhao; //烟感标题，在线状态，电量信息，烟雾报警状态，防拆报警状态，测试报警状态，信号
    public ListView list_ygxq_yxjl;//运行记录
    /**
     * deviceId, deviceRelationId, pic and name come from intent extras in initData. token is read
     * from UserData just before the request.
     */
    public String token = "", deviceId = "", deviceRelationId = "", pic = "", name = "";
    public Intent intent;
    public SmokeRunAdapter smokeRunAdapter;
    /**
     * dataList2 is the raw data array from the last successful response. Its size is the loop
     * bound when building rows.
     */
    public List<Map<String, Object>> dataList2;
    /**
     * value is scratch state. Both getValue and the response loop overwrite it with the
     * content.msg.value of the record parsed last.
     */
    public String value; //报警信息后去content 中的msg 值用于相邻对比
    public SmartRefreshLayout refreshLayout;
    /**
     * This one list instance collects the rows for every adapter built over it. onRefresh clears
     * it before a new request, so rows from a new response are not appended to old ones.
     */
    public final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * A fresh map is created for each record in the loop. Only maps for kept records are added to
     * dataList.
     */
    public Map<String, Object> map1;
    public MyProgressDialog myProgressDialog;
    /**
     * Static reference to the most recently created instance. It is set in onCreate and cleared
     * in onDestroy when it still points to this instance.
     */
    public static SmokeSensationDetailActivity smokeSensationDetailActivity;

    /**
     * Parses the full response text and walks data[index].content.msg.value. content and msg are
     * each turned to text and parsed again, which gives an object whether they arrive as JSON text
     * or as nested objects. The result goes into the field value. A missing key causes a
     * NullPointerException and a bad index an exception from the array lookup. The caller's catch
     * turns either one into the "解析失败" toast.
     */
    private void getValue(String response, int index) {
        JSONObject responseJson = JSON.parseObject(response);
        String a8Mess = responseJson.get("data").toString();
        JSONArray jsonArray = JSON.parseArray(a8Mess);
        JSONObject recordJson = jsonArray.getJSONObject(index);
        String con = recordJson.get("content").toString();
        JSONObject contentJson = JSON.parseObject(con);
        String msg = contentJson.get("msg").toString();
        JSONObject msgJson = JSON.parseObject(msg);
        value = msgJson.get("value").toString();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the title bar cannot be
        // removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smoke_sensation_detail);
        smokeSensationDetailActivity = this;
        initData();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here. A newer instance that has since
        // replaced it therefore keeps its reference.
        if (smokeSensationDetailActivity == this) {
            smokeSensationDetailActivity = null;
        }
        super.onDestroy();
    }

    private void initData() {
        img_ygxq_back = (ImageView) findViewById(R.id.img_ygxq_back);
        img_ygxq_more = (ImageView) findViewById(R.id.img_ygxq_more);
        img_ygxq_image = (ImageView) findViewById(R.id.img_ygxq_image);
        img_ygxq_dl = (ImageView) findViewById(R.id.img_ygxq_dl);
        tv_ygxq_ljzt = (TextView) findViewById(R.id.tv_ygxq_ljzt);
        tv_ygxq_dlxx = (TextView) findViewById(R.id.tv_ygxq_dlxx);
        tv_ygxq_ywbjzt = (TextView) findViewById(R.id.tv_ygxq_ywbjzt);
        tv_ygxq_fcbjzt = (TextView) findViewById(R.id.tv_ygxq_fcbjzt);
        tv_ygxq_csbjzt = (TextView) findViewById(R.id.tv_ygxq_csbjzt);
        list_ygxq_yxjl = (ListView) findViewById(R.id.list_ygxq_yxjl);
        tv_ygxq_title = (TextView) findViewById(R.id.tv_ygxq_title);
        tv_xinhao = findViewById(R.id.tv_xinhao);
        refreshLayout = findViewById(R.id.refreshLayout);
        // initData reads getIntent() again on each run. Replacing intent in the settings click
        // handler does not change what a refresh reads.
        intent = getIntent();
        //设备ID
        deviceId = intent.getStringExtra("deviceId");
        //设备关系ID
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        //图片
        pic = intent.getStringExtra("pic");
        //名称
        name = intent.getStringExtra("name");
        tv_ygxq_title.setText(name);


        // "0" shows offline in red and "1" shows online. Any other value, or a missing extra,
        // leaves the view as the layout or the last run left it.
        if ("0".equals(intent.getStringExtra("deviceStatus"))) {
            tv_ygxq_ljzt.setText("离线");
            tv_ygxq_ljzt.setTextColor(getResources().getColor(R.color.red));
        } else if ("1".equals(intent.getStringExtra("deviceStatus"))) {
            tv_ygxq_ljzt.setText("在线");
            tv_ygxq_ljzt.setTextColor(getResources().getColor(R.color.content));
        }
        token = UserData.INSTANCE.getToken();
        getSmokeSensationDetail();

        //返回
        img_ygxq_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //跳转到设置
        img_ygxq_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen gets the smoke sign type, the relation id and tag "0".
                intent = new Intent(SmokeSensationDetailActivity.this, GateMagnetismSetActivity.class);
                intent.putExtra("signType", "smoke");
                intent.putExtra("deviceRelationId", deviceRelationId);
                intent.putExtra("tag","0");
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }


    /**
     * The list and its adapter are cleared, then initData binds the views again and starts a new
     * request. finishRefresh runs right away, so the refresh header closes before the response
     * arrives; the progress dialog covers the wait.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 每次刷新先清除原数据
        dataList.clear();
        list_ygxq_yxjl.setAdapter(null);
        initData();
        // 刷新数据
        refreshLayout.finishRefresh(true);
    }

    public void getSmokeSensationDetail() {
        // A new dialog is made for each request. The user can cancel it, and both callbacks
        // dismiss it.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        // 参数是true(进度条可以点击取消)还是false(不能取消)
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            final String url = HttpUrl.GETYANGANINFOBYDEVICEID;
            Map<String, String> params1 = new HashMap<>();
            params1.put("deviceId", deviceId);
            Map<String, String> params2 = new HashMap<>();
            params2.put("token", token);

            // deviceId goes in the first map and token in the second. The result arrives in one of
            // the two callbacks below.
            OkhttpUtil.okHttpPost(url, params1, params2, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    //加载完成
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {

                    myProgressDialog.dismiss();
                    // A "status" key in the response is treated as failure, whatever its value.
                    // Otherwise code must be the Integer 0 for the data to be used.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);

                    if (map.containsKey("status")) {
                        Toast.makeText(SmokeSensationDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The (int) cast unboxes code. A missing or non-integer code throws,
                            // which the catch below reports as a parse failure.
                            if ((int) map.get("code") == 0) {
                                dataList2 = (List<Map<String, Object>>) map.get("data");
                                if (dataList2.size() != 0) {
                                    //报警信息 得到value
                                    getValue(response, 0);
                                    String preValue = value;
                                    for (int i = 0; i < dataList2.size(); i++) {
                                        // Each pass serializes map back to JSON with Gson and
                                        // parses it again to reach data[i]. The nested content and
                                        // msg are then parsed as getValue does.
                                        Gson gson = new Gson();
                                        String st = gson.toJson(map);
                                        JSONObject responseJson = JSON.parseObject(st);
                                        String data = responseJson.get("data").toString();
                                        JSONArray jsonArray = JSON.parseArray(data);
                                        JSONObject recordJson = jsonArray.getJSONObject(i);
                                        //报警内容
                                        String message = recordJson.get("content").toString();
                                        JSONObject contentJson = JSON.parseObject(message);
                                        String msg = contentJson.get("msg").toString();
                                        JSONObject msgJson = JSON.parseObject(msg);
                                        value = msgJson.get("value").toString();

                                        map1 = new HashMap<String, Object>();
                                        // 只处理带时间戳的记录
                                        if(recordJson.containsKey("time")) {
                                            // 报警信息重复去除
                                            String currentValue;
                                            // For i > 0, a record is skipped when its value equals
                                            // that of the last kept record. With values A, A, B,
                                            // B, A, rows 0, 2 and 4 are kept. If record 0 has no
                                            // time but is A, a following A is still dropped,
                                            // because the seed is A.
                                            if (i > 0) {
                                                getValue(response, i);
                                                currentValue = value;
                                                if (preValue.equals(currentValue)) {
                                                    continue;
                                                }
                                            } else {
                                                currentValue = preValue;
                                            }

                                            // Every field here must be present. A missing one
                                            // throws a NullPointerException and stops the loop.
                                            // Rows added before it stay in dataList, but no
                                            // adapter is set in that pass.
                                            String power = recordJson.get("power").toString();
                                            String time = recordJson.get("time").toString();
                                            String alarm = recordJson.get("alarm").toString();
                                            String fcAlarm = recordJson.get("fcAlarm").toString();
                                            String testAlarm = recordJson.get("testAlarm").toString();
                                            String state = recordJson.get("state").toString();
                                            String csq = recordJson.get("csq").toString();


                                            map1.put("power", power);
                                            map1.put("time", time);
                                            map1.put("alarm", alarm);
                                            map1.put("fcAlarm", fcAlarm);
                                            map1.put("testAlarm", testAlarm);
                                            map1.put("state", state);
                                            map1.put("csq", csq);

                                            dataList.add(map1);

                                            preValue = currentValue;
                                        }
                                    }
                                    // If no record survived, the battery icon and text are hidden.
                                    // The list keeps no adapter, and the other status views keep
                                    // their earlier text. An empty data array skips this whole
                                    // block.
                                    if (dataList.size() == 0) {
                                        img_ygxq_dl.setVisibility(View.GONE);
                                        tv_ygxq_dlxx.setVisibility(View.GONE);
                                    } else {
                                        // The header reflects the first kept row, which comes from
                                        // the lowest-indexed record that has a time.
                                        String power = dataList.get(0).get("power").toString();
                                        String alarm = dataList.get(0).get("alarm").toString();
                                        String fcAlarm = dataList.get(0).get("fcAlarm").toString();
                                        String testAlarm = dataList.get(0).get("testAlarm").toString();
                                        String csq = dataList.get(0).get("csq").toString();

                                        tv_xinhao.setText(csq);

                                        // The code string maps to a percentage in 10% steps, from
                                        // "0000" giving 0% to "1010" giving 100%; for example,
                                        // "0110" shows 60%. Any unlisted code leaves the battery
                                        // text unchanged.
                                        if ("1010".equals(power)) {
                                            tv_ygxq_dlxx.setText("100%");
                                        } else if ("1001".equals(power)) {
                                            tv_ygxq_dlxx.setText("90%");
                                        } else if ("1000".equals(power)) {
                                            tv_ygxq_dlxx.setText("80%");
                                        } else if ("0111".equals(power)) {
                                            tv_ygxq_dlxx.setText("70%");
                                        } else if ("0110".equals(power)) {
                                            tv_ygxq_dlxx.setText("60%");
                                        } else if ("0101".equals(power)) {
                                            tv_ygxq_dlxx.setText("50%");
                                        } else if ("0100".equals(power)) {
                                            tv_ygxq_dlxx.setText("40%");
                                        } else if ("0011".equals(power)) {
                                            tv_ygxq_dlxx.setText("30%");
                                        } else if ("0010".equals(power)) {
                                            tv_ygxq_dlxx.setText("20%");
                                        } else if ("0001".equals(power)) {
                                            tv_ygxq_dlxx.setText("10%");
                                        } else if ("0000".equals(power)) {
                                            tv_ygxq_dlxx.setText("0%");
                                        }
                                        // Only "0" shows 正常 in green. Any other value, such as
                                        // "1", shows 报警 in the alarm color. The same rule applies
                                        // to the tamper and test alarms below.
                                        if ("0".equals(alarm)) {
                                            tv_ygxq_ywbjzt.setText("正常");
                                            tv_ygxq_ywbjzt.setTextColor(getResources().getColor(R.color.green));
                                        } else {
                                            tv_ygxq_ywbjzt.setText("报警");
                                            tv_ygxq_ywbjzt.setTextColor(getResources().getColor(R.color.laser_color));
                                        }
                                        if ("0".equals(fcAlarm)) {
                                            tv_ygxq_fcbjzt.setText("正常");
                                            tv_ygxq_fcbjzt.setTextColor(getResources().getColor(R.color.green));
                                        } else {
                                            tv_ygxq_fcbjzt.setText("报警");
                                            tv_ygxq_fcbjzt.setTextColor(getResources().getColor(R.color.laser_color));
                                        }
                                        if ("0".equals(testAlarm)) {
                                            tv_ygxq_csbjzt.setText("正常");
                                            tv_ygxq_csbjzt.setTextColor(getResources().getColor(R.color.green));
                                        } else {
                                            tv_ygxq_csbjzt.setText("报警");
                                            tv_ygxq_csbjzt.setTextColor(getResources().getColor(R.color.laser_color));
                                        }

                                        // Each successful response builds a new adapter over the
                                        // shared dataList.
                                        smokeRunAdapter = new SmokeRunAdapter(dataList, SmokeSensationDetailActivity.this);
                                        list_ygxq_yxjl.setAdapter(smokeRunAdapter);
                                    }
                                }
                            } else {
                                // A nonzero code shows the server's msg text as the toast.
                                Toast.makeText(SmokeSensationDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            Log.e("error", e.getMessage());
                            Toast.makeText(SmokeSensationDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This outer catch covers only exceptions thrown while building and sending the
            // request. Errors inside the callbacks are handled there.
            e.printStackTrace();
        }
    }
}
