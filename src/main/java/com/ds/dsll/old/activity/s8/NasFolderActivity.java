/*
 * Shows the contents of one NAS folder as a paged list, and lets the user select entries and act
 * on them. Listing runs in a loop: getData asks SessionManager's clientSession for a page, and the
 * reply comes back later as event 48 in the EventObserver built by initDisposable. That handler
 * fills the adapter, replacing it on page 0 and appending on later pages. Tapping items in
 * selection mode builds nasFilesList and the running nasFileSize, which download, rename, share,
 * move, copy and delete read; clearCheckBoxSelect empties both. When launched with T_type "Copy"
 * or "Move", the screen becomes a destination chooser whose bottom button sends the pending
 * nasListBean to this folder.
 */
package com.ds.dsll.old.activity.s8;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.NasFolderFileManagerAdapter;
import com.ds.dsll.old.bean.ListBean;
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
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.nas.session.UploadFileProxy;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;
import com.google.gson.Gson;
import com.hb.dialog.myDialog.MyAlertDialog;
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
 * nas文件夹
 */

public class NasFolderActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Login details are read from UserData in initIntent. token goes out as a request header in
     * getBatchNo and is also passed to shareFiles; userId feeds the ownership checks through
     * ClientSession.getP2pId and the MQTT topic.
     */
    public String token = "";//用户登录得到的token
    public String userId = "";//用户登录得到的userId
    public String username = "";//登录信息
    public String mobile = "";//登录信息

    /**
     * These are copied from the launch intent in initIntent and may be null when an extra is
     * absent. getSetIntent forwards deviceId, deviceRelationId and p2pId to every child screen it
     * builds.
     */
    public String deviceId = ""; //设备id
    public String createBy = "";//设备创建者userId
    public String teamId = "";//设备teamID
    public String p2pId = "";//设备id
    public String isMain = "";//是否是主NAS
    public String deviceRelationId = "";//设备关联id
    /**
     * When this is "Copy" or "Move", initIntent shows the destination console and hides the upload
     * controls. A missing extra becomes "", so the equals calls on it cannot hit null.
     */
    public String T_type = ""; //"T_type", "Copy":复制,  Move：移动

    /**
     * The default 10 is always overwritten in initIntent, which falls back to 0 when no
     * "file_type" extra exists. The value also filters event 48, whose arg1 must match it.
     */
    public int fileType = 10;  //2:音频，5:zip，6:docx，10:所有文件，12:公共空间，13:本地目录，66/67/68:家庭空间
    /**
     * This is the folder being shown. initIntent dereferences it straight away for folder_path and
     * the title, so the "nas_data" extra is required for the screen to start.
     */
    public NasFile nas_File_data;

    /**
     * Rebuilt by getNotUploadFileNum from two TransferHistoryDao queries, with first arguments 0
     * and 1 for this p2pId. Only its size is used, to drive the badge.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>(); //未完成的传输列表
    /**
     * Kept in step with item taps: a file's size is added when it becomes checked and subtracted
     * when unchecked. For example, checking files of 300 and 200 bytes gives 500, and then
     * unchecking the first gives 200. checkAll sets it to the sum of all items, and the
     * select-none and clear paths reset it to 0.
     */
    public long nasFileSize = 0; //选中文件总大小
    /**
     * Holds the launch intent after initIntent. The tv_copy branch also assigns a
     * NasStorageActivity intent to it before starting that screen.
     */
    public Intent intent;
    /**
     * rl_layout is the normal title bar and rl_layout2 the selection bar. Every path into
     * selection mode shows rl_layout2 and ll_control_console, and clearCheckBoxSelect swaps them
     * back.
     */
    public RelativeLayout rl_layout, rl_layout2;
    public SmartRefreshLayout refreshLayout;
    public ImageView bar_back, bar_hide;
    public TextView bar_title, tv_select_all, bar_select_number;
    public LinearLayout ll_control_console, ll_folder_consoles;
    public ImageView iv_nas_nav_more, iv_nas_nav_upload, img_upload_btn;
    public EditText et_search;
    public TextView tv_upload, tv_xinxi, tv_yidong, tv_del, tv_copy, tv_not_upload_num;
    public TextView tv_not_data;
    public ImageView img_not_data;
    public View statusBar;
    public RecyclerView rv_all_file_list;
    /**
     * Points to this activity. It is used wherever a Context or Activity is needed, so it must be
     * set before initView runs.
     */
    public Activity getActivity;
    /**
     * disposable comes from initDisposable and is disposed in onDestroy. While banDisposable is
     * true, event cases 48, 41, 43, 51, 55 and 42 return early; cases 60 and 39 ignore it.
     * onResume sets it back to false.
     */
    public Disposable disposable;
    public boolean banDisposable = false;
    public NasFolderFileManagerAdapter nasFileManagerAdapter;
    /**
     * Set by openLocalFile to the download directory for p2pId plus "/" and the file name.
     */
    public String download_path = "";
    public String folder_path = "";  //文件夹路径
    public String volume_path = "";  //卷路径
    /**
     * This is 1 when fileType is 12 and 0 otherwise, as set in initView. It is passed as the space
     * argument of createFolder and moveFile.
     */
    public int space = 0;
    /**
     * Shown after a share request is sent in getBatchNo, and dismissed by onMessage when the share
     * result arrives.
     */
    public ProgressShareFilesDialog progressShareFilesDialog;
    /**
     * The single checked entry, captured in the tv_xinxi branch. The rename and share-link
     * callbacks read it later, after the dialog returns.
     */
    public NasFile nas_data;  //选中文件数据
    /**
     * Set in uploadFile to 1 for fileType 12 and 2 for 66, 67 and 68. Any other fileType leaves
     * its earlier value, which is 0 unless set before.
     */
    public int flag = 0;//1代表公共空间，2代表家庭空间

    /**
     * Zero-based page index, with 20 entries per request in getData. Event 48 appends when this is
     * above 0 and replaces the list when it is 0.
     */
    public int page = 0; //页数

    /**
     * Re-read from the adapter on every item tap before that tap's item is looked up by position.
     */
    public List<NasFile> nasFiles;  //当前页面NasFile列表数据
    /**
     * Holds the selected entries in the order they were tapped. Being final, the field always
     * points to the same list; checkAll replaces its contents with every adapter item, and
     * clearCheckBoxSelect empties it.
     */
    public final List<NasFile> nasFilesList = new ArrayList<>(); //选中NasFile列表数据
    /**
     * The entries waiting to be copied or moved, received through the "list" extra. Each subfolder
     * opened from here receives it again, so a chooser keeps it at every level; tv_move_or_copy
     * sends it to this folder.
     */
    public List<NasFile> nasListBean; //复制或移动数据源
    /**
     * Reused as a one-element list for each selected folder in the download loop. It is cleared
     * before each add, so it never holds more than one entry.
     */
    public final List<NasFile> folderSelectList = new ArrayList<>();
    public TextView tv_new_folder,tv_move_or_copy;
    /**
     * Recomputed by extracted before each move or copy, so a stale value from an earlier selection
     * is never read.
     */
    public boolean contains_folder; //是否包含文件夹

    /**
     * 判断选中文件是否包含文件夹
     */
    private void extracted() {
        // Starts false and becomes true once any selected entry has type 7, the type this screen
        // opens as a subfolder. The loop has no early exit, and an empty selection leaves the
        // value false.
        contains_folder = false;
        for (int i = 0; i < nasFilesList.size(); i++) {
            if (nasFilesList.get(i).getType() == 7) {
                contains_folder = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_document);
        // Registration here is undone in onDestroy. It lets onMessage receive share results on the
        // main thread.
        EventBus.getDefault().register(this);
        // Must come before initView, which passes getActivity to Utils.getStatusBarHeight and to
        // the adapter constructor.
        getActivity = this;
        initView();
        initDisposable();
        Utils.fullScreen(getActivity, true);
    }

    /**
     * 创建携带设备信息的Intent
     *
     * @param cls 目标Activity
     * @return Intent
     */
    private Intent getSetIntent(Class cls) {
        // Carries only the three device identifiers. Callers chain further putExtra calls on the
        // returned intent for screen-specific data.
        Intent intent = new Intent(this, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        // Gives the spacer view the height of the system status bar, so content below it starts
        // under the bar. The screen is put into full-screen mode in onCreate.
        params.height = Utils.getStatusBarHeight(getActivity);

        rl_layout = findViewById(R.id.rl_layout);
        rl_layout2 = findViewById(R.id.rl_layout2);
        refreshLayout = findViewById(R.id.refreshLayout);
        bar_hide = findViewById(R.id.bar_hide);
        bar_select_number = findViewById(R.id.bar_select_number);
        tv_select_all = findViewById(R.id.tv_select_all);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rv_all_file_list = findViewById(R.id.rv_all_file_list);
        ll_control_console = findViewById(R.id.ll_control_console);
        ll_folder_consoles = findViewById(R.id.ll_folder_consoles);
        iv_nas_nav_upload = findViewById(R.id.iv_nas_nav_upload);
        iv_nas_nav_more = findViewById(R.id.iv_nas_nav_more);
        img_upload_btn = findViewById(R.id.img_upload_btn);
        et_search = findViewById(R.id.et_search);
        tv_upload = findViewById(R.id.tv_upload);
        tv_xinxi = findViewById(R.id.tv_xinxi);
        tv_yidong = findViewById(R.id.tv_yidong);
        tv_del = findViewById(R.id.tv_del);
        tv_copy = findViewById(R.id.tv_copy);
        tv_new_folder = findViewById(R.id.tv_new_folder);
        tv_move_or_copy = findViewById(R.id.tv_move_or_copy);
        tv_not_upload_num = findViewById(R.id.tv_not_upload_num);
        tv_not_data = findViewById(R.id.tv_not_data);
        img_not_data = findViewById(R.id.img_not_data);

        // These defaults are set before initIntent runs, so initIntent's Copy or Move branch can
        // still hide the two buttons again.
        iv_nas_nav_more.setVisibility(View.VISIBLE);
        iv_nas_nav_upload.setVisibility(View.VISIBLE);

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
        tv_new_folder.setOnClickListener(this);
        tv_move_or_copy.setOnClickListener(this);

        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // Must run after the views are found, because it changes tv_new_folder, ll_folder_consoles
        // and the title. It must also run before the fileType checks below, because it is what
        // loads fileType and T_type from the intent.
        initIntent();
        rv_all_file_list.setHasFixedSize(true);
        rv_all_file_list.setNestedScrollingEnabled(false);
        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        rv_all_file_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        nasFileManagerAdapter = new NasFolderFileManagerAdapter(getActivity);
        rv_all_file_list.setAdapter(nasFileManagerAdapter);
        // Space 12 hides tv_yidong and marks requests with space 1. Every other type uses space 0.
        if (fileType == 12) {
            tv_yidong.setVisibility(View.GONE);
            space = 1;
        } else {
            space = 0;
        }

        // Type 13 starts with only copy and tv_yidong in the action console, and no upload button
        // or upload, delete or info actions.
        if (fileType == 13) {
            img_upload_btn.setVisibility(View.GONE);
            tv_upload.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
            tv_copy.setVisibility(View.VISIBLE);
            tv_yidong.setVisibility(View.VISIBLE);
            tv_xinxi.setVisibility(View.GONE);
        }

        // int_num is the adapter's selected count after the tap. The adapter's flage field picks
        // the branch: true means a tap toggles selection, false means a tap opens the entry.
        nasFileManagerAdapter.setOnMyItemClickListener(new NasFolderFileManagerAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, int int_num) {
                // In selection mode, the item's isCheck value at this point decides the
                // bookkeeping. If checked, its size is added to nasFileSize and it joins
                // nasFilesList; otherwise its size is subtracted and it is removed from the list.
                if (nasFileManagerAdapter.flage) {
                    rl_layout.setVisibility(View.INVISIBLE);
                    rl_layout2.setVisibility(View.VISIBLE);
                    ll_control_console.setVisibility(View.VISIBLE);
                    bar_select_number.setText("已选中" + int_num + "个文件");
                    statusBar.setBackgroundColor(0xFF11BFF1);

                    // For type 13, both branches apply the same visibility, so any count of 1 or
                    // more shows only copy and tv_yidong. A count of 0 leaves the buttons as they
                    // were.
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
                    long fileSize = nasFiles.get(position).getSize();
                    if (nasFiles.get(position).isCheck()) {
                        nasFileSize += fileSize;
                        nasFilesList.add(nasFiles.get(position));
                    } else {
                        nasFileSize -= fileSize;
                        nasFilesList.remove(nasFiles.get(position));
                    }
                    tv_upload.setText("下载");
                } else {
                    // Outside selection mode, a tap first clears the item's check flag. It then
                    // opens the entry according to its type.
                    nasFiles = nasFileManagerAdapter.getNasFiles();
                    nasFiles.get(position).setCheck(false);
                    // A type-7 entry opens a new instance of this screen for that subfolder. It
                    // passes the device identifiers, the pending copy or move list and T_type, so
                    // a chooser carries on one level down. This activity is added to
                    // CacheActivityUtils before the start; tv_move_or_copy later calls
                    // CacheActivityUtils.finishActivity.
                    if (nasFiles.get(position).getType() == 7) {
                        Intent intent = getSetIntent(NasFolderActivity.class);

                        ListBean listBean = new ListBean();
                        listBean.setList(nasListBean);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list", listBean);
                        intent.putExtras(bundle);

                        intent.putExtra("T_type", T_type);
                        intent.putExtra("volume_path", volume_path);
                        intent.putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime());
                        intent.putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position));
                        intent.putExtra("isMain", isMain);
                        // The child inherits the type for 12, 13, 66, 67 and 68, and any other
                        // value is passed on as 10. For example, a screen with fileType 2 opens
                        // its subfolders with file_type 10.
                        if (fileType == 12) {
                            intent.putExtra("file_type", 12);
                        } else if (fileType == 13) {
                            intent.putExtra("file_type", 13);
                        } else if (fileType == 67 || fileType == 68 || fileType == 66) {
                            intent.putExtra("file_type", fileType);
                        } else {
                            intent.putExtra("file_type", 10);
                        }
                        CacheActivityUtils.addActivity(getActivity);
                        startActivity(intent);
                    } else {
                        // Types 1 and 3 go to NasAlbumDetailsActivity with isAlbum false, except
                        // on type 13, where they use NasFileDetailsActivity like every other entry
                        // type.
                        if (nasFileManagerAdapter.getNasFiles().get(position).getType() == 1 || nasFileManagerAdapter.getNasFiles().get(position).getType() == 3) {
                            if (fileType == 13) {
                                startActivity(getSetIntent(NasFileDetailsActivity.class)
                                        .putExtra("volume_path", volume_path)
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
                        } else {
                            startActivity(getSetIntent(NasFileDetailsActivity.class)
                                    .putExtra("volume_path", volume_path)
                                    .putExtra("fileType", fileType)
                                    .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                                    .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新当前文件列表
     */
    private void getData() {
        // Requests page `page` of 20 entries for folder_path and volume_path, passing
        // NASDeviceHomePageActivity.int_Admin. The reply comes back later as event 48, not as a
        // return value. Nothing is sent if the SessionManager instance or its clientSession is
        // null.
        LogUtil.e("cqcqcqcq", "volume_path2222:" + volume_path);
        if (SessionManager.getInstance() != null) {
            if (SessionManager.getInstance().clientSession != null) {
                SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, folder_path, NASDeviceHomePageActivity.int_Admin, volume_path);
            }
        }
    }

    /**
     * 获取未完成传输的文件数量
     */
    private void getNotUploadFileNum() {
        // The badge hides at 0, shows the exact count from 1 to 9, and shows "9+" above that. For
        // example, 4 pending transfers shows "4", and 12 shows "9+".
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num.setVisibility(View.GONE);
        } else if (upLoadNoList.size() > 0 & upLoadNoList.size() <= 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText(upLoadNoList.size() + "");
        } else if (upLoadNoList.size() > 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("9" + "+");
        }
    }

    /**
     * 初始化订阅事件
     */
    private void initDisposable() {
        // Everything the session reports for this screen arrives here and is dispatched on
        // eventInfo.what. Most cases end by calling getData with page reset to 0, which starts a
        // new list round trip.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 48://文件列表
                        if (banDisposable) return;
                        // arg1 carries the fileType the list was requested for. A reply for any
                        // other type is logged and dropped, so it cannot overwrite this screen's
                        // list.
                        if (eventInfo.arg1 != fileType) {
                            LogUtil.d("pcm", "return type incorrect");
                            return;
                        }
                        // Each array element becomes a NasFile. The opt getters give an empty
                        // string or 0 for missing keys, and an element that is not a JSON object
                        // throws JSONException and is skipped, while the rest of the page is still
                        // used.
                        JSONArray arg2 = (JSONArray) eventInfo.arg2;
                        if (null != arg2 && arg2.length() > 0) {
                            List<NasFile> nasList = new ArrayList<>();
                            for (int i = 0; i < arg2.length(); i++) {
                                NasFile item = new NasFile();
                                try {
                                    JSONObject obj = arg2.getJSONObject(i);
                                    item.setName(obj.optString("name"));
                                    item.setPath(obj.optString("path"));
                                    item.setSize(obj.optLong("size"));
                                    item.setMd5(obj.optString("md5"));
                                    item.setType(obj.optInt("type"));
                                    item.setPPath(obj.optString("p_path"));
                                    item.setModifyTime(obj.optLong("modify_time"));
                                    item.setUid(obj.optString("uid"));
                                    item.setFolderId(obj.optLong("folder_id"));
                                    nasList.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A later page is appended and the first page replaces everything. An
                            // empty reply on page 0 shows the empty-state views and clears the
                            // adapter; an empty reply on a later page changes nothing, which is
                            // how the end of the list shows.
                            if (page > 0) {
                                nasFileManagerAdapter.addData(nasList);
                            } else {
                                nasFileManagerAdapter.setData(nasList);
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

                    case 41://重命名
                        if (banDisposable) return;
                        // arg1 is 0 on success, which reloads from page 0. Any other value shows a
                        // name-already-exists toast and keeps the current list.
                        if (eventInfo.arg1 != 0) {//失败
                            Toast.makeText(getActivity, "该名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            page = 0;
                            getData();
                        }
                        break;

                    case 43://移入共享
                        // The list is reloaded before the result is checked, so it refreshes
                        // whether or not the move succeeded. arg2 is read as a JSONObject; code -1
                        // shows a failure toast, and anything else writes a "moveToShare" log
                        // entry.
                        if (banDisposable) return;
                        //刷新列表
                        page = 0;
                        getData();
                        //生成日志
                        JSONObject object = (JSONObject) eventInfo.arg2;
                        if (object.optInt("code") == -1) {
                            ToastUtil.makeText(getActivity, "移入失败").show();
                        } else {
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveToShare", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        break;

                    case 60:
                        // Only arg1 == -1 is handled, with a folder-already-exists toast. This
                        // case neither checks banDisposable nor reloads the list.
                        if (eventInfo.arg1 == -1) {//失败
                            Toast.makeText(getActivity, "该文件夹已存在，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 51://删除文件
                        // The list is reloaded from page 0, and a "delete" log entry is written
                        // whatever the reply contains.
                        if (banDisposable) return;
                        //刷新列表
                        page = 0;
                        getData();
                        //生成日志
                        GenerateLogDataUtils.GenerateLog(getActivity, "delete", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        break;

                    case 55://传输结果
                        if (banDisposable) return;
                        LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                        // Only result 1 reloads the list and recounts the transfer badge. Results
                        // 2 and 3 are logged only.
                        switch (eventInfo.arg1) {
                            case 1:
                                LogUtil.d("pcm", "传输文件成功:");
                                page = 0;
                                getData();
                                getNotUploadFileNum();
                                break;
                            case 2:
                                LogUtil.d("pcm", "传输结束：");
                                break;
                            case 3:
                                LogUtil.d("pcm", "md5校验不正确:");
                                break;
                        }
                        break;

                    case 39://复制或移动结果
                        // arg1 matches the mode argument that tv_move_or_copy passes to moveFile:
                        // 1 for Copy and 0 for Move. Each writes its own log entry, and other
                        // values are ignored. This case does not check banDisposable.
                        int arg1 = eventInfo.arg1;
                        if (arg1 == 1) {
                            GenerateLogDataUtils.GenerateLog(getActivity, "copyFile", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        } else if (arg1 == 0) {
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveFile", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        break;

                    case 42:
                        if (banDisposable) return;
                        page = 0;
                        getData();
                        break;
                }
            }
        };
    }

    /**
     * 点击事件
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nas_nav_upload:  //传输列表
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            case R.id.iv_nas_nav_more:  //添加
                showPopWindow(iv_nas_nav_more);
                break;

            case R.id.bar_back: //返回
                // Returns result code 1111 with isRefresh true. onKeyDown sets the same result
                // when the hardware back key is used.
                Intent intent1 = new Intent();
                intent1.putExtra("isRefresh", true);
                setResult(1111, intent1);
                finish();
                break;
            case R.id.bar_hide:
                clearCheckBoxSelect();
                break;
            case R.id.tv_select_all: //全选
                showSelectBarView();
                break;
            case R.id.img_upload_btn:  //上传
                // Each action is gated by a static value on NasFileManagerActivity; "1" sends the
                // tap to gobalBuyer instead of running the action. gobalBuyer shows a dialog only
                // when fileType is 66, so on other types a value of "1" makes the tap do nothing.
                if (NasFileManagerActivity.upload_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.upload_rVal);
                } else {
                    // The picker filter depends on the category: 2 opens an audio picker, 5 uses
                    // the zip MIME list, and 6 uses the document MIME list. Every other type,
                    // including 10, 12 and the family spaces, offers the all, image or video
                    // choice dialog.
                    if (fileType == 2) {
                        upload("audio/*", null);
                    } else if (fileType == 5) {
                        upload("*/*", FileUtil.getZipTypes());
                    } else if (fileType == 6) {
                        upload("*/*", FileUtil.getDocumentsTypes());
                    } else if (fileType == 10) {
                        showUpLoadFileDialog();
                    } else if (fileType == 12) {
                        showUpLoadFileDialog();
                    } else if (fileType == 67 || fileType == 68 || fileType == 66) {
                        showUpLoadFileDialog();
                    } else {
                        showUpLoadFileDialog();
                    }
                }
                break;
            case R.id.tv_upload: //下载
                if (NasFileManagerActivity.download_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.download_rVal);
                } else {
                    // Nothing happens with an empty selection. After confirmation, type-7 entries
                    // are expanded by getAllFileInFolder and the others are queued one by one with
                    // downloadFile. clearCheckBoxSelect runs only after the loop, because it
                    // empties nasFilesList.
                    if (nasFilesList.size() > 0) {
                        new MyAlertDialog(this)
                                .builder()
                                .setTitle("确认下载")
                                .setMsg("确认下载选中内容")
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (int i = 0; i < nasFilesList.size(); i++) {
                                            if (nasFilesList.get(i).getType() == 7) {
                                                folderSelectList.clear();
                                                folderSelectList.add(nasFilesList.get(i));
                                                SessionManager.getInstance().clientSession.getAllFileInFolder(folderSelectList, nasFilesList.get(i).getPath());
                                            } else {
                                                SessionManager.getInstance().clientSession.downloadFile(nasFilesList.get(i));
                                            }
                                        }
                                        ToastUtil.show(getActivity, "已加入下载队列");
                                        clearCheckBoxSelect();
                                        getNotUploadFileNum();
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                }
                break;
            case R.id.tv_xinxi: //重命名等其的列表
                PathUtil.getDownloadPath(p2pId);
                // The info dialog appears only for exactly one selected entry, found by scanning
                // the adapter's check flags. The two flags depend on fileType: 12 and 66–68 hide
                // sharing but allow share links, 13 allows neither, and other types allow both.
                if (nasFilesList.size() == 1) {
                    for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
                        if (nasFileManagerAdapter.getNasFiles().get(i).isCheck()) {

                            nas_data = nasFileManagerAdapter.getNasFiles().get(i);


                            String filepath = nas_data.getPath();
                            boolean isShareVisible;
                            boolean share_rLink;
                            if (fileType == 12) {
                                isShareVisible = false;
                                share_rLink = true;
                            } else if (fileType == 13) {
                                isShareVisible = false;
                                share_rLink = false;
                            } else if (fileType == 67 || fileType == 68 || fileType == 66) {
                                isShareVisible = false;
                                share_rLink = true;
                            } else {
                                isShareVisible = true;
                                share_rLink = true;
                            }
                            // The callback returns an action code (100 move, 200 rename, 300 share
                            // link) and `end`. For a rename, `end` is appended after a dot to the
                            // typed name, so "report" and "pdf" become "report.pdf".
                            DiaglogUtils.ShowPhotoAlbumInfo(this, nas_data.getType(), nas_data.getName(), filepath, FileUtil.getFormatFileSize(this, nas_data.getSize()), DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", nas_data.getModifyTime()), isShareVisible, share_rLink, new DiaglogUtils.OnMediaSelected() {
                                @Override
                                public void onClick(int t_type, String end) {
                                    switch (t_type) {
                                        case 100://移动
                                            if (NasFileManagerActivity.move_rVal.equals("1")) {
                                                gobalBuyer(NasFileManagerActivity.move_rVal);
                                            } else {
                                                // Moves that include a folder are refused with a
                                                // toast. Otherwise NasStorageActivity receives the
                                                // selection with T_type "Move" and file_type 12 or
                                                // 10, and the selection is cleared after the start.
                                                extracted();
                                                if (contains_folder) {
                                                    Toast.makeText(getActivity, "文件夹暂不支持移动", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Intent intent = new Intent(getActivity, NasStorageActivity.class);
                                                    ListBean listBean = new ListBean();
                                                    listBean.setList(nasFilesList);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("list", listBean);
                                                    intent.putExtras(bundle);
                                                    intent.putExtra("T_type", "Move");
                                                    intent.putExtra("deviceId", deviceId);
                                                    if (fileType == 12) {
                                                        intent.putExtra("file_type", 12);
                                                    } else {
                                                        intent.putExtra("file_type", 10);
                                                    }
                                                    intent.putExtra("isMain", isMain);
                                                    startActivity(intent);
                                                    clearCheckBoxSelect();

                                                }
                                            }
                                            break;
                                        case 200://重命名
                                            if (NasFileManagerActivity.rename_rVal.equals("1")) {
                                                gobalBuyer(NasFileManagerActivity.rename_rVal);
                                            } else {
                                                //不是自己上传的文件无法重命名
                                                if (fileType == 12) {
                                                    if (NASDeviceHomePageActivity.int_Admin == 0) {
                                                        for (int i = 0; i < nasFilesList.size(); i++) {

                                                            if (!ClientSession.getP2pId(userId).equals(nasFilesList.get(i).getUid())) {
                                                                Toast.makeText(getActivity, "文件无重命名权限", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                                DiaglogUtils.showMediaDialog(NasFolderActivity.this, "重命名", "确定", 0xFF00BFE7, new DiaglogUtils.OnMediaSelected() {
                                                    @Override
                                                    public void onClick(int t_type, String names) {
                                                        if (t_type == 200) {
                                                            // The path comes from nas_data, captured when the
                                                            // info dialog opened. The new name is the typed text
                                                            // plus "." plus the extension passed in as `end`.
                                                            SessionManager.getInstance().clientSession.renameFile(nas_data.getPath(), names + "." + end);
                                                            clearCheckBoxSelect();
                                                        }
                                                    }
                                                });
                                            }
                                            break;

                                        case 300://分享链接
                                            if (NasFileManagerActivity.share_rVal.equals("1")) {
                                                gobalBuyer(NasFileManagerActivity.share_rVal);
                                            } else {

                                                showShareLinkTimeDialog(nas_data.getType(), nas_data.getName());
                                            }

                                            break;
                                    }
                                }
                            });
                        }
                    }
                } else if (nasFilesList.size() > 1) {
                    // With several entries selected, the checked items are collected from the
                    // adapter. The dialog's label is the first name plus the count: three entries
                    // starting with "a.txt" give "a.txt等3个文件". This dialog offers no rename.
                    List<NasFile> selectNasFilesList = new ArrayList<>();
                    for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
                        if (nasFileManagerAdapter.getNasFiles().get(i).isCheck()) {
                            selectNasFilesList.add(nasFileManagerAdapter.getNasFiles().get(i));
                        }
                    }

                    boolean share_rLink;
                    if (fileType == 12) {
                        share_rLink = false;
                    } else {
                        share_rLink = true;
                    }

                    NasFile nasFile_data = selectNasFilesList.get(0);
                    DiaglogUtils.ShowPhotoAlbumInfos(this, nasFile_data.getType(), nasFile_data.getName(), nasFile_data.getName() + "等" + selectNasFilesList.size() + "个文件", share_rLink, new DiaglogUtils.OnMediaSelected() {
                        @Override
                        public void onClick(int t_type, String name) {
                            switch (t_type) {
                                case 100://移动
                                    if (NasFileManagerActivity.move_rVal.equals("1")) {
                                        gobalBuyer(NasFileManagerActivity.move_rVal);
                                    } else {
                                        extracted();
                                        if (contains_folder) {
                                            Toast.makeText(getActivity, "文件夹暂不支持移动", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A multi-entry move opens
                                            // NasSelectMoveReplicationListActivity rather than the
                                            // NasStorageActivity used for a single entry. The
                                            // extras are the same.
                                            Intent intent = new Intent(getActivity, NasSelectMoveReplicationListActivity.class);
                                            ListBean listBean = new ListBean();
                                            listBean.setList(nasFilesList);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("list", listBean);
                                            intent.putExtras(bundle);
                                            intent.putExtra("T_type", "Move");
                                            intent.putExtra("deviceId", deviceId);
                                            if (fileType == 12) {
                                                intent.putExtra("file_type", 12);
                                            } else {
                                                intent.putExtra("file_type", 10);
                                            }
                                            intent.putExtra("isMain", isMain);
                                            startActivity(intent);
                                            clearCheckBoxSelect();
                                        }
                                    }
                                    break;

                                case 300://分享链接
                                    if (NasFileManagerActivity.share_rVal.equals("1")) {
                                        gobalBuyer(NasFileManagerActivity.share_rVal);
                                    } else {
                                        // The dialog is labelled with the first selected entry's
                                        // type and name, but getBatchNo shares the whole
                                        // nasFilesList.
                                        showShareLinkTimeDialog(nasFile_data.getType(), nasFile_data.getName());
                                    }
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.tv_yidong:
                if (NasFileManagerActivity.move_shared_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.move_shared_rVal);
                } else {
                    // The selected entries go into a local list that hides the field of the same
                    // name. That local list is built from the adapter's check flags and survives
                    // clearCheckBoxSelect, which only empties the field.
                    extracted();
                    if (contains_folder) {
                        Toast.makeText(getActivity, "文件夹暂不支持复制", Toast.LENGTH_SHORT).show();
                    } else {
                        List<NasFile> nasFilesList = new ArrayList<>();
                        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
                            if (nasFileManagerAdapter.getNasFiles().get(i).isCheck()) {
                                nasFilesList.add(nasFileManagerAdapter.getNasFiles().get(i));
                            }
                        }

                        if (nasFilesList.size() > 0) {
                            // On type 13, the selection is cleared first and the local list is
                            // still used afterwards. The copy target screen opens only when
                            // storage1List has entries, with T_type "USB" and file_type 13;
                            // otherwise a no-path toast is shown.
                            if (fileType == 13) {//拷贝到本地选择页面
                                clearCheckBoxSelect();
                                if (SessionManager.getInstance().clientSession.storageManager.storage1List.size() > 0) {
                                    Intent intent = getSetIntent(NasStorageActivity.class);
                                    ListBean listBean = new ListBean();
                                    listBean.setList(nasFilesList);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("list", listBean);
                                    intent.putExtras(bundle);
                                    intent.putExtra("T_type", "USB");
                                    intent.putExtra("deviceId", deviceId);
                                    if (fileType == 12) {
                                        intent.putExtra("isMain", "rests");
                                    } else {
                                        intent.putExtra("isMain", "main");
                                    }
                                    intent.putExtra("file_type", fileType);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.makeText(getActivity, "没有可移动路径").show();
                                }
                            } else {
                                // On other types, the confirmation sheet moves the local list into
                                // shared space under volume_path. Only t_type 200 acts; the reply
                                // is handled by event 43.
                                DiaglogUtils.showSheet(getActivity, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xFF0090FF, new DiaglogUtils.OnReceiverSelected() {
                                    @Override
                                    public void onClick(int t_type) {
                                        if (t_type == 200) {
                                            SessionManager.getInstance().clientSession.moveToShare(nasFilesList, volume_path);
                                            clearCheckBoxSelect();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            case R.id.tv_del: //删除
                if (NasFileManagerActivity.delete_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.delete_rVal);
                } else {
                    if (nasFilesList.size() > 0) {
                        LogUtil.e("cqcqcqcq", "json:" + new Gson().toJson(nasFilesList));
                        String deltext;
                        // The warning text depends on the space. Types 66–68 say deletion is
                        // permanent, space 12 with int_Admin 0 points to an administrator for
                        // recovery, and other cases mention the recycle bin.
                        if (fileType == 67 || fileType == 66 || fileType == 68) {
                            deltext = "删除后不可恢复，请谨慎删除";
                        } else if (fileType == 12 && NASDeviceHomePageActivity.int_Admin == 0) {
                            deltext = "删除后，可联系管理员进行恢复";
                        } else {
                            deltext = "删除文件后，将可以在回收站内找回";
                        }

                        //验证是否有删除权限
                        if (fileType == 12 && (NASDeviceHomePageActivity.int_Admin == 0 || "3".equals(UserData.INSTANCE.getFamilyPermission()))) {
                            for (int i = 0; i < nasFilesList.size(); i++) {

                                if (!ClientSession.getP2pId(userId).equals(nasFilesList.get(i).getUid())) {
                                    Toast.makeText(getActivity, R.string.tips_file_delete_no_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        DiaglogUtils.showSheet(getActivity, "删除文件", deltext, "确定删除", 0xFFE95362, new DiaglogUtils.OnReceiverSelected() {
                            @Override
                            public void onClick(int t_type) {
                                // This callback does not check t_type. Family spaces 66–68 use
                                // deletePubFolder with volume_path; others use delete with
                                // int_Admin. The reply arrives as event 51.
                                if (fileType == 67 || fileType == 66 || fileType == 68) {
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
            case R.id.tv_copy: //复制
                if (NasFileManagerActivity.copy_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.copy_rVal);
                } else {
                    // Copies that include a folder are refused with a toast. When storageAllList
                    // exists but is empty, a no-path toast is shown and nothing starts; otherwise
                    // NasStorageActivity receives the selection with T_type "Copy", this fileType
                    // and isMain.
                    extracted();
                    if (contains_folder) {
                        Toast.makeText(getActivity, "文件夹暂不支持复制", Toast.LENGTH_SHORT).show();
                    } else {
                        if (nasFilesList.size() > 0) {
                            if (SessionManager.getInstance().clientSession.storageManager.storageAllList != null) {
                                if (SessionManager.getInstance().clientSession.storageManager.storageAllList.size() <= 0) {
                                    ToastUtil.makeText(getActivity, "没有可移动路径").show();
                                    return;
                                } else {
                                    intent = getSetIntent(NasStorageActivity.class);
                                }
                            }
                            ListBean listBean = new ListBean();
                            listBean.setList(nasFilesList);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("list", listBean);
                            intent.putExtras(bundle);
                            intent.putExtra("T_type", "Copy");
                            intent.putExtra("deviceId", deviceId);
                            intent.putExtra("file_type", fileType);
                            intent.putExtra("isMain", isMain);
                            startActivity(intent);
                            clearCheckBoxSelect();
                        }
                    }
                }
                break;
            case R.id.tv_new_folder://新建文件夹
                DiaglogUtils.showMediaDialog(getActivity, "新建文件夹", "确定", 0xFF00BFE7, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int t_type, String text) {
                        if (t_type == 200) {
                            // Uses the space field set in initView. getData is sent right after
                            // createFolder, without waiting for event 60's reply.
                            SessionManager.getInstance().clientSession.createFolder(text, space, folder_path, volume_path);
                            getData();
                        }
                    }
                });
                break;
            case R.id.tv_move_or_copy:
                // In chooser mode, this sends the pending entries to this folder: mode 1 for Copy
                // and 0 for Move, with folder_path as the target. It then closes the cached
                // chooser screens and this one. With no pending list, the tap does nothing.
                if (nasListBean != null) {
                    if (T_type.equals("Copy")) {
                        SessionManager.getInstance().clientSession.moveFile(nasListBean, folder_path, 1, space, volume_path);
                    } else if (T_type.equals("Move")) {
                        SessionManager.getInstance().clientSession.moveFile(nasListBean, folder_path, 0, space, volume_path);
                    }
                    CacheActivityUtils.finishActivity();
                    finish();

                }
                break;
        }

    }

    private void showUpLoadFileDialog() {
        // The dialog returns 301 for any file, 302 for images and 303 for videos. Other states do
        // nothing.
        DiaglogUtils.showUpLoadFileDialog(this, new DiaglogUtils.OnSelectDeletionModeSelected() {
            @Override
            public void onClick(int state) {
                switch (state) {
                    case 301:

                        upload("*/*", null);
                        break;

                    case 302:
                        upload("image/*", null);
                        break;

                    case 303:
                        upload("video/*", null);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both subscriptions made in onCreate, so neither the event observer nor the
        // EventBus can call a destroyed activity.
        if (null != disposable) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    private void gobalBuyer(String rVal) {
        // Only fileType 66 with rVal "1" shows the no-permission dialog; both of its buttons have
        // empty click handlers. The button colours and sizes are changed through the getters after
        // building and before show.
        if (fileType == 66) {
            if (rVal.equals("1")) {
                MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity).builder().setMsg("<br />没有该权限，请联系管理员<br />").setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                TextView tvCancel = myAlertDialog.getNegativeButton();
                tvCancel.setTextColor(0xFFE95362);
                tvCancel.setTextSize(18);
                TextView tvPositive = myAlertDialog.getPositiveButton();
                tvPositive.setTextColor(0xFF0090FF);
                tvPositive.setTextSize(18);
                myAlertDialog.show();
            }
        }
    }

    private void initIntent() {
        // The login details come from UserData, and each device detail comes from the launch
        // intent. The string extras can be null; only volume_path and T_type fall back to "".
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        username = UserData.INSTANCE.getUserName();
        mobile = UserData.INSTANCE.getMobile();
        intent = getIntent();
        createBy = intent.getStringExtra("createBy");
        teamId = intent.getStringExtra("teamId");
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        isMain = intent.getStringExtra("isMain");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        volume_path = getIntent().getStringExtra("volume_path") == null ? "" : getIntent().getStringExtra("volume_path");

        T_type = intent.getStringExtra("T_type") == null ? "" : intent.getStringExtra("T_type");

        fileType = getIntent().getIntExtra("file_type", 0);

        nas_File_data = getIntent().getParcelableExtra("nas_data");
        // The "list" extra is optional. Without it, nasListBean stays null and tv_move_or_copy
        // does nothing.
        ListBean listBean = null == getIntent().getParcelableExtra("list") ? null : getIntent().getParcelableExtra("list");
        if (listBean != null) {
            nasListBean = listBean.getList();
        }

        // The shown folder's path becomes the parent path for listing, folder creation, move and
        // copy targets, and uploads.
        folder_path = nas_File_data.getPath();
        LogUtil.e("cqcqcqcq", "json:" + nas_File_data.getPath());
        if (fileType == 13) {
            tv_new_folder.setVisibility(View.GONE);
        }

        // In chooser mode, the bottom console offers "copy here" or "move here", the upload and
        // menu buttons are hidden, and the title is prefixed with the action. Any other T_type
        // shows the normal controls and the plain folder name.
        if (T_type.equals("Copy")) {
            ll_folder_consoles.setVisibility(View.VISIBLE);
            tv_move_or_copy.setText("复制到这里");
            iv_nas_nav_upload.setVisibility(View.GONE);
            iv_nas_nav_more.setVisibility(View.GONE);
            img_upload_btn.setVisibility(View.GONE);
            bar_title.setText("复制到" + nas_File_data.getName());
        } else if (T_type.equals("Move")) {
            ll_folder_consoles.setVisibility(View.VISIBLE);
            tv_move_or_copy.setText("移动到这里");
            iv_nas_nav_upload.setVisibility(View.GONE);
            iv_nas_nav_more.setVisibility(View.GONE);
            img_upload_btn.setVisibility(View.GONE);
            bar_title.setText("移动到" + nas_File_data.getName());
        } else {
            ll_folder_consoles.setVisibility(View.GONE);
            iv_nas_nav_upload.setVisibility(View.VISIBLE);
            iv_nas_nav_more.setVisibility(View.VISIBLE);
            img_upload_btn.setVisibility(View.VISIBLE);

            bar_title.setText(nas_File_data.getName());
        }


    }

    /**
     * 上传文件
     *
     * @param type      mime类型
     * @param mimetypes 可选的mime类型列表
     */
    private void upload(String type, String[] mimetypes) {
        // The action is later changed to ACTION_OPEN_DOCUMENT, so only the extras and type set
        // here carry over. Multiple selection is allowed, and the picker starts only when some app
        // can handle it; request code 2001 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (mimetypes != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        intent.setType(type);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored. A single pick arrives as the data URI; a
        // multi-pick arrives as ClipData and is queued item by item.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 2001) {
            Uri uri;
            if (null != intent.getData()) {
                uri = intent.getData();
                LogUtil.d("pcm", "select image uri:" + uri);
                String filePath = FileUtil.getRealPathFromUri(getActivity, uri);
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(getActivity, "该路径无权访问", Toast.LENGTH_SHORT).show();
                    return;
                }
                ToastUtil.show(getActivity, "已加入上传队列");
                uploadFile(filePath);
            } else {
                ClipData clipData = intent.getClipData();
                if (null != clipData) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uri = item.getUri();
                        String filePath = FileUtil.getRealPathFromUri(getActivity, uri);
                        // An item whose real path cannot be resolved shows a toast and stops the
                        // loop, but earlier items are already queued. For three items where the
                        // second fails, the first uploads and the third is skipped. The "queued"
                        // toast appears only before the last item.
                        if (TextUtils.isEmpty(filePath)) {
                            Toast.makeText(getActivity, "该路径无权访问", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (i == clipData.getItemCount() - 1) {
                            ToastUtil.show(getActivity, "已加入上传队列");
                        }
                        uploadFile(filePath);
                    }
                }
            }
        }
    }

    private void uploadFile(String filePath) {
        // Stays 0 except on family spaces 66–68, where it is taken from the shown folder's folder
        // id. Math.toIntExact throws ArithmeticException if that id is outside the int range.
        int deviceTreeId = 0;    //与folderId一致

        if (fileType == 12) {
            flag = 1;
        } else if (fileType == 66) {
            deviceTreeId = Math.toIntExact(nas_File_data.getFolderId());
            flag = 2;
        } else if (fileType == 67 || fileType == 68) {
            deviceTreeId = Math.toIntExact(nas_File_data.getFolderId());
            flag = 2;
        }
        // Uploads always target the shown folder's path inside volume_path, with the flag and tree
        // id chosen above.
        UploadFileProxy.uploadFile(filePath, flag, volume_path, nas_File_data.getPath(), deviceTreeId);
    }


    /**
     * 全选文件
     */
    public void checkAll() {
        // Selection mode is entered and every adapter item is checked. nasFileSize is rebuilt as
        // the sum of sizes, so files of 10, 20 and 30 bytes give 60 and a count of 3. nasFilesList
        // then becomes a copy of all items.
        nasFileManagerAdapter.flage = true;
        nasFileSize = 0;
        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
            nasFileManagerAdapter.getNasFiles().get(i).setCheck(true);
            nasFileSize += nasFileManagerAdapter.getNasFiles().get(i).getSize();
        }
        nasFileManagerAdapter.int_num = nasFileManagerAdapter.getNasFiles().size();
        nasFileManagerAdapter.notifyDataSetChanged();

        nasFilesList.clear();
        nasFilesList.addAll(nasFileManagerAdapter.getNasFiles());

        statusBar.setBackgroundColor(0xFF11BFF1);
        rl_layout.setVisibility(View.INVISIBLE);
        rl_layout2.setVisibility(View.VISIBLE);
        ll_control_console.setVisibility(View.VISIBLE);
        bar_select_number.setText("已选中" + nasFileManagerAdapter.int_num + "个文件");

        tv_upload.setText("下载");
    }

    /**
     * 取消全选
     */
    public void checkNotAll() {
        // flage stays true, so the screen remains in selection mode with nothing checked. This
        // differs from clearCheckBoxSelect, which leaves selection mode.
        nasFileManagerAdapter.flage = true;
        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
            nasFileManagerAdapter.getNasFiles().get(i).setCheck(false);
        }

        nasFileSize = 0;
        nasFileManagerAdapter.int_num = 0;
        nasFileManagerAdapter.notifyDataSetChanged();

        nasFilesList.clear();

        statusBar.setBackgroundColor(0xFF11BFF1);
        rl_layout.setVisibility(View.INVISIBLE);
        rl_layout2.setVisibility(View.VISIBLE);
        ll_control_console.setVisibility(View.VISIBLE);
        bar_select_number.setText("已选中" + 0 + "个文件");

        tv_upload.setText("下载");
    }

    /**
     * 全选或取消全选
     */
    private void showSelectBarView() {
        // The label text itself holds the toggle state: "全选" means the next tap selects all, and
        // any other text means it clears all.
        if (tv_select_all.getText().toString().trim().equals("全选")) {
            tv_select_all.setText("取消全选");
            checkAll();
        } else {
            tv_select_all.setText("全选");
            checkNotAll();
        }
    }


    /**
     * 取消选择
     */
    public void clearCheckBoxSelect() {
        // Leaves selection mode: every check flag, the count and the size total are reset. The
        // normal bar and a white status bar come back, and nasFilesList is emptied, so callers
        // that still need the selection must read it first.
        nasFileManagerAdapter.flage = false;
        for (int i = 0; i < nasFileManagerAdapter.getNasFiles().size(); i++) {
            nasFileManagerAdapter.getNasFiles().get(i).setCheck(false);
            nasFileManagerAdapter.notifyDataSetChanged();
        }
        nasFileSize = 0;
        nasFileManagerAdapter.int_num = 0;
        nasFileManagerAdapter.notifyDataSetChanged();
        tv_select_all.setText("全选");

        statusBar.setBackgroundColor(0xffffffff);
        rl_layout.setVisibility(View.VISIBLE);
        rl_layout2.setVisibility(View.GONE);
        ll_control_console.setVisibility(View.GONE);
        nasFilesList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from a child screen. The list
        // is emptied and reloaded from page 0, the transfer badge is recounted, and event handling
        // is re-enabled.
        if (null != nasFileManagerAdapter)
            nasFileManagerAdapter.setData(new ArrayList<>());
        page = 0;
        getData();
        getNotUploadFileNum();
        banDisposable = false;
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // The footer is finished at once and the data comes later through event 48. Type 13 never
        // pages. On other types, page grows even past the end, where an empty reply leaves the
        // list unchanged.
        refreshlayout.finishLoadMore(true);
        if (fileType != 13) {
            page++;
            getData();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        refreshlayout.finishRefresh(true);
        //下拉刷新时从第一页开始
        page = 0;
        //刷新当前页数据。
        getData();
        //处于选择状态时重置选择
        if (rl_layout2.getVisibility() == View.VISIBLE) {
            // If the selection bar is showing, the selection is emptied but selection mode is
            // kept. Item check flags are not reset here; the page-0 reply then replaces the
            // adapter's items, whether or not that reply is empty.
            nasFileManagerAdapter.flage = true;
            nasFilesList.clear();
            nasFileSize = 0;
            nasFileManagerAdapter.int_num = 0;
            nasFileManagerAdapter.notifyDataSetChanged();

            rl_layout.setVisibility(View.INVISIBLE);
            rl_layout2.setVisibility(View.VISIBLE);
            ll_control_console.setVisibility(View.VISIBLE);
            bar_select_number.setText("已选中0个文件");

            statusBar.setBackgroundColor(0xFF11BFF1);
            tv_upload.setText("下载");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same 1111 result as the bar_back button. super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isRefresh", true);
            setResult(1111, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openLocalFile(int position) {
        // First looks for a downloaded copy named after the entry in the download directory for
        // p2pId. Next it tries the entry's p_path. If neither opens, it falls back to
        // NasFileDetailsActivity.
        download_path = PathUtil.getDownloadPath(p2pId) + "/" + nasFileManagerAdapter.getNasFiles().get(position).getName();
        LogUtil.e("cqcqcq", "下载路径:" + download_path);
        //判断文件是否已经下载
        File latestFile = new File(download_path);
        if (latestFile.exists()) {
            // If the downloaded copy exists but cannot be opened, the exception is only logged and
            // no fallback screen is started.
            try {
                startActivity(IntentOpenFileUtils.getTypeOpenFile(getActivity, latestFile));
            } catch (Exception e) {
                Log.e("VideoFileIntentException_path", e.getMessage());
            }
        } else {
            //pPath路径对比
            File pPathFile = new File(nasFileManagerAdapter.getNasFiles().get(position).getPPath());
            if (pPathFile.exists()) {
                try {
                    startActivity(IntentOpenFileUtils.getTypeOpenFile(getActivity, pPathFile));
                } catch (Exception e) {
                    Log.e("VideoFileIntentException_pPath", e.getMessage());
                    startActivity(getSetIntent(NasFileDetailsActivity.class)
                            .putExtra("volume_path", volume_path)
                            .putExtra("fileType", fileType)
                            .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                            .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
                }
            } else {
                startActivity(getSetIntent(NasFileDetailsActivity.class)
                        .putExtra("volume_path", volume_path)
                        .putExtra("fileType", fileType)
                        .putExtra("modifyTime", nasFileManagerAdapter.getNasFiles().get(position).getModifyTime())
                        .putExtra("nas_data", (Parcelable) nasFileManagerAdapter.getNasFiles().get(position)));
            }
        }
    }

    /**
     * 此方法用于改变背景的透明度
     *
     * @param from     初始透明度
     * @param to       结束透明度
     * @param duration 动画时长
     */
    private void setBackgroundAlpha(float from, float to, int duration) {
        // Animates the window's alpha from `from` to `to` over `duration` milliseconds. The same
        // attributes object is written back on every frame. showPopWindow dims from 1 to 0.75 over
        // 240 ms and restores over 300 ms when the popup is dismissed.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (Float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    private void showPopWindow(View anchor) {
        View contentView = View.inflate(NasFolderActivity.this, R.layout.layout_add_file_pop, null);
        final PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a background drawable set and outside touches enabled, a touch outside the popup
        // dismisses it, which also runs the restore animation below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setBackgroundAlpha(1f, 0.75f, 240);
        // The content is measured before showing so its width is known. The offset then aligns the
        // popup's right edge with the anchor's right edge: a 48 px anchor and 200 px content give
        // an x offset of -152, with 14 px down.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int off = anchor.getWidth() - contentView.getMeasuredWidth();
        popupWindow.showAsDropDown(anchor, off, 14);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });
        // tvCopyShareCode is bound to tv_select_file and enters selection mode. tvCopyShareLink is
        // bound to tv_add_folder and creates a folder.
        TextView tvCopyShareCode = contentView.findViewById(R.id.tv_select_file);
        TextView tvCopyShareLink = contentView.findViewById(R.id.tv_add_folder);

        // Type 13 gets only the select option and no new-folder option, matching tv_new_folder
        // being hidden there in initIntent.
        if (fileType == 13) {
            tvCopyShareLink.setVisibility(View.GONE);
        }
        tvCopyShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters selection mode with zero selected, the same state that checkNotAll
                // leaves. The popup dismisses itself afterwards.
                nasFileManagerAdapter.flage = true;
                nasFileSize = 0;
                nasFileManagerAdapter.int_num = 0;
                nasFileManagerAdapter.notifyDataSetChanged();

                rl_layout.setVisibility(View.INVISIBLE);
                rl_layout2.setVisibility(View.VISIBLE);
                ll_control_console.setVisibility(View.VISIBLE);
                bar_select_number.setText("已选中0个文件");

                statusBar.setBackgroundColor(0xFF11BFF1);
                tv_upload.setText("下载");
                popupWindow.dismiss();
            }
        });
        tvCopyShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiaglogUtils.showMediaDialog(NasFolderActivity.this, "新建文件夹", "确定", 0xFF00BFE7, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int t_type, String name) {
                        if (t_type == 200) {
                            // This local value follows the same rule as the space field: 1 for
                            // fileType 12 and 0 otherwise. Unlike tv_new_folder, this path does
                            // not request the list afterwards.
                            int space;
                            if (fileType == 12) {
                                space = 1;
                            } else {
                                space = 0;
                            }
                            SessionManager.getInstance().clientSession.createFolder(name, space, folder_path, volume_path);
                        }
                    }
                });
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 文件分享链接方法
     */

    private void showShareLinkTimeDialog(int type, String name_text) {
        // The dialog returns an action code and a validity time. Only 200 continues to getBatchNo
        // with that time.
        DiaglogUtils.ShareLinkTimeDialog(getActivity, type, name_text, new DiaglogUtils.OnVolumeListSelected() {
            @Override
            public void onClick(int t_type, int time) {
                if (t_type == 200) {
                    getBatchNo(time);
                }
            }
        });
    }

    /**
     * 获取批次号
     */
    private void getBatchNo(int time) {
        // Asks the server for a share batch number for this device and user, with the login token
        // in the header. A failure is only logged; nothing is shown to the user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("userId", userId);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("Exception:", "SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:", "SOS获取成功==" + response);

                Map<String, Object> map = JSON.parseObject(response, Map.class);
                // Only code 0 continues. It first subscribes to "/s8/" + userId + deviceId +
                // "/s8FileShare" at QoS 0; for example, user "u1" and device "d9" give
                // "/s8/u1d9/s8FileShare".
                int code = (int) map.get("code");
                if (code == 0) {
                    if (AppContext.getMqtt() != null) {
                        LogUtil.e("mqttManager:", "mqtt==" + "subscribe==" + "/s8/" + userId + deviceId + "/" + "s8FileShare");
                        AppContext.getMqtt().subscribe("/s8/" + userId + deviceId + "/" + "s8FileShare", 0);
                    }

                    // This local token, the batch value from the response's msg field, hides the
                    // field of the same name. That is why the login token is passed as
                    // NasFolderActivity.this.token.
                    String token = (String) map.get("msg");

                    // shareFiles is called before clearCheckBoxSelect, which empties nasFilesList.
                    // The progress dialog stays up until onMessage dismisses it.
                    SessionManager.getInstance().clientSession.shareFiles(nasFilesList, token, deviceId, time + "", NasFolderActivity.this.token);
                    progressShareFilesDialog = new ProgressShareFilesDialog(getActivity);
                    progressShareFilesDialog.show();

                    clearCheckBoxSelect();
                }

            }
        });
    }

    /**
     * 事件总线接受消息
     *
     * @param messageEvent 分享结果消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessage(MesageEventBus messageEvent) {
        // Called on the main thread for each MesageEventBus post. A missing event, or a message
        // that is not a JSON object, is ignored without a dialog.
        if (messageEvent == null) {
            return;
        }

        String msg = messageEvent.getMsg();

        com.alibaba.fastjson.JSONObject obj = null;
        try {
            obj = JSON.parseObject(msg);
        } catch (Exception e) {

        }

        if (obj == null) {
            return;
        }

        // The three values are read by key and may be null if absent. The progress dialog is
        // dismissed before the success dialog shows the extraction code, link and validity.
        String extractedCode = obj.getString("extractedCode");//提取码
        String shareLink = obj.getString("shareLink");//链接
        String validity = obj.getString("validity");//时间限制
        if (progressShareFilesDialog != null) {
            progressShareFilesDialog.dismiss();
        }
        LogUtil.d("pcm", "cqcqc=extractedCode:" + extractedCode);
        LogUtil.d("pcm", "cqcqc=shareLink:" + shareLink);
        LogUtil.d("pcm", "cqcqc=validity:" + validity);
        DiaglogUtils.ShareLinkSuccessDialog(getActivity, extractedCode, shareLink, validity);
    }
}
