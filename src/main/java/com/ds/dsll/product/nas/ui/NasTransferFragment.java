/*
 * Shows one direction of NAS file transfers as two lists, unfinished and completed, each loaded
 * from TransferHistoryDao on a worker thread and handed to its own NasFileTransferAdapter on the
 * UI thread. onViewCreated reads the arguments set by getInstance before it builds the views and
 * adapters. It then subscribes an event observer that updates progress, or reloads one or both
 * lists, when transfer events for the same direction arrive. The host activity drives selection
 * and edit mode on the completed list. The delete button removes the selected records through
 * SessionManager's client session after a confirmation sheet.
 */
package com.ds.dsll.product.nas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.tool.ThreadPoolManager;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NasTransferFragment extends Fragment implements View.OnClickListener {
    public ImageView iv_upload_unfinished;
    public ImageView iv_upload_accomplish;
    public RecyclerView waitingListView;
    public NasFileTransferAdapter waitingAdapter;
    public RecyclerView completedListView;
    public NasFileTransferAdapter completedAdapter;

    /**
     * The transfer direction this fragment shows: it filters incoming events, feeds the DAO
     * queries and is passed to both adapters.
     */
    public int direct;
    /**
     * Each refresh replaces this list rather than refilling it: the worker thread assigns the list
     * the DAO returns, and the UI runnable passes that same object to the adapter.
     */
    public List<TransferHistory> waitingList = new ArrayList<>();
    public List<TransferHistory> completedList = new ArrayList<>();
    /**
     * These stay empty until onViewCreated copies the arguments, and the adapters are created only
     * after that, so they receive the copied values.
     */
    public String p2pId = "";
    public String deviceId = "";
    public String volume_path = "";
    public LinearLayout ll_control_console;

    /**
     * Stores all four values in the arguments Bundle, so they survive the system recreating the
     * fragment and can be read back in onViewCreated.
     */
    public static NasTransferFragment getInstance(String p2pId, int direct, String deviceId, String volume_path) {
        NasTransferFragment nasFileTransferFragment = new NasTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("p2pId", p2pId);
        bundle.putInt("direct", direct);
        bundle.putString("deviceId", deviceId);
        bundle.putString("volume_path", volume_path);
        nasFileTransferFragment.setArguments(bundle);
        return nasFileTransferFragment;
    }

    /**
     * The event subscription created in onViewCreated; onDestroy disposes it so no events reach
     * the fragment after it is gone.
     */
    public Disposable disposable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInstance always sets arguments; without them the strings keep their empty defaults
        // and direct stays 0.
        if (getArguments() != null) {
            p2pId = getArguments().getString("p2pId");
            direct = getArguments().getInt("direct");
            deviceId = getArguments().getString("deviceId");
            volume_path = getArguments().getString("volume_path");
        }

        // initView must run first because the refreshes started by initData write into the
        // adapters and image views it assigns.
        initView(view);
        initData();

        // onViewCreated can run again on the same instance when its view is recreated, so any
        // older observer is released before a new one subscribes.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 54: // transfer progress
                        NotifyInfo notifyInfo = (NotifyInfo) eventInfo.arg2;
                        // Progress is applied only for notifications whose direct is 0, and only
                        // to the waiting list, where it is matched by transferId.
                        if (notifyInfo.direct == 0) {
                            waitingAdapter.setProgress(notifyInfo.transferId, notifyInfo.transfered);
                        }
                        break;
                    case 55: // transfer result
                        // This local shadows the field: it holds arg1 and only chooses the log
                        // line, while the filter below compares the NotifyInfo direct with the
                        // field.
                        int direct = eventInfo.arg1;
                        NotifyInfo info = (NotifyInfo) eventInfo.arg2;
                        if (info.direct == NasTransferFragment.this.direct) {
                            if (direct == 3) {
                                LogUtil.d("pcm", "TRANSFER_RESULT: data error");
                            } else if (direct == 1) {
                                LogUtil.d("pcm", "TRANSFER_RESULT: success");
                            }
                            // A finished transfer leaves the waiting list and joins the completed
                            // one, so both lists are reloaded.
                            refreshCompletedList();
                            refreshWaitingList();
                        }
                        break;
                    case 57: // refresh completed history
                        int d = eventInfo.arg1;
                        if (d == NasTransferFragment.this.direct) {
                            LogUtil.d("pcm", "REFRESH_COMPLETED_HISTORY");
                            refreshCompletedList();
                        }
                        break;

                    case 58: // device is busy
                        ToastUtil.makeText(getActivity(), "设备忙，请稍后重试").show();
                        break;
                    case 56: // refresh running history
                        // Reuses the d declared under case 57, because all the cases share one
                        // switch block scope.
                        d = eventInfo.arg1;
                        if (d == NasTransferFragment.this.direct) {
                            LogUtil.d("pcm", "REFRESH_RUNNING_HISTORY");
                            refreshWaitingList();
                        }
                        break;
                    default:
                        break;
                }
            }

        };

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nas_file_fransfer_upload_layout, container, false);
    }

    private void initView(View view) {
        // The completed list is bound to rv_upload_ok_list and the waiting list to rv_upload_list.
        completedListView = view.findViewById(R.id.rv_upload_ok_list);
        waitingListView = view.findViewById(R.id.rv_upload_list);
        ll_control_console = view.findViewById(R.id.ll_control_console);
        view.findViewById(R.id.tv_del).setOnClickListener(this);
        iv_upload_accomplish = view.findViewById(R.id.iv_upload_accomplish);
        iv_upload_unfinished = view.findViewById(R.id.iv_upload_unfinished);

        // Both adapters get identical settings; they differ only in the lists the refresh methods
        // hand them.
        completedAdapter = new NasFileTransferAdapter(getActivity(), direct, deviceId, p2pId, volume_path);
        waitingAdapter = new NasFileTransferAdapter(getActivity(), direct, deviceId, p2pId, volume_path);
        completedListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        waitingListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        completedListView.setAdapter(completedAdapter);
        waitingListView.setAdapter(waitingAdapter);

        // Only the completed list reports selections, and the cast requires the host to be
        // NasFileTransferActivity. The delete console shows only while something is selected: 2
        // selected shows it, 0 hides it.
        completedAdapter.setCallback(new NasFileTransferAdapter.Callback() {
            @Override
            public void onSelected(List<TransferHistory> selectedList) {
                ((NasFileTransferActivity) getActivity()).setSelectBar(true, selectedList.size());
                if (selectedList.size() > 0) {
                    ll_control_console.setVisibility(View.VISIBLE);
                } else {
                    ll_control_console.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initData() {
        refreshCompletedList();
        refreshWaitingList();
    }


    private void refreshCompletedList() {
        // The clear runs on the calling thread. The DAO query and the list swap run on the pool
        // thread, and the third argument is true here but false in refreshWaitingList.
        completedList.clear();
        ThreadPoolManager.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                completedList = TransferHistoryDao.getTransferList(direct, p2pId, true);
                FragmentActivity activity = getActivity();
                // If the fragment was detached during the query, there is no activity to post to,
                // so the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result shows the iv_upload_accomplish placeholder; any records
                        // hide it.
                        if (completedList.size() > 0) {
                            iv_upload_accomplish.setVisibility(View.GONE);
                        } else {
                            iv_upload_accomplish.setVisibility(View.VISIBLE);
                        }
                        completedAdapter.setData(completedList);
                    }
                });
            }
        });

    }

    /**
     * Follows the same flow as refreshCompletedList, but passes false as the DAO's last argument
     * and updates the unfinished placeholder and the waiting adapter.
     */
    private void refreshWaitingList() {
        waitingList.clear();
        ThreadPoolManager.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                waitingList = TransferHistoryDao.getTransferList(direct, p2pId, false);
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitingList.size() > 0) {
                            iv_upload_unfinished.setVisibility(View.GONE);
                        } else {
                            iv_upload_unfinished.setVisibility(View.VISIBLE);
                        }
                        waitingAdapter.setData(waitingList);
                    }
                });
            }
        });

    }


    /**
     * Called by the host to change selection; select is passed unchanged to the completed adapter,
     * the only list that supports selecting.
     */
    public void selectAll(int select) {
        completedAdapter.setSelect(select);
    }

    /**
     * Entering or leaving edit mode always hides the delete console until a new selection shows it
     * again.
     */
    public void setEditMode(boolean editMode) {
        completedAdapter.setEditMode(editMode);
        ll_control_console.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_del) {
            //删除选中文件

            ActionSheet.showSheet(getActivity(), "是否删除该上传记录", "确定删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int whichButton) {
                    // Only button code 200 deletes; any other result leaves the records, the edit
                    // mode and the select bar as they are.
                    if (whichButton == 200) {
                        // getSelectedList is read again on every pass, and each selected record is
                        // passed to deleteTransfer with 0 as the second argument.
                        for (int i = 0; i < completedAdapter.getSelectedList().size(); i++) {
                            SessionManager.getInstance().clientSession.deleteTransfer(completedAdapter.getSelectedList().get(i), 0);
                        }
                        // After the deletes, the list is reloaded, the console hidden, edit mode
                        // ended and the activity's select bar reset to zero.
                        refreshCompletedList();
                        ll_control_console.setVisibility(View.GONE);
                        completedAdapter.setEditMode(false);
                        ((NasFileTransferActivity) getActivity()).setSelectBar(false, 0);
                    }
                }
            });

        }
    }


}
