/*
 * Hosts a NasAlbumFragment in frame_layout. onCreate builds the title bar, then reads the intent
 * extras (device id, album id, path, volume path, file type and file list) and hands them to the
 * fragment through a Bundle and the setTP setter. The title text follows the file type, and
 * tapping either the back icon or the title closes the screen.
 */
package com.ds.dsll.old.activity.s8;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.nas.file.NasAlbumFragment;
import com.ds.dsll.product.nas.file.NasFile;

import java.util.ArrayList;
import java.util.List;

public class NasMoveToAlbumActivity extends AppCompatActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    public String p2pId = "";
    public List<NasFile> list;
    public int fileType;
    public int id;
    public ImageView bar_back;
    public TextView bar_title;
    public String name = "";
    public String getAlbumId = "";
    public String path = "";
    public String volume_path = "";//获取存储卷路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_move_to_album);
        // initView must run before initData, because initData writes to bar_title, which stays
        // null until initView looks it up.
        initView();
        initData();
        Utils.fullScreen(this, true);


    }

    private void initData() {
        p2pId = getIntent().getStringExtra("p2pId");
        getAlbumId = getIntent().getStringExtra("getAlbumId");
        path = getIntent().getStringExtra("path");
        volume_path = getIntent().getStringExtra("volume_path");
        fileType = getIntent().getIntExtra("type", 0);
        list = getIntent().getParcelableArrayListExtra("listPath");
        fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("p2pId", p2pId);
        bundle.putInt("type", fileType);
        bundle.putString("path", path);
        // getParcelableArrayListExtra returns an ArrayList, so this cast holds. A missing extra
        // leaves list null, and the fragment then receives a null list.
        bundle.putParcelableArrayList("list", (ArrayList) list);
        // Type 3 gives the video title and type 1 the picture title. Any other type leaves name
        // empty, so the title bar shows blank text.
        if (fileType == 3) {
            name = "视频";
        } else if (fileType == 1) {
            name = "图片";
        }
        bar_title.setText(name);

        NasAlbumFragment nasAlbumFragment = null;
        // isEmpty is true for both null and "", so a missing album id extra falls back to the
        // no-argument constructor.
        if (TextUtils.isEmpty(getAlbumId)) {
            nasAlbumFragment = new NasAlbumFragment();
        } else {
            nasAlbumFragment = new NasAlbumFragment(getAlbumId);
        }
        nasAlbumFragment.setTP(volume_path);
        nasAlbumFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in frame_layout before it adds this one.
        fragmentTransaction.replace(R.id.frame_layout, nasAlbumFragment); // 把创建的fragment添加到Activity的布局中
        fragmentTransaction.commit();


    }


    private void initView() {
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);

        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;

        }
    }
}
