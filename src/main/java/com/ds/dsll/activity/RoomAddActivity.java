/*
 * Creates a new entry on the server from a name the user types, then closes. onCreate hides the
 * title and inflates the layout, then initData binds the views, reads token, userName and userId
 * from user preferences, and wires the clicks. The commit click checks the trimmed text and passes
 * it to addRoom. addRoom shows a blocking progress dialog and posts a form with the user fields
 * and the token header. A response with code 0 sets a flag on the application object, broadcasts
 * "com.update" and finishes; any other code shows the server's msg.
 */
package com.ds.dsll.activity;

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
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyDate;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 新增房间
 */
public class RoomAddActivity extends AppCompatActivity {

    public TextView bar_title,tv_fzxz_commit;
    public ImageView img_fjxz_back;
    public EditText edit_fzxz_fzmc;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Filled from user preferences in initData, which must run before addRoom because the request
     * reads these fields. A key missing from the preferences map gives null here, not the empty
     * default.
     */
    public String token = "",userName = "",userId = "";
    public MyProgressDialog myProgressDialog;
    public MyApplication myApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_room_add);
        // Must follow setContentView, because initData calls findViewById and would get null views
        // before the layout is inflated.
        initData();
    }

    private void initData() {
        img_fjxz_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        edit_fzxz_fzmc = findViewById(R.id.edit_fzxz_fzmc);
        tv_fzxz_commit = findViewById(R.id.tv_fzxz_commit);

        bar_title.setText("场景新增");
        myApplication = (MyApplication) getApplication();

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userName = (String) sharePerenceUtils.getUserPreferences().get("userName");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        myApplication = (MyApplication) getApplication();

        img_fjxz_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the title closes the screen, the same as the back icon.
        bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_fzxz_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty. For example, "  null "
                // trims to "null", matches the literal check and shows the toast without sending a
                // request.
                String name = edit_fzxz_fzmc.getText().toString().trim();
                if (name == null || "".equals(name) || "null".equals(name)){
                    Toast.makeText(RoomAddActivity.this, "场景名称不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                addRoom(name);
            }
        });
    }

    /**
     * 新增房间
     */
    public void addRoom(String name){
        // A new dialog is built on each call and kept in the field so both callbacks can dismiss
        // it.
        myProgressDialog=new MyProgressDialog(this, R.style.dialog_progress);
        // Not cancelable, so the user cannot close the dialog while the request keeps running.
        // Both callbacks call dismiss.
        myProgressDialog.setCancelable(false);
        myProgressDialog.show();
        try {
            Map<String,Object> map = new HashMap<>();
            // userName is sent as both creator and createBy, and userId goes as uid.
            map.put("creator",userName);
            map.put("uid",userId);
            map.put("name",name);
            map.put("createBy",userName);
            map.put("createTime", MyDate.getTime());
            System.out.println("=========map==" + map);
            Map<String,String> headMap = new HashMap<>();
            headMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.ADDROOM, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failure only closes the dialog and logs; the user sees no message and
                    // stays on this screen.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    try {
                        // If the body is not JSON, or code is missing or not an Integer, the cast
                        // or unboxing throws and the catch below shows the generic failure toast.
                        Map<String, Object> hashMap = JSON.parseObject(response, Map.class);
                        if ((Integer) hashMap.get("code") == 0) {
                            Toast.makeText(RoomAddActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
                            // Other parts of the app can read the application flag and receive the
                            // "com.update" broadcast. RoomManagementActivity, which opens this
                            // screen, also refetches its list in onResume once finish returns to
                            // it.
                            myApplication.setAddRoomSuccess("新增分组成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(RoomAddActivity.this, (String) hashMap.get("msg"), Toast.LENGTH_SHORT).show();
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
}
