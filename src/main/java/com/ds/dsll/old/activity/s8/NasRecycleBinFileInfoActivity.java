/*
 * Shows the details of one NAS recycle-bin entry and lets the user restore it or delete it for
 * good. initData reads the entry and its deletion time from the launching intent, fills the views,
 * and keeps the entry in a one-item list. handleClick passes that list to the shared client
 * session once the user confirms in an action sheet, and either confirmed action closes the
 * screen.
 */
package com.ds.dsll.old.activity.s8;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasMediaView;
import com.ds.dsll.product.nas.session.DefaultFileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 回收站文件详细信息
 */
public class NasRecycleBinFileInfoActivity extends BaseActivity implements View.OnClickListener {
    public TextView bar_title;
    public ImageView bar_back;
    /**
     * Holds this activity so the anonymous action-sheet callbacks can use it as their context.
     */
    public Activity getActivity;
    public TextView tv_file_title_name;
    public NasMediaView img_type;
    public TextView tv_file_type;
    public TextView tv_file_size;
    public TextView tv_del_time;
    public TextView tv_file_name;
    public TextView tv_recover;
    public TextView tv_del;
    public TextView tv_file_size_title;
    public TextView tv_remaining_time;
    public NasFile nas_data;
    /**
     * Holds only the entry from the intent, added once in initData, because the session's delete
     * and recovery calls take a list.
     */
    public final List<NasFile> nasFileList = new ArrayList();

    @Override
    public void handleClick(int id) {
        switch (id) {
            case R.id.left_image_view:
            case R.id.center_text_view:
                finish();
                break;
            case R.id.tv_del:
                // Only button code 200 from the sheet acts; any other code leaves the screen open
                // and sends nothing.
                ActionSheet.showSheet(getActivity, "永久删除后，将该文件将无法找回\n是否删除", "确定删除", Color.parseColor("#E95362"), new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 200:
                                // The list goes to the session and the screen closes at once; no
                                // reply is awaited here.
                                SessionManager.getInstance().clientSession.deleteFilesInTrash(nasFileList,0);
                                finish();
                                break;
                            default:
                                break;

                        }

                    }
                });
                break;
            case R.id.tv_recover:
                ActionSheet.showSheet(getActivity, "文件恢复后，将会回到文件原来的位置，\n是否恢复文件", "确定", Color.parseColor("#00bfe7"), new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 200:
                                SessionManager.getInstance().clientSession.recoveryFile(nasFileList);
                                // The success toast is shown straight after the recovery call,
                                // without waiting for any reply.
                                ToastUtil.makeText(getActivity, "恢复文件成功").show();
                                finish();
                                break;
                            default:
                                break;

                        }

                    }
                });
                break;


        }

    }

    @Override
    public void initData() {
        getActivity = this;
        bar_title = (TextView) findViewById(R.id.center_text_view);
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        tv_file_title_name = findViewById(R.id.tv_file_title_name);
        img_type = findViewById(R.id.img_type);
        tv_file_type = findViewById(R.id.tv_file_type);
        tv_file_size = findViewById(R.id.tv_file_size);
        tv_del_time = findViewById(R.id.tv_del_time);
        tv_file_name = findViewById(R.id.tv_file_name);
        tv_recover = findViewById(R.id.tv_recover);
        tv_del = findViewById(R.id.tv_del);
        tv_file_size_title = findViewById(R.id.tv_file_size_title);
        tv_remaining_time = findViewById(R.id.tv_remaining_time);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_recover.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        // Falls back to 0 when the extra is absent, and that 0 is then used for both the date and
        // the countdown below.
        Long delete_time = getIntent().getLongExtra("delete_time", 0);
        nas_data = getIntent().getParcelableExtra("nas_data");
        nasFileList.add(nas_data);
        bar_title.setText("文件信息");
        tv_file_title_name.setText(nas_data.getName());
        // Whole days left of a 30-day window from deletion: 30 days in milliseconds minus the time
        // since deletion, then integer division by the seconds in a day. If the file was deleted
        // 2.5 days ago, 27.5 days remain and are truncated to 27. Between 30 and 31 days it shows
        // 0, and past 31 days it goes negative.
        Long time = (30 * 24 * 60 * 60 * 1000L - (System.currentTimeMillis() - delete_time)) / 1000 / (24*60*60);
        tv_remaining_time.setText(time+"天");
        tv_del_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", delete_time));
        tv_file_size.setText(FileUtil.getFormatFileSize(getActivity, nas_data.getSize()));
        // Type 7 entries hide the size row and its title, and every other type shows both, so
        // visibility is set explicitly on either branch.
        if (nas_data.getType() == 7) {
            tv_file_size.setVisibility(View.GONE);
            tv_file_size_title.setVisibility(View.GONE);
        } else {
            tv_file_size.setVisibility(View.VISIBLE);
            tv_file_size_title.setVisibility(View.VISIBLE);
        }

        // Takes the text after the last dot and lowercases it, so "Photo.JPG" gives "jpg". With no
        // dot, lastIndexOf returns -1 and substring(0) keeps the whole name, so "README" gives
        // "readme".
        String s = nas_data.getName().substring(nas_data.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        tv_file_type.setText(s);
        if (nas_data.getType() == 7) {
            img_type.setPreView(R.mipmap.ico_nas_file_small);
        } else {
            int id = DefaultFileType.getIcons(nas_data.getName());
            img_type.setPreView(id);
        }
        // For types 1 and 3 with a non-empty md5, the md5 preview is set after the icon chosen
        // above, so it is the last preview applied.
        if (!TextUtils.isEmpty(nas_data.getMd5()) && ((nas_data.getType() == 1)||(nas_data.getType() == 3))) {
            img_type.setPreView(nas_data.getMd5());
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_recycle_bin_file_info;
    }


}
