/*
 * Unbinds a lock from the user after confirmation, using the "deviceRelationId" extra. On
 * UnbindTask success it sends EventInfo(600) on EventBus, shows a toast, registers this activity
 * with CacheActivityUtils and calls finishA8Activity. On failure it shows the message that comes
 * back with taskFailed.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.view.ActionSheet;

public class RemoveBindingActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tv_remove_binding;
    public TextView bar_title;
    public ImageView bar_back;
    public Intent intent;
    public String token = "";
    public String deviceRelationId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_binding);
        tv_remove_binding = (TextView) findViewById(R.id.tv_remove_binding);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        bar_title.setText("解绑门锁");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_remove_binding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_remove_binding:
                // Only a callback with whichButton 200 starts the unbind. Any other value leaves
                // the binding alone.
                ActionSheet.showSheet(RemoveBindingActivity.this, "解绑后手机app将无法控制门锁", "确定解绑", 0, new ActionSheet.OnActionSheetSelected() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 200) {
                            deleteDeviceRelation();
                        }
                    }
                });
                break;
        }

    }

    private void deleteDeviceRelation() {
        // The task starts when action() is called, and its outcome arrives in exactly one of the
        // two callbacks below.
        new UnbindTask(deviceRelationId, new TaskResult() {
            @Override
            public void taskComplete(Object result) {
                EventBus.send(new EventInfo(600));
                Toast.makeText(RemoveBindingActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                // This activity is added to the A8 list right before finishA8Activity is called,
                // so the call covers this screen as well.
                CacheActivityUtils.addA8Activity(RemoveBindingActivity.this);
                CacheActivityUtils.finishA8Activity();
            }

            @Override
            public void taskFailed(int code, String message) {
                Toast.makeText(RemoveBindingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }).action();
    }
}
