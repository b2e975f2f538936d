/*
 * Shows the installed app version prefixed with "V" and lets the user ask the UpdateManager
 * singleton to check for a newer one. Tapping either the back arrow or the title closes the
 * screen.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.manager.UpdateManager;
import com.ds.dsll.utis.AppVersion;

/**
 * 版本更新
 */

public class VersionActivity extends AppCompatActivity implements View.OnClickListener {

    public final UpdateManager.Status status = UpdateManager.Status.INIT;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        ImageView bar_back = findViewById(R.id.bar_back);
        TextView bar_title = findViewById(R.id.bar_title);

        bar_title.setText("app更新");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        TextView versionName = findViewById(R.id.version_name);
        // The version name comes from AppVersion; for example, "1.2" is shown as "V1.2".
        versionName.setText("V" + AppVersion.getAppVersionName(this));

        findViewById(R.id.check_version).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            // The title shares the back arrow's case, so tapping it also finishes the activity.
            case R.id.bar_title:
                finish();
                break;

            case R.id.check_version:
                UpdateManager.getsInstance().checkUpdate(this, true);
                break;

            default:
                break;
        }
    }

}
