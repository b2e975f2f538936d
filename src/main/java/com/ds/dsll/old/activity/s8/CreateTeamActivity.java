/*
 * Lets the user name a new team for a NAS device and creates it in two asynchronous steps. A click
 * on the connect button asks the device session to create a public folder. The result comes back
 * as an event to the observer set up in onCreate, and only a valid folder id leads to the ADDTEAM
 * server request. A successful request opens NasAddTeamUserActivity with the new team's ids.
 * Separately, a badge on the upload icon shows how many not-yet-uploaded transfer records exist
 * for this device, refreshed on resume and after each successful transfer event.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements OnClickListener itself: initView registers this one listener on the back arrow,
 * title, connect button and upload icon, and onClick dispatches by view id.
 */
public class CreateTeamActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity getActivity;
    public TextView tv_connect;
    public ImageView iv_nas_nav_upload;
    public TextView tv_not_upload_num;
    public ImageView bar_back;
    public TextView bar_title;
    public EditText edit_team_name;
    /**
     * These empty defaults are replaced in initView by intent extras and UserData values;
     * getStringExtra yields null when an extra is absent, so these fields can end up null.
     */
    public String deviceId = "";
    public String p2pId = "";
    public String deviceRelationId = "";
    public String token = "";
    public String userId = "";
    public Intent intent;
    public View statusBar;
    /**
     * Holds the combined not-yet-uploaded transfer records for p2pId; it is rebuilt from
     * TransferHistoryDao on every recount, and only its size is used.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();
    /**
     * Subscription of the event observer; onDestroy disposes it so events stop reaching this
     * activity once it is gone.
     */
    public Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        getActivity = this;
        // initView must run first because it reads p2pId and the session values that the event
        // handler and createTeam later rely on.
        initView();
        Utils.fullScreen(getActivity, true);
        // The observer has to be live before any click on the connect button, since the
        // folder-creation result only arrives through it; onCreate finishes before any click is
        // handled.
        initDisposable();

    }

    private void ToastShow(String msg) {
        Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private void createPubFolder(String folderName) {
        // Nothing is returned here; the outcome is delivered later as event 63 and handled in
        // initDisposable. The 0L and empty-string arguments are passed as they stand.
        SessionManager.getInstance().clientSession.createPubFolder(folderName, 0L, "");
    }

    /**
     * teamId here is the folder id reported by the device, and it is sent to the server as
     * teamCode; the server's own team id comes back in the response's data field.
     */
    private void createTeam(int teamId, String teamName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("userId", userId);
            jsonObject.put("teamCode", teamId);
            jsonObject.put("teamName", teamName);
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            // Sent as a JSON body with the user's token in a header.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDTEAM, jsonObject.toString(),header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    ToastShow("创建团队失败，请检查网络");
                }

                @Override
                public void onResponse(String response) {
                    // A response carrying a status key is treated as a failure; otherwise code 0
                    // means success and data holds the new team's integer id.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws inside this try and ends in the
                            // parse-failure toast.
                            if ((Integer) map.get("code") == 0) {
                                int teamCode = (Integer) map.get("data");
                                // Registers this screen with CacheActivityUtils before leaving it;
                                // NasAddTeamUserActivity calls CacheActivityUtils.finishActivity
                                // when the flow ends.
                                CacheActivityUtils.addActivity(getActivity);
                                // The team id crosses as a String extra and the folder id as an
                                // int extra, matching getStringExtra and getIntExtra on the next
                                // screen; for example, data 42 and folder 7 give teamId "42" and
                                // teamCode 7.
                                startActivity(getSetIntent(NasAddTeamUserActivity.class)
                                        .putExtra("teamId", "" + teamCode)
                                        .putExtra("teamCode", teamId)
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastShow("解析失败");
                        }
                    } else {
                        ToastShow("获取数据失败");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取未上传的文件数目
    private void getNotUploadFileNum() {
        upLoadNoList.clear();
        // After the clear, the field is replaced by a fresh DAO result for first argument 0, and
        // the records for first argument 1 are appended to it.
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        List<TransferHistory> list = TransferHistoryDao.getTransferList(1, p2pId, false);
        upLoadNoList.addAll(list);
        // Badge rule: 0 hides it, 1 to 9 shows the exact count, and more than 9 shows 9+; for
        // example, 3 plus 9 records give 12, so the badge reads 9+.
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num.setVisibility(View.GONE);
        } else if (upLoadNoList.size() > 0 && upLoadNoList.size() <= 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText(upLoadNoList.size() + "");
        } else if (upLoadNoList.size() > 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("9+");
        }

    }

    private Intent getSetIntent(Class cls) {
        // Forwards deviceId, deviceRelationId and p2pId so the next screen works on the same
        // device; NasAddTeamUserActivity reads all three in its initView.
        Intent mIntent = new Intent(getActivity, cls);
        mIntent.putExtra("deviceId", deviceId);
        mIntent.putExtra("deviceRelationId", deviceRelationId);
        mIntent.putExtra("p2pId", p2pId);
        return mIntent;
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                // Only events 55 and 63 are handled; any other what value falls through the switch
                // untouched.
                switch (eventInfo.what) {
                    // transfer result
                    case 55:
                        com.ds.dsll.module.base.util.LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                        int arg1 = eventInfo.arg1;
                        // Only arg1 == 1 triggers a badge recount; values 2 and 3 are only logged.
                        if (arg1 == 1) {
                            com.ds.dsll.module.base.util.LogUtil.d("pcm", "传输文件成功:");
                            getNotUploadFileNum();
                        } else if (arg1 == 3) {
                            com.ds.dsll.module.base.util.LogUtil.d("pcm", "md5校验不正确:");
                        } else if (arg1 == 2) {
                            com.ds.dsll.module.base.util.LogUtil.d("pcm", "传输结束：");
                        }
                        break;
                    // public folder created
                    case 63:
                        // arg2 is cast to org.json.JSONObject, not fastjson; optInt yields 0 for
                        // an absent id, which is neither error code, so such an event reaches
                        // createTeam with id 0.
                        org.json.JSONObject jsonObject = (org.json.JSONObject) eventInfo.arg2;
                        int id = jsonObject.optInt("id");
                        String name = jsonObject.optString("name");
                        // -1 and -2 are the two rejected results; returning skips createTeam, so
                        // no server request is made for a folder that was not created.
                        if (id == -1) {
                            ToastUtil.makeText(getActivity, "团队文件名已存在").show();
                            return;
                        }
                        if (id == -2) {
                            ToastUtil.makeText(getActivity, "文件路径错误").show();
                            return;
                        }
                        createTeam(id, name);
                        break;
                }
            }
        };
    }

    private void initView() {
        statusBar = this.findViewById(R.id.statusBarView);

        ViewGroup.LayoutParams statusBarParams = statusBar.getLayoutParams();
        // Sizes the spacer view to the status bar height by editing its existing params object
        // before the first layout pass.
        statusBarParams.height = Utils.getStatusBarHeight(getActivity);
        bar_back = this.findViewById(R.id.bar_back);
        bar_title = this.findViewById(R.id.bar_title);
        tv_connect = this.findViewById(R.id.tv_connect);
        edit_team_name = this.findViewById(R.id.edit_team_name);
        iv_nas_nav_upload = this.findViewById(R.id.iv_nas_nav_upload);
        tv_not_upload_num = this.findViewById(R.id.tv_not_upload_num);

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        // The token and userId come from the logged-in user's data; createTeam sends both, the
        // token as a header.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_connect.setOnClickListener(this);
        iv_nas_nav_upload.setOnClickListener(this);

        bar_title.setText("创建团队");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_connect:
                // The name is trimmed, so a name made only of spaces counts as empty and is
                // rejected before any device call.
                String team_name = edit_team_name.getText().toString().trim();
                if (TextUtils.isEmpty(team_name)) {
                    ToastUtil.makeText(getActivity, "团队名称不可以为空").show();
                    return;
                }
                // Only the folder is requested here; the server-side team is created later, when
                // the device reports the folder id.
                createPubFolder(team_name);
                break;
            case R.id.iv_nas_nav_upload:
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recounting on every resume picks up transfers that finished while another screen, such
        // as the transfer list, was showing.
        getNotUploadFileNum();
    }
}
