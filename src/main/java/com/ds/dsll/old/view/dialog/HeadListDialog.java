/*
 * Shows the family list as a full-width panel pinned to the top of the screen. onViewCreated wires
 * the adapter and starts GetFamilyListTask, whose result fills the adapter. onDestroyView disposes
 * the task's subscription and drops the adapter.
 */
package com.ds.dsll.old.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.task.GetFamilyListTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.List;

/**
 * Family picker of the home tab. Each time it opens it loads the user's families and marks the
 * current one. Picking a row makes it the current family in UserData (HeadListAdapter does that),
 * closes the dialog and sends event 608 so the home tab reloads.
 */
public class HeadListDialog extends DialogFragment {
    public RecyclerView rvFamily;
    public HeadListAdapter headListAdapter;
    public GetFamilyListTask familyListTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called before the view is returned, because a window feature has to be requested before
        // the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_head_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog window exists, and applied again each time the dialog
        // starts; TOP gravity with MATCH_PARENT width makes the dialog a panel across the top, and
        // its height follows the list.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvFamily = view.findViewById(R.id.rv_family);
        rvFamily.setLayoutManager(new LinearLayoutManager(getContext()));
        headListAdapter = new HeadListAdapter(getContext());
        headListAdapter.setType(true);
        headListAdapter.setOnclick(new HeadListAdapter.Onclick() {
            @Override
            public void click(int position) {
                dismiss();
                EventBus.send(new EventInfo(608));
            }
        });
        rvFamily.setAdapter(headListAdapter);

        familyListTask = new GetFamilyListTask(new TaskResult<List<GetFamilyListBean.Data>>() {
            @Override
            public void taskComplete(List<GetFamilyListBean.Data> data) {
                // The null check on headListAdapter drops a result that arrives after
                // onDestroyView has cleared it.
                if (data != null && headListAdapter != null) {
                    headListAdapter.setData(data);
                }
            }

            @Override
            public void taskFailed(int code, String err) {
            }
        });
        familyListTask.action();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing cancels the task's subscription, so its callbacks do not run into a view that
        // is gone.
        if (familyListTask != null && familyListTask.disposable != null) {
            familyListTask.disposable.dispose();
        }
        headListAdapter = null;
    }
}
