/*
 * Lets the user unbind one device from the account. On creation it reads name, deviceRelationId
 * and deviceId from the launching intent and shows the name. It then posts a share-user query, and
 * the callback fills shareUserQueryFailed and dataList. A tap on unbind branches on those two
 * fields: after a failed query it retries, with more than one entry it refuses, and otherwise it
 * asks for a typed confirmation before running UnbindTask. On success it sends event 600, closes
 * the activities registered with CacheActivityUtils (this one included) and unbinds any open
 * client session.
 */
package com.ds.dsll.old.activity.s8;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasUnbindActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title,tv_device,tv_unbind;

    /**
     * The "" defaults are replaced in initView by getStringExtra, so an extra missing from the
     * intent leaves the field null rather than empty.
     */
    public String name = "",deviceRelationId = "",token = "";
    public String deviceId = "";
    /**
     * Starts empty so the size check in onClick works before the query answers; a tap in that
     * window goes straight to the confirmation dialog.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Only the network-failure callback sets this. Any parsed response clears it, including an
     * error body, so the retry branch in onClick fires only after a transport failure.
     */
    private boolean shareUserQueryFailed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_unbind);

        Utils.fullScreen(this, true);
        initView();
    }

    private void deleteDeviceRelation(){
        new UnbindTask(deviceRelationId, new TaskResult() {
            @Override
            public void taskComplete(Object result) {
                EventBus.send(new EventInfo(600));
                Toast.makeText(NasUnbindActivity.this,"解绑成功",Toast.LENGTH_SHORT).show();
                // Registering this activity just before finishA8Activity makes that call close it
                // together with the other cached screens.
                CacheActivityUtils.addA8Activity(NasUnbindActivity.this);
                CacheActivityUtils.finishA8Activity();
                // No session may exist when unbinding from here, so it is checked before use.
                if(SessionManager.getInstance().clientSession!=null){
                    SessionManager.getInstance().clientSession.unbind();
                }
            }

            @Override
            public void taskFailed(int errCode, String msg) {
                Toast.makeText(NasUnbindActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    private void initView(){
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(this);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_device = findViewById(R.id.tv_device);
        tv_unbind = findViewById(R.id.tv_unbind);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);

        bar_title.setText("解绑设备");
        token = UserData.INSTANCE.getToken();
        name = getIntent().getStringExtra("name");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        deviceId = getIntent().getStringExtra("deviceId");
        tv_device.setText(name);
        // The request is asynchronous, so dataList and shareUserQueryFailed keep their defaults
        // until a callback runs.
        queryShareUserByDeviceId();
    }

    private void queryShareUserByDeviceId(){
        try {
            Map<String,String> params = new HashMap<>();
            params.put("deviceId",deviceId);
            Map<String,String> headMaps = new HashMap<>();
            headMaps.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYSHAREUSERBYDEVICEID, params, headMaps, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    shareUserQueryFailed = true;
                    Toast.makeText(NasUnbindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    shareUserQueryFailed = false;
                    Map<String, Object> data = JSON.parseObject(response, Map.class);
                    // A body with a "status" key is treated as an error and only produces a toast;
                    // only bodies without it are read for code and data.
                    if (!data.containsKey("status")) {
                        try {
                            // A missing or non-Integer code throws here and is caught below, which
                            // leaves dataList as it was.
                            Integer code = (Integer) data.get("code");
                            if (code==0){
                                // The list is replaced only when code is 0; any other code keeps
                                // the previous list.
                                dataList = (List<Map<String,Object>>) data.get("data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NasUnbindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bar_back||i==R.id.bar_title) {
            finish();
        } else if (i == R.id.tv_unbind) {
            // A failed query blocks unbinding; each tap re-issues the query, and a later response
            // clears the flag.
            if (shareUserQueryFailed){
                Toast.makeText(NasUnbindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                queryShareUserByDeviceId();
            }else if (dataList.size()>1){
                ActionSheet.showSheet(this,"请删除所有的共享账号后，再解绑设备","确定",0,new ActionSheet.OnActionSheetSelected(){

                    @Override
                    public void onClick(int whichButton) {

                    }
                });
            }else{
                // The user has to type the given phrase to confirm; the callback acts only on type
                // 200.
                ActionSheet.showCancellationDialog(this, "解绑设备", "请输入:“我要解绑设备”文字,确认操作", "我要解绑设备", "确定解绑", -1485982, new ActionSheet.OnCancellationSelected() {

                    @Override
                    public void onLiner(View view, int type, String value) {
                        if (type==200){
                            deleteDeviceRelation();
                        }
                    }

                },null);
            }
        }
    }
}
