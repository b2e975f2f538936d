/*
 * Shows the families the user may choose from, dropping those whose permission is "2" or "3". The
 * chosen family's id is forwarded as "homeId", together with the "ids" and "intoType" extras, to
 * SelectRoomActivity, and then this screen finishes. Leaving by the back arrow or by system back
 * sends event 607 instead. The family request starts in initData, and its reply goes to the
 * adapter created in setDataToView.
 */
package com.ds.dsll.app.home.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.SelectFamilyAdapter;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.task.GetFamilyListTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.Iterator;
import java.util.List;

public class SelectFamilyActivity extends BaseActivity {
    public RecyclerView rvSelectFamily;
    public SelectFamilyAdapter selectFamilyAdapter;
    /**
     * Passed through unchanged to SelectRoomActivity.
     */
    public String ids = "";
    public int intoType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_family;
    }

    @Override
    public void initData() {
        super.initData();
        getFamilyList();
        ids = getIntent().getStringExtra("ids");
        // -1 when the extra is absent.
        intoType = getIntent().getIntExtra("intoType", -1);
    }

    @Override
    public void initView() {
        super.initView();
        TextView centerTitle = findViewById(R.id.center_text_view);
        centerTitle.setText(R.string.home_select_family);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        rvSelectFamily = findViewById(R.id.rv_select_family);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        LinearLayoutManager rvFamilyLayoutManager = new LinearLayoutManager(this);
        //设置为竖向布局
        rvFamilyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //设置适配和加载样式
        selectFamilyAdapter = new SelectFamilyAdapter(this);
        rvSelectFamily.setLayoutManager(rvFamilyLayoutManager);
        rvSelectFamily.setAdapter(selectFamilyAdapter);
        selectFamilyAdapter.setClick(new SelectFamilyAdapter.Click() {
            @Override
            public void SelectFamilyClick(int roomId, int familyId) {
                // Only the family id is forwarded, as "homeId"; the roomId argument is not sent.
                Intent intent = new Intent(SelectFamilyActivity.this, SelectRoomActivity.class);
                intent.putExtra("ids", ids);
                intent.putExtra("homeId", familyId);
                // Any intoType other than 0, including the missing-extra value -1, is forwarded as
                // 1.
                if (intoType == 0){
                    intent.putExtra("intoType", 0);
                }else {
                    intent.putExtra("intoType", 1);
                }
                startActivity(intent);
                // Finishing here means pressing back in SelectRoomActivity does not return to this
                // screen.
                finish();
            }
        });
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId){
            case R.id.left_image_view: {
                // The back arrow, like system back, finishes (in BaseActivity.handleClick) and sends 607.
                EventBus.send(new EventInfo(607, 0, ""));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends 607 after the default back handling, as the back arrow does.
        EventBus.send(new EventInfo(607, 0, ""));
    }

    private void getFamilyList(){
        new GetFamilyListTask(new TaskResult<List<GetFamilyListBean.Data>>() {
            @Override
            public void taskComplete(List<GetFamilyListBean.Data> list) {
                // The iterator is used so items can be removed during the loop without a
                // ConcurrentModificationException.
                Iterator<GetFamilyListBean.Data> iterator = list.iterator();
                while (iterator.hasNext()){
                    GetFamilyListBean.Data data = iterator.next();
                    String type = data.getPermissions();
                    // For example, permissions "1", "2" and "3" leave only the "1" family; a null
                    // permission throws NullPointerException.
                    if (type.equals("3") || type.equals("2")){
                        iterator.remove();
                    }
                }
                // The adapter receives the filtered list itself, not a copy.
                selectFamilyAdapter.setDate(list);
            }

            @Override
            public void taskFailed(int errorCode, String errorMsg) {

            }
        }).action();
    }
}
