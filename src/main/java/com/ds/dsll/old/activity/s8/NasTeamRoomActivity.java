/*
 * Shows the teams of a NAS device for the current user, with a badge for transfers not yet done,
 * and opens team folders, team creation or the transfer list. The team list is posted through
 * HttpRequestManager on each resume and pull-to-refresh, and the reply comes back to this activity
 * through onGetData. The badge is counted again from stored transfer history on resume and
 * whenever event 55 reports a successful transfer. The deviceId, p2pId and deviceRelationId extras
 * read in initView feed both requests and every screen opened from here. onCreate sets getActivity
 * before initView and builds the event observer after it, so the views and ids exist before any
 * callback runs.
 */
package com.ds.dsll.old.activity.s8;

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
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.NasTeamListAdapter;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;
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

    public SmartRefreshLayout refreshLayout;//刷新控件

    public RecyclerView rv_all_file_list;

    public View statusBar;
    public Disposable disposable;
    public String deviceId = "";
    public String p2pId = "";
    public String deviceRelationId = "";
    public Intent intent;
    public String token = "";
    public String userId = "";
    public String name = "";
    public ImageView bar_back;
    public TextView bar_title;
    public NasTeamListAdapter nasTeamListAdapter;
    public ImageView img_not_data;
    public ImageView iv_nas_nav_upload;
    /**
     * Set to this in onCreate and used as the context for views, intents and the HTTP manager, so
     * it must be set before initView runs.
     */
    public Activity getActivity;
    public ImageView img_add_folder;
    public TextView tv_not_data;
    public TextView tv_not_upload_num;
    /**
     * Transfer records shown on the badge, filled again on each count.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();

    /**
     * Joins the records of transfer lists 0 and 1 for this p2pId and shows their total on the
     * badge: hidden at 0, the number itself for 1 to 9, "9+" above that. Example: 4 in one list
     * and 7 in the other give 11, shown as 9+.
     */
    private void getNotUploadFileNum() {
        //加载未传输
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        List<TransferHistory> upLoadingList = TransferHistoryDao.getTransferList(1, p2pId, false);
        upLoadNoList.addAll(upLoadingList);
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
     * Builds an intent for cls carrying the device, relation and p2p ids that the NAS screens
     * expect.
     */
    private Intent getSetIntent(Class<?> cls){
        Intent intent = new Intent(getActivity, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }

    /**
     * Posts deviceId and userId to the TEAMLIST URL. Registering this activity as callback lets
     * onGetData receive the reply, matched by that URL as tag.
     */
    private void getTeamList() {
        Map<String, String> param = new HashMap<>();
        param.put("deviceId", deviceId);
        param.put("userId", userId);
        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance(getActivity);
        httpRequestManager.addCallback(this);
        httpRequestManager.HttpPostRequest(getActivity, param, HttpUrl.TEAMLIST);
    }

    private void initDisposable() {
        // Only event 55 is handled. arg1 1 (success) counts the badge again, while 3 (md5
        // mismatch) and 2 (transfer ended) are only logged.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                switch (info.what) {
                    // transfer result event
                    case 55:
                        LogUtil.d("pcm", "TRANSFER_RESULT" + info.arg1);
                        if (info.arg1 == 1) {
                            LogUtil.d("pcm", "传输文件成功:");
                            getNotUploadFileNum();
                        } else if (info.arg1 == 3) {
                            LogUtil.d("pcm", "md5校验不正确:");
                        } else if (info.arg1 == 2) {
                            LogUtil.d("pcm", "传输结束：");
                        }
                        break;
                }
            }
        };
    }


    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // Sizes the placeholder view to the status bar height, because onCreate puts the screen
        // into full-screen mode.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rv_all_file_list = (RecyclerView) findViewById(R.id.rv_all_file_list);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        img_not_data = (ImageView) findViewById(R.id.img_not_data);
        iv_nas_nav_upload = (ImageView) findViewById(R.id.iv_nas_nav_upload);
        tv_not_upload_num = (TextView) findViewById(R.id.tv_not_upload_num);
        img_add_folder = (ImageView) findViewById(R.id.img_add_folder);
        tv_not_data = (TextView) findViewById(R.id.tv_not_data);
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
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        rv_all_file_list.setHasFixedSize(true);
        rv_all_file_list.setNestedScrollingEnabled(false);
        // A grid with one span lays the teams out as a single column.
        rv_all_file_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        nasTeamListAdapter = new NasTeamListAdapter(getActivity, new NasTeamListAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int pos, String createBy, String teamId, String pubId, String name) {
                // Opens the file manager on the tapped team, passing its creator, team id, pubId
                // and name along with file_type 66.
                startActivity(getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 66).putExtra("createBy",createBy).putExtra("teamId",teamId).putExtra("pubId",pubId).putExtra("teamName",name));
            }
        });
        rv_all_file_list.setAdapter(nasTeamListAdapter);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Blocks touches on the list while a refresh is running.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back icon and the title close the screen.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_team_room);
        getActivity = this;
        initView();
        // The observer is created after initView because its callback updates the badge view.
        initDisposable();
        Utils.fullScreen(getActivity,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the observer stops transfer events from reaching this destroyed screen.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh indicator is closed at once rather than on the reply; the list updates later
        // in onGetData.
        getTeamList();
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // There is no paging, so load-more just closes its indicator.
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counting on each resume picks up transfers that finished while another screen was shown.
        getNotUploadFileNum();
        getTeamList();
    }

    @Override
    public void onGetData(String tag, Map<String, Object> data, String msg) {
        // Only replies tagged TEAMLIST are handled. Their data list goes to the adapter first, and
        // an empty list swaps the RecyclerView for the no-data image and text.
        if (tag.equals(HttpUrl.TEAMLIST)) {
            //加载团队数据成功
            List teamListData = (List) data.get("data");
            nasTeamListAdapter.setData(teamListData);
            if (teamListData.size() > 0) {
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
}
