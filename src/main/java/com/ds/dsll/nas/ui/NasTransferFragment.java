/*
 * Shows the completed and pending transfer records for one direction in two lists, each with its
 * own NasFileTransferAdapter, and reloads both from TransferHistoryDao. onViewCreated reads the
 * arguments that getInstance stored before initView builds the adapters and initData loads them,
 * and the loads rely on that order. An EventObserver then pushes progress to pending rows and
 * reloads lists on transfer events until onDestroy disposes it. Only the completed list reports
 * selections: its callback drives the host activity's select bar and the delete console, and
 * tv_del removes the picked records through the client session.
 */
package com.ds.dsll.nas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.view.ActionSheet;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * nas文件传输界面
 */
public class NasTransferFragment extends Fragment implements View.OnClickListener {
    public RecyclerView completedListView;
    public RecyclerView waitingListView;
    /**
     * Transfer direction from the arguments, used for the DAO queries, both adapters and the event
     * filters.
     */
    public int direct;
    /**
     * Subscription created in onViewCreated and disposed in onDestroy or before a replacement is
     * made.
     */
    public Disposable disposable;
    /*Nas文件传输已完成列表的适配器*/
    public NasFileTransferAdapter completedAdapter;
    /*Nas文件传输等待列表的适配器*/
    public NasFileTransferAdapter waitingAdapter;
    /**
     * Hold the lists last read from the DAO; each refresh replaces the reference with a new
     * result.
     */
    public List<TransferHistory> waitingList = new ArrayList<>();
    public List<TransferHistory> completedList = new ArrayList<>();
    public String p2pId = "";
    public String deviceId = "";
    public String volume_path = "";
    public LinearLayout ll_control_console;

    public ImageView iv_upload_unfinished;//上传未完成
    public ImageView iv_upload_accomplish;//上传完成

    /**
     * Arguments go into a Bundle so a recreated fragment still receives them; onViewCreated reads
     * them back.
     */
    public static NasTransferFragment getInstance(String p2pId, int direct, String deviceId,String volume_path) {
        NasTransferFragment instance = new NasTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("p2pId", p2pId);
        bundle.putInt("direct", direct);
        bundle.putString("deviceId", deviceId);
        bundle.putString("volume_path", volume_path);
        instance.setArguments(bundle);
        return instance;
    }

    private void initData() {
        // Both refreshes need the adapters and placeholder images from initView, so this runs
        // after it.
        refreshCompletedList();
        refreshWaitingList();
    }
//初始化View
    private void initView(View view) {
        completedListView = view.findViewById(R.id.rv_upload_ok_list);
        waitingListView = view.findViewById(R.id.rv_upload_list);
        ll_control_console = view.findViewById(R.id.ll_control_console);//控制台删除按钮
        view.findViewById(R.id.tv_del).setOnClickListener(this);
        /*设置没有数据时的背景图*/
        iv_upload_accomplish = view.findViewById(R.id.iv_upload_accomplish);
        iv_upload_unfinished = view.findViewById(R.id.iv_upload_unfinished);
        // Both adapters get the same parameters, but only completedAdapter receives a callback
        // below.
        completedAdapter = new NasFileTransferAdapter(getActivity(), direct, p2pId, deviceId, volume_path);
        waitingAdapter = new NasFileTransferAdapter(getActivity(), direct, p2pId, deviceId, volume_path);
        completedListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        waitingListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        completedListView.setAdapter(completedAdapter);
        waitingListView.setAdapter(waitingAdapter);
        // Requires the host to be a NasFileTransferActivity because getActivity() is cast to it;
        // the console shows while at least one record is picked.
        completedAdapter.setCallback(new NasFileTransferAdapter.Callback() {
            @Override
            public void onSelected(List<TransferHistory> selectedList) {
                ((NasFileTransferActivity) getActivity()).setSelectBar(true, selectedList.size());
                /*控制台*/
                if (selectedList.size() > 0) {
                    ll_control_console.setVisibility(View.VISIBLE);
                } else {
                    ll_control_console.setVisibility(View.GONE);
                }
            }
        });
    }
//刷新已完成的列表
    private void refreshCompletedList() {
        completedList.clear();
        /*dao表的获取数据*/
        completedList = TransferHistoryDao.getTransferList(direct, p2pId, true);
        if (completedList.size() > 0) {
            iv_upload_accomplish.setVisibility(View.GONE);
        } else {
            iv_upload_accomplish.setVisibility(View.VISIBLE);
        }
        completedAdapter.setData(completedList);
    }
//刷新正在等待的列表
    private void refreshWaitingList() {
        waitingList.clear();
        waitingList = TransferHistoryDao.getTransferList(direct, p2pId, false);
        // An empty pending list shows its placeholder image instead.
        if (waitingList.size() > 0) {
            iv_upload_unfinished.setVisibility(View.GONE);
        } else {
            iv_upload_unfinished.setVisibility(View.VISIBLE);
        }
        waitingAdapter.setData(waitingList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_del) {
            String content = "是否删除该上传记录";
            // Only a which value of 200 runs the deletion; other values leave records and
            // selection unchanged.
            ActionSheet.showSheet(getActivity(), content, "确定删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int which) {
                    if (which == 200) {
                        for (int i = 0; i < completedAdapter.getSelectedList().size(); i++) {
                            // Each selected record is passed to deleteTransfer with 0; the list is
                            // then reloaded, and leaving edit mode clears the selection before the
                            // host's select bar is reset.
                            SessionManager.getInstance().clientSession.deleteTransfer(completedAdapter.getSelectedList().get(i), 0);
                        }
                        refreshCompletedList();
                        ll_control_console.setVisibility(View.GONE);
                        completedAdapter.setEditMode(false);
                        ((NasFileTransferActivity) getActivity()).setSelectBar(false, 0);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nas_file_fransfer_upload_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            p2pId = getArguments().getString("p2pId");
            direct = getArguments().getInt("direct");
            deviceId = getArguments().getString("deviceId");
            volume_path = getArguments().getString("volume_path");
        }
        initView(view);
        initData();
        // Disposing any earlier observer first keeps a recreated view in the same fragment from
        // having two observers refreshing the lists.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                switch (event.what) {
                    // Event 54 carries a NotifyInfo in arg2; progress goes only to the pending
                    // list and only when its direct is 0, whatever this fragment's direct is.
                    case 54: {
                        NotifyInfo info = (NotifyInfo) event.arg2;
                        if (info.direct == 0) {
                            waitingAdapter.setProgress(info.transferId, info.transfered);
                        }
                        break;
                    }
                    // Event 55 reloads both lists when the NotifyInfo's direct matches; arg1
                    // values 3 and 1 only change what is logged.
                    case 55: {
                        NotifyInfo info = (NotifyInfo) event.arg2;
                        if (info.direct == direct) {
                            if (event.arg1 == 3) {
                                LogUtil.d("pcm","TRANSFER_RESULT: data error");
                            } else if (event.arg1 == 1) {
                                LogUtil.d("pcm", "TRANSFER_RESULT: success");
                            }
                            refreshCompletedList();
                            refreshWaitingList();
                        }
                        break;
                    }
                    // Events 56 and 57 compare arg1 with direct instead of reading a NotifyInfo,
                    // and reload the pending or the completed list respectively.
                    case 56: {
                        if (event.arg1 == direct) {
                            LogUtil.d("pcm", "REFRESH_RUNNING_HISTORY");
                            refreshWaitingList();
                        }
                        break;
                    }
                    case 57: {
                        if (event.arg1 == direct) {
                            LogUtil.d("pcm", "REFRESH_COMPLETED_HISTORY");
                            refreshCompletedList();
                        }
                        break;
                    }
                    // Event 58 shows its toast whatever the direction.
                    case 58: {
                        ToastUtil.getInstance(getActivity(), "设备忙，请稍后重试").show();
                        break;
                    }
                }
            }
        };
    }
//选择文件的模式(全选，取消选择)
    public void selectAll(int mode) {
        // Mode 1 selects every completed record and other values clear the selection; the
        // adapter's callback then updates the console and select bar.
        completedAdapter.setSelect(mode);
    }
    //编辑模式
    public void setEditMode(boolean editMode) {
        // The console is hidden here directly because the adapter's setEditMode does not invoke
        // the selection callback.
        completedAdapter.setEditMode(editMode);
        ll_control_console.setVisibility(View.GONE);
    }
}
