/*
 * Lets the user name a new team, asks the p2p client session to create a shared folder with that
 * name, and, when the folder result arrives as an event, registers the team with the backend using
 * the returned folder id as teamCode. The flow is split across two asynchronous steps: onClick
 * only starts createPubFolder, and createTeam runs later from the observer built in
 * initDisposable. On backend success this activity is cached and the member-picking screen is
 * opened with the new teamId and teamCode. A badge counting unfinished transfers for this p2pId is
 * refreshed on every resume and after each successful transfer event. Device ids from the
 * launching intent and token/userId from preferences are read once in initView and reused by every
 * request and forwarded intent.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.ui.NasFileTransferActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CreateTeamActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView bar_title;
    public ImageView bar_back;
    public TextView tv_connect;
    public View statusBar;
    /**
     * Holds this activity as a context; it is set in onCreate before initView, which already
     * passes it to Utils and SharePerenceUtils.
     */
    public Activity getActivity;
    public Intent intent;
    public String deviceId = "";
    public String p2pId = "";
    public String deviceRelationId = "";

    public EditText edit_team_name;
    public String token = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Event subscription created in initDisposable; disposed in onDestroy so no events reach this
     * activity after it is gone.
     */
    public Disposable disposable;
    public String userId = "";
    public ImageView iv_nas_nav_upload;
    public TextView tv_not_upload_num;
    /**
     * Rebuilt on each getNotUploadFileNum call; only its size is used, to drive the badge.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();

    private void ToastShow(String msg) {
        Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        //设置状态栏高度
        statusBar = (View)findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        edit_team_name = (EditText) findViewById(R.id.edit_team_name);
        iv_nas_nav_upload = findViewById(R.id.iv_nas_nav_upload);
        tv_not_upload_num = findViewById(R.id.tv_not_upload_num);
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // Both values are cast straight from the preferences map; whatever is stored there is sent
        // as the token header and the userId body field.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_connect.setOnClickListener(this);
        iv_nas_nav_upload.setOnClickListener(this);
        bar_title.setText("创建团队");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_connect:
                // Trimming makes a whitespace-only name count as empty, e.g. "   " becomes "" and
                // only a toast is shown.
                String teamName = edit_team_name.getText().toString().trim();
                if (TextUtils.isEmpty(teamName)) {
                    ToastUtil.getInstance(getActivity, "团队名称不可以为空").show();
                    return;
                }
                //团队名称不能重复
                createPubFolder(teamName);
                // No backend call happens here; createTeam runs only once the folder-creation
                // event comes back.
                break;
            case R.id.bar_back:
            // Tapping the title acts the same as the back arrow.
            case R.id.bar_title:
                finish();
                break;
            case R.id.iv_nas_nav_upload:
                //进入上传
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        // Must be assigned before initView, since initView uses it as the context for the
        // status-bar height and preferences.
        getActivity = this;
        initView();
        //沉浸式状态栏
        Utils.fullScreen(getActivity, true);


        // Registered after initView, so the badge view exists when a transfer event calls
        // getNotUploadFileNum.
        initDisposable();
    }

    /**
     * Sends the device, user, folder id and name as a JSON body; teamCode is the id reported by
     * the folder-creation event, not a value chosen here.
     */
    private void createTeam(int teamCode, String pubName) {
        try {
            JSONObject para = new JSONObject();
            para.put("deviceId", deviceId);
            para.put("userId", userId);
            para.put("teamCode", teamCode);
            para.put("teamName", pubName);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            System.out.println("=======headerMap=json====" + para.toString());

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDTEAM, para.toString(), headerMap,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                            ToastShow("创建团队失败，请检查网络");
                        }

                        @Override
                        public void onResponse(String resposnse) {
                            System.out.println("======response==5555=" + resposnse);
                            // A "status" key in the reply is treated as an error response;
                            // otherwise "code" decides the outcome.
                            Map<String, Object> map = JSON.parseObject(resposnse, Map.class);
                            if (!map.containsKey("status")) {
                                try {
                                    // If "code" is missing or not an int, the cast throws and the
                                    // catch below shows the parse-failure toast; a nonzero code
                                    // shows nothing.
                                    int code = (int) map.get("code");
                                    if (code == 0) {
                                        // teamId is forwarded as a string (12 becomes "12") while
                                        // teamCode stays an int, matching getStringExtra and
                                        // getIntExtra on the receiving side.
                                        int teamId = (int) map.get("data");
                                        // NasAddTeamUserActivity calls
                                        // CacheActivityUtils.finishActivity before finishing
                                        // itself, pairing with this addActivity.
                                        CacheActivityUtils.addActivity(getActivity);
                                        startActivity(getSetIntent(NasAddTeamUserActivity.class)
                                                .putExtra("teamId", teamId + "")
                                                .putExtra("teamCode", teamCode)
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

    //p2p创建共享文件夹
    private void createPubFolder(String folderName) {
        // The result of this call is not returned; it arrives later as event 63 handled in
        // initDisposable.
        SessionManager.getInstance().clientSession.createPubFolder(folderName, 0L, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新上传提示条数
        getNotUploadFileNum();
    }

    private void getNotUploadFileNum() {
        upLoadNoList.clear();
        // Merges the lists for types 0 and 1 with the false flag for this p2pId; their combined
        // size is the badge count.
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));
        // Badge rule: 0 hides it, 1 to 9 shows the exact number, 10 or more shows "9+", e.g. 12
        // entries show "9+".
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

    /**
     * Every screen opened from here receives the same three device extras read in initView.
     */
    private Intent getSetIntent(Class cls) {
        Intent i = new Intent(getActivity, cls);
        i.putExtra("deviceId", deviceId);
        i.putExtra("deviceRelationId", deviceRelationId);
        i.putExtra("p2pId", p2pId);
        return i;
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {

                // what selects the event kind; for kind 55, arg1 gives the transfer outcome and
                // only outcome 1 refreshes the badge.
                int type = eventInfo.what;
                switch (type) {
                    // file transfer result
                    case 55:
                        com.ds.dsll.rtc.util.LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                        switch (eventInfo.arg1) {
                            case 1:
                                com.ds.dsll.rtc.util.LogUtil.d("pcm", "传输文件成功:");
                                getNotUploadFileNum();
                                break;
                            case 2:
                                com.ds.dsll.rtc.util.LogUtil.d("pcm", "传输结束：");
                                break;
                            case 3:
                                com.ds.dsll.rtc.util.LogUtil.d("pcm", "md5校验不正确:");
                                break;
                        }

                        break;
                    // public folder creation result
                    case 63:
                        //通过p2prtc创建团队成功会返回一个团队code,code将用来传给后台创建团队
                        org.json.JSONObject jsonObject = (org.json.JSONObject) eventInfo.arg2;
                        // arg2 is cast to an org.json object; optInt yields 0 when "id" is absent,
                        // and that 0 goes on to createTeam like any other id.
                        int teamCode = jsonObject.optInt("id");
                        String pubName = jsonObject.optString("name");
                        // -1 and -2 are folder-creation rejections (name already exists, bad path
                        // per the toasts); returning here skips the backend call.
                        if (teamCode == -1) {
                            ToastUtil.getInstance(getActivity, "团队文件名已存在").show();
                            return;
                        } else if (teamCode == -2) {
                            ToastUtil.getInstance(getActivity, "文件路径错误").show();
                            return;
                        }

                        createTeam(teamCode, pubName);
                        break;
                    default:
                        break;
                }

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
