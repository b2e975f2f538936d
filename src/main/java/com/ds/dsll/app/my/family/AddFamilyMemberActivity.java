/*
 * Lets the user choose how to invite someone into a home: by phone, which hands the home id and
 * role to PhoneInviteActivity, or through WechatUtils together with the current user's id.
 * initData reads the home id and role from the launching intent, and handleClick forwards them
 * unchanged. Both invite paths close this screen once the hand-off is made.
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;

public class AddFamilyMemberActivity extends BaseActivity {

    public String permission;
    public int homeId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_family_member;
    }


    @Override
    public void handleClick(int action) {
        super.handleClick(action);
        if (action == R.id.left_image_view) {
            finish();
        } else if (action == R.id.phone_invite) {
            Intent intent = new Intent(AddFamilyMemberActivity.this, PhoneInviteActivity.class);
            intent.putExtra("home_role", permission);
            intent.putExtra("home_id", homeId);
            startActivity(intent);
            // Finishing here means that pressing back from the phone invite screen skips this
            // chooser.
            finish();
        }else if(action == R.id.wechat_invite){
            WechatUtils.inviteToHome(this,homeId,permission,UserData.INSTANCE.getUserId());
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        final Intent intent = getIntent();
        permission = intent.getStringExtra("home_role");
        // -1 marks a missing home id and is passed as is to both invite paths.
        homeId = intent.getIntExtra("home_id", -1);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.phone_invite).setOnClickListener(this);
        findViewById(R.id.wechat_invite).setOnClickListener(this);
        final TextView centerTextView = findViewById(R.id.center_text_view);
        centerTextView.setText(R.string.add_family_member);
    }

}
