/*
 * Shows one task record received as the intent extra "data", then fetches the full record by its
 * id to fill in the finish time, the media lists, the score and the status label. Deleting goes
 * through a confirmation dialog, and scoring comes from ResultPointView. Each request is kept in
 * its own slot of a DisposeArray and disposed when it completes or when the screen is destroyed.
 * Voice items from both media lists share one listener, so only one VoiceEditViewModel plays at a
 * time.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.D8TaskBean;
import com.ds.dsll.module.http.bean.response.D8TaskListBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.d8.board.VoiceEditViewModel;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.DateUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.d8.ui.grow.view.ResultPointView;

public class TaskDetailActivity extends BaseActivity {

    /**
     * Content and result media use separate adapters but get the same click listener in initView.
     */
    public TaskMediaAdapter contentMediaAdapter;
    public TaskMediaAdapter resultMediaAdapter;
    /**
     * Read from the intent in initData. initView and every request dereference it, so initData has
     * to run before them and the extra has to be present.
     */
    public D8TaskListBean.DataBean dataBean;
    public VoiceEditViewModel voiceEditViewModel;
    public String token;
    public TextView deleteTv;
    public TextView finishTimeTv;
    public LinearLayout resultLayout;
    public ResultPointView resultPointView;
    public RecyclerView mediaRv;
    public RecyclerView resultMediaRv;
    public TextView resultTitleTv;

    /**
     * Slot 0 holds the detail fetch, slot 1 the delete and slot 2 the score update. Each observer
     * disposes its own slot when it completes, and onDestroy disposes all three.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_task_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose(0);
        disposeArray.dispose(1);
        disposeArray.dispose(2);
        // Each voice tap stops the previous model before replacing it, so only the most recent
        // playback needs stopping here.
        if (voiceEditViewModel != null) {
            voiceEditViewModel.stopPlay();
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (R.id.delete_btn == id) {
            TextDialog dialog = new TextDialog();
            dialog.setTitle(R.string.comm_warn);
            dialog.setDesc(R.string.warn_delete);
            dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
            dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {
                }

                @Override
                public void onRight() {
                    deleteTask(dataBean.id);
                }
            });
            dialog.show(mFragmentManager, "deleteWarn");
        }
    }

    @Override
    public void initData() {
        super.initData();
        super.initData();
        dataBean = (D8TaskListBean.DataBean) getIntent().getSerializableExtra("data");
        // The token is read once and reused by all three requests.
        token = UserData.INSTANCE.getToken();
        contentMediaAdapter = new TaskMediaAdapter(this, false);
        resultMediaAdapter = new TaskMediaAdapter(this, false);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(R.string.comm_detail);
        deleteTv = findViewById(R.id.delete_btn);
        deleteTv.setOnClickListener(this);

        TextView userNameTv = findViewById(R.id.user_name);
        // When the user name is empty the view keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(dataBean.username)){
            userNameTv.setVisibility(View.VISIBLE);
            userNameTv.setText(dataBean.username);
        }

        TextView title = findViewById(R.id.title);
        // Title and content are hidden rather than shown empty when their text is missing.
        if (!TextUtils.isEmpty(dataBean.title)) {
            title.setText(dataBean.title);
        } else {
            title.setVisibility(View.GONE);
        }
        TextView content = findViewById(R.id.content);
        if (!TextUtils.isEmpty(dataBean.content)) {
            content.setText(dataBean.content);
        } else {
            content.setVisibility(View.GONE);
        }
        resultTitleTv = findViewById(R.id.result_title);

        TextView createTimeTv = findViewById(R.id.create_time);
        createTimeTv.setText(String.format("创建于:%s", DateUtil.zipTimeString(dataBean.createTime)));
        // statusTv is declared lower in the class. It must be assigned here before loadData's
        // callback reaches setStatus.
        statusTv = findViewById(R.id.status_tv);
        finishTimeTv = findViewById(R.id.finish_time);
        mediaRv = findViewById(R.id.media_list);
        resultMediaRv = findViewById(R.id.result_media_list);
        mediaRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        resultMediaRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mediaRv.setAdapter(contentMediaAdapter);
        resultMediaRv.setAdapter(resultMediaAdapter);

        TaskMediaAdapter.OnItemClickListener onItemClickListener = new TaskMediaAdapter.OnItemClickListener() {

            @Override
            public void onVoice(String path) {
                // Stopping the current model before creating a new one means a second tap cuts off
                // the first clip instead of playing over it.
                if (voiceEditViewModel != null) {
                    voiceEditViewModel.stopPlay();
                }
                voiceEditViewModel = new VoiceEditViewModel(TaskDetailActivity.this);
                voiceEditViewModel.startPlay(path);
            }

        };
        contentMediaAdapter.setOnItemClickListener(onItemClickListener);
        resultMediaAdapter.setOnItemClickListener(onItemClickListener);

        resultPointView = findViewById(R.id.result_point);
        resultLayout = findViewById(R.id.result_layout);

        // The score picked in the view is forwarded to setScore, which sends only positive values.
        resultPointView.setCallback(new ResultPointView.Callback() {
            @Override
            public void onScore(int score) {
                setScore(score);
            }
        });

    }

    private void deleteTask(int id) {
        // The API takes the id as a string, hence the concatenation with "".
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().deleteTak(id + "", token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int statusCode, Response response) {
                disposeArray.dispose(1);
                // The screen closes only when the server answers with code 0. Any other answer
                // leaves it open without a message.
                if (response != null && response.code == 0) {
                    finish();
                }
            }
        }));

    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // The views above come from the intent's copy of the record. This fetch adds the finish
        // time, the media, the score and the current status.
        loadData(dataBean.id);

    }

    private void loadData(int id) {
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getTaskById(id, token)).subscribeWith(new RespObserver<D8TaskBean>() {
            @Override
            public void onCompleted(int statusCode, D8TaskBean d8TaskBean) {
                disposeArray.dispose(0);
                if (d8TaskBean != null && d8TaskBean.data != null) {
                    // 加载进去完成时间
                    if (!TextUtils.isEmpty(d8TaskBean.data.finishTime)) {
                        finishTimeTv.setVisibility(View.VISIBLE);
                        finishTimeTv.setText(String.format("完成于:%s", DateUtil.zipTimeString(d8TaskBean.data.finishTime)));
                    }
                    // 显示结果的多媒体
                    if (d8TaskBean.data.resultmediaList != null && d8TaskBean.data.resultmediaList.size() > 0) {
                        resultMediaAdapter.setData(d8TaskBean.data.resultmediaList);
                        resultMediaRv.setVisibility(View.VISIBLE);
                        resultTitleTv.setVisibility(View.VISIBLE);
                    }

                    if (d8TaskBean.data.contentmediaList != null && d8TaskBean.data.contentmediaList.size() > 0) {
                        contentMediaAdapter.setData(d8TaskBean.data.contentmediaList);
                        mediaRv.setVisibility(View.VISIBLE);
                    }

                    // 显示积分结果
                    if (d8TaskBean.data.score > 0) {
                        resultPointView.setPoint(d8TaskBean.data.score);
                    }
                    // 更新状态
                    setStatus(d8TaskBean.data);


                }
            }
        }));
    }

    private void setScore(int score) {
        // Zero or negative scores send no request and show no toast.
        if (score > 0) {
            disposeArray.set(2, HttpContext.apply(HttpContext.getApi().updateScore(dataBean.id, score, token)).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int statusCode, Response response) {
                    disposeArray.dispose(2);
                    if (response != null && response.code == 0) {
                        ToastUtil.show(TaskDetailActivity.this, "打分成功！");
                    } else {
                        ToastUtil.show(TaskDetailActivity.this, "提交失败！");
                    }
                }
            }));
        }
    }

    public TextView statusTv;

    /**
     * The date and status rules match the list row's. The red case also hides the result layout.
     * Status 2 hides both the delete button and the result layout. Status 3 keeps both, and any
     * other status changes nothing, so the layout's own status text stays.
     */
    private void setStatus(D8TaskListBean.DataBean data) {
        if (data.status != 3 && DateUtils.isBeforeToday(data.taskTime)) {
            statusTv.setText("未完成");
            resultLayout.setVisibility(View.GONE);
            statusTv.setBackgroundResource(R.drawable.new_bc_btn_red_17);
        } else {
            long startMillis = DateUtils.getTimeByFormat(data.startTime);
            long finishMillis = DateUtils.getTimeByFormat(data.finishTime);

            if (data.status == 2) {
                deleteTv.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                // Minutes are converted to milliseconds in long arithmetic: a duration of 15 gives
                // 900,000 ms, compared with the time elapsed since the start.
                if (System.currentTimeMillis() - startMillis > data.duration * 60L * 1000) {
                    statusTv.setBackgroundResource(R.drawable.new_bc_fff96c2a_14dp);
                    statusTv.setText("超时进行中");
                } else {
                    statusTv.setText("进行中");
                    statusTv.setBackgroundResource(R.drawable.bc_ff0090ff_14dp);
                }
            } else if (data.status == 3) {
                // Overtime completion needs a positive duration. With a duration of 20 and a
                // 25-minute run, 1,500,000 > 1,200,000, so the overtime-complete label is shown.
                if (data.duration > 0 && finishMillis - startMillis > data.duration * 60L * 1000) {
                    statusTv.setBackgroundResource(R.drawable.new_bc_ffaece00_14dp);
                    statusTv.setText("超时完成");
                } else {
                    statusTv.setText("已完成");
                    statusTv.setBackgroundResource(R.drawable.new_bc_btn_green_14dp);
                }
            }
        }
    }
}
