/*
 * Builds or edits one scene or automation on a single screen and sends it to the server. The
 * intent extras choose the mode: the type picks automation or scene, and the entry type picks
 * create or edit. Every edit goes into the shared sceneItem: its conditions and actions lists are
 * shown by two RecyclerView adapters and change through drag-and-drop, swipe, delete clicks and
 * EventBus events. Those events come from the editor screens that this activity opens. Saving or
 * deleting starts an HTTP request, closes the screen at once, and the request's completion
 * broadcasts event 205.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.adapter.SceneOpenActionAdapter;
import com.ds.dsll.app.smart.adapter.SceneOpenAdapter;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.intelligence.SceneItem;
import com.ds.dsll.app.smart.intelligence.action.AutoAction;
import com.ds.dsll.app.smart.intelligence.action.BaseAction;
import com.ds.dsll.app.smart.intelligence.action.DelayAction;
import com.ds.dsll.app.smart.intelligence.action.NotificationAction;
import com.ds.dsll.app.smart.intelligence.action.SceneAction;
import com.ds.dsll.app.smart.intelligence.action.SwitchAction;
import com.ds.dsll.app.smart.intelligence.bean.AutoBean;
import com.ds.dsll.app.smart.intelligence.bean.DelayBean;
import com.ds.dsll.app.smart.intelligence.bean.NotificationBean;
import com.ds.dsll.app.smart.intelligence.bean.SceneBean;
import com.ds.dsll.app.smart.intelligence.bean.SwitchBean;
import com.ds.dsll.app.smart.intelligence.condition.BaseCondition;
import com.ds.dsll.app.smart.intelligence.condition.TimeCondition;
import com.ds.dsll.app.smart.intelligence.condition.VoiceCondition;
import com.ds.dsll.app.smart.move.ItemTouchHelperCallback;
import com.ds.dsll.app.smart.move.OnItemPositionListener;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.utis.ImageUtil;
import com.ds.dsll.old.view.dialog.SceneBottomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The layout is given by getLayoutId. Click handling runs through handleClick, because initView
 * registers this activity as the click listener for every interactive view it binds.
 */
public class CreateSmartActivity extends BaseActivity {

    /**
     * View references bound by findViewById in initView. They are null until initView runs, so
     * nothing may touch them earlier.
     */
    public RecyclerView rvSmartStrike;
    public RecyclerView rvSmartExecute;
    public TextView tvSmartStart;
    public TextView tvSmartDelete;
    public RelativeLayout rlSmartIcon;
    public EditText etSmartName;
    public android.widget.ImageView ivSmart;
    public LinearLayout llConditionAddOrder;
    public LinearLayout llActionAddOrder;
    public android.widget.ImageView ivConditionaAdd;
    public android.widget.ImageView ivActionAdd;
    public TextView tvSmartImgName;
    public android.widget.LinearLayout llClickScene;
    public android.widget.RelativeLayout rlSmartImage;
    public TextView tvSmartImageName;
    public TextView tvConditionAdd;
    public SceneOpenAdapter sceneOpenAdapter;

    public String type;   //1 自动化，否则 场景
    public String inyoType; // 1 编辑，否则 新增
    public SceneOpenActionAdapter sceneOpenActionAdapter;
    /**
     * Intent extra keys: KEY_TYPE fills type, KEY_INTO_TYPE fills inyoType, and KEY_DATA carries
     * the SceneOrAutomationBean.Data that is read only in edit mode.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_INTO_TYPE = "into_type";
    public static final String KEY_DATA = "data";

    /**
     * Slots: 0 holds the event observer, 1 the add request, 2 the update or remove request.
     * onDestroy disposes only the event observer; the requests free their own slots on completion.
     */
    public final DisposeArray disposeArray = new DisposeArray(4);
    /**
     * The single model being edited. The adapters, touch callbacks, event observer and request
     * bodies all work on its conditions and actions lists, so each change to a list must be
     * followed by the matching adapter refresh and visibility check.
     */
    public final SceneItem sceneItem = new SceneItem();

    @Override
    public void initData() {
        super.initData();
        // Slot 0 keeps the observer alive until onDestroy disposes it. Each event code carries one
        // kind of item from an editor screen: 200 and 206 add conditions, and 201, 202, 203, 204
        // and 207 add actions. Each branch appends the item, updates the placeholder visibility,
        // and pushes the whole list back to its adapter.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                if (eventInfo.what == 200) {
                    // A voice condition arrives as raw text in arg2 and is wrapped here. The other
                    // branches cast arg2 straight to the expected class, so a sender that uses one
                    // of these codes with a different payload type gets a ClassCastException.
                    VoiceCondition voiceCondition = new VoiceCondition(eventInfo.arg2.toString());
                    sceneItem.conditions.add(voiceCondition);
                    isShowTriggeringCondition();
                    sceneOpenAdapter.setData(sceneItem.conditions);
                } else if (eventInfo.what == 201) {
                    NotificationAction notificationAction = (NotificationAction) eventInfo.arg2;
                    sceneItem.actions.add(notificationAction);
                    isShowExecuteAction();
                    sceneOpenActionAdapter.setData(sceneItem.actions);
                } else if (eventInfo.what == 202) {
                    SceneAction sceneAction = (SceneAction) eventInfo.arg2;
                    sceneItem.actions.add(sceneAction);
                    isShowExecuteAction();
                    sceneOpenActionAdapter.setData(sceneItem.actions);
                } else if (eventInfo.what == 203) {
                    AutoAction autoAction = (AutoAction) eventInfo.arg2;
                    sceneItem.actions.add(autoAction);
                    isShowExecuteAction();
                    sceneOpenActionAdapter.setData(sceneItem.actions);
                } else if (eventInfo.what == 204) {
                    DelayAction delayAction = (DelayAction) eventInfo.arg2;
                    sceneItem.actions.add(delayAction);
                    isShowExecuteAction();
                    sceneOpenActionAdapter.setData(sceneItem.actions);
                } else if (eventInfo.what == 206) {
                    TimeCondition timeCondition = (TimeCondition) eventInfo.arg2;
                    sceneItem.conditions.add(timeCondition);
                    isShowTriggeringCondition();
                    sceneOpenAdapter.setData(sceneItem.conditions);
                } else if (eventInfo.what == 207) {
                    SwitchAction switchAction = (SwitchAction) eventInfo.arg2;
                    sceneItem.actions.add(switchAction);
                    isShowExecuteAction();
                    sceneOpenActionAdapter.setData(sceneItem.actions);
                }
            }
        });
        // initView calls type.equals, so type must be set and non-null before initView runs. If
        // KEY_TYPE is missing, that call throws a NullPointerException. inyoType is always
        // compared as "1".equals(...), so a missing value just means create mode.
        type = getIntent().getStringExtra(KEY_TYPE);
        inyoType = getIntent().getStringExtra(KEY_INTO_TYPE);
    }

    /**
     * Fills the request fields of sceneItem and sends it. The server type codes are the reverse of
     * the intent codes. For example, an intent type of "1" (automation) sends sceneItem.type "2",
     * and any other intent type sends "1".
     */
    private void addSmart() {
        if (type.equals("1")) {
            sceneItem.type = "2";
        } else {
            sceneItem.type = "1";
        }
        // Integer.parseInt throws NumberFormatException if the stored family id is null, empty or
        // not numeric, and in that case no request is made.
        sceneItem.homeId = Integer.parseInt(UserData.INSTANCE.getFamilyId());
        sceneItem.alias = etSmartName.getText().toString();

        // Edit mode sends the same sceneItem to updateScene, keeping the id copied in
        // setSmartList. Create mode calls addScene. The two use different disposeArray slots, 2
        // and 1.
        if ("1".equals(inyoType)) {   // 更新接口
            disposeArray.set(2, HttpContext
                    .apply(HttpContext.getApi().updateScene(sceneItem, UserData.INSTANCE.getToken()))
                    .subscribeWith(new RespObserver<SceneItem>() {
                        @Override
                        public void onCompleted(int code, SceneItem data) {
                            disposeArray.dispose(2);
                            // Event 205 is broadcast only when the request completes, so other
                            // screens learn of the change even though this activity has usually
                            // already finished.
                            EventBus.send(new EventInfo(205));
                        }
                    }));
        } else {
            disposeArray.set(1, HttpContext
                    .apply(HttpContext.getApi().addScene(sceneItem, UserData.INSTANCE.getToken()))
                    .subscribeWith(new RespObserver<SceneItem>() {
                        @Override
                        public void onCompleted(int code, SceneItem data) {
                            disposeArray.dispose(1);
                            EventBus.send(new EventInfo(205));
                        }
                    }));
        }

    }

    /**
     * When there are no actions, the large placeholder row is shown and the small add icon is
     * hidden. With one or more actions it is the reverse. Both views start the same
     * ExecuteActionActivity, so only one way in is shown at a time.
     */
    private void isShowExecuteAction() {
        if (sceneItem.actions.size() <= 0) {
            llActionAddOrder.setVisibility(View.VISIBLE);
            ivActionAdd.setVisibility(View.GONE);
        } else {
            llActionAddOrder.setVisibility(View.GONE);
            ivActionAdd.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Mirrors isShowExecuteAction for conditions. It must run after each add or remove so the
     * placeholder and add icon follow the list size.
     */
    private void isShowTriggeringCondition() {
        if (sceneItem.conditions.size() <= 0) {
            llConditionAddOrder.setVisibility(View.VISIBLE);
            ivConditionaAdd.setVisibility(View.GONE);
        } else {
            llConditionAddOrder.setVisibility(View.GONE);
            ivConditionaAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // The condition editor depends on type. An automation ("1") opens SetTimeActivity and gets
        // a TimeCondition back as event 206. A scene opens EditVoiceActivity and gets a voice
        // string back as event 200.
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.iv_condition_add || id == R.id.ll_condition_add_order) {
            if (type.equals("1")) {
                startActivity(new Intent(CreateSmartActivity.this, SetTimeActivity.class));
            } else {
                startActivity(new Intent(CreateSmartActivity.this, EditVoiceActivity.class));
            }
        } else if (id == R.id.iv_action_add || id == R.id.ll_action_add_order) {
            startActivity(new Intent(this, ExecuteActionActivity.class));
        } else if (id == R.id.rl_smart_icon) {
            // The dialog callback returns two values: a drawable resource id, used only for the
            // preview, and an icon id string, stored in sceneItem.iconId and sent to the server.
            SceneBottomDialog sceneBottomDialog = new SceneBottomDialog();
            sceneBottomDialog.setItemClickBack(new SceneBottomDialog.itemClickBack() {
                @Override
                public void back(int id, String iconId) {
                    sceneItem.iconId = iconId;
                    ivSmart.setImageResource(id);
                }
            });
            sceneBottomDialog.show(getSupportFragmentManager(), "SceneBottomDialog");
        } else if (id == R.id.tv_smart_start) {
            // finish() runs right after the request is started, without waiting for the response.
            // The outcome is reported only through event 205 from the request observer.
            addSmart();
            finish();
        } else if (id == R.id.tv_smart_delete) {
            // sceneItem.id is set only by setSmartList. The delete button is made visible only
            // there, so this branch is reachable only in edit mode.
            remove(sceneItem.id);
            finish();
        }
    }

    /**
     * Uses slot 2, the same slot as updateScene. That is fine because one screen only ever starts
     * one of the two before it finishes.
     */
    private void remove(int id) {
        disposeArray.set(2, HttpContext
                .apply(HttpContext.getApi().removeScene(id, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response data) {
                        disposeArray.dispose(2);
                        EventBus.send(new EventInfo(205));
                    }
                }));
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the event observer in slot 0 is released here. After this, events 200 to 207 no
        // longer reach sceneItem.
        if (disposeArray != null) {
            disposeArray.dispose(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_automation;
    }


    @Override
    public void initView() {
        // The order matters. The type-based labels are set first. In edit mode, setSmartList then
        // fills sceneItem and the header is replaced with the edit title. The adapters are created
        // after that, so their first setData call already shows any loaded conditions and actions.
        super.initView();

        TextView centerText = this.findViewById(R.id.center_text_view);
        this.findViewById(R.id.left_image_view).setOnClickListener(this);
        this.rvSmartStrike = this.findViewById(R.id.rv_smart_strike);
        this.rvSmartExecute = this.findViewById(R.id.rv_smart_execute);
        this.tvSmartStart = this.findViewById(R.id.tv_smart_start);
        this.tvSmartStart.setOnClickListener(this);
        this.tvSmartDelete = this.findViewById(R.id.tv_smart_delete);
        this.tvSmartDelete.setOnClickListener(this);
        this.rlSmartIcon = this.findViewById(R.id.rl_smart_icon);
        this.etSmartName = this.findViewById(R.id.et_smart_name);
        this.ivSmart = this.findViewById(R.id.iv_smart);
        this.llConditionAddOrder = this.findViewById(R.id.ll_condition_add_order);
        this.llActionAddOrder = this.findViewById(R.id.ll_action_add_order);
        this.ivConditionaAdd = this.findViewById(R.id.iv_condition_add);
        this.ivActionAdd = this.findViewById(R.id.iv_action_add);
        this.tvConditionAdd = this.findViewById(R.id.tv_condition_add);
        this.llConditionAddOrder.setOnClickListener(this);
        this.llActionAddOrder.setOnClickListener(this);
        this.ivConditionaAdd.setOnClickListener(this);
        this.ivActionAdd.setOnClickListener(this);
        this.rlSmartIcon.setOnClickListener(this);
        this.tvSmartImgName = this.findViewById(R.id.tv_smart_img_name);
        this.llClickScene = this.findViewById(R.id.ll_click_scene);
        this.tvSmartImageName = this.findViewById(R.id.tv_smart_image_name);
        this.rlSmartImage = this.findViewById(R.id.rl_smart_image);
        this.rlSmartImage.setOnClickListener(this);

        if (type.equals("1")) {
            centerText.setText(R.string.create_automation);
            this.tvSmartImgName.setText(R.string.automation_img);
            etSmartName.setHint(R.string.import_automation_name);
            this.tvConditionAdd.setText(R.string.automation_condition);
            this.tvSmartImageName.setText(R.string.automation_image);
            // The ll_click_scene row is visible only for scenes and hidden for automations.
            llClickScene.setVisibility(View.GONE);
        } else {
            centerText.setText(R.string.create_scene);
            this.tvSmartImgName.setText(R.string.scene_img);
            etSmartName.setHint(R.string.import_scene_name);
            this.tvConditionAdd.setText(R.string.scene_condition);
            this.tvSmartImageName.setText(R.string.scene_image);
            llClickScene.setVisibility(View.VISIBLE);
        }

        if ("1".equals(inyoType)) {

            // In edit mode the KEY_DATA extra is required. If it is null, setSmartList throws when
            // it reads the first field.
            SceneOrAutomationBean.Data serializableExtra = (SceneOrAutomationBean.Data) getIntent().getSerializableExtra(KEY_DATA);
            setSmartList(serializableExtra);

            if (type.equals("1")) {
                centerText.setText(R.string.edit_automation);
            } else {
                centerText.setText(R.string.edit_scene);

            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSmartStrike.setLayoutManager(linearLayoutManager);
        // The condition adapter gets type so it can show the condition kind that matches the mode:
        // time conditions for automations, voice conditions for scenes.
        sceneOpenAdapter = new SceneOpenAdapter(this, type);
        rvSmartStrike.setAdapter(sceneOpenAdapter);
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(new OnItemPositionListener() {
            @Override
            public void onItemMoved(int pos) {
                // Reached when the touch helper reports an item gone at pos. The item is removed
                // from the model and the adapter is told about just that position, rather than
                // being given the whole list again.
                sceneItem.conditions.remove(pos);
                sceneOpenAdapter.notifyItemRemoved(pos);
                isShowTriggeringCondition();
            }

            @Override
            public void onItemSwap(int fromPosition, int toPosition) {
                // The move is done as remove then insert. For example, with [A, B, C] and a move
                // from 0 to 2, removing index 0 gives [B, C], then inserting A at 2 gives [B, C,
                // A]. The model then matches what notifyItemMoved shows.
                BaseCondition key = sceneItem.conditions.get(fromPosition);
                sceneItem.conditions.remove(fromPosition);
                sceneItem.conditions.add(toPosition, key);
                sceneOpenAdapter.notifyItemMoved(fromPosition, toPosition);
            }

        }, this);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvSmartStrike);

        isShowTriggeringCondition();
        sceneOpenAdapter.setData(sceneItem.conditions);
        sceneOpenAdapter.setOnItemClick(new SceneOpenAdapter.onItemClick() {
            @Override
            public void itemDelete(int position) {
                // A delete click removes by adapter position and then rebinds the whole list. This
                // works only because the adapter shows sceneItem.conditions in the same order.
                sceneItem.conditions.remove(position);
                isShowTriggeringCondition();
                sceneOpenAdapter.setData(sceneItem.conditions);
            }
        });


        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(this);
        linearLayoutManage.setOrientation(RecyclerView.VERTICAL);
        rvSmartExecute.setLayoutManager(linearLayoutManage);
        sceneOpenActionAdapter = new SceneOpenActionAdapter(this);
        rvSmartExecute.setAdapter(sceneOpenActionAdapter);

        ItemTouchHelper.Callback callback2 = new ItemTouchHelperCallback(new OnItemPositionListener() {
            @Override
            public void onItemMoved(int pos) {
                // The same swipe-removal logic as for conditions, applied to the actions list and
                // its placeholder.
                sceneItem.actions.remove(pos);
                sceneOpenActionAdapter.notifyItemRemoved(pos);
                isShowExecuteAction();
            }

            @Override
            public void onItemSwap(int fromPosition, int toPosition) {
                // Reordering here changes the order in which actions are stored in
                // sceneItem.actions, and that list is what gets sent on save.
                BaseAction key = sceneItem.actions.get(fromPosition);
                sceneItem.actions.remove(fromPosition);
                sceneItem.actions.add(toPosition, key);
                sceneOpenActionAdapter.notifyItemMoved(fromPosition, toPosition);
            }

        }, this);
        ItemTouchHelper mItemTouchHelper2 = new ItemTouchHelper(callback2);
        mItemTouchHelper2.attachToRecyclerView(rvSmartExecute);

        isShowExecuteAction();
        sceneOpenActionAdapter.setData(sceneItem.actions);
        sceneOpenActionAdapter.setOnItemClick(new SceneOpenActionAdapter.onItemClick() {
            @Override
            public void itemDelete(int position) {
                // The delete path for actions: remove by position, update the placeholder, then
                // rebind the full list.
                sceneItem.actions.remove(position);
                isShowExecuteAction();
                sceneOpenActionAdapter.setData(sceneItem.actions);
            }
        });

    }

    /**
     * Copies the stored record into sceneItem and the form, and switches the screen to edit mode
     * by showing the save label and the delete button. The JSON text in the record is turned into
     * typed condition and action objects.
     */
    private void setSmartList(SceneOrAutomationBean.Data serializableExtra) {

        sceneItem.alias = serializableExtra.alias;
        sceneItem.id = serializableExtra.id;
        sceneItem.iconId = serializableExtra.iconId;
        sceneItem.type = serializableExtra.type;
        sceneItem.defaultScene = serializableExtra.defaultScene;
        sceneItem.homeId = serializableExtra.homeId;

        tvSmartStart.setText(R.string.comm_save);
        tvSmartDelete.setVisibility(View.VISIBLE);
        // The stored icon id string is mapped back to a drawable through ImageUtil. The id is also
        // kept in sceneItem, so saving without picking a new icon keeps the old one.
        ivSmart.setImageResource(ImageUtil.getId(serializableExtra.iconId));
        etSmartName.setText(serializableExtra.alias);
        Gson gson = new Gson();
        // Conditions are parsed as one type for the whole list, chosen by mode. Automations give
        // TimeCondition objects and scenes give VoiceCondition objects. A stored list of the other
        // kind would be read into the wrong class.
        if ("1".equals(type)) {
            List<TimeCondition> timeConditionList = gson.fromJson(serializableExtra.conditions, new TypeToken<List<TimeCondition>>() {
            }.getType());
            sceneItem.conditions.addAll(timeConditionList);
        } else {

            List<VoiceCondition> voiceConditionList = gson.fromJson(serializableExtra.conditions, new TypeToken<List<VoiceCondition>>() {
            }.getType());
            sceneItem.conditions.addAll(voiceConditionList);
        }

        try {
            Log.d("smart", "data.actions:" + serializableExtra.actions);
            // Actions are stored as a JSON array of objects, and each one is turned into a typed
            // action. If the array text cannot be parsed, the catch below leaves the actions
            // empty. If a later element fails, the actions already added stay.
            JSONArray actions = new JSONArray(serializableExtra.actions);
            gson = new Gson();
            for (int i = 0; i < actions.length(); i++) {
                // optString gives an empty string for a missing key and optInt gives 0. So a
                // record without commandType matches no case below and is skipped.
                String commandParams = actions.getJSONObject(i).optString("commandParams");
                String commandParam = actions.getJSONObject(i).optString("commandParam");
                String commandType = actions.getJSONObject(i).optString("commandType");
                String deviceId = actions.getJSONObject(i).optString("deviceId");
                String deviceName = actions.getJSONObject(i).optString("deviceName");
                int seqNo = actions.getJSONObject(i).optInt("seqNo");

                // Only these five commandType values build an action. Any other value is dropped
                // silently, so it is missing from the list and from the next save.
                switch (commandType) {
                    case "switch":
                        SwitchBean switchBean = gson.fromJson(commandParam, SwitchBean.class);
                        SwitchAction switchAction = new SwitchAction(deviceId, deviceName, seqNo, switchBean);
                        sceneItem.actions.add(switchAction);
                        break;
                    case "auto":
                        AutoBean autoBean = gson.fromJson(commandParam, AutoBean.class);
                        AutoAction autoAction = new AutoAction(deviceId, deviceName, seqNo, autoBean);
                        sceneItem.actions.add(autoAction);
                        break;
                    case "delay":
                        DelayBean delayBean = gson.fromJson(commandParam, DelayBean.class);
                        DelayAction delayAction = new DelayAction(deviceId, deviceName, seqNo, delayBean);
                        sceneItem.actions.add(delayAction);
                        break;
                    case "scene":
                        SceneBean sceneBean = gson.fromJson(commandParam, SceneBean.class);
                        // Unlike the other action types, SceneAction takes an extra argument,
                        // fixed here at 1, between seqNo and the parsed bean.
                        SceneAction sceneAction = new SceneAction(deviceId, deviceName, seqNo, 1, sceneBean);
                        sceneItem.actions.add(sceneAction);
                        break;
                    case "notification":
                        NotificationBean notificationBean = gson.fromJson(commandParam, NotificationBean.class);
                        NotificationAction notificationAction = new NotificationAction(deviceId, deviceName, seqNo, notificationBean);
                        sceneItem.actions.add(notificationAction);
                        break;
                }
            }

        } catch (JSONException e) {
            // A parse failure only prints a stack trace. The screen still opens with whatever
            // conditions and actions were loaded before the error.
            e.printStackTrace();
        }
    }

}
