/*
 * Shows the files in a NAS recycle bin one page at a time, lets the user select some or all of
 * them, and permanently deletes or restores them through the shared client session. Every list
 * request goes through initData, which asks for page `page` of 20 entries of type fileType. The
 * reply arrives later as event 48 on an EventObserver, which replaces the list when page is 0 and
 * appends to it otherwise. Selection state is split between the adapter (flage, int_num and each
 * NasFile's check flag) and this activity's nasFilesList and nasFileSize. onResume,
 * pull-to-refresh, event 51 and each delete or restore reset page to 0 and reload.
 */
package com.ds.dsll.old.activity.s8;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.ds.dsll.old.adapter.NasRecycleBinAdapter;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;
import com.google.gson.Gson;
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
 * 回收站
 */

public class NasRecycleBinActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {


    public ImageView bar_hide, iv_nas_nav_upload, iv_nas_nav_more, img_upload_btn, img_not_data, bar_back;

    public SmartRefreshLayout refreshLayout;

    public TextView bar_select_number, tv_del, tv_not_upload_num, tv_select_all, tv_recover, tv_not_data, bar_title;

    public LinearLayout ll_control_console;

    public RecyclerView rv_all_file_list;

    public Intent intent;
    /**
     * token and userId come from UserData, and the three device identifiers come from the
     * launching intent. getSetIntent forwards the device identifiers unchanged, so a missing extra
     * arrives as null in the next screen.
     */
    public String token = "", userId = "", deviceId = "", p2pId = "", deviceRelationId = "";

    public RelativeLayout rl_layout, rl_layout2;

    public NasRecycleBinAdapter nasRecycleBinAdapter;

    public Activity getActivity;

    /**
     * Sent with each list request and compared with arg1 of event 48. initIntent replaces it with
     * the "file_type" extra, defaulting to 0, so the initial 10 only lasts until initView runs.
     */
    public int fileType = 10;

    /**
     * Set in initDisposable and disposed in onDestroy, so events stop reaching this activity's
     * views after it is destroyed.
     */
    public Disposable disposable;

    public NasFile nas_data;

    public List<TransferHistory> upLoadNoList = new ArrayList<>();

    public List<NasFile> nasFiles;

    /**
     * Running byte total of the selection. Item clicks add or subtract a file's size, checkAll
     * recomputes it, and every other selection reset sets it to 0.
     */
    public long nasFileSize = 0;

    /**
     * Zero-based page index. Value 0 means the next reply replaces the adapter data, and anything
     * above 0 means the reply is appended.
     */
    public int page = 0;

    /**
     * Files the delete and restore calls act on. It is final, so it is always cleared and
     * refilled, never reassigned.
     */
    public final List<NasFile> nasFilesList = new ArrayList<>();

    /**
     * Set only when page 0 comes back empty. While it is true, the pop-up "select" option refuses
     * to enter select mode.
     */
    public boolean noData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_nas_recycle_bin);
        getActivity = this;
        initView();
        initView();
        // Runs after initView because the observer writes to views and to the adapter that
        // initView creates. onResume, which sends the first request, comes after onCreate, so the
        // observer already exists when the first reply arrives.
        initDisposable();
        Utils.fullScreen(getActivity, true);
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                switch (event.what) {

                    // Page reply. arg1 carries the file type it answers, and replies for any other
                    // type are dropped so they cannot overwrite this list.
                    case 48:
                        if (event.arg1 != fileType) {
                            LogUtil.d("pcm", "return type incorrect");
                            return;
                        }
                        // A null or empty array means no more entries for the requested page.
                        JSONArray array = (JSONArray) event.arg2;
                        if (array != null && array.length() > 0) {
                            List<NasFile> data = new ArrayList<>();

                            //处理数据生成List<NasFile>
                            for (int i = 0; i < array.length(); i++) {
                                NasFile nasFile = new NasFile();
                                // Each element is mapped field by field with opt* getters, so
                                // missing keys become "" or 0. Only an element that is not a JSON
                                // object throws, and that one element is skipped while the rest
                                // are kept.
                                try {
                                    JSONObject childJson = array.getJSONObject(i);
                                    nasFile.setName(childJson.optString("name"));
                                    nasFile.setPath(childJson.optString("path"));
                                    nasFile.setSize(childJson.optLong("size"));
                                    nasFile.setMd5(childJson.optString("md5"));
                                    nasFile.setType(childJson.optInt("type"));
                                    nasFile.setPPath(childJson.optString("p_path"));
                                    nasFile.setUid(childJson.optString("uid"));
                                    nasFile.setModifyTime(childJson.optLong("modify_time"));
                                    nasFile.setDeleteTime(childJson.optLong("delete_time"));
                                    nasFile.setRemainingTime(childJson.optLong("remaining_time"));

                                    data.add(nasFile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // With 45 files in the bin, page 0 brings 20 and sets them. Two
                            // load-more calls then append 20 and then 5.
                            if (page > 0) {
                                nasRecycleBinAdapter.addData(data);
                            } else {
                                nasRecycleBinAdapter.setData(data);
                            }
                            noData = false;
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            rv_all_file_list.setVisibility(View.VISIBLE);
                        } else {
                            // An empty reply on a later page leaves the loaded list alone. Only an
                            // empty page 0 shows the empty-state views and clears the adapter.
                            if (0 == page) {
                                noData = true;
                                tv_not_data.setVisibility(View.VISIBLE);
                                img_not_data.setVisibility(View.VISIBLE);
                                rv_all_file_list.setVisibility(View.GONE);
                                nasRecycleBinAdapter.setData(new ArrayList<NasFile>());
                            }
                        }
                        break;
                    // Reloads from the first page.
                    case 51:
                        page = 0;
                        initData();
                        break;

                    case 55:
                        // Refreshes the unfinished-transfer badge only when arg1 is 1.
                        if (event.arg1 == 1) {
                            getNotUploadFileNum();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Merges the DAO transfer lists for kinds 0 and 1 of this p2pId and shows their combined size
     * on the badge. A size of 0 hides it, 1 to 9 shows the number, and anything above 9 shows
     * "9+"; for example, 4 plus 8 entries gives "9+".
     */
    private void getNotUploadFileNum() {
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num.setVisibility(View.GONE);
        } else if (upLoadNoList.size() > 0 && upLoadNoList.size() <= 9) {  //传输没有完成的文件小于9个
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText(upLoadNoList.size() + "");
        } else if (upLoadNoList.size() > 9) {  //传输没有完成的文件大于9个
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("9+");
        }
    }

    private void initView() {
        rl_layout = (RelativeLayout) this.findViewById(R.id.rl_layout);
        rl_layout2 = (RelativeLayout) this.findViewById(R.id.rl_layout2);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        bar_hide = (ImageView) this.findViewById(R.id.bar_hide);
        bar_select_number = (TextView) this.findViewById(R.id.bar_select_number);
        tv_select_all = (TextView) this.findViewById(R.id.tv_select_all);
        bar_back = (ImageView) this.findViewById(R.id.bar_back);
        bar_title = (TextView) this.findViewById(R.id.bar_title);
        rv_all_file_list = (RecyclerView) this.findViewById(R.id.rv_all_file_list);
        ll_control_console = this.findViewById(R.id.ll_control_console);
        iv_nas_nav_upload = this.findViewById(R.id.iv_nas_nav_upload);
        iv_nas_nav_more = this.findViewById(R.id.iv_nas_nav_more);
        img_upload_btn = this.findViewById(R.id.img_upload_btn);
        tv_not_upload_num = this.findViewById(R.id.tv_not_upload_num);
        tv_not_data = this.findViewById(R.id.tv_not_data);
        img_not_data = this.findViewById(R.id.img_not_data);
        tv_del = this.findViewById(R.id.tv_del);
        tv_recover = this.findViewById(R.id.tv_recover);

        // The upload button inside the content is hidden in the recycle bin, and the top-bar
        // transfer and menu icons are shown instead.
        img_upload_btn.setVisibility(View.GONE);
        iv_nas_nav_more.setVisibility(View.VISIBLE);
        iv_nas_nav_upload.setVisibility(View.VISIBLE);


        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        iv_nas_nav_more.setOnClickListener(this);
        iv_nas_nav_upload.setOnClickListener(this);
        bar_hide.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_recover.setOnClickListener(this);

        refreshLayout.setEnableOverScrollDrag(true);//启用越界
        refreshLayout.setEnableNestedScroll(true);//启用嵌套滚动
        // Blocks touches on the list while a refresh is running.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // Must come after bar_title is bound, because it sets the title. It also fills fileType
        // and p2pId before any request or badge query uses them.
        initIntent();

        rv_all_file_list.setHasFixedSize(true);
        rv_all_file_list.setNestedScrollingEnabled(false);
        // A grid with a span of 1 lays the items out as a single column.
        rv_all_file_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        nasRecycleBinAdapter = new NasRecycleBinAdapter(getActivity);
        rv_all_file_list.setAdapter(nasRecycleBinAdapter);
        nasRecycleBinAdapter.setOnMyItemClickListener(new NasRecycleBinAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int pos, int count) {
                // flage true means select mode. The bar shows the adapter's count, and the item's
                // current isCheck decides whether it is added to or removed from nasFilesList and
                // nasFileSize. For example, checking a 300-byte file raises the total by 300, and
                // unchecking it lowers the total by 300 again.
                if (nasRecycleBinAdapter.flage) {
                    rl_layout.setVisibility(View.INVISIBLE);
                    rl_layout2.setVisibility(View.VISIBLE);
                    ll_control_console.setVisibility(View.VISIBLE);
                    bar_select_number.setText("已选中" + count + "个文件");
                    nasFiles = nasRecycleBinAdapter.getNasFiles();
                    long size = nasFiles.get(pos).getSize();
                    if (nasFiles.get(pos).isCheck()) {
                        nasFileSize += size;
                        nasFilesList.add(nasFiles.get(pos));
                    } else {
                        nasFileSize -= size;
                        nasFilesList.remove(nasFiles.get(pos));
                    }

                } else {
                    // Outside select mode, a tap clears the item's check and opens the detail
                    // screen with its delete_time. The item is cast to Parcelable, so NasFile must
                    // implement it or the cast throws.
                    nasFiles = nasRecycleBinAdapter.getNasFiles();
                    nasFiles.get(pos).setCheck(false);
                    startActivity(new Intent(getActivity, NasRecycleBinFileInfoActivity.class)
                            .putExtra("delete_time", nasRecycleBinAdapter.getNasFiles().get(pos).getDeleteTime())
                            .putExtra("nas_data", (Parcelable) nasRecycleBinAdapter.getNasFiles().get(pos)));
                }
            }
        });
    }

    private void initIntent() {
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = this.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        p2pId = intent.getStringExtra("p2pId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        // getIntExtra returns 0 when "file_type" is absent.
        fileType = intent.getIntExtra("file_type", 0);
        bar_title.setText("回收站");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.bar_hide:  //关闭多选
                clearCheckBoxSelect();
                break;
            case R.id.tv_select_all: //更换全选标志
                showSelectBarView();
                break;
            case R.id.iv_nas_nav_more:
                showPopWindow(iv_nas_nav_more);
                break;
            case R.id.iv_nas_nav_upload:
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            case R.id.tv_del: //删除文件
                // Does nothing with an empty selection. In the sheet, button code 200 confirms; it
                // sends the selection with mode 0, leaves select mode, and reloads page 0.
                if (nasFilesList.size() > 0) {
                    ActionSheet.showSheet(getActivity, "永久删除后，将该文件将无法找回\n是否删除", "确定删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 200:
                                    SessionManager.getInstance().clientSession.deleteFilesInTrash(nasFilesList, 0);
                                    clearCheckBoxSelect();
                                    page = 0;
                                    initData();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.tv_recover: //恢复文件
                // Same confirmation flow as delete. The reload and the toast wait 500 ms on a
                // Handler bound to the calling (UI) thread's looper, so the list is fetched only
                // after that delay.
                if (nasFilesList.size() > 0) {
                    ActionSheet.showSheet(getActivity, "文件恢复后，将会回到文件原来的位置，\n是否恢复文件", "确定", -16728089, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 200:
                                    SessionManager.getInstance().clientSession.recoveryFile(nasFilesList);
                                    clearCheckBoxSelect();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            page = 0;
                                            initData();
                                            ToastUtil.makeText(getActivity, "恢复文件成功").show();
                                        }
                                    }, 500);
                                    break;
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * The label itself holds the toggle state. "全选" means nothing is fully selected yet, so a tap
     * selects all and switches the label.
     */
    private void showSelectBarView() {
        if (tv_select_all.getText().toString().trim().equals("全选")) {
            tv_select_all.setText("取消全选");
            checkAll();
        } else {
            tv_select_all.setText("全选");
            checkNotAll();
        }
    }

    //全选的操作
    public void checkAll() {
        nasRecycleBinAdapter.flage = true;
        nasFileSize = 0;
        for (int i = 0; i < nasRecycleBinAdapter.getNasFiles().size(); i++) {
            nasRecycleBinAdapter.getNasFiles().get(i).setCheck(true);
            nasFileSize += nasRecycleBinAdapter.getNasFiles().get(i).getSize();
        }
        nasRecycleBinAdapter.int_num = nasRecycleBinAdapter.getNasFiles().size();
        nasRecycleBinAdapter.notifyDataSetChanged();
        nasFilesList.clear();
        nasFilesList.addAll(nasRecycleBinAdapter.getNasFiles());
        rl_layout.setVisibility(View.INVISIBLE);
        rl_layout2.setVisibility(View.VISIBLE);
        ll_control_console.setVisibility(View.VISIBLE);
        bar_select_number.setText("已选中" + nasRecycleBinAdapter.int_num + "个文件");
    }

    // 不全选的操作
    public void checkNotAll() {
        //没有全选
        nasRecycleBinAdapter.flage = true;
        for (int i = 0; i < nasRecycleBinAdapter.getNasFiles().size(); i++) {
            nasRecycleBinAdapter.getNasFiles().get(i).setCheck(false);
        }
        nasFileSize = 0;
        nasRecycleBinAdapter.int_num = 0;
        nasRecycleBinAdapter.notifyDataSetChanged();
        nasFilesList.clear();
        rl_layout.setVisibility(View.INVISIBLE);
        rl_layout2.setVisibility(View.VISIBLE);
        ll_control_console.setVisibility(View.VISIBLE);
        bar_select_number.setText("已选中" + 0 + "个文件");
    }

    //清除多选框的选择
    public void clearCheckBoxSelect() {
        nasRecycleBinAdapter.flage = false;
        for (int i = 0; i < nasRecycleBinAdapter.getNasFiles().size(); i++) {
            nasRecycleBinAdapter.getNasFiles().get(i).setCheck(false);
            nasRecycleBinAdapter.notifyDataSetChanged();
        }
        nasFileSize = 0;
        nasRecycleBinAdapter.int_num = 0;
        nasRecycleBinAdapter.notifyDataSetChanged();
        nasFilesList.clear();

        tv_select_all.setText("全选");
        rl_layout.setVisibility(View.VISIBLE);
        rl_layout2.setVisibility(View.GONE);
        ll_control_console.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(true);
        page++;
        initData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads from page 0. If select mode is showing, it stays in select mode but resets the
        // counters and nasFilesList to an empty selection.
        refreshLayout.finishRefresh(true);
        page = 0;
        initData();
        if (rl_layout2.getVisibility() == View.VISIBLE) {
            nasRecycleBinAdapter.flage = true;
            nasFileSize = 0;
            nasRecycleBinAdapter.int_num = 0;
            nasRecycleBinAdapter.notifyDataSetChanged();
            nasFilesList.clear();
            rl_layout.setVisibility(View.INVISIBLE);
            rl_layout2.setVisibility(View.VISIBLE);
            ll_control_console.setVisibility(View.VISIBLE);
            bar_select_number.setText("已选中0个文件");
        }

    }

    /**
     * Page size is fixed at 20. The admin flag is read from the static
     * NASDeviceHomePageActivity.int_Admin at the moment of each request.
     */
    private void initData() {
        SessionManager.getInstance().clientSession.getFileList(fileType, page, 20, "", NASDeviceHomePageActivity.int_Admin, "");
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, for example after the detail or transfer screen, so
        // both the list and the badge are reloaded.
        super.onResume();
        page = 0;
        initData();
        getNotUploadFileNum();
    }

    /**
     * Animates the whole window's alpha from `from` to `to` over `duration` ms, writing the same
     * LayoutParams back on each frame.
     */
    private void setBackgroundAlpha(float from, float to, int duration) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    private void showPopWindow(View v) {
        // Measuring with 0,0 (UNSPECIFIED) gives the menu's natural width. The x offset of -width
        // plus the anchor width lines up the menu's right edge with the icon's; a 300 px menu
        // under a 48 px icon is shifted by -252 and shown 14 px below it.
        View popView = View.inflate(NasRecycleBinActivity.this, R.layout.layout_recycle_bin_pop, null);
        final PopupWindow popupWindow = new PopupWindow(popView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); // 设置一下点其他地方消失
        // A non-null background lets the outside-touch setting dismiss the pop-up. The dismiss
        // listener then fades the window from 0.75 back to 1.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setBackgroundAlpha(1f, 0.75f, 240);

        popView.measure(0, 0);
        popupWindow.showAsDropDown(v, -popView.getMeasuredWidth() + v.getWidth(), 14);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });


        TextView tv_select_file = (TextView) popView.findViewById(R.id.tv_select_file);
        TextView tv_clear_recycle_bin = (TextView) popView.findViewById(R.id.tv_clear_recycle_bin);

        tv_select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses selection after an empty page 0. Otherwise it enters select mode with
                // zero files chosen.
                if (noData) {
                    ToastUtil.makeText(getActivity, "暂无可选择文件").show();
                    popupWindow.dismiss();
                    return;
                }
                nasRecycleBinAdapter.flage = true;
                nasFileSize = 0;
                nasRecycleBinAdapter.int_num = 0;
                nasRecycleBinAdapter.notifyDataSetChanged();
                rl_layout.setVisibility(View.INVISIBLE);
                rl_layout2.setVisibility(View.VISIBLE);
                ll_control_console.setVisibility(View.VISIBLE);
                bar_select_number.setText("已选中0个文件");
                popupWindow.dismiss();
            }
        });
        tv_clear_recycle_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nasFilesList is emptied first and filled with every loaded file only when button
                // 200 confirms, then sent with mode 1. The menu is dismissed right away in both
                // branches while the sheet stays open.
                LogUtil.e("cqcqcqcq", "json:" + new Gson().toJson(nasRecycleBinAdapter.getNasFiles()));
                nasFilesList.clear();
                if (nasRecycleBinAdapter.getNasFiles().size() > 0) {
                    ActionSheet.showSheet(getActivity, "永久删除后，将该文件将无法找回\n是否删除", "确定删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 200:
                                    nasFilesList.addAll(nasRecycleBinAdapter.getNasFiles());
                                    deleteFilesInTrash();
                                    break;
                            }
                        }
                    });
                } else {
                    ToastUtil.makeText(getActivity, "暂无可删除数据").show();
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shared by the clear-all path. It leaves select mode afterwards and reloads page 0.
     */
    private void deleteFilesInTrash() {
        SessionManager.getInstance().clientSession.deleteFilesInTrash(nasFilesList, 1);
        clearCheckBoxSelect();
        page = 0;
        initData();
    }

    /**
     * Builds an intent for the given screen carrying deviceId, deviceRelationId and p2pId, the
     * same three values read in initIntent.
     */
    private Intent getSetIntent(Class cls) {
        Intent mIntent = new Intent(getActivity, cls);
        mIntent.putExtra("deviceId", deviceId);
        mIntent.putExtra("deviceRelationId", deviceRelationId);
        mIntent.putExtra("p2pId", p2pId);
        return mIntent;
    }
}
