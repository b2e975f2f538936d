/*
 * Shows the user's homes in a vertical list driven by FamilyListAdapter and lets the user create a
 * new home. initView attaches the adapter built in initData, so initData must run first. The list
 * is fetched by GetFamilyListTask on every onResume, so changes made in screens opened from a row
 * appear on return. Creating a home opens FamilyNameActivity through an activity-result launcher,
 * and a RESULT_OK result sends event 608.
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.task.GetFamilyListTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.List;

public class FamilyManagerActivity extends BaseActivity {

    public RecyclerView familyListView;
    public FamilyListAdapter familyListAdapter;
    public ActivityResultLauncher launcher;

    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_manager;
    }

    /**
     * Each call starts a new task. On success the rows are replaced through setData. On failure
     * the server message is shown, or a default text when the message is empty.
     */
    private void loadFamily() {
        new GetFamilyListTask(new TaskResult<List<GetFamilyListBean.Data>>() {
            @Override
            public void taskComplete(List<GetFamilyListBean.Data> result) {
                familyListAdapter.setData(result);
            }

            @Override
            public void taskFailed(int code, String msg) {
                Toast.makeText(FamilyManagerActivity.this, TextUtils.isEmpty(msg) ? "获取数据失败" : msg, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    @Override
    public void handleClick(int action) {
        super.handleClick(action);
        if (action == R.id.create_family) {
            final Intent intent = new Intent(FamilyManagerActivity.this, FamilyNameActivity.class);
            // launcher is assigned in initView, which must have run before this click can be
            // handled.
            launcher.launch(intent);
        }
    }

    @Override
    public void initData() {
        super.initData();
        familyListAdapter = new FamilyListAdapter(this);
    }

    @Override
    public void initView() {
        super.initView();
        final TextView centerTextView = findViewById(R.id.center_text_view);
        centerTextView.setText(R.string.family_manager);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.create_family).setOnClickListener(this);
        familyListView = findViewById(R.id.family_list);
        familyListView.setAdapter(familyListAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        familyListView.setLayoutManager(layoutManager);

        // AndroidX requires registration before the activity is started, so this is done during
        // view setup and not when the button is clicked.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK sends the event, so a cancelled creation sends nothing. The list
                // itself is refreshed by onResume when this screen comes back.
                if (result.getResultCode() == RESULT_OK) {
                    EventBus.send(new EventInfo(608));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFamily();
    }
}
