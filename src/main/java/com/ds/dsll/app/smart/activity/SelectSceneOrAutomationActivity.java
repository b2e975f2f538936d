/*
 * Shows a list of scenes or automations fetched through SmartTask and lets the user pick one,
 * according to the "type" extra the caller passes. initData reads type before initView uses it to
 * choose the title and what a tap does. setDataToView then loads the shared list field, which the
 * adapter displays and the click handler indexes by position. Picking a scene (type "1") posts a
 * SceneAction as event 202 and closes; any other type opens SelectAutomationActivity with the
 * item's alias and id and closes.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.adapter.SelectSceneOrAutomationAdapter;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.intelligence.action.SceneAction;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.task.SmartTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SelectSceneOrAutomationActivity extends BaseActivity {
    public RecyclerView rvSelectScene;

    public SelectSceneOrAutomationAdapter selectSceneOrAutomationAdapter;

    /**
     * Shared between the adapter and the click callback: a tapped position is looked up here, so
     * this list must hold the same items, in the same order, as the adapter shows.
     */
    public final List<SceneOrAutomationBean.Data> list = new ArrayList<>();

    public static final String KEY_TYPE = "type";

    public String type;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The caller must supply this extra, because initView and the item click both call
        // type.equals on it.
        type = getIntent().getStringExtra(KEY_TYPE);
    }

    @Override
    public void initView() {
        super.initView();
        TextView textView = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        rvSelectScene = findViewById(R.id.rv_select_scene);
        if (type.equals("1")) {
            textView.setText(R.string.select_scene);
        } else {
            textView.setText(R.string.select_automation);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSelectScene.setLayoutManager(linearLayoutManager);
        selectSceneOrAutomationAdapter = new SelectSceneOrAutomationAdapter(this);
        rvSelectScene.setAdapter(selectSceneOrAutomationAdapter);
        // The adapter gets the still-empty list first; rows appear once getSmart's callback passes
        // the filled list again.
        selectSceneOrAutomationAdapter.setData(list);
        selectSceneOrAutomationAdapter.setOnItemClick(new SelectSceneOrAutomationAdapter.onItemClick() {
            @Override
            public void itemClick(int position) {
                if (type.equals("1")) {
                    // The scene action carries empty device id and name, seqNo 0 and type 1, plus
                    // the chosen entry's id and alias.
                    SceneAction sceneAction = new SceneAction("", "", 0, 1,
                            list.get(position).id, list.get(position).alias);
                    EventBus.send(new EventInfo(202, sceneAction));
                    finish();
                } else {
                    // A non-scene pick moves on to SelectAutomationActivity with the entry's alias
                    // as "name" and its id as "id", and this screen closes.
                    startActivity(new Intent(SelectSceneOrAutomationActivity.this, SelectAutomationActivity.class)
                            .putExtra("name", list.get(position).alias)
                            .putExtra("id", list.get(position).id));
                    finish();
                }

            }
        });
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getSmart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_scene_or_automation;
    }

    /**
     * 获取信息
     */
    private void getSmart() {
        // Cleared before each request so a repeated load does not append a second copy of the
        // results.
        list.clear();
        SmartTask smartTask = new SmartTask(type, new TaskResult<SceneOrAutomationBean>() {
            @Override
            public void taskFailed(int code, String message) {

            }

            @Override
            public void taskComplete(SceneOrAutomationBean message) {
                // Results are appended to the shared list and then handed to the adapter again so
                // it redraws with them.
                list.addAll(message.getData());
                selectSceneOrAutomationAdapter.setData(list);
            }
        });
        smartTask.action();
    }
}
