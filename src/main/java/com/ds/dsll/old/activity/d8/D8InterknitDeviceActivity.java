/*
 * Lists the devices linked to one D8 device, shows that device's invite code with a copy button,
 * and opens screens to add a link or inspect one. initData reads the token and the deviceId extra,
 * which setDataToView then uses to fetch the code. onResume reloads the list every time the screen
 * comes back to the front, so changes made in D8AddDeviceActivity or D8DeviceDetailsActivity show
 * on return. Both requests use OkhttpUtil with the token as a header and touch the views only when
 * the response code is 0.
 */
package com.ds.dsll.old.activity.d8;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.D8InterknitDeviceAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class D8InterknitDeviceActivity extends BaseActivity {
    public TextView bar_title;
    public TextView tv_device_code;
    public TextView tv_add_device;
    public String token = "";
    public Intent intent;
    public String deviceId = "";
    public RecyclerView rv_device_list;
    public D8InterknitDeviceAdapter d8InterknitDeviceAdapter;
    /**
     * Holds the last list returned by the server. Each successful reload replaces it as a whole
     * rather than merging into it.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public TextView tvCopy;

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_interknit_device;
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        bar_title = findViewById(R.id.center_text_view);
        tv_add_device = findViewById(R.id.tv_add_device);
        rv_device_list = findViewById(R.id.rv_device_list);
        tv_device_code = findViewById(R.id.tv_device_code);
        tvCopy = findViewById(R.id.tv_copy);

        bar_title.setText("设备互联");
        bar_title.setOnClickListener(this);
        tv_add_device.setOnClickListener(this);
        tvCopy.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_device_list.setLayoutManager(linearLayoutManager);
        d8InterknitDeviceAdapter = new D8InterknitDeviceAdapter(this, new D8InterknitDeviceAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, String deviceName) {

                // Row fields are read from the adapter's data at the clicked position.
                List<Map<String, Object>> data = d8InterknitDeviceAdapter.getData();

                String deviceDeviceId = data.get(position).get("id").toString();
                String inviteDeviceId = data.get(position).get("inviteDeviceid").toString();
                // permissionJson is stored in the row as a JSON string, so it is parsed again to
                // get the view flag for the details screen.
                Map<String, String> permission = JSON.parseObject((String) data.get(position).get("permissionJson"), Map.class);
                String view = permission.get("view");

                // The details screen receives this screen's own deviceId along with the row's id
                // and inviteDeviceid. It needs all three for its permission, rename and removal
                // requests.
                startActivity(new Intent(D8InterknitDeviceActivity.this, D8DeviceDetailsActivity.class).
                        putExtra("inviteDeviceId", inviteDeviceId).
                        putExtra("deviceId", deviceId).
                        putExtra("deviceDeviceId", deviceDeviceId).
                        putExtra("deviceName", deviceName).
                        putExtra("view", view));
            }
        });
        rv_device_list.setAdapter(d8InterknitDeviceAdapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, rather than once in initView, picks up links added or removed on the
        // screens this one opens.
        getDeviceList();
    }

    @Override
    public void handleClick(int btn) {
        super.handleClick(btn);

        switch (btn) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_add_device:
                startActivity(new Intent(this, D8AddDeviceActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.tv_copy:
                // Copies whatever the code label currently shows, so it copies the label's
                // existing text until the code request succeeds.
                copyTextToClipboard(this, tv_device_code.getText().toString());
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");


    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Depends on deviceId and token having been set in initData before this runs.
        viewOrCreateCode(HttpUrl.GENERATECODE);
    }


    private void viewOrCreateCode(String uri) {

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);

        Map<String, String> headParams = new HashMap<>();
        headParams.put("token", token);


        OkhttpUtil.okHttpGet(uri, params, headParams, new CallBackUtil.CallBackString() {


            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("邀请码失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("邀请码成功==" + response);
                Map<String, Object> RespoBean = JSON.parseObject(response, Map.class);


                // Integer.valueOf(0).equals avoids unboxing, so a missing or non-integer code
                // simply counts as failure. On failure the label keeps its current text and the
                // error is only logged.
                if (Integer.valueOf(0).equals(RespoBean.get("code"))) {
                    String str_data = (String) RespoBean.get("data");

                    Log.d("wzd", "str_data:" + str_data);

                    tv_device_code.setText(str_data);


                }


            }
        });
    }

    /**
     * 设备列表
     */
    private void getDeviceList() {

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);

        Map<String, String> headParams = new HashMap<>();
        headParams.put("token", token);


        OkhttpUtil.okHttpGet(HttpUrl.GETD8DEVICELIST, params, headParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> RespoBean = JSON.parseObject(response, Map.class);

                if (Integer.valueOf(0).equals(RespoBean.get("code"))) {
                    // The server's data array becomes the new list and is handed to the adapter in
                    // full.
                    dataList = (List<Map<String, Object>>) RespoBean.get("data");
                    d8InterknitDeviceAdapter.setData(dataList);
                }
            }
        });

    }

    /**
     * runOnUiThread lets this be called from any thread, because the clipboard write and the toast
     * then run on the UI thread. "playerId" is only the clip's descriptive label, not part of the
     * copied text.
     */
    public static void copyTextToClipboard(final Activity context, final String textToCopy) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ClipboardManager clipMan = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("playerId", textToCopy);
                clipMan.setPrimaryClip(clip);
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
