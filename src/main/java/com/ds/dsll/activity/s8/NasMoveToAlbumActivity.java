/*
 * Hosts a NasAlbumFragment set up from the launching intent. initData copies the device id, file
 * type, path and parcelable file list into the fragment's arguments. It uses the album-id
 * constructor when an album id was passed and commits the fragment into the layout. The header
 * title follows the file type, and tapping the back arrow or the title closes the screen.
 */
package com.ds.dsll.activity.s8;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;
import com.ds.dsll.nas.file.NasAlbumFragment;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.utis.Utils;

import java.util.ArrayList;
import java.util.List;

public class NasMoveToAlbumActivity extends AppCompatActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    public FrameLayout frame_layout;
    public ImageView bar_back;
    public TextView bar_title;
    public String p2pId="";
    public String name="";
    public String getAlbumId="";
    public String path ="",volume_path="";
    public int fileType;
    public int id;
    public List<NasFile> list;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_move_to_album);
        // initView must run before initData, because initData writes into bar_title, which is null
        // until findViewById assigns it.
        initView();
        initData();
        Utils.fullScreen(this,true);
    }
    private void initView() {
        // Sets the placeholder view's height to the status bar height that Utils reports.
        findViewById(R.id.statusBarView ).getLayoutParams().height = Utils.getStatusBarHeight(this);
        frame_layout = findViewById(R.id.record_container);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

    }
    private void initData() {
        p2pId = getIntent().getStringExtra("p2pId");
        getAlbumId = getIntent().getStringExtra("getAlbumId");
        path = getIntent().getStringExtra("path");
        volume_path = getIntent().getStringExtra("volume_path");
        fileType = getIntent().getIntExtra("type",0);
        // The file list arrives under the key listPath but is passed to the fragment under list;
        // it is null if the extra was absent.
        list= getIntent().getParcelableArrayListExtra("listPath");
        fragmentManager =getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("p2pId",p2pId);
        bundle.putInt("type",fileType);
        bundle.putString("path",path);
        bundle.putParcelableArrayList("list", (ArrayList) list);
        // Types 3 and 1 each get their own title string; any other type leaves name as the empty
        // string, so the title is blank.
        if(fileType ==3){
            name="视频";
        }
        else if(fileType == 1){
            name="图片";
        }
        bar_title.setText(name);
        NasAlbumFragment fragmentA;
        // isEmpty is also true for a missing extra (null), so a launch without getAlbumId uses the
        // no-argument constructor.
        if (TextUtils.isEmpty(getAlbumId)){
            fragmentA= new NasAlbumFragment();
        }else {
            fragmentA= new NasAlbumFragment(getAlbumId);
        }
        // The volume path goes through a setter rather than the arguments Bundle, and it is set
        // before the transaction commits.
        fragmentA.setTP(volume_path);
        fragmentA.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in that container before it adds this one.
        transaction.replace(R.id.frame_layout,fragmentA);
        transaction.commit();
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
