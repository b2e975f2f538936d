/*
 * Shows one of four preset scenes (leave home, come home, sleep, wake up). The user can attach
 * voice trigger conditions and toggle the switch actions loaded from the server, then save or
 * delete the scene. The intent's type picks the preset, and intoType "1" marks an edit of an
 * existing scene, whose fields and conditions are copied into sceneItem. Every change accumulates
 * in that one sceneItem: conditions arrive as event 200, and actions are built from the device
 * attribute query and updated by the switch rows. initView depends on type and intoType, which
 * initData reads, and setDataToView needs the views and conditions that initView prepared.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.adapter.SceneOpenAdapter;
import com.ds.dsll.app.smart.adapter.SceneOpenDefaultAdapter;
import com.ds.dsll.app.smart.bean.SceneOpenDefaultBean;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.intelligence.SceneItem;
import com.ds.dsll.app.smart.intelligence.action.SwitchAction;
import com.ds.dsll.app.smart.intelligence.bean.SwitchBean;
import com.ds.dsll.app.smart.intelligence.condition.VoiceCondition;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 SceneOpenActivity
 * @描述 默认场景
 */
public class SceneOpenActivity extends BaseActivity {

    //定义 类型标题，intoType=1表示来自编辑
    public static final String KEY_TYPE = "type";
    /**
     * Carries a Serializable SceneOrAutomationBean.Data, which is read only when intoType is "1".
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_INTO_TYPE = "into_type";

    public TextView bar_title;
    public ImageView bar_back;

    public ImageView ivOpenScene, ivConditionaAdd, ivActionAdd;
    public TextView tvOpenScene, tvSmartStart, tvSmartDelete;
    public RecyclerView rvSmartStrike, rvSmartExecute;
    public LinearLayout llConditionAddOrder, llClickScene;

    //触发条件适配器
    public SceneOpenAdapter sceneOpenAdapter;
    /**
     * Adapter for the action rows; its positions are positions in list.
     */
    public SceneOpenDefaultAdapter sceneOpenDefaultAdapter;

    /**
     * Slot 0 holds the event observer, 1 the device attribute query, 2 the update or remove
     * request, and 3 the add request.
     */
    public final DisposeArray disposeArray = new DisposeArray(4);
    /**
     * Action rows in server order; imageClick positions index into this list.
     */
    public final List<SceneOpenDefaultBean.Data> list = new ArrayList<>();

    /**
     * Scene being built. Its actions hold only the switch rows, so action indices differ from list
     * positions whenever other command types are present.
     */
    public final SceneItem sceneItem = new SceneItem();
    /**
     * Set from type in initView to a value from "1" to "4"; it is sent as defaultScene and used as
     * the filter of the device attribute query.
     */
    public String defaultType;
    public String intoType;
    public String type;

    /**
     * @方法名 addDefault
     * @描述 新增或更新默认场景
     */
    private void addDefault() {
        // A saved scene always gets type "1" and the preset's defaultType, overwriting the values
        // copied by setSmartList; id is untouched, so an update targets the edited scene.
        sceneItem.type = "1";
        sceneItem.defaultScene = defaultType;
        // Integer.parseInt throws NumberFormatException if the family id is not a decimal integer
        // string.
        sceneItem.homeId = Integer.parseInt(UserData.INSTANCE.getFamilyId());
        // The alias is the title text set in initView, for example "回家" when type is "2".
        sceneItem.alias = bar_title.getText().toString();
        // Edit mode updates the existing scene through slot 2; otherwise a new scene is added
        // through slot 3.
        if ("1".equals(intoType)) {
            disposeArray.set(2, HttpContext.apply(HttpContext.getApi().updateScene(sceneItem, UserData.INSTANCE.getToken()))
                    .subscribeWith(new RespObserver<SceneItem>() {
                        @Override
                        public void onCompleted(int status, final SceneItem data) {
                            // Frees slot 2 once the response is handled, then broadcasts event
                            // 205.
                            disposeArray.dispose(2);
                            EventBus.send(new EventInfo(205));
                        }
                    }));
        } else {
            disposeArray.set(3, HttpContext.apply(HttpContext.getApi().addScene(sceneItem, UserData.INSTANCE.getToken()))
                    .subscribeWith(new RespObserver<SceneItem>() {
                        @Override
                        public void onCompleted(int status, final SceneItem data) {
                            disposeArray.dispose(3);
                            EventBus.send(new EventInfo(205));
                        }
                    }));
        }
    }

    /**
     * @方法名 isShowTriggeringCondition
     * @描述 是否显示添加触发条件
     */
    private void isShowTriggeringCondition() {
        // An empty condition list shows the add-condition prompt, and any condition hides it.
        if (sceneItem.conditions.size() <= 0) {
            llConditionAddOrder.setVisibility(View.VISIBLE);
        } else {
            llConditionAddOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the preset's default device operations for the current family and user, shows them,
     * and turns each switch row into a SwitchAction whose status starts from the row's checked
     * flag.
     */
    private void querySceneDeviceAttributeList() {
        //场景默认操作展示
        list.clear();
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().querySceneDeviceAttributeList(UserData.INSTANCE.getFamilyId(), defaultType, UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<SceneOpenDefaultBean>() {
            @Override
            public void onCompleted(int status, final SceneOpenDefaultBean data) {
                // Frees slot 1 before the rows are processed.
                disposeArray.dispose(1);
                list.addAll(data.getData());
                sceneOpenDefaultAdapter.setData(list);
                // Actions are appended in list order, and entries whose command type is not
                // "switch" are skipped. imageClick maps a list position to its action index.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getCommandType().equals("switch")) {
                        SwitchAction switchAction = new SwitchAction(list.get(i).getDeviceId(), list.get(i).getDeviceName(), 0, list.get(i).isCheck() ? "1" : "0");
                        sceneItem.addAction(switchAction);
                    }
                }

            }
        }));
    }

    /**
     * Deletes the scene with the given id through slot 2, the same slot used for updates, and
     * broadcasts event 205 when the server answers.
     */
    private void remove(int sceneId) {
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().removeScene(sceneId, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int status, final Response data) {
                        disposeArray.dispose(2);
                        EventBus.send(new EventInfo(205));
                    }
                }));
    }


    /**
     * @方法名 setSmartList
     * @描述 智能设置列表展示
     */
    private void setSmartList(SceneOrAutomationBean.Data data) {
        // Copies the edited scene's identity so that a later update addresses the same id and
        // home.
        sceneItem.alias = data.alias;
        sceneItem.id = data.id;
        sceneItem.iconId = data.iconId;
        sceneItem.type = data.type;
        sceneItem.defaultScene = data.defaultScene;
        sceneItem.homeId = data.homeId;
        // In edit mode the main button reads as save and the delete button is shown.
        tvSmartStart.setText(R.string.comm_save);
        tvSmartDelete.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // conditions arrives as a JSON array string; it is parsed into VoiceCondition objects and
        // appended after any already present.
        List<VoiceCondition> conditionBeans = gson.fromJson(data.conditions, new TypeToken<List<VoiceCondition>>() {
        }.getType());
        sceneItem.conditions.addAll(conditionBeans);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_open;
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        ivOpenScene = findViewById(R.id.iv_open_scene);
        tvOpenScene = findViewById(R.id.tv_open_scene);
        ivConditionaAdd = findViewById(R.id.iv_condition_add);
        ivActionAdd = findViewById(R.id.iv_action_add);
        llClickScene = findViewById(R.id.ll_click_scene);
        rvSmartStrike = findViewById(R.id.rv_smart_strike);
        rvSmartExecute = findViewById(R.id.rv_smart_execute);
        llConditionAddOrder = findViewById(R.id.ll_condition_add_order);
        tvSmartStart = findViewById(R.id.tv_smart_start);
        tvSmartDelete = findViewById(R.id.tv_smart_delete);
        tvSmartDelete.setOnClickListener(this);
        tvSmartStart.setOnClickListener(this);
        ivConditionaAdd.setOnClickListener(this);
        ivActionAdd.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        llConditionAddOrder.setOnClickListener(this);
        // The scene click row and the action add button stay hidden; actions come only from the
        // query.
        llClickScene.setVisibility(View.GONE);
        ivActionAdd.setVisibility(View.GONE);

        // Edit data is loaded here, before setDataToView hands sceneItem.conditions to the
        // condition adapter.
        if ("1".equals(intoType)) {
            SceneOrAutomationBean.Data data = (SceneOrAutomationBean.Data) getIntent().getSerializableExtra(KEY_DATA);
            setSmartList(data);
        }

        // Switching on a null type throws NullPointerException, and any value other than "1" to
        // "4" leaves defaultType, the title and the summary unset.
        switch (type) {
            case "1":
                defaultType = "1"; //离家场景
                bar_title.setText("离家");
                tvOpenScene.setText("关灯、开安防、开始清扫");
                ivOpenScene.setImageResource(R.mipmap.ico_changjing_01_big);
                break;
            case "2":
                defaultType = "2"; //回家场景
                bar_title.setText("回家");
                tvOpenScene.setText("开灯、关安防、开电器");
                ivOpenScene.setImageResource(R.mipmap.ico_changjing_02_big);
                break;
            case "3":
                defaultType = "3"; //睡眠场景
                bar_title.setText("睡眠");
                tvOpenScene.setText("关灯、关电器、放心入睡");
                ivOpenScene.setImageResource(R.mipmap.ico_changjing_03_big);
                break;
            case "4":
                defaultType = "4"; //起床场景
                bar_title.setText("起床");
                tvOpenScene.setText("开灯、开安防、迎接新的一天");
                ivOpenScene.setImageResource(R.mipmap.ico_changjing_04_big);
                break;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        //执行动作
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSmartExecute.setLayoutManager(linearLayoutManager);
        sceneOpenDefaultAdapter = new SceneOpenDefaultAdapter(this);
        rvSmartExecute.setAdapter(sceneOpenDefaultAdapter);

        //点击switch事件
        sceneOpenDefaultAdapter.setItemClick(new SceneOpenDefaultAdapter.ItemClick() {
            @Override
            public void imageClick(int position, boolean isSelect) {
                // Skips clicks that arrive before the query has filled the actions, and rows that
                // are not switches and so have no action.
                if (sceneItem.actions.size() > 0 && list.get(position).getCommandType().equals("switch")) {
                    // Actions hold only the switch entries, so the action index is the number of
                    // switch entries before this position.
                    int actionIndex = 0;
                    // Example: with list command types switch, other, switch, a click at position
                    // 2 counts one switch before it and updates action 1.
                    for (int i = 0; i < position; i++) {
                        if (list.get(i).getCommandType().equals("switch")) {
                            actionIndex++;
                        }
                    }
                    // Within this screen only SwitchAction objects are added to actions, and this
                    // cast relies on that.
                    SwitchAction switchAction = (SwitchAction) sceneItem.actions.get(actionIndex);
                    ((SwitchBean) switchAction.commandParam).status = isSelect ? "1" : "0";
                    // Writes the same object back at its index; its status was already changed in
                    // place.
                    sceneItem.actions.set(actionIndex, switchAction);
                }
            }
        });

        //条件触发
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(RecyclerView.VERTICAL);
        rvSmartStrike.setLayoutManager(linearLayoutManager1);
        // The condition adapter receives type and the shared sceneItem.conditions list, so later
        // additions only need setData to redraw.
        sceneOpenAdapter = new SceneOpenAdapter(this, type);
        rvSmartStrike.setAdapter(sceneOpenAdapter);
        sceneOpenAdapter.setData(sceneItem.conditions);
        //是否显示新增触发条件
        isShowTriggeringCondition();
        // The query runs last, after both adapters exist, because its callback fills
        // sceneOpenDefaultAdapter.
        querySceneDeviceAttributeList();
    }

    @Override
    public void initData() {
        super.initData();
        // Slot 0 keeps this subscription for the activity's lifetime. Event 200 carries the voice
        // text in arg2, which becomes a new condition, and both the prompt visibility and the
        // adapter are then refreshed.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 200) { //添加语音触发条件
                    VoiceCondition voiceCondition = new VoiceCondition(info.arg2.toString());
                    sceneItem.conditions.add(voiceCondition);
                    isShowTriggeringCondition();
                    sceneOpenAdapter.setData(sceneItem.conditions);
                }
            }
        });
        // These extras drive initView and setDataToView, so they must be read before either runs.
        type = getIntent().getStringExtra(KEY_TYPE);
        intoType = getIntent().getStringExtra(KEY_INTO_TYPE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only slots 0 and 1 are disposed here, so a save or delete request in slot 2 or 3 is not
        // cancelled by this method when handleClick finishes right after sending it.
        if (disposeArray != null) {
            disposeArray.dispose(0);
            disposeArray.dispose(1);
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.iv_condition_add || id == R.id.ll_condition_add_order) { //添加触发条件
            // Conditions added on that screen reach this one only through event 200, handled in
            // initData.
            startActivity(new Intent(this, EditVoiceActivity.class));
        } else if (id == R.id.tv_smart_start) { //添加默认场景
            // The request is sent before finish(); its completion is announced by event 205, not
            // on this screen.
            addDefault();
            finish();
        } else if (id == R.id.tv_smart_delete) { //删除场景
            // sceneItem.id comes from setSmartList, which is also where the delete button is made
            // visible.
            remove(sceneItem.id);
            finish();
        }
    }
}
