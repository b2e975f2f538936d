/*
 * Bottom sheet where the inviter picks the permission a new member will get, then opens
 * AddFamilyMemberActivity with that permission and the home id. Two checkboxes work as a pair:
 * checking one unchecks the other, and unchecking one checks the other, so user actions keep them
 * opposite. When myRole is 2, the manager option is hidden and the ordinary box is disabled, so
 * only "3" can be sent.
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;

public class SelectFamilyRoleDialog extends BaseBottomDialog {

    public CheckBox adminCb;
    public CheckBox commCb;
    /**
     * Starts at "3", so next_btn sends a value even if neither box is touched.
     */
    public String permissions = "3";
    public final int homeId;
    public int myRole = 1;

    public SelectFamilyRoleDialog(int homeId, int myRole) {
        this.homeId = homeId;
        this.myRole = myRole;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_family_role;
    }

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.next_btn).setOnClickListener(this);
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        adminCb = rootView.findViewById(R.id.admin_checkbox);
        commCb = rootView.findViewById(R.id.comm_checkbox);
        // A caller with role 2 cannot grant "2": the manager row is hidden and the ordinary box
        // can no longer be toggled.
        if (myRole == 2) {
            rootView.findViewById(R.id.manager_layout).setVisibility(View.GONE);
            commCb.setEnabled(false);
        }
        adminCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    commCb.setChecked(false);
                    permissions = "2";
                } else {
                    commCb.setChecked(true);
                }
            }
        });
        commCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    permissions = "3";
                    adminCb.setChecked(false);
                } else {
                    adminCb.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.close_btn) {
            dismiss();
        } else if (viewId == R.id.next_btn) {

            // The home_role and home_id extras carry the chosen permission and home into the next
            // screen.
            Intent intent = new Intent(getContext(), AddFamilyMemberActivity.class);
            intent.putExtra("home_role", permissions);
            intent.putExtra("home_id", homeId);
            startActivity(intent);

            dismiss();
        }
    }
}
