/*
 * Lets the user pick a scene for one of the two quick buttons and saves it. initData reads which
 * button is being set (1 is left, any other value is right). It also reads the current left and
 * right scene ids and the config id from the "data" extra. setDataToView builds the adapter and
 * loads the scene list. Tapping a scene replaces only the chosen side's id, sends both ids with
 * the config id, and closes the screen when the reply code is 0. When no scenes come back, an
 * empty hint and an add button replace the list.
 */
package com.ds.dsll.product.p8.quick;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.P8BtnSettingBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.p8.bean.ButtonScene;

import java.util.List;

public class SceneSelectActivity extends BaseActivity {
    public final static String KEY_BTN_POSITION = "btn_position";

    public RecyclerView sceneListView;
    public TextView emptyTv;
    public TextView addBtnTv;
    public TextView descTv;

    public SceneAdapter adapter;

    public int position;
    public String deviceId;
    /**
     * Slot 0 holds the scene list query and slot 1 holds the save request.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Both ids are always sent together, so the side not being edited keeps its preloaded value.
     * Example: leftId 5, rightId 8 and a tap on scene 12 while position is 2 sends config, 5, 12.
     */
    public int leftId, rightId, configId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_select_for_quick;
    }

    private void getScene() {
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().queryP8SceneList(deviceId, UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<ButtonScene>() {
            @Override
            public void onCompleted(int reqeustID, ButtonScene data) {
                disposeArray.dispose(0);
                // A null reply and an empty list both lead to setEmpty.
                if (data != null) {
                    List<ButtonScene.DataBean> list = data.data;
                    if (list != null && list.size() > 0) {
                        setScene(data.data);
                    } else {
                        setEmpty();
                    }
                } else {
                    setEmpty();
                }
            }
        }));
    }

    /**
     * Hides the list and hint and shows the empty text and add button.
     */
    private void setEmpty() {
        sceneListView.setVisibility(View.GONE);
        descTv.setVisibility(View.GONE);
        emptyTv.setVisibility(View.VISIBLE);
        addBtnTv.setVisibility(View.VISIBLE);
    }

    private void setScene(List<ButtonScene.DataBean> data) {
        descTv.setVisibility(View.VISIBLE);
        sceneListView.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.GONE);
        addBtnTv.setVisibility(View.GONE);

        // Position 1 gets the left-button hint. Every other value gets the right-button hint.
        if (position == 1) {
            descTv.setText("左一按键推荐设置为离家场景快捷键");
        } else {
            descTv.setText("右一按键推荐设置为回家场景快捷键");

        }
        adapter.setData(data);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }

    @Override
    public void initData() {
        super.initData();
        // Defaults to 1, the left button, when the extra is missing.
        position = getIntent().getIntExtra(KEY_BTN_POSITION, 1);
        deviceId = getIntent().getStringExtra("deviceId");
        // The "data" extra is null when the parent opens this screen before its query returns;
        // the ids then stay 0.
        P8BtnSettingBean.DataBean preSetting = (P8BtnSettingBean.DataBean) getIntent().getSerializableExtra("data");
        if (preSetting == null) {
            return;
        }
        leftId = preSetting.leftButtonSceneId;
        rightId = preSetting.rightButtonSceneId;
        configId = preSetting.gatewayDeviceConfigId;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText("场景选择");

        emptyTv = findViewById(R.id.scene_empty);
        addBtnTv = findViewById(R.id.add_btn);
        // Clicks reach handleClick, which here only defers to the base class.
        addBtnTv.setOnClickListener(this);

        sceneListView = findViewById(R.id.scene_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sceneListView.setLayoutManager(layoutManager);

        descTv = findViewById(R.id.sel_quick_desc);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The click listener captures this adapter and reads the position field at tap time.
        adapter = new SceneAdapter();
        adapter.setOnClick(new SceneAdapter.onClick() {
            @Override
            public void itemClick(int posi) {
                // posi indexes the adapter's live list, which still matches what is displayed.
                ButtonScene.DataBean dataBean = adapter.getList().get(posi);
                if (position == 1) {
                    leftId = dataBean.sceneId;
                } else {
                    rightId = dataBean.sceneId;
                }
                updateSceneForBtn();
            }
        });
        sceneListView.setAdapter(adapter);

        getScene();
    }

    private void updateSceneForBtn() {
        // Each tap replaces slot 1 with a new save request.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateP8BtnQuick(configId, leftId, rightId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int reqeustID, Response data) {
                disposeArray.dispose(1);
                // Any other code leaves the screen open, and the chosen id stays in leftId or
                // rightId.
                if (data.code == 0) {
                    finish();
                }
            }
        }));
    }
}
