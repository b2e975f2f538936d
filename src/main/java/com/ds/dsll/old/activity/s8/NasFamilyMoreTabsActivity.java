/*
 * Shows a four-column grid of NAS folder categories chosen by the type_name extra, and opens the
 * next screen when one is tapped. onCreate stores the activity reference and calls initView, which
 * finds the views, reads the extras, builds the icon and label rows, then attaches the adapter.
 * The click listener picks the target from the tapped label: some labels reopen this activity one
 * level deeper, the recycle bin label opens its own screen, and every other label opens the file
 * manager. Each target gets the device, relation and P2P ids through getSetIntent.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.InstanceSpaceAdapter;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.nas.session.DefaultPubFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NasFamilyMoreTabsActivity
        extends AppCompatActivity
        implements View.OnClickListener {
    public TextView bar_title;
    public ImageView bar_back;
    public RecyclerView rv_list;
    public Activity getActivity;
    public String name = "";
    public Intent intent;
    public View statusBar;
    public String deviceId = "";

    public String deviceRelationId = "";
    public String p2pId = "";
    public boolean hasPermission;
    /**
     * initIntent always replaces this value, with the nonzero file_type extra or else 68, so the
     * 69 here holds only until then.
     */
    public int fileType = 69;

    /**
     * Builds an intent for the given screen carrying the three device identifiers read in
     * initIntent, so nested screens talk to the same device; callers chain type_name and file_type
     * onto it.
     */
    private Intent getSetIntent(Class tClass) {
        Intent intent = new Intent(this, tClass);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }

    private void initIntent() {
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        // Defaults to true when the extra is missing, so only an explicit false blocks the
        // external storage entry.
        hasPermission = intent.getBooleanExtra("hasPermission", true);
        p2pId = intent.getStringExtra("p2pId");
        name = intent.getStringExtra("type_name");
        // A missing or zero extra gives 68; for example, file_type 13 keeps 13 and an absent extra
        // gives 68.
        fileType = getIntent().getIntExtra("file_type", 0) == 0 ?
                68 : getIntent().getIntExtra("file_type", 0);
        // Needs bar_title to be found already, which is why initView calls this only after its
        // findViewById calls.
        bar_title.setText(name);
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // getActivity must be set before this line; onCreate assigns it before calling initView.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(getActivity);
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        rv_list = findViewById(R.id.rv_list);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        // Order matters: showView reads name set by initIntent, and setAdapter hands the filled
        // msMapList to the adapter.
        initIntent();
        showView();
        setAdapter();
    }

    private void setAdapter() {
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        rv_list.setLayoutManager(new GridLayoutManager(getActivity, 4));
        InstanceSpaceAdapter instanceSpaceAdapter = new InstanceSpaceAdapter(getActivity, msMapList);
        instanceSpaceAdapter.setOnMyItemClickListener(new InstanceSpaceAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(String name) {
                // These album labels open another instance of this activity, where showView builds
                // the sub-grid for that label.
                if (name.equals("纪念日")
                        || name.equals("我们毕业了")
                        || name.equals("亲友相聚")
                        || name.equals("荣耀时刻")
                        || name.equals("同学少年")) {
                    startActivity(getSetIntent(NasFamilyMoreTabsActivity.class).
                            putExtra("type_name", name).putExtra("file_type", 69));
                } else if (name.equals("回收站")) {
                    // The recycle bin gets only the device ids and file type 11, with no
                    // type_name.
                    startActivity(getSetIntent(NasRecycleBinActivity.class)
                            .putExtra("file_type", 11));
                } else {
                    Intent intent = getSetIntent(NasFileManagerActivity.class);
                    intent.putExtra("type_name", name);
                    // External storage uses file type 13 and opens only when hasPermission is
                    // true; otherwise a toast is shown and nothing starts.
                    if (name.equals("外部存储")) {
                        intent.putExtra("file_type", 13);
                        if (hasPermission) {
                            startActivity(intent);
                        } else {
                            ToastUtil.makeText(NasFamilyMoreTabsActivity.this, "没有该功能的权限，请联系管理员开通").show();
                        }

                    } else {
                        intent.putExtra("file_type", 68);
                        startActivity(intent);
                    }
                }
            }
        });
        rv_list.setAdapter(instanceSpaceAdapter);
    }

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    public final List<Map<String, Object>> msMapList = new ArrayList<>();
    public List<String> mss = new ArrayList<>();
    public List<Integer> imgs = new ArrayList<>();

    private void showView() {
        msMapList.clear();
        imgs.clear();
        mss.clear();

        // Each branch sets the icons and labels in matching order, because the loop below pairs
        // them by index; a name matching no branch leaves both empty and the grid blank.
        if (name.equals("更多")) {
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.icon_color_wmbly,
                    R.mipmap.icon_color_royal,
                    R.mipmap.icon_color_txsn,
                    R.mipmap.icon_color_usb
            ));

            mss = new ArrayList<>(Arrays.asList("我们毕业了", "荣耀时刻", "同学少年", "外部存储"));
            // The recycle bin tile is appended only when NASDeviceHomePageActivity.int_Admin is 0,
            // giving five tiles instead of four.
            if (NASDeviceHomePageActivity.int_Admin == 0) {
                imgs.add(R.mipmap.icon_color_recycle);
                mss.add("回收站");
            }
        } else if (name.equals("家庭证照")) {// 家庭证件
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_sfz,
                    R.mipmap.ico_nas_secondary_hkb,
                    R.mipmap.ico_nas_secondary_csz,
                    R.mipmap.ico_nas_secondary_jz,
                    R.mipmap.ico_nas_secondary_jhz,
                    R.mipmap.ico_nas_secondary_fcz,
                    R.mipmap.ico_nas_secondary_hz
            ));
            // The list is assigned, not copied, so from here mss refers to the DefaultPubFolder
            // list itself.
            mss = DefaultPubFolder.subFolder9;
        } else if (name.equals("荣耀时刻")) {// 荣耀时刻
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_jzzs,
                    R.mipmap.ico_nas_secondary_zyhy
            ));
            mss = DefaultPubFolder.subFolder10;
        } else if (name.equals("精彩瞬间")) {// 精彩瞬间
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_wtby,
                    R.mipmap.ico_nas_secondary_zyjh
            ));
            mss = DefaultPubFolder.subFolder11;
        } else if (name.equals("纪念日")) {// 纪念日
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_sr,
                    R.mipmap.ico_nas_secondary_hljn
            ));
            mss = DefaultPubFolder.subFolder14;
        } else if (name.equals("我们毕业了")) {// 毕业季
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_yey,
                    R.mipmap.ico_nas_secondary_xx,
                    R.mipmap.ico_nas_secondary_cz,
                    R.mipmap.ico_nas_secondary_gz,
                    R.mipmap.ico_nas_secondary_dx
            ));
            mss = DefaultPubFolder.subFolder15;
        } else if (name.equals("同学少年")) {// 同学少年
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_qcjn,
                    R.mipmap.ico_nas_secondary_txjh
            ));
            mss = DefaultPubFolder.subFolder16;
        } else if (name.equals("亲友相聚")) {// 亲友相聚
            imgs = new ArrayList<>(Arrays.asList(
                    R.mipmap.ico_nas_secondary_srpd,
                    R.mipmap.ico_nas_secondary_hljs,
                    R.mipmap.ico_nas_secondary_tstj
            ));
            mss = DefaultPubFolder.subFolder17;
        }

        // Pairs icon i with label i under the keys "image" and "text"; imgs must have at least as
        // many entries as mss, for example seven icons for the family certificates list.
        for (int i = 0; i < mss.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", imgs.get(i));
            map.put("text", mss.get(i));
            msMapList.add(map);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_family_more_tabs);
        getActivity = this;
        initView();
        // Runs after initView, so full-screen mode is applied once the layout and status bar
        // spacer are set.
        Utils.fullScreen(getActivity, true);
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the title close this screen.
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
        }
    }
}
