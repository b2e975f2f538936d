/*
 * Lists the members of one home and, for roles other than 3, lets the user open an invite dialog.
 * initData reads the home id and a role that must be a numeric string, then builds the adapter
 * with that role. setDataToView attaches the adapter and calls loadMember, which shows either the
 * list or an empty message depending on what the server returns. The pending request is held in
 * disposeArray slot 0 and disposed in onDestroy.
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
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
import com.ds.dsll.module.http.bean.response.FamilyMemberBean;

import java.util.List;

public class FamilyMemberActivity extends BaseActivity {

    public int homeId;
    public int permissionRole;
    public String token;
    public RecyclerView memberListView;
    public FamilyMemberAdapter adapter;

    public TextView emptyTv;

    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_member;
    }


    private void loadMember() {
        // The request is stored in slot 0 so that onDestroy can dispose it.
        this.disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getMemberListByHomeId(homeId, token))
                .subscribeWith(new RespObserver<FamilyMemberBean>() {
                    @Override
                    public void onCompleted(int taskId, FamilyMemberBean result) {
                        // A null response, null data or an empty list all show the empty message
                        // and hide the list; only a non-empty list reaches the adapter.
                        final List<FamilyMemberBean.Member> data = result == null ? null : result.data;
                        if (data == null || data.size() <= 0) {
                            emptyTv.setVisibility(View.VISIBLE);
                            memberListView.setVisibility(View.GONE);
                        } else {
                            emptyTv.setVisibility(View.GONE);
                            memberListView.setVisibility(View.VISIBLE);
                            FamilyMemberActivity.this.adapter.setData(result.data);
                        }
                    }
                }));
    }

    @Override
    public void handleClick(int action) {
        super.handleClick(action);
        if (action == R.id.invite_btn) {
            // The dialog receives this home's id and the viewer's numeric role.
            new SelectFamilyRoleDialog(homeId, permissionRole).show(getSupportFragmentManager(), "selectRole");
        }
    }

    @Override
    public void initData() {
        super.initData();
        final Intent intent = getIntent();
        homeId = intent.getIntExtra("home_id", -1);
        // The role extra must be a numeric string; a missing or non-numeric value makes parseInt
        // throw here.
        permissionRole = Integer.parseInt(intent.getStringExtra("home_role"));
        final UserData userData = UserData.INSTANCE;
        token = userData.getToken();
        this.adapter = new FamilyMemberAdapter(this, permissionRole);
    }

    @Override
    public void initView() {
        super.initView();
        final TextView centerTextView = findViewById(R.id.center_text_view);
        centerTextView.setText(R.string.family_member);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        final TextView inviteView = findViewById(R.id.invite_btn);
        inviteView.setOnClickListener(this);
        emptyTv = findViewById(R.id.empty_tv);
        memberListView = findViewById(R.id.member_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        memberListView.setLayoutManager(layoutManager);
        // Role 3 cannot invite members
        if (permissionRole == 3) {
            inviteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops a late response from touching this screen's views
        // after it is gone.
        this.disposeArray.dispose();
        super.onDestroy();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // This relies on memberListView from initView. The adapter is attached before the request
        // starts, so the response only has to pass in the data.
        memberListView.setAdapter(this.adapter);
        loadMember();
    }
}
