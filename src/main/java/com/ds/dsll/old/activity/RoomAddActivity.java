/*
 * Lets the user name a new group and posts it to the add endpoint. onCreate sets the layout and
 * calls initData. initData binds the views, reads token, user name and user id from UserData, and
 * wires the clicks. The commit click validates the name and calls addRoom. On a zero response
 * code, addRoom records success on MyApplication, broadcasts the com.update action and finishes
 * the screen.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomAddActivity extends AppCompatActivity {

    private ImageView img_fjxz_back;
    private TextView bar_title;
    private EditText edit_fzxz_fzmc;
    private TextView tv_fzxz_commit;
    /**
     * These credentials are read once in initData and sent with the add request; they stay empty
     * strings until then.
     */
    private String token = "";
    private String userName = "";
    private String userId = "";


    private MyApplication myApplication;
    private MyProgressDialog myProgressDialog;

    private void initData() {
        img_fjxz_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        edit_fzxz_fzmc = findViewById(R.id.edit_fzxz_fzmc);
        tv_fzxz_commit = findViewById(R.id.tv_fzxz_commit);
        bar_title.setText("场景新增");

        myApplication = (MyApplication) getApplication();

        token = UserData.INSTANCE.getToken();
        userName = UserData.INSTANCE.getUserName();
        userId = UserData.INSTANCE.getUserId();

        myApplication = (MyApplication) getApplication();

        // The back image and the title both close the screen without saving.
        img_fjxz_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomAddActivity.this.finish();
            }
        });

        bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomAddActivity.this.finish();
            }
        });

        tv_fzxz_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String room = edit_fzxz_fzmc.getText().toString().trim();

                // The text is trimmed first, so input made only of whitespace is rejected; the
                // literal text null is rejected as well.
                if (room == null || "".equals(room) || "null".equals(room)) {
                    Toast.makeText(RoomAddActivity.this, "场景名称不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    addRoom(room);
                }
            }
        });
    }

    public void addRoom(String roomName) {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        // The dialog is not cancelable, so it stays up until one of the callbacks below dismisses
        // it.
        myProgressDialog.setCancelable(false);
        myProgressDialog.show();
        try {
            // These go as form fields. The user name fills both creator and createBy, and
            // createTime comes from MyDate.getTime().
            Map<String, String> map = new HashMap<>();
            map.put("creator", userName);
            map.put("uid", userId);
            map.put("name", roomName);
            map.put("createBy", userName);
            map.put("createTime", MyDate.getTime());

            Map<String, String> headMap = new HashMap<>();
            // The token travels as a request header, not as a form field.
            headMap.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.ADDROOM, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A transport failure only dismisses the dialog and logs it; the user sees no
                    // message and can tap commit again.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    try {
                        Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                        // The cast unboxes, so code must parse as an Integer. A missing or
                        // differently typed code throws into the catch below, which shows the
                        // generic failure toast.
                        int code = (int) responseMap.get("code");
                        if (code == 0) {
                            Toast.makeText(RoomAddActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
                            // Success leaves two signals for other screens, the application flag
                            // and the com.update broadcast, before finish closes this screen.
                            myApplication.setAddRoomSuccess("新增分组成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            sendBroadcast(intent);
                            RoomAddActivity.this.finish();
                        } else {
                            Toast.makeText(RoomAddActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RoomAddActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, because the window refuses
        // feature requests once content is set.
        setContentView(R.layout.activity_room_add);

        initData();
    }
}
