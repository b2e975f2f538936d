/*
 * Lists one category of NAS files, 20 per page, so the user can pick where the files passed in the
 * `list` extra should be copied or moved. `initView` reads the intent and builds the adapter, and
 * `initDisposable` subscribes to session events. `onResume` then requests page 0. Replies arrive
 * as `EventInfo` codes. Code 48 fills the list, code 39 reports a finished move or copy and closes
 * the screen, and the other handled codes reload or report failures. `page`, `fileType`, `space`
 * and `volume_path` are shared between the outgoing requests in `getData`, `onClick` and
 * `moveFile` and the reply handling. Tapping a type 7 entry opens `NasFolderActivity` with the
 * same selection and mode.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.adapter.NasSelectMoveRLAdapter;
import com.ds.dsll.bean.ListBean;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.GenerateLogDataUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NasSelectMoveReplicationListActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    public Activity getActivity;
    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView rv_all_file_list;
    public SmartRefreshLayout refreshLayout;
    public NasSelectMoveRLAdapter nasSelectMoveRLAdapter;
    public TextView tv_new_folder;
    public TextView tv_move_or_copy;
    public Disposable disposable;
    public ImageView img_not_data;
    public TextView tv_not_data;
    public View statusBar;
    /**
     * Overwritten from the `file_type` extra in `initView`; replies carrying a different type are
     * ignored.
     */
    public int fileType = 10;//文件类型
    /**
     * "Copy" or "Move", which selects the labels and the operation code passed to `moveFile`.
     */
    public String T_type = "";//复制还是 移动功能标识
    public String isMain = "";
    public String deviceId = "";
    public String volume_path = "";
    /**
     * Passed to `createFolder` and `moveFile`; it is 1 only when `fileType` is 12.
     */
    public int space = 0;

    /**
     * The files being copied or moved, forwarded unchanged to child folders and to `moveFile`.
     */
    public List<NasFile> nasFileList;

    /**
     * Zero-based page index sent with each request; the reply handler appends for pages above 0
     * and replaces on page 0.
     */
    public int page = 0;

    private void getData() {
        // Requests one page of 20 entries for the current type and volume; the result comes back
        // asynchronously as event 48.
        SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, "", NASDeviceHomePageActivity.int_Admin,volume_path);
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this.getActivity);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rv_all_file_list = findViewById(R.id.rv_all_file_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_new_folder = findViewById(R.id.tv_new_folder);
        tv_move_or_copy = findViewById(R.id.tv_move_or_copy);
        img_not_data = findViewById(R.id.img_not_data);
        tv_not_data = findViewById(R.id.tv_not_data);

        tv_new_folder.setOnClickListener(this);
        tv_move_or_copy.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setOnLoadMoreListener(this);
        // Defaults to 0 when missing; a 0 is later forwarded to child folders as 10.
        fileType = getIntent().getIntExtra("file_type", 0);

        /*判断是复制 还是 移动操作*/
        T_type = getIntent().getStringExtra("T_type");
        deviceId = getIntent().getStringExtra("deviceId");
        isMain = getIntent().getStringExtra("isMain");
        // A missing volume path becomes an empty string, so the requests below always receive a
        // non-null value.
        volume_path = getIntent().getStringExtra("volume_path") == null ? "" : getIntent().getStringExtra("volume_path");
        // Dereferences `T_type` directly, so the intent must always carry it; any value other than
        // "Copy" or "Move" leaves the default labels.
        if (T_type.equals("Copy")) {
            tv_move_or_copy.setText("复制到这里");
            bar_title.setText("复制文件");
        } else if (T_type.equals("Move")) {
            tv_move_or_copy.setText("移动到这里");
            bar_title.setText("移动文件");
        }

        // Must be present, because `getList` is called on it without a check.
        ListBean listBean = getIntent().getParcelableExtra("list");
        nasFileList = listBean.getList();
        rv_all_file_list.setHasFixedSize(true);
        rv_all_file_list.setNestedScrollingEnabled(false);
        // A grid with one column lays the entries out as a single-column list.
        rv_all_file_list.setLayoutManager(new GridLayoutManager(this.getActivity, 1));
        nasSelectMoveRLAdapter = new NasSelectMoveRLAdapter(this.getActivity);
        rv_all_file_list.setAdapter(nasSelectMoveRLAdapter);
        nasSelectMoveRLAdapter.setOnMyItemClickListener(new NasSelectMoveRLAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, int DoubleClick) {
                // Navigation happens only while the adapter's `flage` is false, and only for type
                // 7 entries.
                if (!nasSelectMoveRLAdapter.flage) {
                    /*判断是不是文件夹，点击去下一级菜单*/
                    if (nasSelectMoveRLAdapter.getNasFiles().get(position).getType() == 7) {
                        Intent intent = getSetIntent(NasFolderActivity.class);
                        ListBean listBean = new ListBean();
                        listBean.setList(nasFileList);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list", listBean);
                        intent.putExtras(bundle);
                        intent.putExtra("T_type", T_type);
                        intent.putExtra("volume_path", volume_path);
                        intent.putExtra("modifyTime",nasSelectMoveRLAdapter.getNasFiles().get(position).getModifyTime());
                        intent.putExtra("nas_data", (Parcelable) nasSelectMoveRLAdapter.getNasFiles().get(position));
                        intent.putExtra("isMain", "rests");
                        intent.putExtra("deviceId", deviceId);
                        // Types 12, 13, 66, 67 and 68 are forwarded as they are and any other type
                        // becomes 10, e.g. a `fileType` of 0 opens the child as type 10.
                        if (fileType == 12) {
                            intent.putExtra("file_type", 12);
                        } else if (fileType == 13) {
                            intent.putExtra("file_type", 13);

                        } else if (fileType == 66 || fileType == 67 ||
                                fileType == 68) {
                            intent.putExtra("file_type", fileType);
                        } else {
                            intent.putExtra("file_type", 10);
                        }
                        // Registered before launching the child; event 39 later calls
                        // `CacheActivityUtils.finishActivity` after this screen finishes.
                        CacheActivityUtils.addActivity(getActivity);
                        startActivity(intent);
                    }
                }
            }
        });

        // Folder creation and moves made from this screen use `space` 1 for type 12 and 0
        // otherwise.
        if (fileType == 12) {
            space = 1;

        } else {
            space = 0;
        }
        // Type 13 also gets no paging in `onLoadMore`.
        if (fileType == 13) {
            tv_new_folder.setVisibility(View.GONE);
        }
    }

    private Intent getSetIntent(Class c) {
        return new Intent(getActivity, c);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_new_folder:
                DiaglogUtils.showMediaDialog(getActivity, "新建文件夹", "确定", 0xff00bfe7, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick( int whichButton, String data) {
                        if (whichButton == 200) {
                            // Sends the name typed into the dialog; a failure comes back as event
                            // 60 with arg1 equal to -1.
                            SessionManager.getInstance().clientSession.createFolder(data, space, "", volume_path);
                        }
                    }
                });
                break;
            case R.id.tv_move_or_copy:
                // Copy sends operation code 1 and Move sends 0; event 39 reports the same value in
                // arg1, which selects the "copyFile" or "moveFile" log.
                if (T_type.equals("Copy")) {
                    /*复制操作*/
                    if (fileType == 13) {
                        // Only copies within type 13 pass `volume_path` as the second argument;
                        // every other call passes an empty string.
                        SessionManager.getInstance().clientSession.moveFile(nasFileList, volume_path, 1, space, volume_path);
                    } else {
                        SessionManager.getInstance().clientSession.moveFile(nasFileList, "", 1, space, volume_path);
                    }
                } else if (T_type.equals("Move")) {
                    /*移动操作*/

                    SessionManager.getInstance().clientSession.moveFile(nasFileList, "", 0, space, volume_path);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_select_move_replication_list);
        getActivity = this;
        initView();
        // Runs after `initView` because the handler uses the adapter and views, and before
        // `onResume` issues the first request, so that reply is not missed.
        initDisposable();
        Utils.fullScreen(this.getActivity, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery so that replies arriving after the screen is destroyed do not touch
        // its views.
        if (disposable != null)
            disposable.dispose();
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {

            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 48:
                        // This local list shadows the `nasFileList` field, so incoming pages never
                        // replace the selection being moved.
                        List<NasFile> nasFileList = new ArrayList<>();
                        // A reply for another file type, e.g. one requested by a different screen,
                        // is dropped.
                        if (eventInfo.arg1 != fileType) {/*过滤不是此页面类型的文件*/
                            LogUtil.d("pcm", "return type incorrect");
                            return;
                        }
                        JSONArray array = (JSONArray) eventInfo.arg2;
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                NasFile info = new NasFile();
                                JSONObject jsonObject;
                                // A malformed entry is skipped and the remaining entries are still
                                // added.
                                try {
                                    jsonObject = array.getJSONObject(i);
                                    info.setName(jsonObject.optString("name"));
                                    info.setPath(jsonObject.optString("path"));
                                    info.setSize(jsonObject.optLong("size"));
                                    info.setMd5(jsonObject.optString("md5"));
                                    info.setType(jsonObject.optInt("type"));
                                    info.setPPath(jsonObject.optString("p_path"));
                                    info.setModifyTime(jsonObject.optLong("modify_time"));
                                    info.setUid(jsonObject.optString("uid"));
                                    nasFileList.add(info);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Later pages are appended to the adapter, while page 0 replaces its
                            // contents.
                            if (page > 0) {
                                nasSelectMoveRLAdapter.addData(nasFileList);
                            } else {
                                nasSelectMoveRLAdapter.setData(nasFileList);
                            }

                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            rv_all_file_list.setVisibility(View.VISIBLE);
                        } else {
                            // An empty first page shows the empty-state views; an empty later page
                            // leaves the current list as it is.
                            if (page == 0) {
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                rv_all_file_list.setVisibility(View.GONE);
                                nasSelectMoveRLAdapter.setData(new ArrayList<NasFile>());
                            }
                        }
                        break;
                    // Reports that the move or copy finished: it logs the operation, then closes
                    // this screen and the cached ones.
                    case 39:
                        if (eventInfo.arg1 == 0) {
                            /*移动文件的数据行为*/
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveFile", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        } else if (eventInfo.arg1 == 1) {
                            /*复制文件的数据行为*/
                            GenerateLogDataUtils.GenerateLog(getActivity, "copyFile", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        finish();
                        CacheActivityUtils.finishActivity();
                        break;
                    case 43:
                        // Reloads from the first page, so the reply replaces the list. arg2 is
                        // expected to be a non-null JSONObject.
                        page = 0;
                        getData();
                        JSONObject object = (JSONObject) eventInfo.arg2;
                        // A code of -1 only shows a toast; any other code records a "moveToShare"
                        // log. The reload above runs in both cases.
                        if (object.optInt("code") == -1) {
                            ToastUtil.getInstance(getActivity, "移入失败").show();
                        } else {
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveToShare", -1, deviceId,NASDeviceHomePageActivity.int_Admin);
                        }
                        break;
                    case 60:
                        // Any other arg1 is ignored without a message.
                        if (eventInfo.arg1 == -1) {
                            /*创建文件夹失败*/
                            Toast.makeText(getActivity, "该文件夹名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 42:
                        // Reloads from the first page.
                        page = 0;
                        getData();
                        break;
                    case 41:
                        // arg1 0 reloads the list; any other value reports that the name is
                        // already in use.
                        if (eventInfo.arg1 == 0) {
                            page = 0;
                            getData();
                        } else {
                            Toast.makeText(getActivity, "该名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 55:
                        LogUtil.d("pcm", "TRANSFER_RESULT" + eventInfo.arg1);
                        // Only arg1 1 reloads the list; the values 2 and 3 are only logged.
                        if (eventInfo.arg1 == 1) {
                            LogUtil.d("pcm", "传输文件成功:");

                            page = 0;
                            getData();
                        } else if (eventInfo.arg1 == 3) {
                            LogUtil.d("pcm", "md5校验不正确:");
                        } else if (eventInfo.arg1 == 2) {
                            LogUtil.d("pcm", "传输结束：");
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the list before reloading so it starts empty when the user returns from a child
        // folder.
        if (nasSelectMoveRLAdapter != null) {
            nasSelectMoveRLAdapter.setData(new ArrayList<NasFile>());
        }
        page = 0;
        getData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Ends the load-more animation at once, before the reply arrives.
        refreshLayout.finishLoadMore(true);
        // Type 13 never requests further pages.
        if (fileType != 13) {
            page++;
            getData();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Ends the refresh animation at once; the data arrives later through event 48 and replaces
        // the list.
        refreshLayout.finishRefresh(true);
        page = 0;
        getData();
    }
}
