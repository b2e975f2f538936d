/*
 * Shows and edits two alarm detection settings of a camera reached through the IpcSession found by
 * the p2pId extra: points with alarmType 0 feed the move fields and views, and points with
 * alarmType 1 feed the body fields. initView wires the controls and, when a session exists, asks
 * for the current event settings and alarm config. Replies come back through the EventObserver
 * registered in initData, which either fills the labels and check marks via refreshUI or sets the
 * two switches. Every sensitivity or action change resends all four values in one setIoAlaEvent
 * call, so the move_* and body_* fields are shared state that must match the device before any
 * send. The switches always send both enable flags together through setSetAlarmCfg.
 */
package com.ds.dsll.product.ipc.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.protocol.AlertCfgBean;
import com.ds.dsll.product.ipc.protocol.IoAlaEventBean;

public class IntelligentDetectionActivity extends BaseActivity {

    public String p2pId;
    public IpcSession session;

    /**
     * Last point seen for each alarmType; refreshUI only assigns a field when the list holds a
     * point of that type, so an earlier value survives a reply that lacks it.
     */
    public IoAlaEventBean.Point move;
    public IoAlaEventBean.Point body;

    /**
     * One slot, filled with the observer in initData and disposed in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    public TextView tv_move_value;
    public TextView tv_move_img;
    public TextView tv_move_video;

    public TextView tv_body_value;
    public TextView tv_body_img;
    public TextView tv_body_video;

    public Switch switch_body;
    public Switch switch_move;

    /**
     * refreshUI sets each sensitivity to 0, 1 or 2 from firstSec, and the observer overwrites it
     * when a new level arrives; each action starts at 2 until a reply or a tap changes it.
     */
    public int move_sensitivity; // 灵敏度
    public int move_action = 2; // 动作

    public int body_sensitivity; // 灵敏度
    public int body_action = 2; // 动作

    /**
     * Each image or video tap changes only its own action field and then resends all four values,
     * so the other detection's stored settings go out unchanged; the check marks are not touched
     * here and change only when refreshUI runs.
     */
    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_image_view) {
            finish();
        } else if (viewId == R.id.tv_body_img) {
            body_action = 1; // 1 图片 2 视频
            sendIoAlaEventInfo();
        } else if (viewId == R.id.tv_body_video) {
            body_action = 2; // 1 图片 2 视频
            sendIoAlaEventInfo();
        } else if (viewId == R.id.tv_move_img) {
            move_action = 1; // 1 图片 2 视频
            sendIoAlaEventInfo();
        } else if (viewId == R.id.tv_move_video) {
            move_action = 2; // 1 图片 2 视频
            sendIoAlaEventInfo();
        }
    }

    @Override
    public void initData() {
        super.initData();

        p2pId = getIntent().getStringExtra("p2pId");
        session = IpcManager.INSTANCE.getSession(p2pId);

        // Events are told apart by info.what and their payload is cast from arg2 to the type each
        // branch expects, so a payload of another type throws ClassCastException.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 130) {
                    IoAlaEventBean.Data data = (IoAlaEventBean.Data) info.arg2;
                    refreshUI(data);
                } else if (info.what == 124) {
                    AlertCfgBean.Data data = (AlertCfgBean.Data) info.arg2;
                    // Each switch is on only when its flag equals exactly 1; any other value shows
                    // it off.
                    switch_body.setChecked(data.figureEnable == 1);
                    switch_move.setChecked(data.mdEnable == 1);
                } else if (info.what == 132) {
                    // arg1: 0 移动侦测，其他 人形侦测
                    int type = info.arg1;
                    // arg2 is unboxed here, so a null payload throws NullPointerException.
                    int level = (Integer) info.arg2;
                    if (type == 0) {
                        move_sensitivity = level;
                    } else {
                        body_sensitivity = level;
                    }
                    // The new level is sent at once with the current actions; for example, type 0
                    // with level 2 sends the body values unchanged and a move sensitivity of 2.
                    sendIoAlaEventInfo();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = findViewById(R.id.center_text_view);
        // Index 0 of the shared ipc_setting array is this screen's title.
        String[] ipcSettingArr = getResources().getStringArray(R.array.ipc_setting); // 数组的动态加载
        titleTv.setText(ipcSettingArr[0]);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        switch_body = findViewById(R.id.switch_body);
        switch_move = findViewById(R.id.switch_move);

        // Either switch sends both current checked states, so toggling one resends the other's
        // state without changing it.
        switch_body.setOnClickListener(view -> {
            if (session != null) {
                session.setSetAlarmCfg(switch_body.isChecked(), switch_move.isChecked());
            }
        });

        switch_move.setOnClickListener(view -> {
            if (session != null) {
                session.setSetAlarmCfg(switch_body.isChecked(), switch_move.isChecked());
            }
        });

        tv_body_img = findViewById(R.id.tv_body_img);
        tv_body_img.setOnClickListener(this);
        tv_body_video = findViewById(R.id.tv_body_video);
        tv_body_video.setOnClickListener(this);
        tv_move_img = findViewById(R.id.tv_move_img);
        tv_move_img.setOnClickListener(this);
        tv_move_video = findViewById(R.id.tv_move_video);
        tv_move_video.setOnClickListener(this);

        tv_body_value = findViewById(R.id.tv_body_value);
        tv_move_value = findViewById(R.id.tv_move_value);

        // The dialog gets the current level under value, and a type of 1 for this row or 0 for the
        // move row, the same 0 versus non-zero split the observer applies to arg1.
        findViewById(R.id.rl_body_sensitivity).setOnClickListener(view -> {
            WatchSelectDialog dialog = new WatchSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("value", body_sensitivity);
            bundle.putInt("type", 1);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "sensitivity");
        });

        findViewById(R.id.rl_move_sensitivity).setOnClickListener(view -> {
            WatchSelectDialog dialog = new WatchSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("value", move_sensitivity);
            bundle.putInt("type", 0);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "sensitivity");
        });

        // Without a session neither request is made, and the switches and labels keep their layout
        // state.
        if (session != null) {
            session.getGetIoAlaEvent();
            session.getGetAlarmCfg();
        }

    }

    /**
     * Argument order is body sensitivity, body action, move sensitivity, move action; with no
     * session nothing is sent.
     */
    private void sendIoAlaEventInfo(){
        if (session != null) {
            session.setIoAlaEvent(body_sensitivity, body_action, move_sensitivity, move_action);
        }
    }

    private void refreshUI(IoAlaEventBean.Data data) {
        // Bounds are set from the minimum size because setCompoundDrawables draws a drawable only
        // within the bounds it already has.
        Drawable uncheckDrawable = getResources().getDrawable(R.mipmap.check_normal_24pt);
        uncheckDrawable.setBounds(0, 0, uncheckDrawable.getMinimumWidth(), uncheckDrawable.getMinimumHeight());
        Drawable checkDrawable = getResources().getDrawable(R.mipmap.check_sel_24pt);
        checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
        // A null or empty reply clears both labels and unchecks all four choices but leaves the
        // stored sensitivity and action fields as they were.
        if (data == null || data.list == null || data.list.size() <= 0) {
            tv_move_value.setText("");
            tv_move_img.setCompoundDrawables(uncheckDrawable, null, null, null);
            tv_move_video.setCompoundDrawables(uncheckDrawable, null, null, null);

            tv_body_value.setText("");
            tv_body_img.setCompoundDrawables(uncheckDrawable, null, null, null);
            tv_body_video.setCompoundDrawables(uncheckDrawable, null, null, null);
            return;
        }
        // Points with any other alarmType are ignored; if one type appears twice, the later point
        // wins.
        for (IoAlaEventBean.Point point : data.list) {
            if (point.alarmType == 1) {
                body = point;
            } else if (point.alarmType == 0) {
                move = point;
            }

        }

        if (move != null) {
            // firstSec 0 gives 高 and level 0, 1 gives 中 and level 1, and any other value gives 低
            // and level 2; so a firstSec of 5 is stored, and later sent, as 2.
            if (move.firstSec == 0) {
                tv_move_value.setText("高");
                move_sensitivity = 0;
            } else if (move.firstSec == 1) {
                tv_move_value.setText("中");
                move_sensitivity =1;
            } else {
                tv_move_value.setText("低");
                move_sensitivity = 2;
            }

            // Only actions 1 and 2 update the field and the check marks; any other value leaves
            // both unchanged.
            if (move.action == 1) {
                move_action = 1;
                tv_move_video.setCompoundDrawables(uncheckDrawable, null, null, null);
                tv_move_img.setCompoundDrawables(checkDrawable, null, null, null);
            } else if (move.action == 2) {
                move_action = 2;
                tv_move_video.setCompoundDrawables(checkDrawable, null, null, null);
                tv_move_img.setCompoundDrawables(uncheckDrawable, null, null, null);
            }
        }

        if (body != null) {
            // Same mapping as the move block, applied to the alarmType 1 point and the body views.
            if (body.firstSec == 0) {
                tv_body_value.setText("高");
                body_sensitivity = 0;
            } else if (body.firstSec == 1) {
                tv_body_value.setText("中");
                body_sensitivity = 1;
            } else {
                tv_body_value.setText("低");
                body_sensitivity = 2;
            }

            if (body.action == 1) {
                body_action = 1;
                tv_body_video.setCompoundDrawables(uncheckDrawable, null, null, null);
                tv_body_img.setCompoundDrawables(checkDrawable, null, null, null);
            } else if (body.action == 2) {
                body_action = 2;
                tv_body_video.setCompoundDrawables(checkDrawable, null, null, null);
                tv_body_img.setCompoundDrawables(uncheckDrawable, null, null, null);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intelligent_detection;
    }

    @Override
    public void onDestroy() {
        // Disposes the observer from initData before the base class tears down.
        disposeArray.dispose();
        super.onDestroy();
    }

}
