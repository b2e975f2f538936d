/*
 * Shows one category of files on a networked storage device in a four-column grid, fetched 20
 * items per page, and lets the user select several files to download, move into the shared space,
 * share by link, move to an album or delete. Requests go out through the client session held by
 * SessionManager. Results come back later as EventInfo messages handled by the observer built in
 * initDisposable, which replaces the adapter contents on page 0 and appends on later pages.
 * Selection state is kept in each NasFile's check flag and in selectedNasFilesList, and is kept in
 * step with the host screen through EventBus title codes such as showAll, selectFile and
 * notShowAll. The list is requested again on resume, pull-to-refresh, load-more, path change and
 * after several operation results.
 */
package com.ds.dsll.product.nas.file;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.activity.s8.NasAlbumDetailsActivity;
import com.ds.dsll.old.activity.s8.NasMoveToAlbumActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ProgressShareFilesDialog;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.session.UploadFileProxy;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * Implements the refresh, load-more and click listeners itself, so the pull gestures and the
 * action buttons all route to methods of this fragment.
 */
public class NasFileFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    public RecyclerView fileListView;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout ll_control_console;
    public TextView tv_upload;
    public TextView tv_share;
    public TextView tv_share_file;
    public TextView tv_yidong;
    public TextView tv_del;
     public TextView tv_not_data;
    public ImageView img_not_data;


    /**
     * Scratch list that is rebuilt from the adapter's current items, keeping only NasFile entries,
     * each time the adapter is refilled after a selection change.
     */
    public final List<NasFile> nasFiles = new ArrayList<>();
    /**
     * Files the user has ticked. Its size gates the download, shared-space, share-link and delete
     * buttons. notAllShow, onRefresh and the selectALL message clear it.
     */
    public final List<NasFile> selectedNasFilesList = new ArrayList<>();





    /**
     * Observer subscription from initDisposable. It is disposed before a new one is made in
     * onViewCreated and again in onDestroy, so one handler at a time processes results.
     */
    public Disposable disposable;

    /**
     * Compared with eventInfo.arg1 so that list results for another type are ignored. In upload(),
     * 1 limits the picker to images and 3 to videos.
     */
    public int fileType;//文件类型

    /**
     * Zero-based page index. At 0, results replace the adapter contents and an empty result shows
     * the empty state. Above 0, results are appended.
     */
    public int page = 0;
    /**
     * 0 selects the folder listing for volume_path. Any other value lists that album's files
     * instead.
     */
    public int albumId = 0;

    /**
     * Filled from UserData in initView. Sent as the header of the share-link request and, with
     * userId, used to build the MQTT topic in getBatchNo.
     */
    public String token = "";
    public String userId = "";


    /**
     * Read from the arguments bundle and passed on to the detail and move-to-album activities and
     * to the operation logs.
     */
    public String p2pId = "";
    public String deviceId = "";
   /**
    * Only compared with "pictures". That value switches every title code this fragment posts,
    * except the selectALL reply, to its pictures-prefixed variant.
    */
   public String ShowPath="";



    public NasMediaAdapter fileAdapter;

    /**
     * Saved across recreation and sent with folder listings, uploads, moves into the shared space
     * and moves to albums. setTP replaces it.
     */
    public String volume_path = "";//路径
    /**
     * Created and shown in getBatchNo after a share request is sent. onMessage dismisses it when a
     * message whose text parses as JSON arrives.
     */
    public ProgressShareFilesDialog progressShareFilesDialog;

    /**
     * Public no-argument constructor so the framework can recreate the fragment. The remaining
     * state then comes from the arguments bundle and the saved instance state.
     */
    public NasFileFragment() {
    }

    /**
     * Stores the values in the arguments bundle rather than in fields, so they survive recreation.
     * onViewCreated reads them back.
     */
    public static NasFileFragment getInstance(int type, String p2pId, String deviceId,String ShowPath) {
        NasFileFragment fileFragment = new NasFileFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("p2pId", p2pId);
        args.putString("deviceId", deviceId);
        args.putString("ShowPath", ShowPath);
        fileFragment.setArguments(args);
        return fileFragment;
    }

    /**
     * Sets album and path directly and issues the first request at once. These values are not in
     * the arguments bundle, so onSaveInstanceState carries albumId and volume_path across
     * recreation.
     */
    public NasFileFragment(int albumId, String volumePath) {
        this.albumId = albumId;
        volume_path = volumePath;
        page = 0;
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state. The saved values then override the ones given
        // to the constructor.
        if (savedInstanceState != null) {
            albumId = savedInstanceState.getInt("albumId", albumId);
            volume_path = savedInstanceState.getString("volume_path", volume_path);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two fields that are not part of the arguments bundle.
        outState.putInt("albumId", albumId);
        outState.putString("volume_path", volume_path);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_nas_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the view is recreated, but unregistering happens only
        // in onDestroy. EventBus throws if an object registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Arguments exist only when the fragment was built through getInstance. With the album
        // constructor, fileType stays 0 and the ids keep their initial values.
        if (getArguments() != null) {
            fileType = getArguments().getInt("type", 0);
            p2pId = getArguments().getString("p2pId");
            deviceId = getArguments().getString("deviceId");
            ShowPath = getArguments().getString("ShowPath");
        }
        initView(view);
        // Drops any earlier observer before a new one is created, so a recreated view does not get
        // two handlers for the same result.
        if (disposable != null) {
            disposable.dispose();
        }
        initDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the first page every time the fragment resumes.
        page = 0;
        initData();
    }

    /**
     * Clears the selected list and posts the leave-selection code (or its pictures variant) to the
     * host. Each batch action calls it after dispatching its request. Check flags are reset and
     * the action bar is hidden only when a notShowAll message reaches onMessage.
     */
    private  void notAllShow(){
        selectedNasFilesList.clear();
        if (ShowPath.equals("pictures")){
            MesageEventBus event = new MesageEventBus();
            event.setTitleCode("picturesNotShowAll");
            EventBus.getDefault().post(event);
        }else {
            MesageEventBus event = new MesageEventBus();
            event.setTitleCode("NotshowAll");
            EventBus.getDefault().post(event);
        }

    }
    private void initView(View view) {
        fileListView = view.findViewById(R.id.file_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        ll_control_console = view.findViewById(R.id.ll_control_console);
        tv_upload = view.findViewById(R.id.tv_upload);
        tv_share = view.findViewById(R.id.tv_share);
        tv_yidong = view.findViewById(R.id.tv_yidong);
        tv_del = view.findViewById(R.id.tv_del);
        tv_share_file = view.findViewById(R.id.tv_share_file);
        tv_not_data = view.findViewById(R.id.tv_not_data);
        img_not_data = view.findViewById(R.id.img_not_data);

        tv_upload.setOnClickListener(NasFileFragment.this);
        tv_share.setOnClickListener(NasFileFragment.this);
        tv_yidong.setOnClickListener(NasFileFragment.this);
        tv_del.setOnClickListener(NasFileFragment.this);
// The token and user id are read once here, so they reflect the user who was signed in when the
// view was created.
this.token = UserData.INSTANCE.getToken();
this.userId = UserData.INSTANCE.getUserId();
        tv_share_file.setOnClickListener(NasFileFragment.this);

        // Four columns per row. Nested scrolling is turned off so that drags on the list reach the
        // surrounding refresh layout.
        fileListView.setHasFixedSize(true);
        fileListView.setNestedScrollingEnabled(false);
        fileListView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        fileAdapter = new NasMediaAdapter(getActivity());
        fileListView.setAdapter(fileAdapter);
        // Opens the system picker through upload(). The chosen files are handled in
        // onActivityResult.
        view.findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });




        fileAdapter.setOnMyItemClickListener(new NasMediaAdapter.OnMyItemClickListener() {

            @Override
            public void myItemClick(int postion) {
                // Outside selection mode, a tap opens the detail viewer with the whole adapter
                // list and the tapped position, so the viewer can page through the items. The cast
                // assumes the tapped position holds a NasFile.
                if (!fileAdapter.flage) {
                    NasFile nas_data = (NasFile) fileAdapter.getFilesOrDateList().get(postion);

                    List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                    Bundle bundle =new Bundle();
                    bundle.putSerializable("list", (Serializable) filesOrDateList);
                    startActivity(new Intent(getActivity(), NasAlbumDetailsActivity.class).putExtra("modifyTime", nas_data.getModifyTime()).putExtra("nas_data", nas_data)
                            .putExtras(bundle)
                            .putExtra("fileType", fileType).putExtra("nas_data_pos", postion).putExtra("deviceId",deviceId).putExtra("enabled", true).putExtra("volume_path",volume_path).putExtra("isAlbum", true).putExtra("p2pId",p2pId));
                } else {
                    // In selection mode, counts every checked NasFile in the adapter list. For
                    // example, three ticked files give order 3, which is posted as the message
                    // text. The count and the add or remove below read the check flag as it stands
                    // after the tap.
                    List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                    int order = 0;
                    for (int i = 0; i < filesOrDateList.size(); i++) {
                        if (filesOrDateList.get(i) instanceof NasFile) {
                            NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                            if (nasfileBean.isCheck()) {
                                order = order + 1;
                            }
                        }
                    }
                    NasFile nas_data = (NasFile) fileAdapter.getFilesOrDateList().get(postion);

                    if (nas_data.isCheck()) {
                        selectedNasFilesList.add(nas_data);
                    } else {
                        selectedNasFilesList.remove(nas_data);
                    }
                    // The pictures variant of the code is used when ShowPath is "pictures".
                    // Otherwise the plain selectFile code is used.
                    if (ShowPath.equals("pictures")){
                        MesageEventBus event = new MesageEventBus();
                        event.setTitleCode("picturesSelectFile");
                        event.setMsg("" + order);
                        EventBus.getDefault().post(event);
                    }else {
                        MesageEventBus event = new MesageEventBus();
                        event.setTitleCode("selectFile");
                        event.setMsg("" + order);
                        EventBus.getDefault().post(event);
                    }

                }
            }

            @Override
            public void myItemLongClick(int postion) {
                fileAdapter.flage = true;
                ll_control_console.setVisibility(View.VISIBLE);
                //调用全选方法，更改界面
                nasFiles.clear();
                List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                for (int i = 0; i < filesOrDateList.size(); i++) {
                    if (filesOrDateList.get(i) instanceof NasFile) {
                        if (postion == i) {
                            NasFile nFile = (NasFile) filesOrDateList.get(postion);
                            nFile.setCheck(true);
                            selectedNasFilesList.add((NasFile) filesOrDateList.get(postion));
                        }
                        nasFiles.add((NasFile) filesOrDateList.get(i));
                    }
                }
                fileAdapter.setData(nasFiles);
              if (ShowPath.equals("pictures")){
                  MesageEventBus event = new MesageEventBus();
                  event.setTitleCode("picturesShowAll");
                  EventBus.getDefault().post(event);
              }else {
                  MesageEventBus event = new MesageEventBus();
                  event.setTitleCode("showAll");
                  EventBus.getDefault().post(event);
              }
            }
        });

        // Content is disabled while refreshing, so taps cannot reach items that are about to be
        // replaced.
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

    }

    /**
     * Sorts newest first by reversing the arguments of Long.compare. For example, modify times 100
     * and 200 put the 200 file first. Sorting happens per received page, so an appended page is
     * ordered only within itself.
     */
    public class FileComparator implements Comparator<NasFile> {

        @Override
        public int compare(NasFile o1, NasFile o2) {
            long l1 = o1.getModifyTime();
            long l2 = o2.getModifyTime();
            return Long.compare(l2, l1);
        }
    }

    /**
     * Does nothing until a session with a client session exists. It returns nothing: results
     * arrive later through the observer from initDisposable. The page size is 20, and albumId
     * chooses between the folder listing and the album listing.
     */
    private void initData() {
        LogUtil.e("pcm", "initData1:path:" + volume_path);
        if (SessionManager.getInstance() == null) {
            return;
        }
        if (SessionManager.getInstance().clientSession == null) {
            return;
        }
        if (albumId == 0) {
            SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, "",NASDeviceHomePageActivity.int_Admin, volume_path);
        } else {
            SessionManager.getInstance().clientSession.getFilesByAlbumId(albumId, page, 20);
        }
    }


    private void initDisposable() {
        // Dispatches on eventInfo.what. arg2 carries the payload, and for list results arg1
        // carries the file type.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 48://文件列表
                        // Lists of another file type are dropped, so this fragment shows only
                        // lists of its own type.
                        if (eventInfo.arg1 != fileType) {
                            LogUtil.d("pcm", "return type incorrect");
                            return;
                        }
                        JSONArray data = (JSONArray) eventInfo.arg2;
                        // Each element becomes a NasFile. An element that getJSONObject cannot
                        // read is skipped. Missing fields take the opt defaults: empty string for
                        // text and 0 for numbers.
                        if (data != null && data.length() > 0) {
                            List<NasFile> nasFiles = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                NasFile nas_data = new NasFile();
                                try {
                                    JSONObject nasFileObject = data.getJSONObject(i);
                                    nas_data.setName(nasFileObject.optString("name"));
                                    nas_data.setPath(nasFileObject.optString("path"));
                                    nas_data.setSize(nasFileObject.optLong("size"));
                                    nas_data.setMd5(nasFileObject.optString("md5"));
                                    nas_data.setType(nasFileObject.optInt("type"));
                                    nas_data.setPPath(nasFileObject.optString("p_path"));
                                    nas_data.setModifyTime(nasFileObject.optLong("modify_time"));
                                    nas_data.setUid(nasFileObject.optString("uid"));
                                    nasFiles.add(nas_data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            Collections.sort(nasFiles, new FileComparator());
                            // The current page value decides between appending (page 1 and up) and
                            // replacing (page 0).
                            if (page > 0) {
                                fileAdapter.addData(nasFiles);
                            } else {
                                fileAdapter.setData(nasFiles);
                            }
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            fileListView.setVisibility(View.VISIBLE);
                        } else {
                            if (page == 0) {
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                fileListView.setVisibility(View.GONE);
                                fileAdapter.setData(new ArrayList<>());
                            }
                        }
                        break;
                    // Parsed like the file list but without uid, and arg1 is not checked against
                    // fileType.
                    case 45://相册文件

                        JSONArray albumfiles = (JSONArray) eventInfo.arg2;
                        if (albumfiles != null && albumfiles.length() > 0) {
                            List<NasFile> list = new ArrayList<>();
                            for (int i = 0; i < albumfiles.length(); i++) {
                                NasFile nas_data = new NasFile();
                                try {
                                    JSONObject dataJson = albumfiles.getJSONObject(i);
                                    nas_data.setName(dataJson.optString("name"));
                                    nas_data.setPath(dataJson.optString("path"));
                                    nas_data.setSize(dataJson.optLong("size"));
                                    nas_data.setMd5(dataJson.optString("md5"));
                                    nas_data.setType(dataJson.optInt("type"));
                                    nas_data.setPPath(dataJson.optString("p_path"));
                                    nas_data.setModifyTime(dataJson.optLong("modify_time"));
                                    list.add(nas_data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Collections.sort(list, new FileComparator());
                            if (page > 0) {
                                fileAdapter.addData(list);
                            } else {
                                fileAdapter.setData(list);
                            }
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            fileListView.setVisibility(View.VISIBLE);
                        } else {
                            if (page == 0) {
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                fileListView.setVisibility(View.GONE);
                                fileAdapter.setData(new ArrayList<>());
                            }
                        }

                        break;
                    case 43://移入共享
                        // Reloads from page 0 before reading the result. The cast assumes arg2 is
                        // a JSONObject. A code of -1 shows the failure toast, and any other code
                        // writes an operation log.
                        page = 0;
                        initData();
                        int code = ((JSONObject) eventInfo.arg2).optInt("code");
                        if (code == -1) {
                            ToastUtil.makeText(getActivity(), "移入失败").show();
                        } else {
                            //成功
                            GenerateLogDataUtils.GenerateLog(getActivity(),"moveToShare",-1,deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        break;

                    case 44:
                        // Reloads with the current page value without resetting it.
                        initData();
                        break;

                    case 55://传输结果
                        LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                        // Only arg1 of 1 reloads the list. The values 3 and 2 are only logged.
                        if (eventInfo.arg1 == 1) {
                            LogUtil.d("pcm", "传输文件成功:");
                            initData();
                        } else if (eventInfo.arg1 == 3) {
                            LogUtil.d("pcm", "md5校验不正确:");
                        } else if (eventInfo.arg1 == 2) {
                            LogUtil.d("pcm", "传输结束：");
                        }

                        break;
                    case 51://删除结果
                        // After a delete, requests the current page again and writes an operation
                        // log.
                        initData();
                        GenerateLogDataUtils.GenerateLog(getActivity(),"delete",-1,deviceId, NASDeviceHomePageActivity.int_Admin);
                        break;
                }
            }
        };
    }

    /**
     * A fileType of 1 limits the picker to images and 3 limits it to videos. Any other type leaves
     * the MIME type unset. Multiple selection is allowed.
     */
    private void upload() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (fileType == 1) {
            intent.setType("image/*");
        } else if (fileType == 3) {
            intent.setType("video/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // The picker starts only if some activity can handle the intent, which avoids
        // ActivityNotFoundException when none can.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A single pick arrives in getData and a multiple pick arrives in the ClipData, so both
        // are handled.
        if (requestCode == 2001) {
            if (data.getData() != null) {
                Uri uri = data.getData();
                LogUtil.d("pcm", "select image uri:" + uri);
                String path = FileUtil.getRealPathFromUri(getActivity(), uri);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(getActivity(), "该路径无权访问", Toast.LENGTH_SHORT).show();
                    return;
                }
                ToastUtil.show(getActivity(),"已加入上传队列");
                uploadFile(path);
            } else {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // Each item is resolved to a filesystem path and queued in turn. The first
                    // path that cannot be resolved ends the loop. For example, with three items
                    // where the second fails, the first is already queued and the third is never
                    // reached.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        String path = FileUtil.getRealPathFromUri(getActivity(), uri);
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(getActivity(), "该路径无权访问", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The queued toast is shown once, on the last item, rather than once per
                        // file.
                        if (i==clipData.getItemCount()-1){
                            ToastUtil.show(getActivity(),"已加入上传队列");
                        }
                        uploadFile(path);
                    }
                }
            }
        }
    }

    private void uploadFile(String path) {
        // Uploads into the current folder and, when albumId is set, into that album.
        UploadFileProxy.uploadFile(path, 0, volume_path, "", albumId);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(true);
        page = page + 1;
        initData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(true);
        page = 0;
        initData();
        nasFiles.clear();
        List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
        for (int i = 0; i < filesOrDateList.size(); i++) {
            if (filesOrDateList.get(i) instanceof NasFile) {
                NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                    nasfileBean.setCheck(false);
                    nasFiles.add((NasFile) filesOrDateList.get(i));
            }
        }
        fileAdapter.setData(nasFiles);
        selectedNasFilesList.clear();
        MesageEventBus event = new MesageEventBus();
        if (ShowPath.equals("pictures")) {
            event.setTitleCode("picturesSelectFile");
        } else {
            event.setTitleCode("selectFile");
        }
        event.setMsg("0");
        EventBus.getDefault().post(event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposable != null)
            disposable.dispose();

        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Despite the id, this button downloads. After confirmation, each checked file is
            // queued through downloadFile, and then selection mode is left.
            case R.id.tv_upload:
                if (selectedNasFilesList.size() > 0) {
                //下载
                new MyAlertDialog(getActivity()).builder()
                        .setTitle("确认下载")
                        .setMsg("确认下载该内容").setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                        for (int i = 0; i < filesOrDateList.size(); i++) {
                            if (filesOrDateList.get(i) instanceof NasFile) {
                                NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                                if (nasfileBean.isCheck()) {
                                    SessionManager.getInstance().clientSession.downloadFile((NasFile) filesOrDateList.get(i));
                                }
                            }
                        }
                        ToastUtil.show(getActivity(),"已加入下载队列");
                        notAllShow();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            //取消方法
                    }
                }).show();
                }
                break;
            case R.id.tv_share:

                // Moves the checked files into the shared space only when the sheet reports 200.
                // The result comes back to the observer as the move-to-share case.
                if (selectedNasFilesList.size() > 0) {
                    //分享

                    DiaglogUtils.showSheet(getActivity(), "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xFF0090FF, new DiaglogUtils.OnReceiverSelected() {
                        @Override
                        public void onClick(int position) {
                                if (position==200){
                                    List<NasFile> listPath = new ArrayList<>();
                                    List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                                    for (int i = 0; i < filesOrDateList.size(); i++) {
                                        if (filesOrDateList.get(i) instanceof NasFile) {
                                            NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                                            if (nasfileBean.isCheck()) {
                                                listPath.add((NasFile) filesOrDateList.get(i));
                                            }
                                        }
                                    }
                                    SessionManager.getInstance().clientSession.moveToShare(listPath,volume_path);
                                    notAllShow();
                                }
                        }
                    });

                }

                break;
            case R.id.tv_share_file:
                //分享
                if (selectedNasFilesList.size() > 0) {
                    List<NasFile> listPath = new ArrayList<>();
                    List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                    for (int i = 0; i < filesOrDateList.size(); i++) {
                        if (filesOrDateList.get(i) instanceof NasFile) {
                            NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                            if (nasfileBean.isCheck()) {
                                listPath.add((NasFile) filesOrDateList.get(i));
                            }
                        }
                    }
                    DiaglogUtils.ShareLinkTimeDialog(getActivity(),listPath.get(0).getType(),listPath.get(0).getName(), new DiaglogUtils.OnVolumeListSelected() {
                        @Override
                        public void onClick(int position,int validity) {
                            if (position==200){
                           getBatchNo(validity,listPath);
                            }
                        }
                    });

                }

                break;
            // Not gated by selectedNasFilesList: the checked files are collected first and the
            // move screen opens only if at least one is found, with request code 400.
            case R.id.tv_yidong:
                ArrayList<NasFile> selList = new ArrayList<>();
                List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                for (int i = 0; i < filesOrDateList.size(); i++) {
                    if (filesOrDateList.get(i) instanceof NasFile) {
                        NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                        if (nasfileBean.isCheck()) {
                            selList.add((NasFile) filesOrDateList.get(i));
                        }
                    }
                }
                if (selList.size() > 0) {
                    startActivityForResult(new Intent(getActivity(), NasMoveToAlbumActivity.class)
                            .putExtra("p2pId",p2pId).putExtra("getAlbumId",albumId+"")
                            .putExtra("volume_path", volume_path).putParcelableArrayListExtra("listPath", selList)
                            .putExtra("type", fileType), 400);
                    notAllShow();
                }
                break;
            case R.id.tv_del:
                // The title and message say videos when fileType is 3 and pictures otherwise.
                if (selectedNasFilesList.size() > 0) {
                    String nr_title="";
                    String nr_msg="";
                    if (fileType == 3){
                        nr_title="删除视频";
                        nr_msg="删除视频后，将可以在回收站内找回";

                    }else {
                        nr_title="删除图片";
                        nr_msg="删除图片后，将可以在回收站内找回";
                    }

                DiaglogUtils.showSheet(getActivity(), nr_title, nr_msg, "确定删除", 0xFFE95362, new DiaglogUtils.OnReceiverSelected() {
                    @Override
                    public void onClick(int position) {
                        nasFiles.clear();
                        List<NasFile> list = new ArrayList<>();
                        List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                        for (int i = 0; i < filesOrDateList.size(); i++) {
                            if (filesOrDateList.get(i) instanceof NasFile) {
                                NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                                if (nasfileBean.isCheck()) {
                                    list.add((NasFile) filesOrDateList.get(i));
                                } else {
                                    nasFiles.add((NasFile) filesOrDateList.get(i));
                                }
                            }
                        }
                        // Only checked files go into the delete request. The observer's
                        // delete-result case then reloads the list.
                        SessionManager.getInstance().clientSession.
                                delete(list, NASDeviceHomePageActivity.int_Admin);
                        notAllShow();
                    }
                });

            }


                break;
        }
    }



    /**
     * //获取SOS订阅号
     */
    private void getBatchNo(int validity,List<NasFile> listPath) {
        Map<String, String> params = new HashMap<>();
        //设备Id
        params.put("deviceId", this.deviceId);
        //用户Id
        params.put("userId", userId);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", this.token);
        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("Exception:","SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:","SOS获取成功=="+response);
                Map result = JSON.parseObject(response, Map.class);
                // Code 0 is the only path that continues. Any other code, or a failed request,
                // ends with at most a log line.
                int code = (int) result.get("code");
                if (code == 0) {
                    if (AppContext.getMqtt()!=null){
                        LogUtil.e("mqttManager:", "mqtt==subscribe==/s8/" + userId + deviceId + "/s8FileShare");
                        // The topic joins userId and deviceId with no separator. For example, u1
                        // and d2 give /s8/u1d2/s8FileShare.
                        AppContext.getMqtt().subscribe("/s8/" + userId + deviceId + "/s8FileShare", 0);
                    }

                    String extractedSerialNo = (String) result.get("msg");
                    SessionManager.getInstance().clientSession.shareFiles(listPath,extractedSerialNo,deviceId,validity+"" ,token);
                    progressShareFilesDialog = new ProgressShareFilesDialog(getActivity());
                    progressShareFilesDialog.show();
                    notAllShow();
                }
            }
        });
    }

    /**
     * Only messages posted while this fragment is registered (from onViewCreated) reach it. Runs
     * on the main thread, so touching views here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessage(MesageEventBus msgEvent) {
        if (msgEvent == null) {
            return;
        }
        if (!TextUtils.isEmpty(msgEvent.getTitleCode())) {
            String titleCode = msgEvent.getTitleCode();
            // The message's check flag either selects or clears every file. The reply always uses
            // the plain selectFile code, with the file count when selecting (for example "12") and
            // "0" when clearing.
            if (titleCode.equals("selectALL")) {
                nasFiles.clear();
                selectedNasFilesList.clear();
                List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                for (int i = 0; i < filesOrDateList.size(); i++) {
                    if (filesOrDateList.get(i) instanceof NasFile) {
                        if (msgEvent.isCheck()) {
                            NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                                nasfileBean.setCheck(true);
                                nasFiles.add((NasFile) filesOrDateList.get(i));
                                selectedNasFilesList.add(nasfileBean);
                        } else {
                            NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                            nasfileBean.setCheck(false);
                            nasFiles.add((NasFile) filesOrDateList.get(i));
                        }
                    }
                }
                fileAdapter.setData(nasFiles);
                MesageEventBus event = new MesageEventBus();
                event.setTitleCode("selectFile");
                if (msgEvent.isCheck()) {
                    event.setMsg("" + nasFiles.size());
                } else {
                    event.setMsg("0");
                }
                EventBus.getDefault().post(event);
            } else if (titleCode.equals("notShowAll")) {
                // Leaves selection mode. Taps then open the viewer again, the console is hidden
                // and all check flags are cleared.
                fileAdapter.flage = false;
                ll_control_console.setVisibility(View.GONE);
                nasFiles.clear();
                List<Object> filesOrDateList = fileAdapter.getFilesOrDateList();
                for (int i = 0; i < filesOrDateList.size(); i++) {
                    if (filesOrDateList.get(i) instanceof NasFile) {
                        NasFile nasfileBean = (NasFile) filesOrDateList.get(i);
                        nasfileBean.setCheck(false);
                        nasFiles.add((NasFile) filesOrDateList.get(i));
                    }
                }
                fileAdapter.setData(nasFiles);
            }
        }

        // Every message, including those handled above, falls through to here. A missing or
        // non-JSON text ends the method quietly. Only a text that parses as a JSON object opens
        // the share success dialog.
        String msg = msgEvent.getMsg();
        com.alibaba.fastjson.JSONObject json = null;
        try {
            json = JSON.parseObject(msg);
        } catch (Exception e) {
        }
        if (json == null) {
            return;
        }
        // A missing key gives null, which is passed to the dialog as it is.
        String extractedCode = json.getString("extractedCode");
        String shareLink = json.getString("shareLink");
        String validity = json.getString("validity");
        // The dialog is created in getBatchNo; it is null when no share ran in this fragment.
        if (progressShareFilesDialog != null) {
            progressShareFilesDialog.dismiss();
        }
        LogUtil.d("pcm","cqcqc=extractedCode:"+extractedCode);
        LogUtil.d("pcm","cqcqc=shareLink:"+shareLink);
        LogUtil.d("pcm","cqcqc=validity:"+validity);
        DiaglogUtils.ShareLinkSuccessDialog(getActivity(),extractedCode,shareLink,validity);
    }

    /**
     * Switches the storage path and reloads the list from the first page.
     */
    public void setTP(String path) {
        LogUtil.d("pcm","setTP1:"+path);
        volume_path = path;
        page = 0;
        // Without a session, the new path is only stored and is used by the next successful
        // initData.
        initData();
    }
}
