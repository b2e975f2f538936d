/*
 * Shows a three-column grid of folder tiles for one NAS device and sends each tap to a deeper
 * screen. onCreate stores the activity reference, then initView binds the views, reads the launch
 * extras, builds the tile list from the type_name title and attaches the adapter, in that order,
 * since each step uses what the one before it set. Tapping a grouped-folder title reopens this
 * same activity with that title, so one class serves several levels. The recycle bin and every
 * other tile open their own screens. Every outgoing intent carries the deviceId, deviceRelationId
 * and p2pId this screen received.
 */
package com.ds.dsll.activity.s8;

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
import com.ds.dsll.nas.session.DefaultPubFolder;
import com.ds.dsll.utis.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭空间更多的二级页，目前有部分共用
 */
public class NasFamilyMoreTabsActivity extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView rv_list;
    /**
     * Set to this in onCreate before initView runs; initView and setAdapter pass it wherever a
     * Context is needed.
     */
    public Activity getActivity;
    /**
     * 顶部状态栏
     */
    public View statusBar;
    public ImageView bar_back;
    public TextView bar_title;
    /**
     * These four values are filled from the launch extras in initIntent, and getSetIntent forwards
     * the three identifiers unchanged to each screen opened from here.
     */
    public String deviceId = "";
    public String name = "";
    public String deviceRelationId = "";
    public String p2pId = "";
    public Intent intent;
    //默认全部图标
    public List<Map<String, Object>> msMapList = new ArrayList<>();

    /**
     * mss holds tile titles and imgs the matching icons at the same index; showView zips them into
     * msMapList, whose entries map "image" to an icon id and "text" to a title, and the adapter is
     * handed that same list.
     */
    public List<String> mss = new ArrayList<>();
    public List<Integer> imgs = new ArrayList<>();

    //目录类型
    public int fileType = 69;

    /**
     * Needs bar_title already bound, because it sets the title text here.
     */
    private void initIntent() {
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        name = intent.getStringExtra("type_name");
        // A missing or zero file_type extra gives 68 and any other value is kept, so a tile that
        // reopens this screen with 69 leaves fileType at 69.
        fileType=getIntent().getIntExtra("file_type",0)==0?68:getIntent().getIntExtra("file_type",0);
        bar_title.setText(name);
    }

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        // Relies on getActivity having been set in onCreate before initView is called.
        int h = Utils.getStatusBarHeight(NasFamilyMoreTabsActivity.this.getActivity);
        statusBar.getLayoutParams().height = h;
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        rv_list = findViewById(R.id.rv_list);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        // Must run after bar_title is found and before showView, which branches on the name read
        // here.
        initIntent();
        showView();
        //添加实例空间（共享）
        setAdapter();
    }

    /**
     * 设置数据
     */
    private void setAdapter() {
        rv_list.setHasFixedSize(true);//提高列表加载性能
        //解决滑动不流畅问题
        rv_list.setNestedScrollingEnabled(false);
        //创建网格布局管理器，每行三列
        rv_list.setLayoutManager(new GridLayoutManager(getActivity, 3));
        //点击条目进入对应目录
        InstanceSpaceAdapter adapter = new InstanceSpaceAdapter(getActivity, msMapList);
        // The adapter reports the tapped tile's title, and the target screen is chosen by matching
        // that text.
        adapter.setOnMyItemClickListener(new InstanceSpaceAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(String name2) {
                // Each of these grouped titles has its own branch in showView, so reopening this
                // activity with the title lists that group's sub-folders.
                if (name2.equals("纪念日") || name2.equals("我们毕业了") || name2.equals("亲友相聚") || name2.equals("荣耀时刻") || name2.equals("同学少年")) {
                    startActivity(getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("type_name", name2).putExtra("file_type", 69));
                } else if (name2.equals("回收站")) {
                    //回收站（所有目录统筹）
                    startActivity(getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
                } else {
                    // Every remaining title, such as 全家福, opens the file manager; 外部存储 gets file
                    // type 13 and the rest get 68.
                    Intent intent = getSetIntent(NasFileManagerActivity.class);
                    intent.putExtra("type_name", name2);
                    if (name2.equals("外部存储")) {
                        intent.putExtra("file_type", 13);
                    } else {
                        intent.putExtra("file_type", 68);
                    }
                    startActivity(intent);
                }
            }
        });
        rv_list.setAdapter(adapter);
    }

    /**
     * Builds an intent for the target screen that already carries the three device identifiers, so
     * callers only add type_name and file_type.
     */
    private Intent getSetIntent(Class<?> st) {
        Intent intent = new Intent(this, st);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }


    private void showView() {
        msMapList.clear();
        imgs.clear();
        mss.clear();

        // A title that matches none of these branches leaves both lists empty after the clears
        // above, so the grid shows no tiles.
        if (name.equals("更多")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_home_qjf, R.mipmap.ico_nas_home_jnr, R.mipmap.ico_nas_home_biye, R.mipmap.ico_nas_home_qinyou, R.mipmap.ico_nas_home_rrsk, R.mipmap.ico_nas_home_txsn, R.mipmap.ico_nas_home_share2));
            mss = new ArrayList<String>(Arrays.asList("全家福", "纪念日", "我们毕业了", "亲友相聚", "荣耀时刻", "同学少年", "外部存储"));
            // The recycle-bin tile is added only when NASDeviceHomePageActivity.int_Admin is 0,
            // which gives 8 tiles instead of 7.
            if (NASDeviceHomePageActivity.int_Admin == 0) {
                imgs.add(R.mipmap.ico_nas_home_huishou);
                mss.add("回收站");
            }
        } else if (name.equals("家庭证照")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_sfz, R.mipmap.ico_nas_secondary_hkb, R.mipmap.ico_nas_secondary_csz, R.mipmap.ico_nas_secondary_jz, R.mipmap.ico_nas_secondary_jhz,//结婚证
                    R.mipmap.ico_nas_secondary_fcz, R.mipmap.ico_nas_secondary_hz));
            // Labels come from the DefaultPubFolder lists while the icons are listed here, so each
            // icon list must follow the order of its label list.
            mss = DefaultPubFolder.subFolder9;
        } else if (name.equals("荣耀时刻")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_jzzs, R.mipmap.ico_nas_secondary_zyhy));
            mss = DefaultPubFolder.subFolder10;
        } else if (name.equals("精彩瞬间")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_wtby, R.mipmap.ico_nas_secondary_zyjh));
            mss = DefaultPubFolder.subFolder11;
        } else if (name.equals("纪念日")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_sr, R.mipmap.ico_nas_secondary_hljn));
            mss = DefaultPubFolder.subFolder14;
        } else if (name.equals("我们毕业了")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_yey, R.mipmap.ico_nas_secondary_xx, R.mipmap.ico_nas_secondary_cz, R.mipmap.ico_nas_secondary_gz, R.mipmap.ico_nas_secondary_dx));
            mss = DefaultPubFolder.subFolder15;
        } else if (name.equals("同学少年")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_qcjn, R.mipmap.ico_nas_secondary_txjh));
            mss = DefaultPubFolder.subFolder16;
        } else if (name.equals("亲友相聚")) {
            imgs = new ArrayList<Integer>(Arrays.asList(R.mipmap.ico_nas_secondary_srpd, R.mipmap.ico_nas_secondary_hljs, R.mipmap.ico_nas_secondary_tstj));
            mss = DefaultPubFolder.subFolder17;
        }
        // The loop counts titles and reads the icon at the same index. An icon list shorter than
        // its title list throws IndexOutOfBoundsException, and extra icons are ignored.
        for (int i = 0; i < mss.size(); i++) {
            Map<String, Object> marp = new HashMap<>();
            marp.put("image", imgs.get(i));
            marp.put("text", mss.get(i));
            msMapList.add(marp);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the title both close this screen.
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_family_more_tabs);
        getActivity = this;
        initView();
        Utils.fullScreen(getActivity, true);
    }
}
