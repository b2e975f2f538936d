/*
 * Shows the user's automations in a vertical list with touch gestures attached through
 * ItemTouchHelper. Tapping a row opens CreateSmartActivity with that entry. Both setDataToView and
 * an event whose what is 205 call getScene. getScene requests SmartTask type "2" and refills the
 * fragment's list before passing it to the adapter. The event observer sits in a one-slot
 * DisposeArray, which onDestroy disposes.
 */
package com.ds.dsll.app.smart.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.activity.CreateSmartActivity;
import com.ds.dsll.app.smart.adapter.AutomationAdapter;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.move.ItemTouchHelperCallback;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.task.SmartTask;
import com.ds.dsll.module.task.TaskResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutomationFragment extends BaseFragment {

    public RecyclerView rvAutomation;
    public AutomationAdapter automationAdapter;
    /**
     * getScene reuses this one instance across fetches, clearing and refilling it instead of
     * creating a new list.
     */
    public final List<SceneOrAutomationBean.Data> list = new ArrayList<>();
    /**
     * Has a single slot, index 0, which holds the event observer registered in initData.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);


    }

    @Override
    public void initData() {
        super.initData();
        // Only event code 205 does anything, and it reruns getScene. Every other code falls
        // through the switch with no effect.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo e) {
                switch (e.what) {
                    case 205:
                        getScene();
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        rvAutomation = getView().findViewById(R.id.rv_automation);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAutomation.setLayoutManager(manager);

        automationAdapter = new AutomationAdapter(getContext());
        rvAutomation.setAdapter(automationAdapter);

        // The callback is given the adapter, so touch gestures on rows act on that adapter's data.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(automationAdapter, getContext());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvAutomation);

        automationAdapter.setOnClick(new AutomationAdapter.OnClick() {
            @Override
            public void itemClick(int position) {
                Intent intent = new Intent(getActivity(), CreateSmartActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes the adapter's list, which a drag reorders. The cast throws
                // ClassCastException unless Data implements Serializable.
                bundle.putSerializable("data", (Serializable) automationAdapter.list.get(position));
                // This path sends type "1". SceneFragment's scene list sends type "0" to the same
                // activity.
                bundle.putString("type", "1");
                bundle.putString("into_type", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void setting() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes everything the array holds, which here is the event observer from initData.
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getScene();
    }

    /**
     * 获取自动化
     */
    private void getScene() {
        // The list is cleared here and again on success, so it never keeps old entries. If the
        // request fails, the list stays empty when it is handed to the adapter.
        list.clear();
        // Type "2" is the value this fragment passes. SceneFragment passes "1" and receives the
        // same result type.
        new SmartTask("2", new TaskResult<SceneOrAutomationBean>() {
            @Override
            public void taskComplete(SceneOrAutomationBean bean) {
                list.clear();
                // addAll throws NullPointerException if getData returns null.
                list.addAll(bean.getData());
                automationAdapter.setData(list);
            }

            // SmartTask reports an empty list here too, so the list is shown empty.
            @Override
            public void taskFailed(int code, String message) {
                automationAdapter.setData(list);
            }
        }).action();
    }
}
