/*
 * Shows a completion screen whose back image and commit button both close it.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

public class DoorFinishPassActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_msszwc_back;
    public TextView tv_mmszwc_commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 去掉标题栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title-bar request above has to run before this call, as Android accepts window
        // features only before content is set.
        setContentView(R.layout.activity_door_finish_pass);
        initData();
    }

    private void initData() {

        img_msszwc_back = findViewById(R.id.img_msszwc_back);
        tv_mmszwc_commit = findViewById(R.id.tv_mmszwc_commit);

        // Both views use this activity as their listener, so their taps meet in onClick.
        img_msszwc_back.setOnClickListener(this);
        tv_mmszwc_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back image and the commit button both close this screen.
        switch (v.getId()) {
            case R.id.img_msszwc_back:
            case R.id.tv_mmszwc_commit:
                finish();
                break;
        }
    }
}
