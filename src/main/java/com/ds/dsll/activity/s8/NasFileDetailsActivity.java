/*
 * Shows the details of one NAS file received through intent extras and offers actions on it:
 * download, open, copy, move, delete, rename and share by link. Nearly every action passes
 * nasFilesList, a one-element list holding nas_data, to SessionManager's clientSession. Each
 * action is first gated by a static flag on NasFileManagerActivity; a flag of "1" goes to
 * gobalBuyer. Sharing runs as a chain: a batch-number HTTP request, then clientSession.shareFiles
 * with a progress dialog, then a sticky EventBus MesageEventBus received by onMessage. A download
 * started from the open-file prompt records dstpath, and an EventObserver opens that file when a
 * matching completion event arrives.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.bean.ListBean;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.nas.file.NasMediaView;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.DateUtil;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.IntentOpenFileUtils;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.ProgressShareFilesDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.google.gson.Gson;
import com.hb.dialog.myDialog.MyAlertDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that a single onClick handles every button, switching on the
 * view id.
 */
public class NasFileDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView bar_title;
    public ImageView bar_back;
    public NasMediaView img_type;
    public TextView tv_file_title_name;
    public TextView tv_file_path;
    public TextView tv_file_size;
    public TextView tv_upload_time;
    public TextView tv_upload;
    public TextView tv_copy;
    public TextView tv_yidong;
    public TextView tv_del;
    public TextView tv_xinxi;
    /**
     * The file shown on this screen, read from the "nas_data" extra; initData dereferences it at
     * once, so the extra must be present.
     */
    public NasFile nas_data;
    /**
     * Holds this activity and is used as the Context for dialogs, toasts and intents; it is set in
     * onCreate before anything reads it.
     */
    public Activity getActivity;
    /**
     * Read from the "modifyTime" extra, defaulting to 0, and formatted as "yyyy-MM-dd HH:mm" both
     * on screen and in the info dialog.
     */
    public long modifyTime;
    /**
     * Copied from clientSession.storageManager in initView only when that whole chain is non-null;
     * otherwise it stays null, and the info dialog's move action then does nothing.
     */
    public List<StorageBean.Volume> storageList;
    public String p2pId = "";
    public String deviceId = "";
    public String volume_path = "";
    public View statusBar;
    public Disposable disposable;
    /**
     * After initData this holds exactly one element, nas_data; it is a list because the
     * clientSession operations and ListBean take lists.
     */
    public List<NasFile> nasFilesList = new ArrayList<>();
    public TextView tv_open_file;
    /**
     * Read from the "fileType" extra with a default of 0; the values 12, 13, 66, 67 and 68 change
     * which buttons show, which branches run and which texts appear.
     */
    public int fileType;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    /**
     * Created only after a batch number is granted, and dismissed in onMessage when the share
     * result arrives.
     */
    public ProgressShareFilesDialog progressShareFilesDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_file_details);
        // The subscriber is sticky, so register() can deliver a stored MesageEventBus to onMessage
        // at once, and getActivity is assigned before it.
        getActivity = this;
        EventBus.getDefault().register(this);   //订阅
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
        Utils.fullScreen(getActivity, true);

        // 下载完成后自动打开刚下载的文件
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // Only events with what 55 and arg1 1 are handled, and for these arg2 is cast to
                // NotifyInfo to read the destination path.
                if (event.what == 55 && event.arg1 == 1) {
                    String path = ((NotifyInfo) event.arg2).dstPath;
                    // dstpath is set only by the download in the open-file prompt. Downloads
                    // started through uploadFile discard the returned path, so they never
                    // auto-open.
                    if (dstpath != null && dstpath.equals(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            Intent startIntent = IntentOpenFileUtils.getTypeOpenFile(getActivity, file);
                            startActivity(startIntent);
                        } else {
                            LogUtil.e("disposable:", "==打开失败==");
                        }
                    }
                }

            }
        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is disposed first so no further download events reach this finished
        // activity; unregistering matches the register call in onCreate.
        if (disposable != null)
            disposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        modifyTime = getIntent().getLongExtra("modifyTime", 0);
        nas_data = getIntent().getParcelableExtra("nas_data");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        volume_path = getIntent().getStringExtra("volume_path");
        fileType = getIntent().getIntExtra("fileType", 0);
        // For type 12 the move button is hidden. For type 13 the download, delete and info buttons
        // are hidden. The open button becomes INVISIBLE, so unlike GONE it still keeps its space
        // in the layout.
        if (fileType == 12) {
            tv_yidong.setVisibility(View.GONE);
        } else if (fileType == 13) {
            tv_upload.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
            tv_xinxi.setVisibility(View.GONE);
            tv_open_file.setVisibility(View.INVISIBLE);
        }
        // From here on, every operation that acts on nasFilesList acts on just this file.
        nasFilesList.add(nas_data);
        tv_file_title_name.setText(nas_data.getName());
        tv_file_size.setText(FileUtil.getFormatFileSize(getActivity, nas_data.getSize()));
        tv_upload_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", modifyTime));
        tv_upload.setText("下载");
        // The extension is the text after the last dot, lowercased. "Report.PDF" gives "pdf". A
        // name with no dot gives -1 + 1 = 0, so the whole name is used: "README" gives "readme",
        // which falls to the unknown icon.
        String  fileExt = nas_data.getName().substring(nas_data.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        String  pPath = nas_data.getPath();
        tv_file_path.setText(pPath);
        // The numeric type picks the preview. Types 1 and 3 show a thumbnail keyed by md5 when one
        // exists, and otherwise a fixed icon. Type 6 picks an icon by extension. Any type not
        // listed gets the unknown icon.
        switch (nas_data.getType()) {
            case 1:
                if (TextUtils.isEmpty(nas_data.getMd5())) {
                    img_type.setPreView(R.mipmap.ico_nas_image_small);
                } else {
                    img_type.setPreView(nas_data.getMd5());
                }
                break;
            case 3:
                if (TextUtils.isEmpty(nas_data.getMd5())) {
                    img_type.setPreView(R.mipmap.ico_nas_vedio_small);
                } else {
                    img_type.setPreView(nas_data.getMd5());
                }
                break;
            case 2:
                img_type.setPreView(R.mipmap.ico_nas_home_yinpin);
                break;
            case 6:
                switch (fileExt) {
                    case "doc":
                    case "docx":
                        img_type.setPreView(R.mipmap.ico_nas_list_word);
                        break;
                    case "xls":
                    case "xlsx":
                    case "xlt":
                    case "xlc":
                    case "xla":
                    case "xlm":
                    case "xlsm":
                    case "xlsb":
                        img_type.setPreView(R.mipmap.ico_nas_list_exel);
                        break;
                    case "ppt":
                    case "pptx":
                    case "pps":
                    case "ppx":
                    case "odp":
                        img_type.setPreView(R.mipmap.ico_nas_list_ppt);
                        break;
                    case "xml":
                        img_type.setPreView(R.mipmap.ico_nas_list_unknow);
                        break;
                    case "exe":
                        img_type.setPreView(R.mipmap.ico_nas_list_disl);
                        break;
                    case "pdf":
                        img_type.setPreView(R.mipmap.ico_nas_list_pdf);
                        break;
                    case "txt":
                    case "log":
                    case "json":
                    case "text":
                    case "ini":
                    case "java":
                    case "c":
                    case "h":
                    case "conf":
                    case "bat":
                        img_type.setPreView(R.mipmap.ico_nas_list_txt);
                        break;
                    case "apk":
                        img_type.setPreView(R.mipmap.ico_nas_list_apk);
                        break;
                    default:
                        img_type.setPreView(R.mipmap.ico_nas_list_unknow);
                        break;
                }
                break;
            case 4:
                img_type.setPreView(R.mipmap.ico_nas_list_apk);
                break;
            case 5:
                img_type.setPreView(R.mipmap.ico_nas_home_ysb);
                break;
            case 7:
                img_type.setPreView(R.mipmap.ico_nas_file_small);
                break;
            default:
                img_type.setPreView(R.mipmap.ico_nas_list_unknow);
                break;
        }
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // Sizes the placeholder view to the status bar height, so that content starts below it
        // once fullScreen is applied in onCreate.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        // Each level is null-checked separately; if any level is null, storageList keeps its
        // previous value, which here is null.
        if (SessionManager.getInstance().clientSession != null) {
            if (SessionManager.getInstance().clientSession.storageManager != null) {
                if (SessionManager.getInstance().clientSession.storageManager.storageList != null) {
                    storageList = SessionManager.getInstance().clientSession.storageManager.storageList;
                }
            }
        }

        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        img_type = findViewById(R.id.img_types);
        tv_file_title_name = findViewById(R.id.tv_file_title_name);
        tv_file_path = findViewById(R.id.tv_file_path);
        tv_file_size = findViewById(R.id.tv_file_size);
        tv_upload_time = findViewById(R.id.tv_upload_time);
        tv_upload = findViewById(R.id.tv_upload);
        tv_copy = findViewById(R.id.tv_copy);
        tv_yidong = findViewById(R.id.tv_yidong);
        tv_del = findViewById(R.id.tv_del);
        tv_xinxi = findViewById(R.id.tv_xinxi);
        tv_open_file = findViewById(R.id.tv_open_file);
        bar_title.setText("文件详情");

        // The title and the back arrow both close the screen.
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_yidong.setOnClickListener(this);
        tv_xinxi.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_open_file.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // token and userId are cast to String from the user preferences map. They feed the
        // batch-number request header and query, the MQTT topic and the ownership checks.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
    }
    /**
     * 分享链接
     */
    private void showShareLinkTimeDialog() {
        // Only the callback code 200 acts; it passes the chosen validity value sheltime on to
        // getBatchNo.
        DiaglogUtils.ShareLinkTimeDialog(getActivity,nas_data.getType(),nas_data.getName(),new DiaglogUtils.OnVolumeListSelected() {
            @Override
            public void onClick(int onClick,int sheltime) {

                switch (onClick){
                    case 200://分享时间
                        getBatchNo(sheltime);
                        break;
                }
            }
        });
    }
    /**
     * 生成分享批次号
     */
    private void getBatchNo(final int sheltime) {
        // deviceId and userId are sent as query parameters, and token as a header.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("userId", userId);
        System.out.println("=======map=====" + map);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("Exception:", "SOS获取失败");

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:", "SOS获取成功==" + response);
                // The response is parsed into a map that must carry a numeric "code"; only code 0
                // continues the share.
                Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                int code = (int) resultMap.get("code");
                if (code == 0) {
                    // The topic joins userId and deviceId with no separator: userId "u1" and
                    // deviceId "d9" give "/s8/u1d9/s8FileShare". The subscription is made before
                    // shareFiles is sent.
                    if (null != MainActivity.mqttManager) {
                        LogUtil.e("mqttManager:", "mqtt==subscribe==" + "/s8/" + userId + deviceId+"/s8FileShare");
                        MainActivity.mqttManager.subscribe("/s8/" + userId + deviceId+"/s8FileShare", 0);
                    }
                    // The "msg" field of the response is passed to shareFiles as the batch value,
                    // with sheltime converted to a String.
                    String msg = (String) resultMap.get("msg");
                    SessionManager.getInstance().clientSession.shareFiles(nasFilesList,
                            msg, deviceId, sheltime+"", token);
                    // The progress dialog stays up until onMessage receives the share result and
                    // dismisses it.
                    progressShareFilesDialog = new ProgressShareFilesDialog(getActivity);
                    progressShareFilesDialog.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
                finish();
                break;
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_copy://复制到
                // A flag of "1" always stops the copy. The permission dialog appears only when
                // fileType is 66.
                if (NasFileManagerActivity.copy_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.copy_rVal);
                    return;
                }
                Intent copyIntent = null;
                // Copying needs a non-empty storageAllList; otherwise a toast shows and nothing
                // starts.
                if (SessionManager.getInstance().clientSession.storageManager.storageAllList != null
                        && SessionManager.getInstance().clientSession.storageManager.storageAllList.size() > 0) {
                    copyIntent = new Intent(getActivity, NasStorageActivity.class);
                } else {
                    ToastUtil.getInstance(getActivity, "没有可移动路径").show();
                    return;
                }
                ListBean contactBean = new ListBean();
                contactBean.setList(nasFilesList);
                Bundle bundles = new Bundle();
                bundles.putParcelable("list", contactBean);
                copyIntent.putExtras(bundles);
                copyIntent.putExtra("T_type", "Copy");
                copyIntent.putExtra("deviceId", deviceId);
                // isMain is "rests" for type 12 and "main" otherwise; file_type is always 10 for a
                // copy.
                if (fileType == 12) {
                    copyIntent.putExtra("isMain", "rests");
                } else {
                    copyIntent.putExtra("isMain", "main");
                }
                copyIntent.putExtra("file_type", 10);
                startActivity(copyIntent);
                break;
            case R.id.tv_yidong://移动到USB或移入共享空间
                if (NasFileManagerActivity.move_shared_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.move_shared_rVal);
                    return;
                }
                // Type 13 moves to USB through getSetIntent, which also adds p2pId. Inside this
                // branch fileType is 13, so isMain is always "main" and file_type is 13.
                if (fileType == 13) {
                    if (SessionManager.getInstance().clientSession.storageManager.storage1List.size() > 0) {
                        Intent to1UsbIntent = getSetIntent(NasStorageActivity.class);
                        ListBean ContactBean = new ListBean();
                        ContactBean.setList(nasFilesList);
                        Bundle bundless = new Bundle();
                        bundless.putParcelable("list", ContactBean);
                        to1UsbIntent.putExtras(bundless);
                        to1UsbIntent.putExtra("T_type", "USB");
                        to1UsbIntent.putExtra("deviceId", deviceId);
                        if (fileType == 12) {
                            to1UsbIntent.putExtra("isMain", "rests");
                        } else {
                            to1UsbIntent.putExtra("isMain", "main");
                        }
                        to1UsbIntent.putExtra("file_type", fileType);
                        startActivity(to1UsbIntent);
                    } else {
                        ToastUtil.getInstance(getActivity, "没有可移动路径").show();
                    }
                } else {
                    // Every other type asks for confirmation and, on result 200, calls moveToShare
                    // with volume_path before closing the screen.
                    DiaglogUtils.showSheet(getActivity, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xFF02ACD0, new DiaglogUtils.OnReceiverSelected() {
                        @Override
                        public void onClick(int res) {
                            if (res == 200) {
                                SessionManager.getInstance().clientSession.moveToShare(nasFilesList, volume_path);
                                finish();
                            }
                        }
                    });

                }
                break;
            case R.id.tv_del://删除
                // A flag of "1" stops the delete only for type 66. For other types gobalBuyer
                // shows nothing and the delete flow goes on.
                if (NasFileManagerActivity.delete_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.delete_rVal);
                    if (fileType==66) return;
                }
                // The list always holds nas_data here, so this check passes.
                if (nasFilesList.size() > 0) {
                    Gson gson=new Gson();
                    String  json=gson.toJson(nasFilesList);
                    LogUtil.e("cqcqcqcq", "json:"+json);
                    // For type 12 with a non-admin user, each file's uid must equal
                    // CallSession.getP2pId(userId). The first mismatch shows a toast and ends the
                    // delete.
                    if (fileType==12){
                        if (NASDeviceHomePageActivity.int_Admin==0){//非管理员
                            for (int i = 0; i < nasFilesList.size(); i++) {
                                String id = nasFilesList.get(i).getUid();
                                String p2pId = CallSession.getP2pId(userId);
                                if(!p2pId.equals(id)){
                                    Toast.makeText(getActivity, "文件无删除权限", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                    // The warning depends on fileType. Types 66, 67 and 68 say the deletion cannot
                    // be undone. Type 12 for a non-admin says an admin can restore the file. Every
                    // other case mentions the recycle bin.
                    String message = "删除文件后，将可以在回收站内找回";
                    if (fileType == 68||fileType==67) {
                        message = "删除后不可恢复，请谨慎删除";
                    } else if (fileType==66){
                        message = "删除后不可恢复，请谨慎删除";
                    }else if(fileType==12 && NASDeviceHomePageActivity.int_Admin==0){
                        message = "删除后，可联系管理员进行恢复";
                    }
                    DiaglogUtils.showSheet(getActivity, "删除文件", message, "确定删除", 0xFFE95362, new DiaglogUtils.OnReceiverSelected() {
                        @Override
                        public void onClick(int res) {
                            // The admin level is passed along with the list, and the screen closes
                            // right after the delete request.
                            SessionManager.getInstance().clientSession.delete(nasFilesList,
                                   NASDeviceHomePageActivity.int_Admin);
                            finish();
                        }
                    });

                }

                break;
            case R.id.tv_xinxi://详细信息
                String pPath = nas_data.getPath();
                // The boolean argument is true only when fileType is none of 12, 67, 68 or 66.
                DiaglogUtils.ShowPhotoAlbumInfo(getActivity, nas_data.getType(), nas_data.getName(),
                        pPath, FileUtil.getFormatFileSize(getActivity, nas_data.getSize()),
                        DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", modifyTime), (fileType != 12&&fileType!=67&&fileType!=68&& fileType != 66), true, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int res, String end) {
                        switch (res) {
                            case 100://移动到
                                Intent toMoveIntent = null;
                                // Moving from the info dialog uses the storageList captured in
                                // initView; if that list is null or empty, the dialog action
                                // returns without doing anything.
                                if (storageList != null && storageList.size() > 0) {
                                        toMoveIntent = new Intent(getActivity, NasStorageActivity.class);
                                    } else {
                                        return;
                                    }
                                ListBean ContactBeans = new ListBean();
                                ContactBeans.setList(nasFilesList);
                                Bundle bundles = new Bundle();
                                bundles.putParcelable("list", ContactBeans);
                                toMoveIntent.putExtras(bundles);
                                toMoveIntent.putExtra("T_type", "Move");
                                toMoveIntent.putExtra("deviceId", deviceId);
                                // file_type is 12 for type 12 and 10 otherwise, while isMain is
                                // always "main"; the screen closes once the picker starts.
                                if (fileType == 12) {
                                    toMoveIntent.putExtra("file_type", 12);
                                } else {
                                    toMoveIntent.putExtra("file_type", 10);
                                }
                                toMoveIntent.putExtra("isMain", "main");
                                startActivity(toMoveIntent);
                                finish();
                                break;
                            case 200://重命名
                                if (NasFileManagerActivity.rename_rVal.equals("1")) {
                                    gobalBuyer(NasFileManagerActivity.rename_rVal);
                                    return;
                                }
                                // Renaming applies the same ownership rule as deleting: for type
                                // 12 with a non-admin user, each uid must match the user's p2pId.
                                if (fileType == 12) {
                                    if (NASDeviceHomePageActivity.int_Admin==0){
                                        for (int i = 0; i < nasFilesList.size(); i++) {
                                            String id = nasFilesList.get(i).getUid();
                                            String p2pId = CallSession.getP2pId(userId);
                                            if(!p2pId.equals(id)){
                                                Toast.makeText(getActivity, "文件无重命名权限", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    }
                                }
                                DiaglogUtils.showMediaDialog(getActivity, "重命名", "确定", 0xFF00BFE7, new DiaglogUtils.OnMediaSelected() {
                                    @Override
                                    public void onClick(int res, String name) {
                                        if (res == 200) {
                                            // The new name is joined with end from the info dialog
                                            // callback: the name "photo" with end "jpg" sends
                                            // "photo.jpg" for the file at nas_data's path.
                                            SessionManager.getInstance().clientSession.renameFile(nas_data.getPath(), name + "." + end);
                                            finish();
                                        }
                                    }
                                });
                                break;
                            case 300://分享链接
                                // A flag of "1" stops the share; otherwise the validity dialog
                                // starts the batch-number chain.
                                if (NasFileManagerActivity.share_rVal.equals("1")) {
                                    gobalBuyer(NasFileManagerActivity.share_rVal);
                                    return;
                                }
                                showShareLinkTimeDialog();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_upload://上传或下载
                uploadFile();
                break;
            case R.id.tv_open_file://打开文件
                // The local copy is looked up in the transfer history by md5. A null result
                // becomes "" so that File can be constructed.
                String filePath = TransferHistoryDao.getDstPathByMd5(nas_data.getMd5()) == null ? "" : TransferHistoryDao.getDstPathByMd5(nas_data.getMd5());
                LogUtil.e("cqcqcq", "c" + filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        Intent startIntent = IntentOpenFileUtils.getTypeOpenFile(getActivity, file);
                        startActivity(startIntent);
                    } catch (Exception e) {
                        Log.e("VideoFileIntentException_path", e.getMessage());
                    }

                } else {
                    // If no downloaded copy exists, getPPath is tried as a second local location.
                    File  file_PPath= new File(nas_data.getPPath());
                    if (file_PPath.exists()){
                        try {
                            Intent startIntent = IntentOpenFileUtils.getTypeOpenFile(getActivity, file_PPath);
                            startActivity(startIntent);
                        } catch (Exception e) {
                            Log.e("VideoFileIntentException_path", e.getMessage());
                        }
                    }else{
                        // With no local copy at all, the user is asked to download first.
                        final MyAlertDialog dialog = new MyAlertDialog(this).builder()
                                .setMsg("<br />是否下载后打开文件<br />").setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (NasFileManagerActivity.download_rVal.equals("1")) {
                                            gobalBuyer(NasFileManagerActivity.download_rVal);
                                            return;
                                        }
                                        for (int i = 0; i < nasFilesList.size(); i++) {
                                            // The returned path is stored in dstpath so the
                                            // EventObserver can open the file when its download
                                            // finishes. With one element in the list, dstpath is
                                            // that file's path.
                                            dstpath =SessionManager.getInstance().clientSession.downloadFile(nasFilesList.get(i));
                                        }
                                        ToastUtil.show(getActivity, "已加入下载队列");
                                    }
                                }).setNegativeButton("取消",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                        // The builder's buttons are restyled after build: the cancel button red,
                        // the confirm button blue, both at text size 18.
                        TextView tvNegativeButton = dialog.getNegativeButton();
                        tvNegativeButton.setTextColor(0xFFE95362);
                        tvNegativeButton.setTextSize(18);
                        TextView tvPositiveButton = dialog.getPositiveButton();
                        tvPositiveButton.setTextColor(0xFF02ACD0);
                        tvPositiveButton.setTextSize(18);
                        dialog.show();
                    }
                }

                break;

        }
    }

    /**
     * Builds an intent for the given activity and always adds deviceId and p2pId.
     */
    private Intent getSetIntent(Class activityClass) {
        Intent Intent = new Intent(getActivity, activityClass);
        Intent.putExtra("deviceId", deviceId);
        Intent.putExtra("p2pId", p2pId);
        return Intent;
    }

    /**
     * Written only by the open-file prompt and compared by the download observer in onCreate.
     */
    public String dstpath;

    /**
     * Despite its name, this downloads the file: after the permission gate and a confirm dialog,
     * each file is queued with downloadFile and a toast shows.
     */
    private void uploadFile() {
        if (NasFileManagerActivity.download_rVal.equals("1")) {
            gobalBuyer(NasFileManagerActivity.download_rVal);
            return;
        }
        new MyAlertDialog(getActivity).builder()
                .setTitle("确认下载").setMsg("确认下载选中内容").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < nasFilesList.size(); i++) {
                    SessionManager.getInstance().clientSession.downloadFile(nasFilesList.get(i));
                }
                ToastUtil.show(getActivity, "已加入下载队列");
            }
        }).setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Shows a "no permission, contact the admin" dialog only when fileType is 66 and res is "1";
     * in every other case it does nothing. Each caller decides on its own whether to stop
     * afterwards.
     */
    private void gobalBuyer(String res) {
        if (fileType == 66 && res.equals("1")) {
            MyAlertDialog dialog = new MyAlertDialog(getActivity).builder()
                    .setMsg("<br />没有该权限，请联系管理员<br />").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setNegativeButton("取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
            TextView tvNegativeButton = dialog.getNegativeButton();
            tvNegativeButton.setTextColor(0xFFE95362);
            tvNegativeButton.setTextSize(18);
            TextView tvPositiveButton = dialog.getPositiveButton();
            tvPositiveButton.setTextColor(0xFF02ACD0);
            tvPositiveButton.setTextSize(18);
            dialog.show();
        }
    }

    /**
     * 文件的分享地址
     * 文件的提取码
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessage(MesageEventBus messageBean) {
        // The event's msg must parse as a JSON object. A parse failure is swallowed and the method
        // returns, leaving that sticky event in place.
        if (messageBean == null) return;
        String msg = messageBean.getMsg();
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
        }
        if (jsonObject == null) return;
        // Removing the sticky event stops the same share result from being delivered again the
        // next time this activity registers.
        EventBus.getDefault().removeStickyEvent(messageBean);
        // The extraction code, share link and validity are read as strings; any that are missing
        // come back null and are still passed to the dialog.
        String extractedCode = jsonObject.getString("extractedCode");
        String shareLink = jsonObject.getString("shareLink");
        String validity = jsonObject.getString("validity");
        // The null check covers a result delivered when no share was started from this instance,
        // such as a sticky event delivered during register.
        if (progressShareFilesDialog != null) {
            progressShareFilesDialog.dismiss();
        }
        LogUtil.d("pcm", "cqcqc=extractedCode:" + extractedCode);
        LogUtil.d("pcm", "cqcqc=shareLink:" + shareLink);
        LogUtil.d("pcm", "cqcqc=validity:" + validity);
        DiaglogUtils.ShareLinkSuccessDialog(getActivity, extractedCode, shareLink,validity);
    }


}
