/*
 * Shows a paged message board list for one device and lets the user open, add, multi-select and
 * delete messages. The list, paging state and all requests live in the MessageViewModel singleton.
 * onCreate builds the views, then setDataToView subscribes to event 100 before asking for page
 * one, and each such event pushes the shared list into the adapter. Pull-to-refresh and
 * preload-more both call loadData, with refresh true and false respectively. Edit mode is kept in
 * the adapter's flage and int_num plus selectedList, and delete turns selectedList into one
 * comma-separated id string.
 */
package com.ds.dsll.activity.d8.board;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dsll.R;
import com.ds.dsll.activity.d8.board.data.BoardMessage;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.DisplayUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.GridSpacingItemDecoration;
import com.ds.dsll.view.RecyclerPreloadView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends AppCompatActivity implements View.OnClickListener, RecyclerPreloadView.OnRecyclerViewPreloadMoreListener, OnRefreshListener {
    public LinearLayout action_layout;
    public RelativeLayout edit_layout;
    public ImageView close_btn;
    public TextView bar_title;
    public TextView select_all;
    public TextView select_num;
    public ImageView bar_back;
    public TextView delete_btn;
    //消息列表
    public RecyclerPreloadView recyclerPreloadView;
    /**
     * Replaced in initView by the intent extra, which is null when that extra is absent; it is
     * passed to the adapter and to every load and delete request.
     */
    public String identify = "";
    public String p2pId;
    public View statusBar;
    //新增按钮下的两个子按钮ImageView
    public ImageView addTextBtn, addVoiceBtn;
    public SmartRefreshLayout refreshLayout;
    public BoardAdapter boardAdapter;
    public Disposable disposable;
    /**
     * Messages checked in edit mode: grown or shrunk one item at a time by item clicks, refilled
     * by checkAll, emptied by checkNotAll, and read by the delete button.
     */
    public List<BoardMessage> selectedList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // initView must come first because it creates boardAdapter and recyclerPreloadView, which
        // the event handler registered in setDataToView writes to.
        initView();
        Utils.fullScreen(this, true);
        setDataToView();
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // The spacer view's height is set to the system status bar height so that content laid out
        // below it clears the bar once fullScreen is applied.
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        lp.height = Utils.getStatusBarHeight(this);

        Intent intent = getIntent();
        identify = intent.getStringExtra("identify");
        p2pId = intent.getStringExtra("p2pId");
        refreshLayout = findViewById(R.id.refreshLayout);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        edit_layout = (RelativeLayout) findViewById(R.id.edit_layout);
        close_btn = (ImageView) findViewById(R.id.close_btn);
        select_all = (TextView) findViewById(R.id.select_all);
        select_num = (TextView) findViewById(R.id.select_num);
        action_layout = (LinearLayout) findViewById(R.id.action_layout);
        delete_btn = (TextView) findViewById(R.id.delete_btn);
        bar_title.setOnClickListener(this);
        bar_title.setText("留言板");
        findViewById(R.id.txt_right).setOnClickListener(this);
        bar_back.setOnClickListener(this);
        //  响应点击
        close_btn.setOnClickListener(this);
        select_all.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        addTextBtn = findViewById(R.id.add_text_msg);
        addVoiceBtn = findViewById(R.id.add_voice_msg);

        addVoiceBtn.setOnClickListener(this);
        addTextBtn.setOnClickListener(this);
        recyclerPreloadView = findViewById(R.id.list);
        // A one-column grid with 20dp converted to pixels as the gap between items.
        recyclerPreloadView.addItemDecoration(new GridSpacingItemDecoration(1, DisplayUtil.dip2px(MessageListActivity.this, 20), false));
        //关闭条目变化动画
        RecyclerView.ItemAnimator itemAnimator = recyclerPreloadView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            recyclerPreloadView.setItemAnimator(null);
        }
        recyclerPreloadView.setOnRecyclerViewPreloadListener(this);
        recyclerPreloadView.setLayoutManager(new GridLayoutManager(MessageListActivity.this, 1));
        boardAdapter = new BoardAdapter(MessageListActivity.this,0,identify);
        recyclerPreloadView.setAdapter(boardAdapter);

        // Load-more starts enabled; after that, each event 100 sets it from the view model's
        // hasMore.
        recyclerPreloadView.setEnabledLoadMore(true);
        boardAdapter.setOnMyItemClickListener(new BoardAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, int num) {
                BoardMessage boardMessage = boardAdapter.getMessageList().get(position);
                if(boardAdapter.flage){
                    select_num.setText("已选中"+num+"个文件");
                    // Opaque ARGB colour used for the status bar throughout edit mode.
                    statusBar.setBackgroundColor(0xff11bff1);
                    boardAdapter.notifyDataSetChanged();
                    if(boardMessage.isCheck()){
                      selectedList.add(boardMessage);
                    }else {
                      selectedList.remove(boardMessage);
                    }
                }else {
                    Intent intent;
                    // Outside edit mode, type 0 opens the text editor and any other type opens the
                    // voice editor; the position sent along is what editData later uses to replace
                    // the entry.
                    if(boardMessage.getType() == 0){
                        intent = new Intent(MessageListActivity.this, TextEditActivity.class);
                    }else {
                        intent = new Intent(MessageListActivity.this, VoiceEditActivity.class);
                    }
                    intent.putExtra("identify", identify);
                    intent.putExtra("key_data", boardMessage);
                    intent.putExtra("key_position", position);
                    intent.putExtra("p2pId", p2pId);
                    startActivity(intent);
                }
            }

        });
    }

    private void setDataToView() {
        // Kept as a Disposable so onDestroy can stop delivery; only event 100 is handled and all
        // others are ignored.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                //留言列表相关操作
                switch (info.what) {
                    case 100:
                        // getData returns the view model's own list object, the one that loadData
                        // clears and getBoardMsg appends to.
                        List<BoardMessage> data = MessageViewModel.getInstance().getData();
                        LogUtil.d("pcm", "BOARD_MESSAGE_LOAD:" + data.size());
                        boardAdapter.setData(data);
                        recyclerPreloadView.setEnabledLoadMore(MessageViewModel.getInstance().getHasMore());
                        break;
                }
            }
        };
        // Subscribing before this first load ensures the event 100 sent when page one arrives is
        // not missed.
        MessageViewModel.getInstance().loadData(true, identify);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.add_btn:
                // The text button's visibility stands for both sub-buttons, so they are always
                // shown or hidden together.
                if (addTextBtn.getVisibility() == View.VISIBLE) {
                    addTextBtn.setVisibility(View.GONE);
                    addVoiceBtn.setVisibility(View.GONE);
                } else {
                    addTextBtn.setVisibility(View.VISIBLE);
                    addVoiceBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_text_msg:
                addTextBtn.setVisibility(View.GONE);
                addVoiceBtn.setVisibility(View.GONE);
                startActivity(new Intent(MessageListActivity.this, TextEditActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId));
                break;
            case R.id.add_voice_msg:
                addTextBtn.setVisibility(View.GONE);
                addVoiceBtn.setVisibility(View.GONE);
                startActivity(new Intent(MessageListActivity.this, VoiceEditActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId));
                break;
            // Enters edit mode by hiding the normal bar, zeroing the adapter's count and showing
            // the select and action bars; the select-all label is not reset here.
            case R.id.txt_right:
                    bar_back.setVisibility(View.GONE);
                    bar_title.setVisibility(View.GONE);
                    boardAdapter.flage = true;
                    boardAdapter.int_num = 0;
                    edit_layout.setVisibility(View.VISIBLE);
                    action_layout.setVisibility(View.VISIBLE);
                    statusBar.setBackgroundColor(0xff11bff1);
                    select_num.setText("已选中0个文件");

            break;
            case R.id.select_all:
                showSelectBarView();
                break;
            case R.id.delete_btn:
                // An empty selection does nothing. For selected ids 5 and 9 the buffer holds
                // "5,9," and the substring drops the final comma, giving "5,9".
                if (selectedList.size() > 0) {
                    StringBuffer delStr = new StringBuffer();
                    for (int i = 0; i < selectedList.size(); i++) {
                        delStr.append(selectedList.get(i).getMsgId() + ",");
                    }
                    String delId = delStr.substring(0, delStr.length() - 1);
                    LogUtil.e("==删除的集合id==", delId);
                    // identify is used for the reload after deletion, and p2pId addresses the
                    // device notification.
                    MessageViewModel.getInstance().delete(delId,identify,p2pId);
                    // Clears every check and selectedList while staying in edit mode; the white
                    // status bar is set afterwards so that it overrides the edit colour
                    // checkNotAll applies.
                    checkNotAll();
                    statusBar.setBackgroundColor(0xffffffff);
                }
            break;
            // checkNotAll sets flage to true and paints the bar with the edit colour, so the white
            // background and flage = false must follow it for the screen to really leave edit
            // mode.
            case R.id.close_btn:
                bar_back.setVisibility(View.VISIBLE);
                bar_title.setVisibility(View.VISIBLE);
                boardAdapter.int_num = 0;
                edit_layout.setVisibility(View.GONE);
                action_layout.setVisibility(View.GONE);
                checkNotAll();
                statusBar.setBackgroundColor(0xffffffff);
                boardAdapter.flage = false;
                break;
        }
    }

    /**
     * 切换全选与取消全选
     */
    private void showSelectBarView() {
        // Any label other than "全选" means everything is currently selected, so a press clears the
        // selection; otherwise it selects all.
        if (!select_all.getText().toString().trim().equals("全选")) {
            select_all.setText("全选");
            checkNotAll();
        } else {
            select_all.setText("取消全选");
            checkAll();
        }
    }

    /**
     * 全选
     */
    private void checkAll() {
        // Every message in the adapter's list is checked and the count becomes the list size, so
        // with 3 messages the label reads 已选中3个文件; selectedList is then refilled with those same
        // messages.
        boardAdapter.flage = true;
        for (int i = 0; i < boardAdapter.getMessageList().size(); i++) {
            boardAdapter.getMessageList().get(i).setCheck(true);
        }
        boardAdapter.int_num = boardAdapter.getMessageList().size();
        boardAdapter.notifyDataSetChanged();
        selectedList.clear();
        selectedList.addAll(boardAdapter.getMessageList());
        statusBar.setBackgroundColor(0xff11bff1);
        select_num.setText("已选中" + boardAdapter.int_num + "个文件");
    }

    /**
     * 取消全选
     */
    private void checkNotAll() {
        // Also forces flage to true, so a caller that wants to leave edit mode must reset flage
        // after this call.
        boardAdapter.flage = true;
        for (int i = 0; i < boardAdapter.getMessageList().size(); i++) {
            boardAdapter.getMessageList().get(i).setCheck(false);
        }
        boardAdapter.int_num = 0;
        boardAdapter.notifyDataSetChanged();
        selectedList.clear();
        statusBar.setBackgroundColor(0xff11bff1);
        select_num.setText("已选中0个文件");
        select_all.setText("全选");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event 100 delivery to this screen after it is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onRecyclerViewPreloadMore() {
        // Requests the next page; the view model skips the request once hasMore is false.
        MessageViewModel.getInstance().loadData(false, identify);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh spinner is ended at once rather than on response; the reload then clears the
        // shared list and restarts at page 1.
        refreshLayout.finishRefresh(true);
        MessageViewModel.getInstance().loadData(true, identify);
    }
}
