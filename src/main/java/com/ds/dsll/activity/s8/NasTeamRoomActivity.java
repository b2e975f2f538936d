/*
 * Lists the teams on a device and shows a badge for pending file transfers. On each onResume it
 * recounts pending transfers from the local transfer database and asks HttpRequestManager for the
 * team list. The reply comes back through onGetData, which fills the adapter and switches between
 * list and empty placeholder. An EventObserver made in onCreate and disposed in onDestroy recounts
 * the badge when a transfer succeeds. Tapping a team opens the file manager for that team, and the
 * header actions open team creation and the transfer screen. Every screen opened here gets the
 * device ids through getSetIntent.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.adapter.NasTeamListAdapter;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.ui.NasFileTransferActivity;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NasTeamRoomActivity extends AppCompatActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, HttpRequestManager.Callback {

    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView rv_all_file_list;
    public SmartRefreshLayout refreshLayout;
    /**
     * Holds this activity and is used as the Context for views, preferences, intents and the
     * request manager.
     */
    public Activity getActivity;
    public Intent intent;
    public ImageView img_not_data, img_add_folder;
    public TextView tv_not_data, tv_not_upload_num;
    public String deviceId = "";//设备ID
    public String p2pId = "";//p2p id
    public String deviceRelationId = "";//设备关系ID
    public Disposable disposable;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    public NasTeamListAdapter nasTeamListAdapter;
    public ImageView iv_nas_nav_upload;

    /**
     * Holds the combined pending transfers counted for the badge; it is reassigned on each count.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();
    public View statusBar;
    public String name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_team_room);
        getActivity = this;
        initView();
        initDisposable();
        // Called after initView; the status-bar placeholder view's height was already set to the
        // system status-bar height.
        Utils.fullScreen(getActivity, true);
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);

        refreshLayout = findViewById(R.id.refreshLayout);
        rv_all_file_list = findViewById(R.id.rv_all_file_list);
        bar_back = findViewById(R.id.bar_back);

        bar_title = findViewById(R.id.bar_title);
        img_not_data = findViewById(R.id.img_not_data);
        iv_nas_nav_upload = findViewById(R.id.iv_nas_nav_upload);
        tv_not_upload_num = findViewById(R.id.tv_not_upload_num);
        img_add_folder = findViewById(R.id.img_add_folder);
        tv_not_data = findViewById(R.id.tv_not_data);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        img_add_folder.setOnClickListener(this);
        iv_nas_nav_upload.setOnClickListener(this);

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");

        name = intent.getStringExtra("name");
        bar_title.setText(name);

        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        // userId is sent with deviceId in each team-list request.
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        rv_all_file_list.setHasFixedSize(true);
        rv_all_file_list.setNestedScrollingEnabled(false);
        // A one-column grid lays the teams out as a single vertical list.
        rv_all_file_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        ///////////////////////////////团队列表/////////////////////////////////
        nasTeamListAdapter = new NasTeamListAdapter(getActivity, new NasTeamListAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int pos, String createBy, String teamId, String pubId, String teamName) {
                // Opens the file manager with the fixed file_type value 66 plus the tapped team's
                // creator, ids and name, along with the device ids.
                startActivity(getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 66).putExtra("createBy", createBy)
                        .putExtra("teamId", teamId).putExtra("pubId", pubId).putExtra("teamName", teamName));
            }
        });
        rv_all_file_list.setAdapter(nasTeamListAdapter);

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Content does not take touches while a refresh is running.
        refreshLayout.setDisableContentWhenRefresh(true);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.img_add_folder:
                startActivity(getSetIntent(CreateTeamActivity.class));
                break;
            case R.id.iv_nas_nav_upload:
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are reloaded each time the screen comes to the front, so teams made in
        // CreateTeamActivity and transfers finished elsewhere show up.
        getNotUploadFileNum();
        getTeamList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops transfer events from reaching this activity after it is destroyed.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getTeamList();
        // The refresh indicator ends as soon as the request is sent, not when data arrives; the
        // list changes later in onGetData.
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // There is no paging; load-more only ends its indicator.
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void onGetData(String url, Map<String, Object> ret, String tag) {
        // Only the team-list URL is handled here; replies for other URLs are ignored.
        if (url.equals(HttpUrl.TEAMLIST)) {
            List teamBeanList = (List) ret.get("data");
            nasTeamListAdapter.setData(teamBeanList);
            // An empty team list hides the list and shows the image and text placeholders.
            if (teamBeanList.size() > 0) {
                rv_all_file_list.setVisibility(View.VISIBLE);
                img_not_data.setVisibility(View.GONE);
                tv_not_data.setVisibility(View.GONE);
            } else {
                rv_all_file_list.setVisibility(View.GONE);
                img_not_data.setVisibility(View.VISIBLE);
                tv_not_data.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // 55: transfer result event
                if (event.what == 55) {
                    LogUtil.d("pcm", "TRANSFER_RESULT" + event.arg1);
                    // Only arg1 1 (success) recounts the badge; 2 and 3 are only logged.
                    switch (event.arg1) {
                        case 1:
                            LogUtil.d("pcm", "传输文件成功:");
                            getNotUploadFileNum();
                            break;
                        case 2:
                            LogUtil.d("pcm", "传输结束：");
                            break;
                        case 3:
                            LogUtil.d("pcm", "md5校验不正确:");
                            break;
                    }
                }
            }
        };
    }

    private Intent getSetIntent(Class cls) {
        Intent intent = new Intent(getActivity, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }

    /**
     * 获取数据库中未上传的文件数量
     */
    private void getNotUploadFileNum() {
        // The list is rebuilt from the union of the DAO results for 0 and 1 under this p2pId with
        // false, not kept up to date bit by bit.
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        List<TransferHistory> upLoadNoList1 = TransferHistoryDao.getTransferList(1, p2pId, false);
        upLoadNoList.addAll(upLoadNoList1);
        // The badge is hidden at 0, shows the count from 1 to 9, and "9+" above 9; e.g. 4 pending
        // shows "4" and 12 shows "9+".
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num.setVisibility(View.GONE);
        } else if (upLoadNoList.size() > 0 && upLoadNoList.size() <= 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("" + upLoadNoList.size());
        } else if (upLoadNoList.size() > 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("9+");
        }
    }

    private void getTeamList() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userId", userId);
        HttpRequestManager mHttpRequestManager = HttpRequestManager.getInstance(getActivity);
        // Registers this activity so the manager's reply reaches onGetData, then posts deviceId
        // and userId to the team-list URL.
        mHttpRequestManager.addCallback(this);
        mHttpRequestManager.HttpPostRequest(getActivity, params, HttpUrl.TEAMLIST);
    }
}
