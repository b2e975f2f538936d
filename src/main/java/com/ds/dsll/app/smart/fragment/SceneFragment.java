/*
 * Shows two lists: the user's scenes, fetched with SmartTask type "1", and four built-in
 * recommended scenes. initView wires both RecyclerViews to their adapters and then runs setScene
 * followed by getScene. An event whose what is 205 runs the same pair. setScene rebuilds all four
 * recommendations. After a successful fetch, getScene removes each recommendation whose name
 * equals a fetched scene's alias. Tapping a scene's settings opens CreateSmartActivity or
 * SceneOpenActivity depending on its defaultScene value. Tapping a recommendation opens
 * DefaultSceneActivity with its type.
 */
package com.ds.dsll.app.smart.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.activity.CreateSmartActivity;
import com.ds.dsll.app.smart.activity.DefaultSceneActivity;
import com.ds.dsll.app.smart.activity.SceneOpenActivity;
import com.ds.dsll.app.smart.adapter.HomeRecommendSceneAdapter;
import com.ds.dsll.app.smart.adapter.HomeSceneAdapter;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.move.ItemTouchHelperCallback;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.bean.request.RecommendSceneBean;
import com.ds.dsll.module.task.SmartTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.view.SceneRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneFragment extends BaseFragment {

    public SceneRecyclerView rvScene;
    public HomeSceneAdapter homeSceneAdapter;  //场景
    public SceneRecyclerView rvRecommendedScene;
    public HomeRecommendSceneAdapter homeRecommendSceneAdapter;    //推荐场景
    /**
     * Has a single slot, index 0, which holds the event observer registered in initData.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    /**
     * getScene reuses this instance, clearing it before each request and again on success.
     */
    public final List<SceneOrAutomationBean.Data> list = new ArrayList<>();
    /**
     * The recommendation click handler looks up entries in this list by adapter position. For that
     * reason every change to it is followed by setData, which keeps rows and entries aligned.
     */
    public final List<RecommendSceneBean> listDefault = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);


    }

    @Override
    public void initData() {
        super.initData();

        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo e) {
                switch (e.what) {
                    case 205:
                        // setScene must run first. It restores all four recommendations that an
                        // earlier fetch may have pruned, and a successful getScene then prunes
                        // them against the new scenes.
                        setScene();
                        getScene();
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // Both views are found through the activity rather than the fragment's own view. These ids
        // must therefore exist in the activity's view hierarchy when initView runs.
        rvScene = getActivity().findViewById(R.id.rv_scene);
        rvRecommendedScene = getActivity().findViewById(R.id.rv_recommended_scene);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScene.setLayoutManager(manager);
        homeSceneAdapter = new HomeSceneAdapter(getContext());
        rvScene.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvScene.setAdapter(homeSceneAdapter);
        rvScene.setNestedScrollingEnabled(false);

        homeSceneAdapter.setOnClick(new HomeSceneAdapter.onClick() {
            @Override
            public void settingClick(int position) {
                // A defaultScene of exactly "0" opens the editor with type "0". Any other value,
                // including null, opens SceneOpenActivity and passes that value itself as type.
                if ("0".equals(homeSceneAdapter.getList().get(position).defaultScene)) {
                    Intent intent = new Intent(getActivity(), CreateSmartActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) homeSceneAdapter.getList().get(position));
                    bundle.putString("type", "0");
                    bundle.putString("into_type", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SceneOpenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) homeSceneAdapter.getList().get(position));
                    bundle.putString("into_type", "1");
                    bundle.putString("type", homeSceneAdapter.getList().get(position).defaultScene);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void Itemclick(int position) {

            }

        });

        // Touch gestures are attached only to the scene list. The recommended list has none.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(homeSceneAdapter, getContext());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvScene);

        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecommendedScene.setLayoutManager(manager1);
        homeRecommendSceneAdapter = new HomeRecommendSceneAdapter();
        rvRecommendedScene.setAdapter(homeRecommendSceneAdapter);
        rvRecommendedScene.setNestedScrollingEnabled(false);

        homeRecommendSceneAdapter.setOnClick(new HomeRecommendSceneAdapter.onClick() {
            @Override
            public void Itemclick(int position) {
                // The position indexes listDefault, so after pruning it refers to the remaining
                // entries in their kept order.
                getActivity().startActivity(new Intent(getActivity(), DefaultSceneActivity.class)
                        .putExtra("type", listDefault.get(position).type));
            }
        });

        // The four recommendations appear immediately, and a successful scene fetch may remove
        // some of them afterwards.
        setScene();
        getScene();
    }

    /**
     * 初始化场景
     */
    private void setScene() {
        // Clearing first stops repeated calls from piling up copies. Each call leaves exactly
        // these four entries, in this order, with types "1" through "4".
        listDefault.clear();
        RecommendSceneBean bean1 = new RecommendSceneBean();
        bean1.name = "离家";
        bean1.type = "1";
        bean1.describe = "关灯，开安防，开始清扫";
        bean1.image = R.mipmap.ico_changjing_lijia;

        RecommendSceneBean bean2 = new RecommendSceneBean();
        bean2.name = "回家";
        bean2.type = "2";
        bean2.describe = "开灯，开空调，关闭窗帘";
        bean2.image = R.mipmap.ico_changjing_huijia;

        RecommendSceneBean bean3 = new RecommendSceneBean();
        bean3.name = "睡眠";
        bean3.type = "3";
        bean3.describe = "关灯，关电器，安心入睡";
        bean3.image = R.mipmap.ico_changjing_shuimian;

        RecommendSceneBean bean4 = new RecommendSceneBean();
        bean4.name = "起床";
        bean4.type = "4";
        bean4.describe = "开灯，开窗帘，活力唤醒";
        bean4.image = R.mipmap.ico_changjing_qichuang;

        listDefault.add(bean1);
        listDefault.add(bean2);
        listDefault.add(bean3);
        listDefault.add(bean4);

        homeRecommendSceneAdapter.setData(listDefault);
    }

    /**
     * 获取场景
     */
    private void getScene() {
        // If the request fails, the scene list shows empty, and the recommendations stay as
        // setScene last left them.
        list.clear();
        new SmartTask("1", new TaskResult<SceneOrAutomationBean>() {
            @Override
            public void taskComplete(SceneOrAutomationBean bean) {
                list.clear();
                list.addAll(bean.getData());
                homeSceneAdapter.setData(list);

                // drop recommended scenes whose name is already used as a scene alias
                for (Iterator<RecommendSceneBean> iterator = listDefault.iterator(); iterator.hasNext(); ) {
                    RecommendSceneBean I = iterator.next();
                    for (SceneOrAutomationBean.Data data : list) {
                        // Names must match exactly. For example, if a fetched scene's alias equals
                        // bean2's name, only bean1, bean3 and bean4 remain. A null alias never
                        // matches, because equals is called on the recommendation's name.
                        if (I.name.equals(data.alias)) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException. The break stops the inner scan
                            // because this entry is already gone.
                            iterator.remove();
                            break;
                        }
                    }
                }

                homeRecommendSceneAdapter.setData(listDefault);
            }

            @Override
            public void taskFailed(int code, String message) {
                // Only the scene adapter is updated here, and it receives the list that was
                // cleared before the request.
                homeSceneAdapter.setData(list);
            }
        }).action();
    }
}
