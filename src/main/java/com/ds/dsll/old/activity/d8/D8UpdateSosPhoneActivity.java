/*
 * Edits one emergency contact number for a device. The current number and the device ids come from
 * the launching Intent, and the field is prefilled with that number. The commit button sends the
 * trimmed text as a GET with deviceId and sosPhone as parameters and the login token as a header,
 * and closes the screen on result code 0.
 */
package com.ds.dsll.old.activity.d8;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8UpdateSosPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView bar_title, tv_commit;
    public ImageView bar_back;
    public EditText edit_sos_phone;
    /**
     * The Intent extras replace these defaults in initView, so a missing extra leaves null.
     */
    public String token = "", deviceId = "", deviceRelationId = "", sosPhone = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_update_sos_phone);
        initView();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_commit = findViewById(R.id.tv_commit);
        edit_sos_phone = findViewById(R.id.edit_sos_phone);

        token = UserData.INSTANCE.getToken();

        this.deviceId = getIntent().getStringExtra("deviceId");
        this.deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        this.sosPhone = getIntent().getStringExtra("sosPhone");
        // Prefilled with the passed number, so committing without changes sends the same number
        // again.
        edit_sos_phone.setText(this.sosPhone);
        bar_title.setText("紧急联系人设置");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            // Back and title both close the screen without saving.
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_commit:
                // Trimmed before sending, so leading and trailing spaces never reach the server.
                updateSosPhone(edit_sos_phone.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * 更新紧急联系人
     */
    private void updateSosPhone(String sosPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("sosPhone", sosPhone);

        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.UPDATED8SOSPHONE, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure is logged and shown to the user, and the screen stays open.
                LogUtil.e("修改紧急联系人失败");
                // The toast text matches the log message.
                Toast.makeText(D8UpdateSosPhoneActivity.this, "修改紧急联系人失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("修改紧急联系人成功==" + response);
                final Map res = JSON.parseObject(response, Map.class);
                // Any other code keeps the screen open and shows nothing.
                if ((int) res.get("code") == 0) {
                    Toast.makeText(D8UpdateSosPhoneActivity.this, "修改紧急联系人成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }


}
