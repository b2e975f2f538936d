/*
 * Shows the message board for the device named by the launching intent, opens editors for new or
 * existing messages, and runs an edit mode for selecting and deleting several messages. Loads and
 * deletes are requested from the MessageViewModel singleton, and an event observer copies the view
 * model's current list into the BoardAdapter when event 100 arrives. Edit-mode state is split
 * between the adapter's flage and int_num and this screen's selectedList. The click listener and
 * the select-all, close and delete handlers must keep these in step, along with the title bar,
 * edit bar and add buttons.
 */
package com.ds.dsll.old.activity.d8.board;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.d8.board.data.BoardMessage;
import com.ds.dsll.old.view.GridSpacingItemDecoration;
import com.ds.dsll.old.view.RecyclerPreloadView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener, RecyclerPreloadView.OnRecyclerViewPreloadMoreListener, OnRefreshListener {

    public BoardAdapter boardAdapter;
    public LinearLayout llPicture;
    public ImageView addTextBtn;
    public ImageView addVoiceBtn;
    public RecyclerPreloadView recyclerPreloadView;
    /**
     * Read from the launching intent and passed with every load, delete and editor launch; the
     * empty initializer is replaced by the extra, which is null if the intent lacks it.
     */
    public String identify = "";
    public String p2pId;
    public Disposable disposable;
    public SmartRefreshLayout refreshLayout;
    public ImageView addBtn;
    public ImageView bar_back;
    public TextView bar_title;
    public RelativeLayout edit_layout;
    public ImageView close_btn;
    public TextView select_all, delete_btn;
    /**
     * Messages chosen for deletion; it mirrors the check flags on the adapter's rows, checkAll
     * fills it with every row and checkNotAll empties it.
     */
    public final List<BoardMessage> selectedList = new ArrayList<>();
    public View statusBar;
    public String deviceId;

    @Override
    public void initView() {
        super.initView();
        statusBar = this.findViewById(R.id.statusBarView);
        identify = getIntent().getStringExtra("identify");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");

        addBtn = findViewById(R.id.add_btn);
        refreshLayout = findViewById(R.id.refreshLayout);
        bar_title = findViewById(R.id.center_text_view);
        bar_back = findViewById(R.id.left_image_view);
        edit_layout = findViewById(R.id.edit_layout);
        close_btn = findViewById(R.id.close_btn);
        select_all = findViewById(R.id.select_all);
        delete_btn = findViewById(R.id.delete_btn);
        bar_title.setOnClickListener(this);
        bar_title.setText("亲情留言");

        TextView txt_right = findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("编辑");
        txt_right.setTextColor(Color.parseColor("#ff0090ff"));
        txt_right.setTextSize(15);
        txt_right.setOnClickListener(this);

        bar_back.setOnClickListener(this);
        close_btn.setOnClickListener(this);
        select_all.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        llPicture = findViewById(R.id.ll_picture);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);

        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.add_btn).setOnClickListener(this);
        addTextBtn = findViewById(R.id.add_text_msg);
        addVoiceBtn = findViewById(R.id.add_voice_msg);
        addVoiceBtn.setOnClickListener(this);
        addTextBtn.setOnClickListener(this);
        recyclerPreloadView = findViewById(R.id.list);
        // Span count 1 makes the grid a single column; the decoration adds a 20dp gap between
        // rows.
        recyclerPreloadView.addItemDecoration(new GridSpacingItemDecoration(1, DisplayUtil.dip2px(this, 20), false));
        RecyclerView.ItemAnimator itemAnimator = recyclerPreloadView.getItemAnimator();
        // Change animations are switched off and the animator is then removed, so the frequent
        // notifyDataSetChanged calls during selection redraw rows without animation.
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            recyclerPreloadView.setItemAnimator(null);
        }
        recyclerPreloadView.setOnRecyclerViewPreloadListener(this);
        recyclerPreloadView.setLayoutManager(new GridLayoutManager(this, 1));
        // Adapter type 0 selects the text and voice row layouts rather than the home summary
        // layout.
        boardAdapter = new BoardAdapter(this, 0, identify);
        recyclerPreloadView.setAdapter(boardAdapter);
        recyclerPreloadView.setEnabledLoadMore(true);
        boardAdapter.setOnMyItemClickListener(new BoardAdapter.OnMyItemClickListener() {
                                                  @Override
                                                  public void myItemClick(int position, int int_num) {
                                                      //每一项的点击事件  position：点击的位置
                                                      BoardMessage msg = boardAdapter.getMessageList().get(position);
                                                      // The adapter has already flipped this message's
                                                      // check flag before calling here, so the list
                                                      // follows the new state: checked rows are added,
                                                      // unchecked ones removed.
                                                      if (boardAdapter.flage) {
                                                          statusBar.setBackgroundColor(0xff11bff1);
                                                          // Rebinding every row refreshes the check boxes in
                                                          // all holders, not only the one clicked.
                                                          boardAdapter.notifyDataSetChanged();
                                                          if (msg.isCheck()) {
                                                              selectedList.add(msg);
                                                          } else {
                                                              if (selectedList.contains(msg)) {
                                                                  selectedList.remove(msg);
                                                              }
                                                          }
                                                      } else {
                                                          Intent intent;
                                                          // Outside edit mode a tap opens the editor matching
                                                          // the message type, 0 for text and anything else for
                                                          // voice, passing the message, its position and the
                                                          // device identifiers.
                                                          if (msg.getType() == 0) {
                                                              intent = new Intent(MessageListActivity.this, TextEditActivity.class);
                                                          } else {
                                                              intent = new Intent(MessageListActivity.this, VoiceEditActivity.class);
                                                          }
                                                          intent.putExtra("identify", identify);
                                                          intent.putExtra("key_data", msg);
                                                          intent.putExtra("key_position", position);
                                                          intent.putExtra("deviceId", deviceId);
                                                          intent.putExtra("p2pId", p2pId);
                                                          startActivity(intent);
                                                      }
                                                  }
                                              }

        );
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Subscribes before the first load is requested; on event 100 the list is read from the
        // view model rather than from the event and replaces the adapter's data.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 100) {
                    List<BoardMessage> messageList = MessageViewModel.getInstance().getData();
                    LogUtil.d("pcm", "BOARD_MESSAGE_LOAD:" + messageList.size());
                    boardAdapter.setData(messageList);
                    // Load-more stays enabled only while the view model reports more data.
                    recyclerPreloadView.setEnabledLoadMore(MessageViewModel.getInstance().getHasMore());
                    // An empty result shows the placeholder view instead of a blank list.
                    if (messageList.size() <= 0) {
                        llPicture.setVisibility(View.VISIBLE);
                    } else {
                        llPicture.setVisibility(View.GONE);
                    }
                }
            }
        };
        // The first load passes true, as pull-to-refresh does.
        MessageViewModel.getInstance().loadData(true, identify);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId) {
            // The text button's visibility stands for both add buttons, so one click shows or
            // hides the pair together.
            case R.id.add_btn:
                //添加留言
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
                startActivity(new Intent(MessageListActivity.this, TextEditActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId).putExtra("deviceId", deviceId));
                break;
            case R.id.add_voice_msg:
                addTextBtn.setVisibility(View.GONE);
                addVoiceBtn.setVisibility(View.GONE);
                startActivity(new Intent(MessageListActivity.this, VoiceEditActivity.class).putExtra("identify", identify).putExtra("p2pId", p2pId).putExtra("deviceId", deviceId));
                break;
            case R.id.left_image_view:
                finish();
                break;
            case R.id.delete_btn:
                // With nothing selected the click does nothing and edit mode stays on.
                if (selectedList.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < selectedList.size(); i++) {
                        stringBuffer.append(selectedList.get(i).getMsgId() + ",");
                    }
                    // Each id is followed by a comma and the last comma is cut off, e.g. ids 5 and
                    // 9 give "5,9"; the string must be built before checkNotAll clears
                    // selectedList.
                    String substring = stringBuffer.substring(0, stringBuffer.length() - 1);
                    LogUtil.e("==删除的集合id==", substring);
                    MessageViewModel.getInstance().delete(substring, identify, p2pId);
                    // checkNotAll leaves flage true and the status bar blue, so both are set back
                    // after it to leave edit mode.
                    checkNotAll();
                    statusBar.setBackgroundColor(0xffffffff);
                    bar_back.setVisibility(View.VISIBLE);
                    bar_title.setVisibility(View.VISIBLE);
                    edit_layout.setVisibility(View.GONE);
                    delete_btn.setVisibility(View.GONE);
                    addBtn.setVisibility(View.VISIBLE);
                    addVoiceBtn.setVisibility(View.VISIBLE);
                    addTextBtn.setVisibility(View.VISIBLE);
                    boardAdapter.flage = false;
                    boardAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.select_all:
                showSelectBarView();
                break;
            case R.id.txt_right://编辑
                bar_back.setVisibility(View.GONE);
                bar_title.setVisibility(View.GONE);
                // Edit mode starts with a checked count of zero; the rebind below then shows every
                // row's check box.
                boardAdapter.flage = true;
                boardAdapter.int_num = 0;
                boardAdapter.notifyDataSetChanged();
                edit_layout.setVisibility(View.VISIBLE);
                delete_btn.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.GONE);
                addVoiceBtn.setVisibility(View.GONE);
                addTextBtn.setVisibility(View.GONE);
                statusBar.setBackgroundColor(0xff11bff1);
                break;
            case R.id.close_btn:
                bar_back.setVisibility(View.VISIBLE);
                bar_title.setVisibility(View.VISIBLE);
                boardAdapter.int_num = 0;
                edit_layout.setVisibility(View.GONE);
                delete_btn.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                addVoiceBtn.setVisibility(View.VISIBLE);
                addTextBtn.setVisibility(View.VISIBLE);
                // Called before flage is set false, because checkNotAll itself sets flage true.
                checkNotAll();
                statusBar.setBackgroundColor(0xffffffff);
                boardAdapter.flage = false;
                boardAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void showSelectBarView() {
        // The label's current text is the only record of which way select-all toggles next.
        String stringSelect = select_all.getText().toString().trim();
        if (stringSelect.equals("全选")) {
            select_all.setText("取消全选");
            checkAll();
        } else {
            select_all.setText("全选");
            checkNotAll();
        }
    }

    private void checkAll() {
        boardAdapter.flage = true;
        for (int i = 0; i < boardAdapter.getMessageList().size(); i++) {
            BoardMessage boardMessage = boardAdapter.getMessageList().get(i);
            boardMessage.setCheck(true);
        }
        // The count becomes the list size, e.g. 7 rows give 7, so later clicks on single rows
        // count down from there.
        boardAdapter.int_num = boardAdapter.getMessageList().size();
        boardAdapter.notifyDataSetChanged();
        selectedList.clear();
        selectedList.addAll(boardAdapter.getMessageList());
        statusBar.setBackgroundColor(0xff11bff1);
    }

    /**
     * Clears every check, int_num and selectedList, and sets the label back to "全选". It also
     * sets flage true and the status bar blue, so a caller leaving edit mode must override both
     * afterwards.
     */
    private void checkNotAll() {
        boardAdapter.flage = true;
        for (int i = 0; i < boardAdapter.getMessageList().size(); i++) {
            BoardMessage boardMessage = boardAdapter.getMessageList().get(i);
            boardMessage.setCheck(false);
        }
        boardAdapter.int_num = 0;
        boardAdapter.notifyDataSetChanged();
        selectedList.clear();
        statusBar.setBackgroundColor(0xff11bff1);
        select_all.setText("全选");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Ends the event subscription so later events no longer reach this screen's views.
            disposable.dispose();
        }
    }

    @Override
    public void onRecyclerViewPreloadMore() {
        // Preload callback from the list view; it passes false, unlike the first load and
        // pull-to-refresh, which pass true.
        MessageViewModel.getInstance().loadData(false, identify);
    }

    @Override
    public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
        // The refresh indicator is closed at once, before the load is requested; content is
        // disabled while refreshing, so this gives the list back without waiting for the data
        // event.
        refreshLayout.finishRefresh(true);
        MessageViewModel.getInstance().loadData(true, identify);
    }
}
