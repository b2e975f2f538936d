/*
 * Shows the details of one NAS file passed in the launching intent, and offers copy, move,
 * share-space move, delete, rename, share, open and download actions on it. initData reads the
 * extras into fields, fills the views and wraps the file in nasFilesList, the single-element list
 * that every action hands to the client session or to NasStorageActivity. Before most actions, a
 * static permission flag on NasFileManagerActivity is checked, and a value of "1" sends the click
 * to gobalBuyer instead. Sharing fetches a batch number over HTTP, subscribes to an MQTT topic and
 * starts the share; the result comes back as a sticky EventBus message that onMessage turns into a
 * link dialog. A download started from the open-file prompt stores its destination in dstpath, and
 * an EventObserver opens that file when a matching completion event arrives.
 */
package com.ds.dsll.old.activity.s8;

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
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.ListBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.IntentOpenFileUtils;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ProgressShareFilesDialog;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasMediaView;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.nas.session.DefaultFileType;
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

/*
文件详情
* */
public class NasFileDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * File shown on this screen, read from the "nas_data" extra. initData dereferences it at once,
     * so every launcher must supply it.
     */
    public NasFile nas_data;
    public TextView tv_yidong, tv_copy, tv_del;
    /**
     * After initData it holds exactly nas_data. Session calls and NasStorageActivity take lists,
     * so the single file is wrapped once here and reused by every action.
     */
    public final List<NasFile> nasFilesList = new ArrayList<>();
    public TextView tv_file_title_name;
    public NasMediaView img_type;
    public TextView tv_file_size, tv_upload_time, tv_xinxi, tv_open_file, tv_upload;
    public TextView tv_file_path;
    /**
     * p2pId is read only by getSetIntent. deviceId goes into every storage intent and the
     * batch-number request. volume_path is used only by moveToShare.
     */
    public String p2pId = "";
    public String deviceId = "";
    public String volume_path = "";
    /**
     * Defaults to 0 when the extra is absent, and is shown with the pattern yyyy-MM-dd HH:mm in
     * both the header and the info dialog.
     */
    public long modifyTime;
    /**
     * Type code from the intent, defaulting to 0. Code 12 and code 13 hide different buttons.
     * Codes 66, 67 and 68 change the delete wording and the info dialog. Code 66 is the only case
     * in which gobalBuyer shows its dialog.
     */
    public int fileType;
    /**
     * Set in initView only when the session, its storage manager and its list are all non-null;
     * otherwise it stays null. It is read by the move action of the info dialog.
     */
    public List<StorageBean.Volume> storageList;

    /**
     * This activity, used as the Context for every dialog, toast and intent; it must be assigned
     * before initView runs.
     */
    public Activity getActivity;
    public ImageView bar_back;
    public TextView bar_title;
    /**
     * Family permission string from UserData. A value of "3" blocks deleting files owned by others
     * when fileType is 12.
     */
    public String homeRole;
    public View statusBar;
    /**
     * Subscription returned by EventObserver. It is disposed in onDestroy so the download callback
     * cannot start an activity after this screen is gone.
     */
    public Disposable disposable;
    /**
     * Destination path returned by downloadFile in the open-file prompt. It stays null until that
     * prompt is confirmed, so the observer ignores completion events before then.
     */
    public String dstpath;
    /**
     * Created and shown only after a share request succeeds; onMessage dismisses it when the share
     * result arrives.
     */
    public ProgressShareFilesDialog progressShareFilesDialog;
    /**
     * Filled once in initView from UserData. Used as the request header, as a query parameter and
     * MQTT topic segment, and for the owner checks before delete and rename.
     */
    public String userId = "", token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_file_details);
        // The subscriber is sticky, so registering immediately delivers the last MesageEventBus
        // posted with postSticky, on the main thread. onMessage can therefore run before any share
        // was started on this screen, and getActivity is assigned before it.
        getActivity = NasFileDetailsActivity.this;
        EventBus.getDefault().register(this);
        // initView must run before initData, because initData writes to and hides the views found
        // here.
        initView();
        initData();

        Utils.fullScreen(getActivity, true);

        // Completion events with what 55 and arg1 1 carry a NotifyInfo in arg2. Only the file
        // whose dstPath matches dstpath is opened, so downloads queued by uploadFile never open on
        // their own.
        disposable = new EventObserver(true) {

            @Override
            public void onEvent(EventInfo event) {
                if(event.what == 55){
                    if(event.arg1 == 1){
                        NotifyInfo notifyInfo = (NotifyInfo)event.arg2;
                        String path = notifyInfo.dstPath;
                        // The equality check ignores events for other transfers still finishing in
                        // the session's queue.
                        if(dstpath != null && dstpath.equals(path)){
                            File file = new File(path);
                            // A finished transfer whose file is missing on disk is only logged;
                            // nothing is shown to the user.
                            if(file.exists()){

                                Intent intent = IntentOpenFileUtils.getTypeOpenFile(getActivity, file);
                                startActivity(intent);
                            }else{
                                LogUtil.e("disposable:","==打开失败==");
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the download observer before the activity is released.
        if (disposable != null) {
            disposable.dispose();
        }
        // Paired with the register call in onCreate, so no sticky share result is delivered to a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);

        // Sizes the placeholder view to the real status bar height, because the screen is drawn
        // full-screen.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        // Each link in the session chain can be null when no device session exists, so the list is
        // copied only if all of them are present.
        if(SessionManager.getInstance().clientSession!=null &&
                SessionManager.getInstance().clientSession.storageManager!=null
                &&SessionManager.getInstance().clientSession.storageManager.storageList!=null){
            storageList = SessionManager.getInstance().clientSession.storageManager.storageList;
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
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_yidong.setOnClickListener(this);
        tv_xinxi.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_open_file.setOnClickListener(this);

        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

    }

    private void initData() {
        // Every extra is read here once; later handlers use these fields rather than the intent.
        modifyTime = getIntent().getLongExtra("modifyTime", 0);
        nas_data = getIntent().getParcelableExtra("nas_data");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        volume_path = getIntent().getStringExtra("volume_path");
        fileType = getIntent().getIntExtra("fileType", 0);

        // fileType 12 hides only the move button. fileType 13 hides download, delete and info, and
        // keeps the open button's space with INVISIBLE so the layout does not shift.
        if (fileType == 12) {//其他设备
            tv_yidong.setVisibility(View.GONE);
        } else if (fileType == 13) {//共享空间
            tv_upload.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
            tv_xinxi.setVisibility(View.GONE);
            tv_open_file.setVisibility(View.INVISIBLE);
        }
        // Adds the single file that all list-based actions below operate on.
        nasFilesList.add(nas_data);
        tv_file_title_name.setText(nas_data.getName());
        tv_file_size.setText(FileUtil.getFormatFileSize(getActivity, nas_data.getSize()));
        tv_upload_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", modifyTime));
        // The button named tv_upload is labelled for download, and its click runs uploadFile,
        // which queues downloads.
        tv_upload.setText("下载");

        String fileExtension = nas_data.getName().substring(nas_data.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        homeRole = UserData.INSTANCE.getFamilyPermission();//1:管理员,2:普通成员,3:游客
        String filePath=nas_data.getPath();

        tv_file_path.setText(filePath);
        //加载文件类型预览图标
        if (nas_data.getType() == 7) {
            img_type.setPreView(R.mipmap.ico_nas_file_small);
        } else {
            int nasFileTypeIcoId = DefaultFileType.getIcons(nas_data.getName());
            img_type.setPreView(nasFileTypeIcoId);
        }
        //加载视频预览图
        if (!TextUtils.isEmpty(nas_data.getMd5()) && (nas_data.getType() == 1 || nas_data.getType() == 3)) {
            img_type.setPreView(nas_data.getMd5());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow and the title both close the screen.
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_copy:
                // With the flag at "1", gobalBuyer shows a dialog only for fileType 66; for any
                // other type the tap does nothing.
                if (NasFileManagerActivity.copy_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.copy_rVal);
                } else {
                    Intent intent = null;
                    // Copying needs at least one storage target. A null or empty storageAllList
                    // shows a toast and leaves intent unset by returning early.
                    if(SessionManager.getInstance().clientSession.storageManager.storageAllList!=null) {
                        if (SessionManager.getInstance().clientSession.storageManager.storageAllList.size() > 0) {
                            intent = new Intent(getActivity,NasStorageActivity.class);
                        } else {
                            ToastUtil.makeText(getActivity, "没有可移动路径").show();
                            return;
                        }
                    } else {
                        ToastUtil.makeText(getActivity, "没有可移动路径").show();
                        return;
                    }

                    // The list travels as a parcelable ListBean under "list", with T_type telling
                    // NasStorageActivity which operation to perform.
                    ListBean bean = new ListBean();
                    bean.setList(nasFilesList);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("list", bean);
                    intent.putExtras(bundle);
                    intent.putExtra("T_type", "Copy");
                    intent.putExtra("deviceId", deviceId);
                    if (fileType == 12) {//其他设备
                        intent.putExtra("isMain", "rests");
                    } else {
                        intent.putExtra("isMain", "main");
                    }
                    // Copy always sends file_type 10, whatever this screen's fileType is.
                    intent.putExtra("file_type", 10);
                    startActivity(intent);
                }
                break;
            case R.id.tv_yidong:
                if (NasFileManagerActivity.move_shared_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.move_shared_rVal);
                } else {
                    // From the shared space (13), a move lists the entries of storage1List, tagged
                    // "USB"; an empty list only shows a toast.
                    if (fileType == 13) {

                        if (SessionManager.getInstance().clientSession.storageManager.storage1List.size() > 0) {
                            // getSetIntent adds deviceId and p2pId. deviceId is put again below
                            // with the same value.
                            Intent intent = getSetIntent(NasStorageActivity.class);
                            ListBean bean = new ListBean();
                            bean.setList(nasFilesList);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("list", bean);
                            intent.putExtras(bundle);
                            intent.putExtra("T_type", "USB");
                            intent.putExtra("deviceId", deviceId);
                            if (fileType == 12) {//其他设备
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
                        //移动共享
                        DiaglogUtils.showSheet(getActivity, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xFF0090FF, new DiaglogUtils.OnReceiverSelected() {
                            @Override
                            public void onClick(int action) {
                                switch (action) {
                                    case 200://确定移入共享空间
                                        // Moves the file under volume_path, then closes the screen
                                        // without waiting for the result.
                                        SessionManager.getInstance().clientSession.moveToShare(nasFilesList, volume_path);
                                        finish();
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.tv_del:
                // With the flag at "1", only fileType 66 stops here after the dialog; every other
                // type goes on to the normal delete flow.
                if(NasFileManagerActivity.delete_rVal.equals("1")){
                    gobalBuyer(NasFileManagerActivity.delete_rVal);
                    if(fileType==66) return;
                }
                if (nasFilesList.size() > 0) {
                    LogUtil.e("cqcqcqcq","json:"+new Gson().toJson(nasFilesList));

                    // On another device's files (12), a non-admin or a guest ("3") may delete only
                    // files whose uid equals ClientSession.getP2pId(userId). The first file that
                    // fails the check aborts the delete with a toast.
                    if (fileType == 12 && (NASDeviceHomePageActivity.int_Admin == 0 || "3".equals(homeRole))) {
                        for (int i = 0; i < nasFilesList.size(); i++) {
                            if (!ClientSession.getP2pId(userId).equals(nasFilesList.get(i).getUid())) {
                                Toast.makeText(getActivity, R.string.tips_file_delete_no_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    // Codes 66, 67 and 68 warn that deletion is permanent. fileType 12 without
                    // admin rights says an admin can restore. Everything else points to the
                    // recycle bin.
                    String messges;
                    if(fileType==68 || fileType==67 || fileType==66){
                        messges = "删除后不可恢复，请谨慎删除";
                    }else if(fileType==12 && NASDeviceHomePageActivity.int_Admin == 0){
                        messges = "删除后，可联系管理员进行恢复";
                    }else{
                        messges = "删除文件后，将可以在回收站内找回";
                    }

                    DiaglogUtils.showSheet(getActivity, "删除文件", messges, "确定删除", 0xFFE95362, new DiaglogUtils.OnReceiverSelected() {
                        @Override
                        public void onClick(int action) {
                            // This callback deletes on whatever action the sheet reports and
                            // passes int_Admin through to the session, then closes the screen.
                            SessionManager.getInstance().clientSession.delete(nasFilesList, NASDeviceHomePageActivity.int_Admin);
                            finish();
                        }
                    });
                }
                break;
            case R.id.tv_xinxi: {
                String path=nas_data.getPath() ;
                // otherFile is false for codes 12, 66, 67 and 68 and is passed to the info dialog
                // to change what it shows.
                boolean otherFile = true;
                if (fileType == 12 || fileType == 67 || fileType == 68 || fileType == 66) {
                    otherFile = false;
                }
                // The info dialog reports action 100 for move, 200 for rename and 300 for share.
                // `end` is the extension it hands back, which is reused when building the new
                // name.
                DiaglogUtils.ShowPhotoAlbumInfo(getActivity, nas_data.getType(), nas_data.getName(), path,
                        FileUtil.getFormatFileSize(getActivity, nas_data.getSize()),
                        DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", modifyTime),
                        otherFile, true, new DiaglogUtils.OnMediaSelected() {
                            @Override
                            public void onClick(int action, String end) {
                                switch (action) {
                                    case 100://移动
                                        Intent intent = null;

                                        // storageList is null when the session had no storage list
                                        // at start. A null or empty list ends the move silently.
                                        if(storageList!=null && storageList.size() > 0){
                                            intent = new Intent(getActivity, NasStorageActivity.class);
                                        } else {
                                            return;
                                        }
                                        ListBean bean = new ListBean();
                                        bean.setList(nasFilesList);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("list", bean);
                                        intent.putExtras(bundle);
                                        // A move sends file_type 12 for another device's files and
                                        // 10 otherwise, and closes this screen once
                                        // NasStorageActivity starts.
                                        intent.putExtra("T_type", "Move");
                                        intent.putExtra("deviceId", deviceId);
                                        if (fileType == 12) {
                                            intent.putExtra("file_type", 12);
                                        } else {
                                            intent.putExtra("file_type", 10);
                                        }
                                        intent.putExtra("isMain", "main");
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case 200:
                                        if(NasFileManagerActivity.rename_rVal.equals("1")){
                                            gobalBuyer(NasFileManagerActivity.rename_rVal);
                                        }else {
                                            // Rename applies the same owner check as delete, but
                                            // only on int_Admin 0; homeRole is not consulted here.
                                            if (fileType == 12 && (NASDeviceHomePageActivity.int_Admin == 0)) {
                                                for (int i = 0; i < nasFilesList.size(); i++) {
                                                    if (!ClientSession.getP2pId(userId).equals(nasFilesList.get(i).getUid())) {
                                                        Toast.makeText(getActivity, "文件无重命名权限", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                }
                                            }

                                            DiaglogUtils.showMediaDialog(getActivity, "重命名", "确定", 0xFF00BFE7, new DiaglogUtils.OnMediaSelected() {
                                                @Override
                                                public void onClick(int renameAction, String newName) {
                                                    switch (renameAction) {
                                                        case 200:
                                                            // The new name is the typed base plus the original
                                                            // extension; for example, "report" with end "pdf"
                                                            // becomes "report.pdf". The old full path identifies
                                                            // the file.
                                                            SessionManager.getInstance().clientSession.renameFile(nas_data.getPath(), newName+"."+ end);
                                                            finish();
                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    case 300:
                                        // Sharing first asks for a validity period; see
                                        // showShareLinkTimeDialog.
                                        if(NasFileManagerActivity.share_rVal.equals("1")){
                                            gobalBuyer(NasFileManagerActivity.share_rVal);
                                        }else {
                                            showShareLinkTimeDialog();
                                        }
                                        break;
                                }
                            }
                        });
                break;
            }
            case R.id.tv_open_file: {
                String path="";
                // The transfer history maps md5 to a local download path. Without a record the
                // path stays "", and a File for "" does not exist, so control falls to the next
                // lookup.
                if (TransferHistoryDao.getDstPathByMd5(nas_data.getMd5())==null){
                    path="";
                }else {
                    path = TransferHistoryDao.getDstPathByMd5(nas_data.getMd5());
                }

                LogUtil.e("cqcqcq","c"+path);

                File file = new File(path);
                // Opening can throw when no app handles the type; the exception is only logged.
                if(file.exists()) {

                    try {
                        Intent intent = IntentOpenFileUtils.getTypeOpenFile(getActivity, file);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("VideoFileIntentException_path", e.getMessage());
                    }
                }else {
                    // Second try: the file's own PPath, checked before offering a download.
                    File file1=new File(nas_data.getPPath());

                    if(file1.exists()){
                        try {
                            Intent intent = IntentOpenFileUtils.getTypeOpenFile(getActivity, file1);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("VideoFileIntentException_path", e.getMessage());
                        }
                    }else{

                        // With no local copy, the user is asked to download first; the positive
                        // handler re-checks the download flag.
                        MyAlertDialog mde = new MyAlertDialog(this)
                                .builder()
                                .setMsg("<br />是否下载后打开文件<br />")
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if(NasFileManagerActivity.download_rVal.equals("1")){
                                            gobalBuyer(NasFileManagerActivity.download_rVal);
                                        }else {
                                            for (int i = 0; i < nasFilesList.size(); i++) {

                                                // With one element, dstpath ends as that file's
                                                // destination, so the completion observer in
                                                // onCreate opens it.
                                                dstpath = SessionManager.getInstance().clientSession.downloadFile(nasFilesList.get(i));

                                            }
                                            ToastUtil.show(getActivity, "已加入下载队列");
                                        }

                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        // Styles both buttons after the builder chain, then shows the dialog.
                        TextView tvNegativeButton = mde.getNegativeButton();
                        tvNegativeButton.setTextColor(0xFFE95362);
                        tvNegativeButton.setTextSize(18);
                        TextView tvPositiveButton = mde.getPositiveButton();
                        tvPositiveButton.setTextColor(0xFF0090FF);
                        tvPositiveButton.setTextSize(18);
                        mde.show();

                    }
                }
                break;
            }
            case R.id.tv_upload:
                uploadFile();
                break;
        }
    }

    private Intent getSetIntent(Class activityClass) {
        // Every intent built here carries the device's deviceId and p2pId.
        Intent intent = new Intent(getActivity, activityClass);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }

    private void uploadFile() {
        // Queues a download of every listed file after confirmation. Unlike the open-file prompt,
        // it leaves dstpath untouched, so nothing is opened when the download ends.
        if(NasFileManagerActivity.download_rVal.equals("1")){
            gobalBuyer(NasFileManagerActivity.download_rVal);
        }else {

            MyAlertDialog mde = new MyAlertDialog(getActivity)
                    .builder()
                    .setTitle("确认下载")
                    .setMsg("确认下载选中内容")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < nasFilesList.size(); i++) {
                                SessionManager.getInstance().clientSession.downloadFile(nasFilesList.get(i));
                            }
                            ToastUtil.show(getActivity, "已加入下载队列");
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            mde.show();

        }
    }

    private void gobalBuyer(String s) {
        // Shows the "no permission, contact the administrator" dialog only when fileType is 66 and
        // the flag is "1". Both buttons just close it, and for any other type the method does
        // nothing.
        if(fileType==66 && s.equals("1")) {
            MyAlertDialog me1 = new MyAlertDialog(getActivity)
                    .builder()
                    .setMsg("<br />没有该权限，请联系管理员<br />")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

            // Button colours and sizes match the other dialogs on this screen.
            TextView tvnNegativeButton = me1.getNegativeButton();
            tvnNegativeButton.setTextColor(0xFFE95362);
            tvnNegativeButton.setTextSize(18);
            TextView tvnPositiveButton = me1.getPositiveButton();
            tvnPositiveButton.setTextColor(0xFF0090FF);
            tvnPositiveButton.setTextSize(18);
            me1.show();
        }
    }

    private void showShareLinkTimeDialog(){
        // Action 200 is confirm. The chosen list position is passed on as the share validity,
        // later sent as a string.
        DiaglogUtils.ShareLinkTimeDialog(getActivity, nas_data.getType(), nas_data.getName(), new DiaglogUtils.OnVolumeListSelected() {
            @Override
            public void onClick(int action, int position) {
                switch (action) {
                    case 200:
                        getBatchNo(position);
                        break;
                }
            }
        });
    }

    private void getBatchNo(int shareTime) {
        // GET request with deviceId and userId as parameters and the token in the header.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);

        map.put("userId", userId);
        Map<String, String> map_head = new HashMap<>();
        map_head.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, map, map_head, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request is only logged; no dialog is shown, and no share or progress
                // dialog is started.
                LogUtil.e("Exception:", "SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:", "SOS获取成功==" + response);
                // The response is read as a map whose "code" is 0 on success and whose "msg" holds
                // the batch number; any other code is ignored.
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                int code = (Integer) map.get("code");
                if (code == 0) {
                    if (AppContext.getMqtt() != null) {

                        LogUtil.e("mqttManager:", "mqtt==subscribe==" + "/s8/" + userId + deviceId + "/s8FileShare");
                        // Subscribes before the share starts so the result is not missed. For
                        // example, userId "u1" and deviceId "d9" give the topic
                        // "/s8/u1d9/s8FileShare" at QoS 0.
                        AppContext.getMqtt().subscribe("/s8/" + userId + deviceId + "/s8FileShare", 0);

                    }
                    String batchNo = (String) map.get("msg");

                    // The share uses the batch number, the device, the validity position as text
                    // and the token.
                    SessionManager.getInstance().clientSession.shareFiles(nasFilesList, batchNo,deviceId,shareTime+"",token);

                    // Stays up until onMessage receives the share result.
                    progressShareFilesDialog = new ProgressShareFilesDialog(getActivity);
                    progressShareFilesDialog.show();

                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessage(MesageEventBus event1) {
        // Sticky registration can deliver an event unrelated to any share on this screen, so
        // malformed input is dropped first.
        if(event1==null){
            return;
        }
        String event = event1.getMsg();
        JSONObject jsonobject = null;
        try {
            // A message that is not JSON leaves jsonobject null, and the method returns with the
            // sticky event still stored.
            jsonobject = JSON.parseObject(event);
        }catch (Exception e){

        }
        if(jsonobject==null){
            return;
        }
        // Removing the sticky event only after a successful parse stops the same link from being
        // shown again the next time a subscriber registers.
        EventBus.getDefault().removeStickyEvent(event1);
        String extractedCode= jsonobject.getString("extractedCode");
        String shareUrl= jsonobject.getString("shareLink");
        String validTime = jsonobject.getString("validity");
        // The dialog is null when the result arrives without a share started on this screen.
        if (progressShareFilesDialog != null) {
            progressShareFilesDialog.dismiss();
        }

        // Logs only whether an extraction code is present, not its value.
        LogUtil.d("pcm", "cqcqc="+"extractedCode received:"+!TextUtils.isEmpty(extractedCode));
        LogUtil.d("pcm", "cqcqc="+"shareLink:"+shareUrl);
        LogUtil.d("pcm", "cqcqc="+"validity:"+validTime);

        // Shows the extraction code, link and validity returned by the device.
        DiaglogUtils.ShareLinkSuccessDialog(getActivity, extractedCode, shareUrl, validTime);
    }
}
