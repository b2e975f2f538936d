/*
 * Edits the emergency contact phone number of one device. initView reads the token from
 * preferences, reads the device extras, and shows the number passed in as the starting text.
 * Tapping commit trims the field and sends it with deviceId as a GET. The screen closes only when
 * the reply's code is 0.
 */
package com.ds.dsll.activity.d8;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8UpdateSosPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title, tv_commit;
    public EditText edit_sos_phone;
    /**
     * All start empty and are replaced from preferences and intent extras in initView.
     */
    public String token = "", deviceId = "", deviceRelationId = "",sosPhone = "";
    public SharePerenceUtils sharePerenceUtils;

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_commit = findViewById(R.id.tv_commit);
        edit_sos_phone = findViewById(R.id.edit_sos_phone);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        deviceId = getIntent().getStringExtra("deviceId");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        // The number passed in by the caller becomes the editable starting value.
        sosPhone = getIntent().getStringExtra("sosPhone");
        edit_sos_phone.setText(sosPhone);

        bar_title.setText("紧急联系人设置");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    /**
     * 修改紧急联系人
     */
    private void updateSosPhone(String sosPhone){
        // No format or empty check is made, so an empty field is sent as an empty sosPhone.
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        map.put("sosPhone", sosPhone);
        System.out.println("=======map=====" + map);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.UPDATED8SOSPHONE, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("修改紧急联系人失败");
                Toast.makeText(D8UpdateSosPhoneActivity.this, "修改紧急联系人失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("修改紧急联系人成功==" + response);
                Map<String, Object> data_map = JSON.parseObject(response, Map.class);
                // A missing code throws inside the callback. A non-zero code shows nothing and
                // leaves the screen open for another try.
                int status = (int) data_map.get("code");
                if (status == 0) {
                    Toast.makeText(D8UpdateSosPhoneActivity.this, "修改紧急联系人成功", Toast.LENGTH_SHORT).show();
                    // Closing only on success keeps the typed number on screen after a failed
                    // update.
                    D8UpdateSosPhoneActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_commit:
                // Trimming drops surrounding spaces, so " 13800 " is sent as "13800".
                updateSosPhone(edit_sos_phone.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_d8_update_sos_phone);
        initView();
    }
}
