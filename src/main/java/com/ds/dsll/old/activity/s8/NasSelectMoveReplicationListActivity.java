/*
 * Lets the user pick a NAS folder as the destination for copying or moving a list of files handed
 * in by the intent. onCreate reads the extras and wires the single-column list in initView, then
 * subscribes to session events in initDisposable. onResume clears the list and asks the shared
 * client session for page 0; results come back as events, where code 48 fills or extends the list
 * and several other codes trigger a reload. Tapping a type-7 row opens NasFolderActivity with the
 * same selection, the tv_move_or_copy button sends the selection with a copy or move flag, and
 * event 39 closes the screens.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.adapter.NasSelectMoveRLAdapter;
import com.ds.dsll.old.bean.ListBean;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.file.NasFile;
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

/**
 * 选择移动或者复制的文件夹
 */
public class NasSelectMoveReplicationListActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    public RecyclerView rv_all_file_list;
    public SmartRefreshLayout refreshLayout;
    public NasSelectMoveRLAdapter nasSelectMoveRLAdapter;
    /**
     * Subscription created in initDisposable; onDestroy disposes it so events stop reaching a
     * destroyed screen.
     */
    public Disposable disposable;
    /**
     * 判断哪种文件类型
     */
    public int fileType = 10;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_move_or_copy;
    public TextView tv_new_folder;
    /**
     * 判断是复制还是移动
     */
    public String T_type = "";
    /**
     * 标志哪个folderActivity
     */
    public String isMain = "";
    public TextView tv_not_data;
    public ImageView img_not_data;
    /**
     * Files being copied or moved, taken from the intent's ListBean; never changed here, and
     * forwarded as-is to each subfolder screen and to moveFile.
     */
    public List<NasFile> nasFileList;
    public String deviceId = "";
    /**
     * Volume path sent with every list, move and folder request: the intent value, or an empty
     * string when the extra is absent.
     */
    public String volume_path = "";

    public View statusBar;
    public Activity getActivity;

    /**
     * Passed as the space argument to moveFile and createFolder; set to 1 only when fileType is
     * 12, otherwise it stays 0.
     */
    public int space = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_select_move_replication_list);
        getActivity = this;

        initView();
        initDisposable();
        Utils.fullScreen(getActivity, true);
    }


    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);

        rv_all_file_list = (RecyclerView) findViewById(R.id.rv_all_file_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_new_folder = (TextView) findViewById(R.id.tv_new_folder);
        tv_move_or_copy = (TextView) findViewById(R.id.tv_move_or_copy);
        img_not_data = findViewById(R.id.img_not_data);
        tv_not_data = findViewById(R.id.tv_not_data);
        tv_new_folder.setOnClickListener(this);
        tv_move_or_copy.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // A missing file_type extra yields 0, which becomes 10 when a subfolder is opened.
        fileType = getIntent().getIntExtra("file_type", 0);
        T_type = getIntent().getStringExtra("T_type");
        deviceId = getIntent().getStringExtra("deviceId");
        isMain = getIntent().getStringExtra("isMain");
        volume_path = getIntent().getStringExtra("volume_path") == null ? "" : getIntent().getStringExtra("volume_path");
        // Only "Copy" and "Move" set the button and title text; any other value leaves the
        // layout's own text.
        if (T_type.equals("Copy")) {
            tv_move_or_copy.setText("复制到这里");
            bar_title.setText("复制文件");
        } else if (T_type.equals("Move")) {
            tv_move_or_copy.setText("移动到这里");
            bar_title.setText("移动文件");
        }
        nasFileList = ((ListBean) getIntent().getParcelableExtra("list")).getList();
        rv_all_file_list.setHasFixedSize(true);//列表数据改变不影响高度
        rv_all_file_list.setNestedScrollingEnabled(false);
        // A grid with one span, so rows stack as a single column.
        rv_all_file_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        nasSelectMoveRLAdapter = new NasSelectMoveRLAdapter(getActivity);
        rv_all_file_list.setAdapter(nasSelectMoveRLAdapter);
        nasSelectMoveRLAdapter.setOnMyItemClickListener(new NasSelectMoveRLAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, int view) {
                // While the adapter's flage is true, row taps are ignored.
                if (nasSelectMoveRLAdapter.flage) {
                    return;
                }
                NasFile nasFile = nasSelectMoveRLAdapter.getNasFiles().get(position);
                // Only type-7 rows open a deeper screen; taps on other rows do nothing here.
                if (nasFile.getType() == 7) {
                    Intent intent = getSetIntent(NasFolderActivity.class);
                    ListBean sectionBean = new ListBean();
                    sectionBean.setList(nasFileList);
                    Bundle args = new Bundle();
                    args.putParcelable("list", sectionBean);
                    intent.putExtras(args);
                    intent.putExtra("T_type", T_type);
                    intent.putExtra("volume_path", volume_path);
                    intent.putExtra("modifyTime", nasSelectMoveRLAdapter.getNasFiles().get(position).getModifyTime());
                    intent.putExtra("nas_data", nasSelectMoveRLAdapter.getNasFiles().get(position));
                    intent.putExtra("isMain", "rests");
                    intent.putExtra("deviceId", deviceId);
                    // Types 12, 13, 66, 67 and 68 pass through unchanged; any other value,
                    // including the intent default 0, is sent as 10.
                    if (fileType == 12) {
                        intent.putExtra("file_type", 12);
                    } else if (fileType == 13) {
                        intent.putExtra("file_type", 13);
                    } else if (fileType == 67 || fileType == 68
                            || fileType == 66) {
                        intent.putExtra("file_type", fileType);
                    } else {
                        intent.putExtra("file_type", 10);
                    }
                    // Registers this screen with CacheActivityUtils before the next one starts;
                    // event 39 later calls CacheActivityUtils.finishActivity.
                    CacheActivityUtils.addActivity(getActivity);
                    startActivity(intent);
                }


            }
        });
        if (fileType == 12) {
            space = 1;
        }
        // Type 13 gets no new-folder button, and onLoadMore does no paging for it.
        if (fileType == 13) {
            tv_new_folder.setVisibility(View.GONE);
        }

    }

    /**
     * 设置跳转页
     */
    private Intent getSetIntent(Class target) {
        return new Intent(getActivity, target);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_move_or_copy:
                // The third moveFile argument is 1 for copy and 0 for move. Only a copy in type 13
                // also sends volume_path as the second argument; every other case sends an empty
                // string there.
                if (T_type.equals("Copy")) {//复制文件
                    if (fileType == 13) {
                        SessionManager.getInstance().clientSession.moveFile(nasFileList, volume_path, 1, space, volume_path);
                    } else {
                        SessionManager.getInstance().clientSession.moveFile(nasFileList, "", 1, space, volume_path);
                    }


                } else if (T_type.equals("Move")) {
                    SessionManager.getInstance().clientSession.moveFile(nasFileList, "", 0, space, volume_path);


                }
                break;
            case R.id.tv_new_folder:
                // Only button code 200 creates a folder, named by the text entered in the dialog
                // and placed with the current space and volume_path.
                DiaglogUtils.showMediaDialog(getActivity, "新建文件夹", "确定", Color.parseColor("#00bfe7"), new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int whichButton, String value) {
                        switch (whichButton) {
                            case 200:
                                SessionManager.getInstance().clientSession.createFolder(value, space, "", volume_path);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Zero-based page index for getData, at 20 rows per page. Resume, refresh and several events
     * reset it to 0, and only onLoadMore raises it.
     */
    public int page = 0;

    private void getData() {
        // The list arrives asynchronously through the event observer, where event 48 checks arg1
        // against fileType before using it.
        SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, "", NASDeviceHomePageActivity.int_Admin, volume_path);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (nasSelectMoveRLAdapter != null) {
            // Clears the old rows before reloading page 0, so returning from a subfolder screen
            // shows a freshly fetched list.
            nasSelectMoveRLAdapter.setData(new ArrayList<>());
        }
        page = 0;
        getData();
    }

    /**
     * 监听滑动到触发自动加载
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The load-more indicator is stopped at once, not when the next page arrives.
        refreshLayout.finishLoadMore(true);
        if (fileType != 13) {
            page++;
            getData();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Stops the indicator and restarts from page 0, so the next event 48 replaces rows instead
        // of appending them.
        refreshLayout.finishRefresh(true);
        page = 0;
        getData();
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo t) {
                switch (t.what) {
                    case 48: {
                        // Replies for a different list type are dropped, so they cannot overwrite
                        // this list.
                        if (t.arg1 != fileType) {
                            LogUtil.d("pcm", "return type incorrect");
                            return;
                        }
                        JSONArray fileLists = (JSONArray) t.arg2;
                        if (fileLists != null && fileLists.length() > 0) {
                            List<NasFile> list = new ArrayList<>();
                            for (int i = 0; i < fileLists.length(); i++) {
                                NasFile sectionBean = new NasFile();
                                // A row that fails to parse is skipped because the add sits inside
                                // the try; the remaining rows are kept.
                                try {
                                    JSONObject s = fileLists.getJSONObject(i);
                                    sectionBean.setName(s.optString("name"));

                                    sectionBean.setPath(s.optString("path"));
                                    sectionBean.setSize(s.optLong("size"));
                                    sectionBean.setMd5(s.optString("md5"));
                                    sectionBean.setType(s.optInt("type"));
                                    sectionBean.setPPath(s.optString("p_path"));
                                    sectionBean.setModifyTime(s.optLong("modify_time"));
                                    sectionBean.setUid(s.optString("uid"));
                                    list.add(sectionBean);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Pages after the first are appended; page 0 replaces the adapter's
                            // rows.
                            if (page > 0) {
                                nasSelectMoveRLAdapter.addData(list);
                            } else {
                                nasSelectMoveRLAdapter.setData(list);
                            }
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            rv_all_file_list.setVisibility(View.VISIBLE);

                        } else {
                            // An empty reply on page 0 shows the empty view and clears the
                            // adapter. On a later page the existing rows stay, and page keeps its
                            // raised value.
                            if (page == 0) {
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                rv_all_file_list.setVisibility(View.GONE);
                                nasSelectMoveRLAdapter.setData(new ArrayList<>());
                            }

                        }

                        break;
                    }

                    case 55:

                        LogUtil.d("pcm", "TRANSFER_RESULT" + t.arg1);
                        // Only arg1 1 reloads from page 0; arg1 values 2 and 3 are just logged,
                        // and others are ignored.
                        switch (t.arg1) {
                            case 1:
                                LogUtil.d("pcm", "传输文件成功:");
                                // Reloads the list from the first page.
                                page = 0;
                                getData();
                                break;
                            case 2:
                                LogUtil.d("pcm", "传输结束：");
                                break;
                            case 3:
                                LogUtil.d("pcm", "md5校验不正确:");
                                break;

                        }


                        break;
                    case 42:
                        page = 0;
                        getData();
                        break;
                    case 43:
                        page = 0;
                        getData();
                        // The list is reloaded before arg2 is read. A code of -1 shows a failure
                        // toast, and any other code is logged through GenerateLogDataUtils.
                        JSONObject jsonObject = (JSONObject) t.arg2;
                        int code = jsonObject.optInt("code");
                        if (code == -1) {
                            ToastUtil.makeText(getActivity, "移入失败").show();
                        } else {
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveToShare", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }

                        break;
                    case 60:
                        // Only arg1 -1 shows the duplicate-name toast; other values do nothing.
                        if (t.arg1 == -1) {
                            Toast.makeText(getActivity, "该文件夹名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 41://重命名结果
                        if (t.arg1 == 0) {//成功
                            page = 0;
                            getData();
                        } else {//失败
                            Toast.makeText(getActivity, "该名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 39://移动文件

                        // arg1 1 is logged as a copy and 0 as a move, the same values used as the
                        // moveFile flag above. Any other value logs nothing, but the screens still
                        // close.
                        if (t.arg1 == 1) {
                            GenerateLogDataUtils.GenerateLog(getActivity, "copyFile", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        } else if (t.arg1 == 0) {
                            GenerateLogDataUtils.GenerateLog(getActivity, "moveFile", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        // Closes this screen, then calls CacheActivityUtils.finishActivity, which
                        // pairs with the addActivity call made before a subfolder screen is
                        // opened.
                        finish();
                        CacheActivityUtils.finishActivity();
                        break;


                }
            }
        };

    }

}
