/*
 * Shows a device's call recordings as a paged, pull-to-refresh list and lets the user select and
 * delete them. The device id arrives in the intent; getRecord fetches one page of 20 rows into the
 * shared list, which the adapter, the selection handlers and the delete paths all read. The
 * title-bar right label doubles as the mode flag: "编辑" means browse mode, while "全选" and "全不选"
 * mean edit mode, where taps toggle selection and refresh and paging are off. A successful delete
 * here, or event 140 from RecordDetailsActivity, resets to page 1 and reloads.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.task.RecordDeleteTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.product.t8.adapter.RecordAdapter;
import com.ds.dsll.product.t8.bean.RecordBean;
import com.ds.dsll.product.t8.view.CustomRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :录音列表
 */
public class RecordActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    public ClassicsFooter classicFooter;
    public ImageView bar_back;
    public TextView bar_right;
    public TextView bar_title;
    public CustomRecyclerView rvRecord;
    public SmartRefreshLayout refreshLayout;
    public TextView emptyTv;
    public TextView tvDelete;
    public RelativeLayout rlBottom;
    public String deviceId;
    /**
     * Slot 0 holds the running list request and slot 1 the event subscription; both are released
     * in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Rows from every page loaded so far, in load order; positions reported by the RecyclerView
     * index into it, and selection flags live on its elements.
     */
    public final List<RecordBean.Rows> list = new ArrayList<>();
    public RecordAdapter recordAdapter;
    /**
     * Page to request next, starting at 1; set back to 1 to clear and reload, incremented by
     * load-more.
     */
    public int pageNum = 1;
    /**
     * A returned page shorter than this marks the end of the data.
     */
    public final int pageSize = 20;
    public static final String KEY_DEVICE_ID = "device_id";
    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initData() {
        super.initData();
        // Passed unchanged as the device argument of every list request.
        deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
        // Listens for the event RecordDetailsActivity sends after deleting a recording, so this
        // list drops the deleted row.
        disposeArray.set(1, new EventObserver(true) {
            @Override
            public void onEvent(@NonNull EventInfo info) {
                // 140: a recording was deleted elsewhere
                if (info.what == 140) {
                    // Reloads from the first page.
                    pageNum = 1;
                    getRecord();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText(R.string.call_record);
        bar_back.setOnClickListener(this);
        bar_right = findViewById(R.id.txt_right);
        // This label is the mode flag read by handleClick and the item click handler, so it must
        // start at "编辑".
        bar_right.setText("编辑");
        bar_right.setTextColor(getResources().getColor(R.color.HomeSelectTextColor));
        bar_right.setOnClickListener(this);
        bar_right.setVisibility(View.VISIBLE);
        rvRecord = findViewById(R.id.rv_record);
        rlBottom = findViewById(R.id.rl_bottom);
        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyTv = findViewById(R.id.empty_tv);
        classicFooter = findViewById(R.id.classic_footer);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleClick(int viewID) {
        super.handleClick(viewID);
        switch (viewID) {
            case R.id.left_image_view:
                // In browse mode back closes the screen; in edit mode it only leaves edit mode,
                // restoring the label, hiding the delete bar, re-enabling refresh and paging, and
                // clearing all selections.
                if ("编辑".equals(bar_right.getText().toString())) {
                    finish();
                } else {
                    bar_right.setText("编辑");
                    recordAdapter.setShow(false);
                    rlBottom.setVisibility(View.GONE);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(true);
                    bar_back.setImageResource(R.mipmap.ds_left);
                    recordAdapter.setAllSelect(false);
                }
                break;
            case R.id.tv_delete:
                // Counts selected rows only to block an empty delete; the ids actually sent come
                // from the adapter's getSelectRecord.
                int count = 0;
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).isSelect()) {
                        count++;
                    }
                }
                if (count == 0) {
                    Toast.makeText(this, "请先选择您要删除的录音", Toast.LENGTH_SHORT).show();
                    return;
                }
                TextDialog textDialog = new TextDialog();
                textDialog.setTitle(R.string.delete_record);
                textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
                textDialog.setRightColor(getResources().getColor(R.color.recordDeleteColor));
                // Cancel does nothing; only the right button deletes, and success resets edit mode
                // inside deleteRecord.
                textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        deleteRecord(recordAdapter.getSelectRecord());
                    }
                });
                textDialog.show(getSupportFragmentManager(), "exit");
                break;
            case R.id.txt_right:
                String txt = bar_right.getText().toString();
                // Entering edit mode turns on the adapter's selection display, shows the delete
                // bar, swaps the back icon and disables refresh and load-more, which keeps the
                // list fixed while rows are chosen.
                if (txt.equals("编辑")) {
                    bar_right.setText("全选");
                    recordAdapter.setShow(true);
                    rlBottom.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadMore(false);
                    bar_back.setImageResource(R.mipmap.ds_cancel);
                } else if ("全选".equals(txt)) {
                    bar_right.setText("全不选");
                    recordAdapter.setAllSelect(true);
                } else {
                    bar_right.setText("全选");
                    recordAdapter.setAllSelect(false);
                }
                break;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecord.setLayoutManager(linearLayoutManager);
        recordAdapter = new RecordAdapter(this);
        rvRecord.setAdapter(recordAdapter);
        rvRecord.setOnItemClickListenre(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // The view-level click deletes that row's record by id at once, with no
                // confirmation dialog.
                deleteRecord(String.valueOf(list.get(pos).getId()));
            }

            @Override
            public void onItemClick(int pos) {
                // In edit mode a tap flips the row's flag, then recounts so the header offers the
                // opposite action: with 3 rows and 2 selected it reads "全选", with all 3 selected
                // it reads "全不选".
                if (recordAdapter.isShow) {
                    list.get(pos).setSelect(!list.get(pos).isSelect());
                    int count = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect()) {
                            count++;
                        }
                    }
                    if (list.size() == count) {
                        bar_right.setText("全不选");
                    } else {
                        bar_right.setText("全选");
                    }
                    recordAdapter.setData(list);
                } else {
                    Log.d("wzd", "RecordDetailsActivity()");
                    // In browse mode the row is passed as a Parcelable under "data", the key
                    // RecordDetailsActivity reads as KEY_DATA.
                    startActivity(new Intent(RecordActivity.this, RecordDetailsActivity.class).putExtra("data", (Parcelable) list.get(pos)));
                }
            }
        });
        // First load, run after the adapter exists because getRecord's callback writes into it.
        getRecord();
    }

    //删除录音
    private void deleteRecord(String ids) {
        // Takes one id or the adapter's selection string; on success it leaves edit mode the way
        // the back button does, minus setAllSelect, since the page-1 reload clears and refills the
        // list. On failure the screen stays as it was.
        RecordDeleteTask task = new RecordDeleteTask(ids, new TaskResult() {
            @Override
            public void taskComplete(Object object) {
                bar_right.setText("编辑");
                recordAdapter.setShow(false);
                rlBottom.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadMore(true);
                bar_back.setImageResource(R.mipmap.ds_left);
                pageNum = 1;
                getRecord();
            }

            @Override
            public void taskFailed(int code, String message) {

            }
        });
        task.action();
    }

    //获取录音列表
    private void getRecord() {
        // The first page replaces the list; later pages are appended to the earlier ones.
        if (pageNum == 1) {
            list.clear();
            if (classicFooter != null) {
                // Starting over re-arms the footer so load-more works again after an earlier last
                // page.
                classicFooter.setNoMoreData(false);
            }
        }
        // Stores the subscription in slot 0; on completion it releases that slot and appends the
        // page's rows to the list.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getRecordList(deviceId, String.valueOf(pageNum), String.valueOf(pageSize), "", UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<RecordBean>() {
            @Override
            public void onCompleted(int code, RecordBean result) {
                disposeArray.dispose(0);
                list.addAll(result.getRows());
                recordAdapter.setData(list);
                // Example: with 45 records, pages 1 and 2 return 20 rows each and page 3 returns
                // 5; 5 < 20 sets no-more-data.
                if (result.getRows().size() < pageSize) {
                    if (classicFooter != null) {
                        classicFooter.setNoMoreData(true);
                    }
                }
                // The empty message depends on the whole list, not just this page, so an empty
                // later page keeps earlier rows visible.
                if (list.size() <= 0) {
                    emptyTv.setVisibility(View.VISIBLE);
                } else {
                    emptyTv.setVisibility(View.GONE);
                }
            }
        }));
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = 1;
        getRecord();
        // The refresh and load-more indicators are closed as soon as the request is issued, not
        // when its response arrives.
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances before fetching so getRecord requests the next page and appends it instead of
        // clearing.
        pageNum++;
        getRecord();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose(0);
        disposeArray.dispose(1);
        super.onDestroy();
    }

}
