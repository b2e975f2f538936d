/*
 * Shows one category of files stored on a NAS device, chosen by the "file_type" extra, and lets
 * the user browse, select, download, upload, copy, move, share, rename and delete them. getData
 * asks the shared ClientSession for a page of 20 entries. The replies, and the results of every
 * file operation, arrive later as EventInfo events in the observer built by initDisposable, which
 * fills the adapter or reloads page 0. Selection state is kept in three places that must change
 * together: each NasFile's check flag, the adapter's flage and int_num, and nasFilesList with
 * nasFileSize. Team permission flags are static strings filled by an HTTP callback and reset in
 * onDestroy, and share-link results come back as a sticky EventBus message.
 */
package com.ds.dsll.old.activity.s8;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.tool.ThreadPoolManager;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.NasFileManagerAdapter;
import com.ds.dsll.old.bean.ListBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.IntentOpenFileUtils;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ProgressShareFilesDialog;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.PathUtil;
import com.ds.dsll.product.nas.selector.DocumentSelectorActivity;
import com.ds.dsll.product.nas.selector.FileSelectedManager;
import com.ds.dsll.product.nas.selector.LocalFile;
import com.ds.dsll.product.nas.selector.ResourceSelectorActivity;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.nas.session.DefaultPubFolder;
import com.ds.dsll.product.nas.session.UploadFileProxy;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;
import com.google.gson.Gson;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh and load-more listener, as the click listener for the bar and
 * action views, and as the HttpRequestManager callback that receives the team-role reply.
 */
public class NasFileManagerActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, HttpRequestManager.Callback {

    /**
     * Used both to lay out the list and to read and restore the scroll position around onPause and
     * the type-48 list reply.
     */
    public LinearLayoutManager linearLayoutManager;
    public RecyclerView rv_all_file_list;
    public SmartRefreshLayout refreshLayout;
    public ImageView bar_back, img_upload_btn, bar_hide;
    public TextView bar_title, bar_select_number, tv_storage, tv_select_all, tv_not_data;
    public ImageView img_not_data;
    public RelativeLayout rl_layout, rl_layout2;
    /**
     * Last snapshot of the adapter's list taken in the item click handler; it refers to the
     * adapter's rows, not a separate copy made here.
     */
    public List<NasFile> nasFiles;
    public LinearLayout ll_control_console;
    /**
     * Per-action permission flags for the team space. onGetData writes the server's "rVal" into
     * them, and a value of "1" sends the action to gobalBuyer instead of running it. They are
     * static, so they outlive this instance until onDestroy sets them all back to "0".
     */
    public static String share_rVal = "0", move_shared_rVal = "0", upload_rVal = "0", download_rVal = "0", rename_rVal = "0", move_rVal = "0", copy_rVal = "0", delete_rVal = "0";
    public TextView tv_upload, tv_xinxi, tv_yidong, tv_del, tv_copy;
    public TextView tv_not_upload_num;
    public EditText et_search;
    public ImageView iv_nas_nav_upload, iv_nas_nav_more;
    public NasFileManagerAdapter nasFileManagerAdapter;
    /**
     * The single checked file picked in the one-item branch of the info button; the rename and
     * share callbacks read it later, after the dialog closes.
     */
    public NasFile nas_data;
    public String token = "", userId = "", username = "", mobile = "";
    public String deviceId = "", p2pId = "", teamName = "", createBy = "", deviceRelationId = "", teamCode = "", teamId = "";
    public Intent intent;

    public ProgressShareFilesDialog progressShareFilesDialog;
    public Activity getActivity;
    public String type_name = "";
    /**
     * Category of files shown here. initIntent overwrites it from the "file_type" extra (default
     * 0), and nearly every branch in the class reads it: 12 is titled shared space, 13 external
     * storage, 66 a team, 67 and 68 public folders looked up by type_name.
     */
    public int fileType = 10;
    /**
     * Sum of the sizes of the checked files. checkAll sets it to the total, single taps add or
     * subtract one file's size, and every way out of selection mode sets it to 0.
     */
    public long nasFileSize = 0;

    /**
     * Upload target kind passed to UploadFileProxy: 1 for fileType 12, 2 for 66, 67 and 68. Other
     * types never assign it here.
     */
    public int flag = 0;
    /**
     * Checked files in the order they were checked. Download, copy, move, share and delete all act
     * on this list, so it must match the check flags on the adapter's rows.
     */
    public final List<NasFile> nasFilesList = new ArrayList<>();
    /**
     * Reused one-element list: the download handler clears it and puts in one folder before each
     * getAllFileInFolder call.
     */
    public final List<NasFile> folderSelectList = new ArrayList<>();
    //文件下载的绝对路径
    public String download_path = "";
    /**
     * True on first start and after onStop, false after onPause. onResume reloads only when it is
     * true, so a pause that is not followed by a stop keeps the current rows.
     */
    public boolean isRefreshData = true;
    public List<StorageBean.Volume> storage1List = new ArrayList<>();

    /**
     * Pixel top of the first visible row, saved in onPause together with its position; both are
     * zeroed by refresh and load more.
     */
    public int offset = 0;
    public int findFirstVisibleItemPosition = 0;
    /**
     * Set by pull-to-refresh and cleared by load more. The type-48 list reply scrolls back to the
     * saved position only while it is true.
     */
    public boolean isRefresh = false;
    public List<TransferHistory> upLoadNoList = new ArrayList<>();
    /**
     * Set when a folder or media item is opened from here and cleared in onResume; while it is
     * set, onMessage closes the progress dialog but does not show the share-link dialog.
     */
    public boolean banEventBus = false;
    public LinearSmoothScroller smoothScroller;
    /**
     * Zero-based page index for getData. 0 means the reply replaces the adapter's rows, and
     * anything higher means they are appended.
     */
    public int page = 0;
    public boolean contains_folder;
    /**
     * Storage root passed to listing, folder creation, upload and move calls. It becomes the first
     * volume's path in initSpinner, changes when the user picks another volume, and is "" when
     * there are no volumes.
     */
    public String volume_path = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_file_manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here pairs with the unregister in onDestroy; the subscriber is sticky, so a
        // pending share result is delivered while registering.
        EventBus.getDefault().register(this);
        getActivity = this;
        // Views, the intent extras and the adapter must exist before initDisposable starts the
        // observer, because its handlers write to all of them.
        initContentView();
        initDisposable();
    }


    /**
     * 获取未上传文件的数量
     */
    private void getNotUploadFileNum() {
        // The previous list object is emptied, then replaced by the DAO result for the first
        // argument 0, to which the rows for argument 1 are appended; the badge counts both.
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        List<TransferHistory> list = TransferHistoryDao.getTransferList(1, p2pId, false);
        upLoadNoList.addAll(list);
        // Badge rule: 0 hides it, 1 to 9 shows the exact count, more than 9 shows "9+". For
        // example, 4 + 8 rows gives 12, so the badge reads "9+".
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static flags keeps a team's restrictions from applying to the next instance
        // before its own role reply comes in.
        upload_rVal = "0";
        download_rVal = "0";
        copy_rVal = "0";
        move_rVal = "0";
        share_rVal = "0";
        delete_rVal = "0";
        rename_rVal = "0";
        move_shared_rVal = "0";
        // Disposing stops session events from reaching views of a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
        if (null != progressShareFilesDialog) {
            progressShareFilesDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);

        // The team space (66) keeps the storage list. Other types drop their own reference to it,
        // leaving the session's list intact.
        if (fileType != 66) {
            storage1List = new ArrayList<>();
        }
    }

    /**
     * Sticky: the last posted message is delivered as soon as this activity registers; a JSON
     * message is then removed so it is not delivered again. The progress dialog is closed for any
     * JSON message, but the success dialog is skipped while banEventBus is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessage(MesageEventBus bus) {
        if (bus == null)
            return;
        String msg = bus.getMsg();

        com.alibaba.fastjson.JSONObject jsonObject = null;
        try {
            // parseObject throws for text that is not JSON; the catch leaves jsonObject null, and
            // such messages return before removal, so they stay sticky.
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
            // 消息不是JSON时忽略
        }
        if (jsonObject == null) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(bus);
        // getString returns null for a missing key; such nulls are logged and passed on to the
        // dialog unchanged.
        String extractedCode = jsonObject.getString("extractedCode");
        String shareLink = jsonObject.getString("shareLink");
        String validity = jsonObject.getString("validity");
        if (null != progressShareFilesDialog) {
            progressShareFilesDialog.dismiss();
        }
        LogUtil.d("pcm", "cqcqc=extractedCode:" + extractedCode);
        LogUtil.d("pcm", "cqcqc=shareLink:" + shareLink);
        LogUtil.d("pcm", "cqcqc=validity:" + validity);
        if (banEventBus) {
            return;
        }
        //生成分享链接成功对话框
        DiaglogUtils.ShareLinkSuccessDialog(getActivity, extractedCode, shareLink, validity);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a resume without an intervening onStop does not reload the list.
        isRefreshData = false;
        if (linearLayoutManager != null) {
            // Saves the first visible row and its top edge. For example, row 5 scrolled 40 px off
            // the top gives position 5 and offset -40, which scrollToPositionWithOffset(5, -40)
            // later restores.
            findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            View itemView = linearLayoutManager.findViewByPosition(findFirstVisibleItemPosition);
            if (itemView != null) {
                offset = itemView.getTop();
            }
        }
        LogUtil.e("cqcqcq", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果是运行中断的 需要刷新页面
        getNotUploadFileNum();
        if (isRefreshData) {
            // Emptying the adapter before the page-0 request keeps stale rows from showing until
            // the reply arrives.
            if (nasFileManagerAdapter != null) {
                nasFileManagerAdapter.setData(new ArrayList<>());
            }
            page = 0;
            getData();
        }

        // Only non-creators of a team fetch role flags. A creator ("true") keeps the static flags
        // as they are, which is "0" after any earlier onDestroy.
        if (fileType == 66 && !createBy.equals("true")) {
            getTeamUserRole();
        }
        // Re-enables the share-link dialog once this screen is back in front.
        banEventBus = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRefreshData = true;
        LogUtil.e("cqcqcq", "onStop");
    }

    /**
     * 下拉刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The spinner is closed at once; the new rows arrive later through the type-48 or type-64
        // event.
        refreshLayout.finishRefresh(true);
        page = 0;
        getData();
        // If selection mode is on, the selection is dropped but the mode and its bar stay, because
        // the reloaded rows carry no check flags.
        if (rl_layout2.getVisibility() == View.VISIBLE) {
            nasFileManagerAdapter.flage = true;
            nasFileSize = 0;
            nasFilesList.clear();
            nasFileManagerAdapter.int_num = 0;
            nasFileManagerAdapter.notifyDataSetChanged();
            rl_layout.setVisibility(View.INVISIBLE);
            rl_layout2.setVisibility(View.VISIBLE);
            ll_control_console.setVisibility(View.VISIBLE);
            bar_select_number.setText("已选中" + 0 + "个文件");
            tv_upload.setText("下载");
        }
        // External storage also asks again for its volume list; the type-62 reply runs
        // initSpinner, which calls getData a second time for that type.
        if (fileType == 13) {
            SessionManager.getInstance().clientSession.getStorage(2);
        }

        // Resetting to 0/0 makes the post-refresh restore in the type-48 handler scroll to the
        // top.
        findFirstVisibleItemPosition = 0;
        offset = 0;
        isRefresh = true;
    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(true);
        // External storage is never paged, so only other types advance the page and request more.
        if (fileType != 13) {
            page++;
            getData();
        }

        findFirstVisibleItemPosition = 0;
        offset = 0;
        isRefresh = false;
    }


    private void getData() {
        LogUtil.d("pcm", "getstorage1List2");
        LogUtil.e("cqcqcq", "volume_path:" + volume_path);
        // Without a session no request is sent and the list keeps its current rows.
        if (SessionManager.getInstance().clientSession == null) {
            return;
        }
        // Four request shapes, each for 20 entries of the current page. 12 lists by type with an
        // empty volume path, 66 uses the team's pub id, 67 and 68 use the pub id found for
        // type_name, and the rest list by type inside volume_path. For 66, teamCode must be a
        // numeric string, or Long.parseLong throws.
        if (fileType == 12) {
            SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, "", NASDeviceHomePageActivity.int_Admin, "");
        } else if (fileType == 66) {
            SessionManager.getInstance().clientSession.getFilesByPubId(page, 20, volume_path, Long.parseLong(teamCode));
        } else if (fileType == 67 || fileType == 68) {
            int pubId = DefaultPubFolder.getPubIdByName(type_name);
            SessionManager.getInstance().clientSession.getFilesByPubId(page, 20, volume_path, pubId);
        } else {
            SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, "", NASDeviceHomePageActivity.int_Admin, volume_path);
        }
    }

    private void initSpinner() {
        // Makes the first volume current. Only external storage (13) requests data from here,
        // since initContentView skips this method for 13 and the list waits for the type-62 volume
        // reply. Shared space hides the volume label.
        if (storage1List != null) {
            if (storage1List.size() > 0) {
                volume_path = storage1List.get(0).getPath();
                if (fileType == 12) {
                    tv_storage.setVisibility(View.GONE);
                } else if (fileType == 13) {
                    tv_storage.setVisibility(View.VISIBLE);
                    getData();
                } else {
                    tv_storage.setVisibility(View.VISIBLE);
                }
                tv_storage.setText(storage1List.get(0).getPath());
            } else {
                // With no volumes the path becomes "" and the label is hidden; only external
                // storage warns, because its list depends on a volume.
                volume_path = "";
                tv_storage.setVisibility(View.GONE);
                if (fileType == 13) {
                    Toast.makeText(getActivity, "外部存储不存在，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            volume_path = "";
            if (fileType == 13) {
                Toast.makeText(getActivity, "外部存储不存在，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 全选
     */
    public void checkAll() {
        // Checks every row loaded so far; rows of pages not yet loaded are not part of the
        // selection. For example, three rows of 100, 200 and 300 bytes give nasFileSize 600 and
        // int_num 3.
        nasFileManagerAdapter.flage = true;
        nasFileSize = 0;
        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
            nasFileManagerAdapter.getNasFiles().get(i).setCheck(true);
            nasFileSize += nasFileManagerAdapter.getNasFiles().get(i).getSize();
        }
        nasFileManagerAdapter.int_num = nasFileManagerAdapter.getNasFiles().size();
        nasFileManagerAdapter.notifyDataSetChanged();
        // The selection list is rebuilt from the adapter in row order, replacing the order in
        // which rows were checked.
        nasFilesList.clear();
        nasFilesList.addAll(nasFileManagerAdapter.getNasFiles());
        rl_layout.setVisibility(View.INVISIBLE);
        rl_layout2.setVisibility(View.VISIBLE);
        ll_control_console.setVisibility(View.VISIBLE);
        bar_select_number.setText("已选中" + nasFileManagerAdapter.int_num + "个文件");
        tv_upload.setText("下载");
    }

    /**
     * 全取消
     */
    public void checkNotAll() {
        // Unchecks everything but keeps selection mode on (flage stays true), so the action bar
        // remains with a count of 0.
        nasFileManagerAdapter.flage = true;
        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
            nasFileManagerAdapter.getNasFiles().get(i).setCheck(false);
        }
        nasFileSize = 0;
        nasFileManagerAdapter.int_num = 0;
        nasFileManagerAdapter.notifyDataSetChanged();
        nasFilesList.clear();
        rl_layout.setVisibility(View.INVISIBLE);
        rl_layout2.setVisibility(View.VISIBLE);
        ll_control_console.setVisibility(View.VISIBLE);
        bar_select_number.setText("已选中" + 0 + "个文件");
        tv_upload.setText("下载");
    }

    private void showUpLoadFileDialog() {
        DiaglogUtils.showUpLoadFileDialog(this, new DiaglogUtils.OnSelectDeletionModeSelected() {
            @Override
            public void onClick(int index) {
                // Code 301 opens the document picker (result 1877); 302 and 303 open the resource
                // selector with key_type 1 or 3 (result 1876). uploadByType handles both results.
                switch (index) {
                    case 301:
                        selectDoc();
                        break;
                    case 302:
                        select(1);
                        break;
                    case 303:
                        select(3);
                        break;
                }
            }
        });
    }

    private void select(int type) {
        Intent intent = new Intent(this, ResourceSelectorActivity.class);
        intent.putExtra("key_type", type);
        startActivityForResult(intent, 1876);
    }

    private void selectDoc() {
        Intent intent = new Intent(this, DocumentSelectorActivity.class);
        startActivityForResult(intent, 1877);
    }

    /**
     * 清空选中的checkBox的状态
     */
    public void clearCheckBoxSelect() {
        // Leaves selection mode completely: the list, the flags, the counter and the size are all
        // reset, and the normal title bar returns in place of the selection bar.
        nasFilesList.clear();
        nasFileManagerAdapter.flage = false;
        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
            nasFileManagerAdapter.getNasFiles().get(i).setCheck(false);
            nasFileManagerAdapter.notifyDataSetChanged();
        }
        nasFileSize = 0;
        nasFileManagerAdapter.int_num = 0;
        nasFileManagerAdapter.notifyDataSetChanged();
        tv_select_all.setText("全选");
        rl_layout.setVisibility(View.VISIBLE);
        rl_layout2.setVisibility(View.GONE);
        ll_control_console.setVisibility(View.GONE);

        // Shared space never shows the volume label; every other type shows it again after
        // selection mode hid it.
        if (fileType == 12) {
            tv_storage.setVisibility(View.GONE);
        } else {
            tv_storage.setVisibility(View.VISIBLE);
        }
    }


    @NonNull
    private Intent getSetIntent(Class cls) {
        // Base intent for the NAS sub-screens, carrying the device id, relation id and p2p id that
        // they all need.
        Intent intent = new Intent(NasFileManagerActivity.this, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }


    private void getTeamUserRole() {
        // Asks for the current user's role in teamId; the reply comes back through onGetData with
        // the TEAMUSERROLE tag.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("teamId", teamId);
        mapParams.put("userCode", userId);
        HttpRequestManager manager = HttpRequestManager.getInstance(getActivity);
        manager.addCallback(this);
        manager.HttpPostRequest(getActivity, mapParams, HttpUrl.TEAMUSERROLE);
    }


    private void initContentView() {

        // Each of the three links is checked because the session and its storage manager may not
        // exist yet.
        if (SessionManager.getInstance().clientSession != null &&
                SessionManager.getInstance().clientSession.storageManager != null &&
                SessionManager.getInstance().clientSession.storageManager.storageList != null) {
            LogUtil.d("pcm", "getstorage1List");
            // The session's storageList is assigned here, not copied. Clearing or refilling
            // storage1List later (initIntent, case 62) therefore also changes the list
            // the session holds.
            storage1List = SessionManager.getInstance().clientSession.storageManager.storageList;
        }

        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        rl_layout2 = (RelativeLayout) findViewById(R.id.rl_layout2);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        bar_hide = (ImageView) findViewById(R.id.bar_hide);
        bar_select_number = (TextView) findViewById(R.id.bar_select_number);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        rv_all_file_list = (RecyclerView) findViewById(R.id.rv_all_file_list);
        ll_control_console = (LinearLayout) findViewById(R.id.ll_control_console);
        iv_nas_nav_upload = (ImageView) findViewById(R.id.iv_nas_nav_upload);
        iv_nas_nav_more = (ImageView) findViewById(R.id.iv_nas_nav_more);


        img_upload_btn = (ImageView) findViewById(R.id.img_upload_btn);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_xinxi = (TextView) findViewById(R.id.tv_xinxi);
        tv_yidong = (TextView) findViewById(R.id.tv_yidong);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tv_not_upload_num = (TextView) findViewById(R.id.tv_not_upload_num);
        tv_storage = (TextView) findViewById(R.id.sp_file_type_title);
        tv_not_data = (TextView) findViewById(R.id.tv_not_data);
        img_not_data = (ImageView) findViewById(R.id.img_not_data);
        iv_nas_nav_more.setVisibility(View.VISIBLE);
        iv_nas_nav_upload.setVisibility(View.VISIBLE);


        // Must run after the findViewById calls, because it sets the title and hides views by
        // type, and after storage1List is taken from the session, because for type 13 it clears
        // that list.
        initIntent();
        // External storage skips initSpinner here: its volume list was just cleared, and the
        // type-62 reply calls initSpinner later. Its bar offers only copy and move.
        if (fileType != 13) {
            initSpinner();
        } else if (fileType == 13) {
            tv_upload.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
            tv_copy.setVisibility(View.VISIBLE);
            tv_yidong.setVisibility(View.VISIBLE);
            tv_xinxi.setVisibility(View.GONE);
        }


        // onClick below dispatches on the view id for all these views.
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        iv_nas_nav_more.setOnClickListener(this);
        iv_nas_nav_upload.setOnClickListener(this);
        img_upload_btn.setOnClickListener(this);
        bar_hide.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_xinxi.setOnClickListener(this);
        tv_yidong.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_storage.setOnClickListener(this);

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Touches on the list are blocked while the refresh spinner runs.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        rv_all_file_list.setHasFixedSize(true);
        rv_all_file_list.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_all_file_list.setLayoutManager(linearLayoutManager);
        nasFileManagerAdapter = new NasFileManagerAdapter(getActivity);
        rv_all_file_list.setAdapter(nasFileManagerAdapter);
        /**
         * RecyclerView点击事件
         */
        nasFileManagerAdapter.setOnMyItemClickListener(new NasFileManagerAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, int int_num) {
                // In selection mode the row's check flag read below decides the direction: checked
                // adds the file's size and appends it, unchecked subtracts and removes it. For
                // example, tapping a 2 MB file on and off returns nasFileSize to its earlier
                // value.
                if (nasFileManagerAdapter.flage) {
                    rl_layout.setVisibility(View.INVISIBLE);
                    rl_layout2.setVisibility(View.VISIBLE);
                    ll_control_console.setVisibility(View.VISIBLE);
                    bar_select_number.setText("已选中" + int_num + "个文件");

                    // Both counts give the same layout: external storage allows only copy and
                    // move, whatever the number selected.
                    if (fileType == 13) {
                        if (int_num == 1) {
                            tv_upload.setVisibility(View.GONE);
                            tv_del.setVisibility(View.GONE);
                            tv_copy.setVisibility(View.VISIBLE);
                            tv_yidong.setVisibility(View.VISIBLE);
                            tv_xinxi.setVisibility(View.GONE);
                        } else if (int_num > 1) {
                            tv_upload.setVisibility(View.GONE);
                            tv_del.setVisibility(View.GONE);
                            tv_copy.setVisibility(View.VISIBLE);
                            tv_yidong.setVisibility(View.VISIBLE);
                            tv_xinxi.setVisibility(View.GONE);
                        }
                    }

                    nasFiles = nasFileManagerAdapter.getNasFiles();
                    long size = nasFiles.get(position).getSize();
                    if (nasFiles.get(position).isCheck()) {
                        nasFileSize += size;
                        nasFilesList.add(nasFiles.get(position));
                    } else {
                        nasFileSize -= size;
                        nasFilesList.remove(nasFiles.get(position));
                    }

                    tv_upload.setText("下载");
                } else {

                    // Outside selection mode the check flag is forced off so opening a row never
                    // leaves it marked.
                    nasFiles = nasFileManagerAdapter.getNasFiles();
                    nasFiles.get(position).setCheck(false);
                    // Type 7 rows open as folders in NasFolderActivity under request 1111. That
                    // screen answering 1111 makes onActivityResult reload this list.
                    if (nasFiles.get(position).getType() == 7) {
                        // Stops the share-link dialog from appearing while the folder screen is on
                        // top.
                        banEventBus = true;
                        Intent intent = getSetIntent(NasFolderActivity.class);
                        ListBean listBean = new ListBean();
                        // nasFilesList is passed as it stands; outside selection mode it is
                        // usually empty after clearCheckBoxSelect.
                        listBean.setList(nasFilesList);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list", listBean);
                        intent.putExtras(bundle);
                        intent.putExtra("T_type", "");
                        intent.putExtra("volume_path", volume_path);
                        intent.putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime());
                        intent.putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position));
                        // 12, 13, 66, 67 and 68 are passed through as they are; any other category
                        // is reported to the folder screen as 10.
                        if (fileType == 12) {
                            intent.putExtra("file_type", 12);
                        } else if (fileType == 13) {
                            intent.putExtra("file_type", 13);
                        } else if (fileType == 67 || fileType == 68 || fileType == 66) {
                            intent.putExtra("file_type", fileType);
                        } else {
                            intent.putExtra("file_type", 10);
                        }
                        intent.putExtra("isMain", "rests");
                        intent.putExtra("deviceId", deviceId);
                        startActivityForResult(intent, 1111);
                    } else if (nasFiles.get(position).getType() == 1 || nasFiles.get(position).getType() == 3) {
                        //图片、视频文件
                        if (fileType == 13) {
                            startActivity(getSetIntent(NasFileDetailsActivity.class).
                                    putExtra("volume_path", volume_path)
                                    .putExtra("fileType", fileType)
                                    .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                                    .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
                        } else {
                            startActivity(new Intent(getActivity, NasAlbumDetailsActivity.class)
                                    .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                                    .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position))
                                    .putExtra("deviceId", deviceId)
                                    .putExtra("fileType", fileType)
                                    .putExtra("enabled", true)
                                    .putExtra("volume_path", volume_path)
                                    .putExtra("isAlbum", false)
                                    .putExtra("p2pId", p2pId));
                        }
                        banEventBus = true;

                    } else {

                        startActivity(getSetIntent(NasFileDetailsActivity.class).
                                putExtra("volume_path", volume_path)
                                .putExtra("fileType", fileType)
                                .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                                .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
                    }
                }
            }
        });

    }

    private void openLocalFile(int position) {
        // First tries the downloaded copy under this device's download folder, then the file's
        // p_path. Only if neither exists, or the p_path copy cannot be opened, does it fall back
        // to the details screen.
        download_path = PathUtil.getDownloadPath(p2pId) + "/" + nasFileManagerAdapter.getNasFiles().get(position).getName();
        LogUtil.e("cqcqcq", "下载路径:" + download_path);
        File file = new File(download_path);
        if (file.exists()) {
            try {
                startActivity(IntentOpenFileUtils.getTypeOpenFile(getActivity, file));
            } catch (Exception e) {
                Log.e("VideoFileIntentException_path", e.getMessage());
            }
        } else {
            File pFile = new File(nasFileManagerAdapter.getNasFiles().get(position).getPPath());
            if (pFile.exists()) {
                try {
                    startActivity(IntentOpenFileUtils.getTypeOpenFile(getActivity, pFile));
                } catch (Exception e) {
                    Log.e("VideoFileIntentException_pPath", e.getMessage());
                    startActivity(getSetIntent(NasFileDetailsActivity.class).
                            putExtra("volume_path", volume_path)
                            .putExtra("fileType", fileType)
                            .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                            .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
                }
            } else {
                startActivity(getSetIntent(NasFileDetailsActivity.class).
                        putExtra("volume_path", volume_path)
                        .putExtra("fileType", fileType)
                        .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                        .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
            }
        }
    }

    private void showShareLinkTimeDialog(int type, String name) {
        // The dialog answers 200 on confirm, and index is the chosen validity option, passed on to
        // getBatchNo and then to shareFiles as text.
        DiaglogUtils.ShareLinkTimeDialog(getActivity, type, name, new DiaglogUtils.OnVolumeListSelected() {
            @Override
            public void onClick(int code, int index) {
                if (code == 200) {
                    getBatchNo(index);
                }
            }
        });
    }

    /**
     * 获取批次号后分享选中的文件
     */
    private void getBatchNo(final int index) {
        // A GET with deviceId and userId and the user's token as a header asks the server for a
        // batch number to share under.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("userId", userId);
        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, map, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("Exception:", "SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:", "SOS获取成功==" + response);
                // The response must contain an integer "code"; a missing code fails on unboxing. 0
                // means success, and then "msg" carries the batch number.
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                int resultCode = (Integer) map.get("code");
                if (resultCode == 0) {
                    // Subscribes to the share topic built from userId + deviceId (QoS 0) before
                    // asking the device to share; the result then reaches onMessage as a sticky
                    // EventBus message.
                    if (AppContext.getMqtt() != null) {
                        LogUtil.e("mqttManager:", "mqtt==subscribe==" + "/s8/" + userId + deviceId + "/s8FileShare");
                        AppContext.getMqtt().subscribe("/s8/" + userId + deviceId + "/s8FileShare", 0);
                    }
                    String batchNo = (String) map.get("msg");
                    //分享文件
                    SessionManager.getInstance().clientSession.shareFiles(nasFilesList, batchNo, deviceId, index + "", token);
                    //进度条对话框
                    progressShareFilesDialog = new ProgressShareFilesDialog(getActivity);
                    progressShareFilesDialog.show();
                    //清空选中item
                    clearCheckBoxSelect();
                }
            }
        });
    }

    private void showSelectBarView() {
        // The label decides the direction: anything other than "全选" (select all) means everything
        // is checked now, so this click unchecks everything.
        String trim = tv_select_all.getText().toString().trim();
        if (!trim.equals("全选")) {
            tv_select_all.setText("全选");
            checkNotAll();
        } else {
            tv_select_all.setText("取消全选");
            checkAll();
        }
    }

    public Disposable disposable;

    private void initDisposable() {
        // Runs for the whole life of the activity until onDestroy disposes it. Most cases return
        // unless this activity is on top, so a covered instance ignores list and result events;
        // cases 40, 58 and 60 skip that check.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                int what = info.what;
                switch (what) {
                    case 55: {
                        //文件传输结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        LogUtil.d("pcm", "TRANSFER_RESULT" + info.arg1);
                        Log.d("wzd", "传输文件    info.arg1:" + info.arg1);
                        // Only arg1 == 1 (transfer succeeded) reloads the current page and the
                        // badge; 2 and 3 are only logged. getData keeps the current page number
                        // here.
                        int msgType = info.arg1;
                        //传输成功时更新界面
                        if (msgType == 1) {
                            LogUtil.d("pcm", "传输文件成功:");
                            getData();
                            getNotUploadFileNum();
                        } else if (msgType == 3) {
                            LogUtil.d("pcm", "md5校验不正确:");
                        } else if (msgType == 2) {
                            LogUtil.d("pcm", "传输结束：");
                        }
                        break;
                    }
                    // Shown whenever the device reports this event, whatever screen is in front.
                    case 58:
                        ToastUtil.makeText(getActivity, "设备忙，请稍后重试").show();
                        break;
                    case 60:
                        //文件夹名称重复
                        if (info.arg1 == -1) {
                            ToastUtil.makeText(getActivity, "该文件夹名称已存在，请重试").show();
                        }
                        break;

                    case 62: {
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        int type = info.arg1;
                        // Only the reply to getStorage(2) refills the list, which initIntent and
                        // onRefresh request for external storage. initSpinner then picks the first
                        // volume and, for type 13, loads its files.
                        if (type == 2) {
                            StorageBean storageBean = JSON.parseObject(((JSONObject) info.arg2).toString(), StorageBean.class);
                            storage1List.clear();
                            storage1List.addAll(storageBean.getVolume());
                            initSpinner();
                        }
                        break;
                    }
                    case 41: {
                        //重命名结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        int manage_status = info.arg1;
                        // The selection is cleared whether or not the rename worked; any non-zero
                        // status is shown as a duplicate name, and only status 0 reloads page 0.
                        clearCheckBoxSelect();
                        if (manage_status != 0) {
                            ToastUtil.makeText(getActivity, "该名称已存在，请重试").show();
                            break;
                        }
                        //刷新页面
                        page = 0;
                        getData();
                        ToastUtil.makeText(getActivity, "重命名成功").show();
                        break;
                    }
                    case 42: {
                        //刷新页面
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        // Reloads from page 0 so the new folder shows among the rows already
                        // loaded.
                        page = 0;
                        getData();
                        ToastUtil.makeText(getActivity, "新建文件夹成功").show();
                        break;
                    }
                    case 43: {
                        //文件移入共享空间结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        // The list is reloaded before the result is checked, so it refreshes even
                        // when the move failed. A code of -1 shows the failure toast; anything
                        // else writes a "moveToShare" log entry.
                        page = 0;
                        getData();
                        JSONObject obj = (JSONObject) info.arg2;
                        int code = obj.optInt("code");
                        if (code == -1) {
                            ToastUtil.makeText(getActivity, "移入失败").show();
                        } else {
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveToShare", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        break;
                    }
                    case 40: {
                        //下载文件夹结果
                        JSONArray downloadList = (JSONArray) info.arg2;
                        if (downloadList != null) {
                            if (downloadList.length() > 0) {
                                for (int i = 0; i < downloadList.length(); i++) {
                                    NasFile nasFile = new NasFile();
                                    try {
                                        JSONObject jsonObject = downloadList.getJSONObject(i);
                                        String name = jsonObject.optString("name");
                                        String path = jsonObject.optString("path");
                                        long size = jsonObject.optLong("size");
                                        String md5 = jsonObject.optString("md5");
                                        int type1 = jsonObject.optInt("type");
                                        String pPath = jsonObject.optString("p_path");
                                        long modifyTime = jsonObject.optLong("modify_time");
                                        String uid = jsonObject.optString("uid");
                                        nasFile.setName(name);
                                        nasFile.setPath(path);
                                        nasFile.setSize(size);
                                        nasFile.setMd5(md5);
                                        nasFile.setType(type1);
                                        nasFile.setPPath(pPath);
                                        nasFile.setModifyTime(modifyTime);
                                        nasFile.setUid(uid);
                                        SessionManager.getInstance().clientSession.downloadFile(nasFile);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ToastUtil.show(getActivity, "已加入下载队列");
                            }
                        }
                        break;
                    }

                    case 64: {
                        //子类型结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        // List reply for the pub-folder requests (66, 67, 68). Like case 48 it
                        // also keeps folder_id, but it does not filter by type and does not
                        // restore the scroll position.
                        JSONArray fileArrays = (JSONArray) info.arg2;
                        if (fileArrays != null && fileArrays.length() > 0) {
                            List<NasFile> nasFileList = new ArrayList<>();
                            for (int i = 0; i < fileArrays.length(); i++) {
                                NasFile nasFile = new NasFile();
                                try {
                                    JSONObject jsonObject = fileArrays.getJSONObject(i);
                                    String name = jsonObject.optString("name");
                                    String path = jsonObject.optString("path");
                                    long size = jsonObject.optLong("size");
                                    String md5 = jsonObject.optString("md5");
                                    int type1 = jsonObject.optInt("type");
                                    String pPath = jsonObject.optString("p_path");
                                    long modifyTime = jsonObject.optLong("modify_time");
                                    String uid = jsonObject.optString("uid");
                                    long folderId = jsonObject.optLong("folder_id");

                                    nasFile.setName(name);
                                    nasFile.setPath(path);
                                    nasFile.setSize(size);
                                    nasFile.setMd5(md5);
                                    nasFile.setType(type1);
                                    nasFile.setPPath(pPath);
                                    nasFile.setModifyTime(modifyTime);
                                    nasFile.setUid(uid);
                                    nasFile.setFolderId(folderId);
                                    nasFileList.add(nasFile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Page 0 replaces the rows and later pages append. An empty later page
                            // leaves the rows as they are, and an empty page 0 shows the empty
                            // state.
                            if (page > 0) {
                                nasFileManagerAdapter.addData(nasFileList);
                            } else {
                                nasFileManagerAdapter.setData(nasFileList);
                            }
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            rv_all_file_list.setVisibility(View.VISIBLE);
                        } else {
                            if (page == 0) {
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                rv_all_file_list.setVisibility(View.GONE);
                                nasFileManagerAdapter.setData(new ArrayList<>());
                            }
                        }
                        break;
                    }
                    case 48: {
                        //类型结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        // Replies for another category are dropped, so a list meant for a
                        // different screen does not fill this one.
                        if (info.arg1 != fileType) {
                            LogUtil.d("pcm", "return type incorrect");
                            return;
                        }
                        JSONArray fileArray = (JSONArray) info.arg2;
                        if (fileArray != null && fileArray.length() > 0) {
                            List<NasFile> nasFileList = new ArrayList<>();
                            for (int i = 0; i < fileArray.length(); i++) {
                                NasFile nasFile = new NasFile();
                                try {
                                    JSONObject jsonObject = fileArray.getJSONObject(i);
                                    String name = jsonObject.optString("name");
                                    String path = jsonObject.optString("path");
                                    long size = jsonObject.optLong("size");
                                    String md5 = jsonObject.optString("md5");
                                    int type1 = jsonObject.optInt("type");
                                    String pPath = jsonObject.optString("p_path");
                                    long modifyTime = jsonObject.optLong("modify_time");
                                    String uid = jsonObject.optString("uid");

                                    nasFile.setName(name);
                                    nasFile.setPath(path);
                                    nasFile.setSize(size);
                                    nasFile.setMd5(md5);
                                    nasFile.setType(type1);
                                    nasFile.setPPath(pPath);
                                    nasFile.setModifyTime(modifyTime);
                                    nasFile.setUid(uid);
                                    nasFileList.add(nasFile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // For example, with page 2 the 20 new rows are appended after the 40
                            // already shown; with page 0 they replace whatever was listed.
                            if (page > 0) {
                                nasFileManagerAdapter.addData(nasFileList);
                            } else {
                                nasFileManagerAdapter.setData(nasFileList);
                            }
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            rv_all_file_list.setVisibility(View.VISIBLE);
                        } else {
                            if (page == 0) {
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                rv_all_file_list.setVisibility(View.GONE);
                                nasFileManagerAdapter.setData(new ArrayList<>());
                            }
                        }
                        // Restores the position saved in onPause only after pull-to-refresh, which
                        // zeroed it, so a refresh scrolls the list to the top.
                        if (isRefresh) {
                            linearLayoutManager.scrollToPositionWithOffset(findFirstVisibleItemPosition, offset);
                        }
                        break;
                    }

                    case 63: {
                        //创建文件夹结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        JSONObject jobj = (JSONObject) info.arg2;
                        // id -1 means the name exists and -2 means a bad path; both stop without
                        // reloading. Any other id counts as success.
                        int mId = jobj.optInt("id");
                        if (mId == -1) {
                            ToastUtil.makeText(getActivity, "文件名已存在").show();
                            return;
                        }
                        if (mId == -2) {
                            ToastUtil.makeText(getActivity, "文件路径错误").show();
                            return;
                        }
                        page = 0;
                        getData();
                        ToastUtil.makeText(getActivity, "新建文件夹成功").show();
                        break;
                    }

                    case 51:
                        //删除结果
                        if (!Utils.isActivityTop(NasFileManagerActivity.class, NasFileManagerActivity.this)) {
                            return;
                        }
                        //刷新页面
                        page = 0;
                        getData();
                        GenerateLogDataUtils.GenerateLog(getActivity, "delete", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * mType, "Copy" or "Move", tells NasStorageActivity which action to run. An empty or missing
     * volume list stops with a toast. The selection is cleared once the screen is started.
     */
    private void startActivityToSelectMRL(String mType, List<StorageBean.Volume> list) {
        // The list must hold at least one volume for NasStorageActivity to open.
        Intent intent = null;
        if (list != null && list.size() > 0) {
            intent = getSetIntent(NasStorageActivity.class);
        } else {
            ToastUtil.makeText(getActivity, "没有可移动路径").show();
            return;
        }
        ListBean bean = new ListBean();
        // nasFilesList goes into the bundle before clearCheckBoxSelect empties it at the end.
        bean.setList(nasFilesList);
        Bundle bundle = new Bundle();
        bundle.putParcelable("list", bean);
        intent.putExtras(bundle);
        intent.putExtra("T_type", mType);
        intent.putExtra("deviceId", deviceId);
        // Shared space is marked "rests" and all other categories "main".
        if (fileType == 12) {
            intent.putExtra("isMain", "rests");
        } else {
            intent.putExtra("isMain", "main");
        }
        intent.putExtra("file_type", fileType);
        startActivity(intent);
        clearCheckBoxSelect();
    }

    private void setBackgroundAlpha(float from, float to, int duration) {
        // Animates the window's alpha between from and to over duration ms; the same params object
        // is written back on each frame.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (Float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        anim.start();
    }

    private void showPopWindow(View v) {
        // The popup is anchored under the button and dims the window to 0.75 over 240 ms;
        // dismissing it restores full opacity over 300 ms.
        View view = View.inflate(this, R.layout.layout_add_file_pop, null);
        PopupWindow window = new PopupWindow(view);
        window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        setBackgroundAlpha(1.0f, 0.75f, 240);

        // Measuring with unspecified size gives the popup's width before it is shown. The x offset
        // then right-aligns it with the button: a 300 px popup under a 48 px button gets x = -252.
        view.measure(0, 0);
        //在 v(当前按钮) 的左侧显示，偏移量为(-popupWidth+v.getWidth(),14)
        window.showAsDropDown(v, -view.getMeasuredWidth() + v.getWidth(), 14);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);
            }
        });
        TextView tv_select_file = (TextView) view.findViewById(R.id.tv_select_file);
        TextView tv_add_folder = (TextView) view.findViewById(R.id.tv_add_folder);
        TextView tv_setting = (TextView) view.findViewById(R.id.tv_setting);

        // Folder creation is offered for 10, 12, 66, 67 and 68. Team space also shows the settings
        // entry, labelled as settings for the creator and as details otherwise.
        if (fileType == 12 || fileType == 10 || fileType == 67 || fileType == 68) {
            tv_add_folder.setVisibility(View.VISIBLE);
        } else if (fileType == 13) {
            //外部存储
            tv_add_folder.setVisibility(View.GONE);
            // Also hides the info button in the action bar for external storage.
            tv_xinxi.setVisibility(View.GONE);
        } else if (fileType == 66) {
            if (createBy.equals("true")) {
                tv_setting.setText("团队设置");
            } else {
                tv_setting.setText("团队详情");
            }
            tv_add_folder.setVisibility(View.VISIBLE);
            tv_setting.setVisibility(View.VISIBLE);
        } else {
            tv_add_folder.setVisibility(View.GONE);
        }

        tv_select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters selection mode with nothing checked yet; the rows' checks then come from
                // taps.
                nasFileManagerAdapter.flage = true;
                nasFileSize = 0;
                nasFileManagerAdapter.int_num = 0;
                nasFileManagerAdapter.notifyDataSetChanged();
                rl_layout.setVisibility(View.INVISIBLE);
                rl_layout2.setVisibility(View.VISIBLE);
                ll_control_console.setVisibility(View.VISIBLE);
                bar_select_number.setText("已选中" + 0 + "个文件");
                tv_upload.setText("下载");
                tv_storage.setVisibility(View.GONE);
                window.dismiss();
            }
        });
        tv_add_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaglogUtils.showMediaDialog(NasFileManagerActivity.this, "新建文件夹", "确定", 0xff00bfe7, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int index, String name) {
                        // 200 is the confirm answer. Team folders use the team's pub id, 67 and 68
                        // the pub id for type_name, and the rest createFolder with category 1 for
                        // shared space or 0 otherwise. The results come back as events 63 or 42.
                        if (index == 200) {
                            if (fileType == 66) {
                                //添加团队文件夹
                                SessionManager.getInstance().clientSession.createPubFolder(name, Long.parseLong(teamCode), volume_path);
                            } else if (fileType == 67 || fileType == 68) {
                                int pubId = DefaultPubFolder.getPubIdByName(type_name);
                                SessionManager.getInstance().clientSession.createPubFolder(name, pubId, volume_path);
                            } else {
                                int category = 0;//内部存储
                                if (fileType == 12) {
                                    category = 1; //共享空间
                                }

                                SessionManager.getInstance().clientSession.createFolder(name, category, "", volume_path);
                            }

                        }
                    }
                });
                window.dismiss();
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheActivityUtils.addActivity(getActivity);
                // teamCode must parse as an int here. A reply with result code 1033 brings back a
                // possibly edited team name.
                startActivityForResult(getSetIntent(NasTeamSettingOrDetailsActivity.class)
                                .putExtra("createBy", createBy)
                                .putExtra("teamId", teamId)
                                .putExtra("teamCode", Integer.parseInt(teamCode))
                                .putExtra("teamName", bar_title.getText().toString().trim()),
                        1033);
                window.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_select_all:
                //全选\全不选
                showSelectBarView();
                break;
            case R.id.bar_hide:
                clearCheckBoxSelect();
                break;
            case R.id.iv_nas_nav_upload:
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            case R.id.iv_nas_nav_more:
                showPopWindow(iv_nas_nav_more);
                break;
            case R.id.sp_file_type_title:
                //弹出存储系统
                if (storage1List == null) {
                    return;
                }
                DiaglogUtils.selectStorageDialog(getActivity, storage1List, tv_storage.getText().toString(), new DiaglogUtils.OnVolumeListSelected() {
                    @Override
                    public void onClick(int index, int position) {
                        if (index == 200) {
                            tv_storage.setText(storage1List.get(position).getPath());
                            volume_path = storage1List.get(position).getPath();
                            page = 0;
                            getData();
                        }
                    }
                });
                break;
            case R.id.img_upload_btn:
                // With upload denied, gobalBuyer handles the tap. Audio, archive and document
                // categories use the system picker with matching MIME types (result 2001); every
                // other category uses the app's selector dialog.
                if (upload_rVal.equals("1")) {
                    gobalBuyer(upload_rVal);
                } else {
                    switch (fileType) {
                        case 2:
                            upload("audio/*", null);
                            break;
                        case 5:
                            upload("*/*", FileUtil.getZipTypes());
                            break;
                        case 6:
                            upload("*/*", FileUtil.getDocumentsTypes());
                            break;
                        case 10:
                        case 66:
                        case 67:
                        case 68:
                            //弹出选择框
                            showUpLoadFileDialog();
                            break;
                        case 12:
                            showUpLoadFileDialog();
                            break;
                        default:
                            //弹出选择框
                            showUpLoadFileDialog();
                            break;
                    }
                }
                break;
            case R.id.tv_copy: {
                //复制

                if (copy_rVal.equals("1")) {
                    gobalBuyer(copy_rVal);
                } else {
                    // Any folder in the selection blocks the copy. Otherwise, with at least one
                    // row checked, the target screen gets the full volume list.
                    contains_folder = false;
                    for (int i = 0; i < nasFilesList.size(); i++) {
                        NasFile nasFile = nasFilesList.get(i);
                        if (nasFile.getType() == 7) {
                            contains_folder = true;
                        }
                    }
                    if (contains_folder) {
                        Toast.makeText(this, "文件夹暂不支持复制", Toast.LENGTH_SHORT).show();
                    } else {
                        if (nasFileManagerAdapter.int_num > 0) {
                            List<StorageBean.Volume> volumes = SessionManager.getInstance().clientSession.storageManager.storageAllList;
                            startActivityToSelectMRL("Copy", volumes);
                        }
                    }


                }
                break;
            }
            case R.id.tv_del:
                if (delete_rVal.equals("1")) {
                    gobalBuyer(delete_rVal);
                } else {
                    Gson gson = new Gson();
                    String s = gson.toJson(nasFilesList);
                    LogUtil.e("cqcqcqcq", "json:" + s);
                    if (nasFilesList.size() > 0) {
                        // In shared space, a non-admin or a user whose family permission is "3"
                        // may delete only their own files. Every selected uid must equal the p2p
                        // id derived from userId, and the first mismatch stops with a toast.
                        if (fileType == 12 &&
                                (NASDeviceHomePageActivity.int_Admin == 0 || "3".equals(UserData.INSTANCE.getFamilyPermission()))) {
                            for (int i = 0; i < nasFilesList.size(); i++) {
                                NasFile nasFile = nasFilesList.get(i);
                                String nasFileUid = nasFile.getUid();

                                String loginUid = ClientSession.getP2pId(userId);

                                if (!loginUid.equals(nasFileUid)) {
                                    Toast.makeText(getActivity, R.string.tips_file_delete_no_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            }

                        }
                        // The warning depends on where the files go: the recycle bin for personal
                        // files, gone for good for team and public folders, recoverable by an
                        // admin for restricted shared-space users.
                        String message = "删除文件后，将可以在回收站内找回";
                        if (fileType == 67 || fileType == 68 || fileType == 66) {
                            message = "删除后不可恢复，请谨慎删除";
                        } else if (fileType == 12 &&
                                (NASDeviceHomePageActivity.int_Admin == 0 || "3".equals(UserData.INSTANCE.getFamilyPermission()))) {

                            message = "删除后，可联系管理员进行恢复";

                        }
                        DiaglogUtils.showSheet(getActivity, "删除文件",
                                message,
                                "确定删除", 0xffe95362, new DiaglogUtils.OnReceiverSelected() {
                                    @Override
                                    public void onClick(int index) {
                                        // Team and public folders delete by volume path; the
                                        // others pass the admin flag. The result arrives as event
                                        // 51.
                                        if (fileType == 66 || fileType == 67 || fileType == 68) {
                                            SessionManager.getInstance().clientSession.deletePubFolder(nasFilesList, volume_path);
                                        } else {
                                            SessionManager.getInstance().clientSession.delete(nasFilesList, NASDeviceHomePageActivity.int_Admin);
                                        }

                                        clearCheckBoxSelect();
                                    }
                                });

                    }
                }
                break;
            case R.id.tv_upload:
                //下载
                if (download_rVal.equals("1")) {
                    gobalBuyer(download_rVal);
                } else {
                    //弹出是否下载对话框
                    if (nasFileManagerAdapter.int_num > 0) {
                        MyAlertDialog myAlertDialog = new MyAlertDialog(this).builder();
                        myAlertDialog.setTitle("确认下载").setMsg("确认下载选中内容")
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Folders cannot be queued directly: each one is sent to
                                        // getAllFileInFolder, whose listing comes back as event 40
                                        // and is queued there. Plain files are queued at once.
                                        for (int i = 0; i < nasFilesList.size(); i++) {
                                            NasFile nasFile = nasFilesList.get(i);
                                            if (nasFile.getType() == 7) {
                                                folderSelectList.clear();
                                                folderSelectList.add(nasFilesList.get(i));
                                                SessionManager.getInstance().clientSession.getAllFileInFolder(folderSelectList,
                                                        nasFilesList.get(i).getPath());
                                            } else {
                                                SessionManager.getInstance().clientSession.downloadFile(nasFilesList.get(i));
                                            }
                                        }
                                        ToastUtil.show(getActivity, "已加入下载队列");
                                        clearCheckBoxSelect();
                                        getNotUploadFileNum();
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();


                    }

                }
                break;
            case R.id.tv_yidong: {
                //移入共享空间
                if (move_shared_rVal.equals("1")) {
                    gobalBuyer(move_shared_rVal);
                } else {
                    // Any folder in the selection blocks the move. The files to move are then
                    // gathered again from the rows' check flags, not from nasFilesList.
                    contains_folder = false;
                    for (int i = 0; i < nasFilesList.size(); i++) {
                        NasFile nasFile = nasFilesList.get(i);
                        if (nasFile.getType() == 7) {
                            contains_folder = true;
                        }
                    }
                    if (contains_folder) {
                        Toast.makeText(this, "文件夹暂不支持移入共享空间", Toast.LENGTH_SHORT).show();
                    } else {
                        final List<NasFile> selectList = new ArrayList<>();
                        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
                            if (nasFileManagerAdapter.getNasFiles().get(i).isCheck()) {
                                selectList.add(nasFileManagerAdapter.getNasFiles().get(i));
                            }
                        }
                        if (selectList.size() > 0) {
                            // For external storage the selection is cleared first; selectList was
                            // already built, so it is not affected. The files then go to
                            // NasStorageActivity with T_type "USB", provided the session knows at
                            // least one target volume.
                            if (fileType == 13) {
                                clearCheckBoxSelect();

                                Intent storageIntent;
                                if (SessionManager.getInstance().clientSession.storageManager.storage1List.size() > 0) {
                                    storageIntent = getSetIntent(NasStorageActivity.class);
                                } else {
                                    ToastUtil.makeText(getActivity, "没有可移动路径").show();
                                    return;
                                }
                                ListBean bean = new ListBean();
                                bean.setList(selectList);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("list", bean);
                                storageIntent.putExtras(bundle);
                                storageIntent.putExtra("T_type", "USB");
                                storageIntent.putExtra("deviceId", deviceId);
                                if (fileType == 12) {
                                    storageIntent.putExtra("isMain", "rests");
                                } else {
                                    storageIntent.putExtra("isMain", "main");
                                }
                                storageIntent.putExtra("file_type", fileType);
                                startActivity(storageIntent);
                            } else {
                                DiaglogUtils.showSheet(getActivity, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xff0090ff, new DiaglogUtils.OnReceiverSelected() {
                                    @Override
                                    public void onClick(int index) {
                                        // Only the confirm answer 200 sends the move; the result
                                        // arrives as event 43.
                                        if (index == 200) {
                                            SessionManager.getInstance().clientSession.moveToShare(selectList, volume_path);
                                            clearCheckBoxSelect();
                                        }
                                    }
                                });
                            }


                        }

                    }

                }
                break;
            }

            case R.id.tv_xinxi:
                //信息或者重命名

                if (nasFileManagerAdapter.int_num == 1) {
                    // Exactly one row is checked, so the loop acts on that row only.
                    for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
                        if (nasFileManagerAdapter.getNasFiles().get(i).isCheck()) {
                            nas_data = nasFileManagerAdapter.getNasFiles().get(i);
                            String path = nas_data.getPath();

                            //个人的文件系统
                            boolean isPerson = true;
                            //外部存储以外
                            boolean isInternal = true;
                            // External storage turns off both flags, and shared, team and public
                            // categories turn off only isPerson; the dialog decides from these
                            // which actions to offer.
                            if (fileType == 13) {
                                isPerson = false;
                                isInternal = false;
                            } else if (fileType == 12 ||
                                    fileType == 66 ||
                                    fileType == 67 ||
                                    fileType == 68) {
                                isPerson = false;
                            }

                            //选中一项
                            DiaglogUtils.ShowPhotoAlbumInfo(this, nas_data.getType(), nas_data.getName(), path, FileUtil.getFormatFileSize(this, nas_data.getSize()), DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", nas_data.getModifyTime()),
                                    isPerson, isInternal, new DiaglogUtils.OnMediaSelected() {
                                        @Override
                                        public void onClick(int index, String end) {
                                            // The dialog answers 100 for move, 200 for rename with
                                            // the extension in end, and 300 for share.
                                            if (index == 100) {
                                                //移动到那个路径
                                                if (move_rVal.equals("1")) {
                                                    gobalBuyer(move_rVal);
                                                } else {
                                                    contains_folder = false;
                                                    for (int i = 0; i < nasFilesList.size(); i++) {
                                                        NasFile nasFile = nasFilesList.get(i);
                                                        if (nasFile.getType() == 7) {
                                                            contains_folder = true;
                                                        }
                                                    }
                                                    if (contains_folder) {
                                                        Toast.makeText(getActivity, "文件夹暂不支持移动", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        startActivityToSelectMRL("Move",
                                                                SessionManager.getInstance().clientSession.storageManager.storageList);
                                                    }
                                                }
                                            } else if (index == 200) {

                                                if (rename_rVal.equals("1")) {
                                                    gobalBuyer(rename_rVal);
                                                } else {

                                                    // In shared space a non-admin may rename only their
                                                    // own files, checked with the same uid rule as
                                                    // delete.
                                                    if (fileType == 12 && NASDeviceHomePageActivity.int_Admin == 0) {
                                                        for (int i = 0; i < nasFilesList.size(); i++) {
                                                            NasFile nasFile = nasFilesList.get(i);
                                                            String nasFileUid = nasFile.getUid();

                                                            String loginUid = ClientSession.getP2pId(userId);

                                                            if (!loginUid.equals(nasFileUid)) {
                                                                Toast.makeText(getActivity, "文件无重命名权限", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }

                                                        }

                                                    }

                                                    DiaglogUtils.showMediaDialog(NasFileManagerActivity.this, "重命名", "确定", 0xff00bfe7, new DiaglogUtils.OnMediaSelected() {
                                                        @Override
                                                        public void onClick(int index, String name) {
                                                            if (index == 200) {
                                                                //重命名
                                                                SessionManager.getInstance().clientSession.renameFile(nas_data.getPath(), name + "." + end);
                                                            }
                                                        }
                                                    });
                                                }

                                            } else if (index == 300) {
                                                //分享链接
                                                if (share_rVal.equals("1")) {
                                                    gobalBuyer(share_rVal);
                                                } else {
                                                    showShareLinkTimeDialog(nas_data.getType(), nas_data.getName());
                                                }
                                            }
                                        }
                                    });
                        }
                    }

                } else if (nasFileManagerAdapter.int_num > 1) {
                    //选中多项
                    final List<NasFile> nasFiles = new ArrayList<>();
                    // With several rows checked, the first one stands for the group in the dialog,
                    // labelled as its name plus the count. Only move (100) and share (300) are
                    // handled for a group.
                    for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
                        if (nasFileManagerAdapter.getNasFiles().get(i).isCheck()) {
                            NasFile nasFile = nasFileManagerAdapter.getNasFiles().get(i);
                            nasFiles.add(nasFile);
                        }
                    }
                    //个人的文件系统
                    boolean isPerson = true;
                    // Here only shared space turns off isPerson.
                    if (fileType == 12) {
                        isPerson = false;
                    }

                    final NasFile nF = nasFiles.get(0);
                    DiaglogUtils.ShowPhotoAlbumInfos(this, nF.getType(), nF.getName(), nF.getName() + "等" + nasFiles.size() + "个文件",
                            isPerson, new DiaglogUtils.OnMediaSelected() {
                                @Override
                                public void onClick(int index, String end) {
                                    if (index == 100) {
                                        //移动到那个路径
                                        if (move_rVal.equals("1")) {
                                            gobalBuyer(move_rVal);
                                        } else {
                                            contains_folder = false;
                                            for (int i = 0; i < nasFilesList.size(); i++) {
                                                NasFile nasFile = nasFilesList.get(i);
                                                if (nasFile.getType() == 7) {
                                                    contains_folder = true;
                                                }
                                            }
                                            if (contains_folder) {
                                                Toast.makeText(getActivity, "文件夹暂不支持移动", Toast.LENGTH_SHORT).show();
                                            } else {
                                                startActivityToSelectMRL("Move",
                                                        SessionManager.getInstance().clientSession.storageManager.storageList);
                                            }
                                        }

                                    } else if (index == 300) {
                                        //分享链接
                                        if (share_rVal.equals("1")) {
                                            gobalBuyer(share_rVal);
                                        } else {
                                            showShareLinkTimeDialog(nF.getType(), nF.getName());
                                        }
                                    }
                                }
                            });
                }


                break;

        }
    }

    private void gobalBuyer(String response) {
        // Only the team space with a flag of "1" shows the no-permission dialog, whose buttons
        // only close it. For any other type, or any other flag value, the tap does nothing.
        if (fileType == 66) {
            if (response.equals("1")) {
                MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity).builder()
                        .setMsg("<br />没有该权限，请联系管理员<br />")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                TextView negativeButton = myAlertDialog.getNegativeButton();
                negativeButton.setTextColor(0xffe95362);
                negativeButton.setTextSize(18.0f);
                TextView positiveButton = myAlertDialog.getPositiveButton();
                positiveButton.setTextColor(0xff0090ff);
                positiveButton.setTextSize(18.0f);
                myAlertDialog.show();
            }
        }
    }

    private void initIntent() {
        // Account fields come from the logged-in user; the rest come from the launching intent.
        // teamCode is read from the "pubId" extra.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        username = UserData.INSTANCE.getUserName();
        mobile = UserData.INSTANCE.getMobile();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        teamId = intent.getStringExtra("teamId");
        teamCode = intent.getStringExtra("pubId");
        teamName = intent.getStringExtra("teamName");
        createBy = intent.getStringExtra("createBy");
        type_name = intent.getStringExtra("type_name");
        fileType = intent.getIntExtra("file_type", 0);
        // External storage empties the volume list and asks for it with getStorage(2), answered by
        // event 62; public folders send getStorage(0).
        if (fileType == 13) {
            storage1List.clear();
            SessionManager.getInstance().clientSession.getStorage(2);
        } else if (fileType == 67 || fileType == 68) {
            SessionManager.getInstance().clientSession.getStorage(0);
        }
        // The title is fixed for known categories, the team name for 66, and type_name for any
        // other.
        if (fileType == 2) {
            bar_title.setText("音频");
        } else if (fileType == 5) {
            bar_title.setText("压缩包");
        } else if (fileType == 6) {
            bar_title.setText("文档");
        } else if (fileType == 11) {
            bar_title.setText("回收站");
        } else if (fileType == 66) {
            bar_title.setText(teamName);
        } else if (fileType == 10) {
            bar_title.setText("全部");
        } else if (fileType == 12) {
            bar_title.setText("共享空间");
            tv_yidong.setVisibility(View.GONE);
        } else if (fileType == 13) {
            tv_storage.setVisibility(View.GONE);
            img_upload_btn.setVisibility(View.GONE);
            bar_title.setText("外部存储");
        } else {
            bar_title.setText(type_name);
        }
    }

    @Override
    public void onGetData(String tag, Map<String, Object> data, String msg) {
        if (tag.equals(HttpUrl.TEAMUSERROLE)) {
            LogUtil.e("=====TEAMUSERROLE=====", data + "");
            // The reply's "data" must be a list of maps with "key" and "rVal". Each known key sets
            // its static flag to rVal as text, and unknown keys are ignored.
            List<Object> dataList = (List<Object>) data.get("data");
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> map = (Map<String, Object>) dataList.get(i);
                //上传文件
                if (map.get("key").equals("upload")) {
                    upload_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("download")) {
                    download_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("copy")) {
                    copy_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("move")) {
                    move_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("share")) {
                    share_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("delete")) {
                    delete_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("rename")) {
                    rename_rVal = map.get("rVal").toString();
                } else if (map.get("key").equals("move_shared")) {
                    move_shared_rVal = map.get("rVal").toString();
                }
            }
        }
    }

    private void upload(String type, String[] mimetypes) {

        // setAction replaces GET_CONTENT with OPEN_DOCUMENT, keeping the type, the MIME list and
        // multi-select. If no app can handle it, nothing happens.
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        //type="*/*"时，通过EXTRA_MIME_TYPES来指定匹配的格式
        if (mimetypes != null) {
            target.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        target.setType(type);
        target.setAction(Intent.ACTION_OPEN_DOCUMENT);
        target.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (target.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(target, 2001);//打开选择对话框
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2001) {
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                // A single pick arrives in getData(); several arrive in ClipData. A path that
                // cannot be resolved stops with a toast.
                if (data.getData() != null) {//单选
                    Uri uri = data.getData();
                    LogUtil.d("pcm", "select image uri:" + uri);
                    String filePath = FileUtil.getRealPathFromUri(getActivity, uri);
                    if (TextUtils.isEmpty(filePath)) {
                        Toast.makeText(getActivity, "该路径无权访问", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ToastUtil.show(getActivity, "已加入上传队列");
                    uploadFile(filePath);
                } else {//多选
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // The first item without a usable path ends the loop, after the earlier
                        // items were already queued. With three items and the second unreadable,
                        // the first uploads, a toast shows, and the third is never tried.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            String filePath = FileUtil.getRealPathFromUri(getActivity, uri);
                            if (TextUtils.isEmpty(filePath)) {
                                Toast.makeText(getActivity, "该路径无权访问", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The "added to upload queue" toast is shown once, on the last item.
                            if (i == clipData.getItemCount() - 1) {
                                ToastUtil.show(getActivity, "已加入上传队列");
                            }
                            uploadFile(filePath);
                        }
                    }
                }
            } else if (requestCode == 1033) {
                if (resultCode == 1033) {
                    if (data != null) {
                        teamName = data.getStringExtra("teamName");
                        bar_title.setText(teamName);
                    }
                }
            } else if (requestCode == 1876 || requestCode == 1877) {
                uploadByType(requestCode);
            }
        }
        LogUtil.d("pcm", "onActivityResult:resultCode:" + resultCode);
        // Checked even when the result is not RESULT_OK, because the folder screen answers with
        // 1111; it reloads the list from page 0.
        if (requestCode == 1111 && resultCode == 1111) {
            //返回刷新当前标题下的文件列表
            page = 0;
            getData();
        }
    }


    private void uploadByType(int requestCode) {
        if (requestCode == 1876) {
            final ArrayList<LocalMedia> list = SelectedManager.getSelectedResult();
            if (list != null && list.size() > 0) {
                // Uploads are queued on a pool thread, and the toast and badge update return to
                // the UI thread.
                ThreadPoolManager.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        int sendTotal = 0;
                        for (int i = 0; i < list.size(); i++) {
                            LocalMedia localMedia = list.get(i);
                            String filePath = localMedia.getAvailablePath();
                            if (TextUtils.isEmpty(filePath) || filePath.startsWith("content://")) {
                                filePath = FileUtil.getRealPathFromUri(NasFileManagerActivity.this, Uri.parse(localMedia.getPath()));
                            }
                            if (!TextUtils.isEmpty(filePath)) {
                                boolean uploadSuccess = uploadFile(filePath);
                                if (uploadSuccess) {
                                    sendTotal++;
                                }
                            }
                        }
                        int finalSendTotal = sendTotal;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // One toast for the batch, only if at least one upload was
                                // accepted. For example, four picked and one refused gives
                                // sendTotal 3 and a single toast.
                                if (finalSendTotal > 0) {
                                    ToastUtil.show(getActivity, "已加入上传队列");
                                    getNotUploadFileNum();
                                }
                            }
                        });
                    }
                });

            }
        } else if (requestCode == 1877) {
            final ArrayList<LocalFile> list = FileSelectedManager.getSelectedResult();
            if (list != null && list.size() > 0) {
                ThreadPoolManager.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        int sendTotal = 0;
                        for (int i = 0; i < list.size(); i++) {
                            LocalFile localFile = list.get(i);
                            String filePath = localFile.path;
                            if (!TextUtils.isEmpty(filePath)) {
                                boolean uploadSuccess = uploadFile(filePath);
                                if (uploadSuccess) {
                                    sendTotal++;
                                }
                            }
                        }

                        int finalSendTotal = sendTotal;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSendTotal > 0) {
                                    ToastUtil.show(getActivity, "已加入上传队列");
                                    getNotUploadFileNum();
                                }
                            }
                        });
                    }
                });

            }
        }
    }


    /**
     * 上传文件到当前存储路径
     *
     * @param filePath
     * @return
     */
    private boolean uploadFile(String filePath) {
        // pubId is 0 unless the category is a team (teamCode, which must parse as an int) or a
        // public folder (looked up by type_name). The upload goes into volume_path.
        int pubId = 0;
        if (fileType == 12) {
            flag = 1;
        } else if (fileType == 66) {
            flag = 2;
            pubId = Integer.parseInt(teamCode);
        } else if (fileType == 67 || fileType == 68) {
            flag = 2;
            pubId = DefaultPubFolder.getPubIdByName(type_name);
        }
        return UploadFileProxy.uploadFile(filePath, flag, volume_path, "", pubId);
    }

    private void extracted() {
        // Sets contains_folder to true if any selected file is of type 7 (a folder), and to false
        // otherwise.
        contains_folder = false;
        for (int i = 0; i < nasFilesList.size(); i++) {
            NasFile nasFile = nasFilesList.get(i);
            if (nasFile.getType() == 7) {
                contains_folder = true;
            }
        }
    }
}
