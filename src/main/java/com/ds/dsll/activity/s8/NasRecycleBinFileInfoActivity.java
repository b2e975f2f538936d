/*
 * Shows the details of one recycle-bin entry and lets the user restore it or delete it
 * permanently. The caller passes the entry as the `nas_data` parcelable and its deletion timestamp
 * as `delete_time`. `initView` fills the labels, the days left and the icon from those two extras.
 * `onClick` confirms each action in an `ActionSheet` before sending the single-item list to the
 * client session and closing the screen.
 */
package com.ds.dsll.activity.s8;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.nas.file.NasMediaView;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.utis.DateUtil;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NasRecycleBinFileInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity getActivity;
    public TextView bar_title;
    public ImageView bar_back;
    public TextView tv_file_title_name;
    public NasMediaView img_type;
    public TextView tv_file_type;
    public TextView tv_file_size;
    public TextView tv_del_time;
    public TextView tv_file_name;
    public TextView tv_recover;
    public TextView tv_del;
    public View statusBar;
    public NasFile nas_data;
    /**
     * Holds only `nas_data`, because `recoveryFile` and `deleteFilesInTrash` both take a list.
     */
    public List<NasFile> nasFileList = new ArrayList<>();
    public TextView tv_file_size_title;
    public TextView tv_remaining_time;

    private void initView() {
        statusBar = findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this.getActivity);
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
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

        // Defaults to 0 when the extra is absent, which would make the elapsed time span the whole
        // epoch.
        long delete_time = getIntent().getLongExtra("delete_time", 0);
        // Dereferenced below without a null check, so the caller must always supply this extra.
        nas_data = getIntent().getParcelableExtra("nas_data");

        nasFileList.add(nas_data);

        bar_title.setText("文件信息");
        tv_file_title_name.setText(nas_data.getName());
        // Milliseconds elapsed since deletion.
        long thisTime = System.currentTimeMillis() - delete_time;
        // Subtracts the elapsed time from a 30-day window; the L suffix keeps the product,
        // 2,592,000,000, from overflowing int.
        long l = 30 * 24 * 60 * 60 * 1000L - thisTime;
        // Integer division truncates the days left, e.g. 10.5 days elapsed leaves 19.5 days, shown
        // as 19.
        long day = l / 1000 / 60 / 60/24;
        tv_remaining_time.setText(day+"天");

        tv_del_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", delete_time));
        tv_file_size.setText(FileUtil.getFormatFileSize(getActivity,nas_data.getSize()));
        // Type 7 entries have their size row hidden; the move/copy list opens this same type as a
        // folder.
        if (nas_data.getType() == 7) {
            tv_file_size.setVisibility(View.GONE);
            tv_file_size_title.setVisibility(View.GONE);
        } else {
            tv_file_size.setVisibility(View.VISIBLE);
            tv_file_size_title.setVisibility(View.VISIBLE);
        }
        // Lowercased text after the last dot, e.g. "Report.DOCX" gives "docx"; with no dot,
        // lastIndexOf returns -1, so the whole name is used.
        String type = nas_data.getName().substring(nas_data.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        tv_file_type.setText(type);

        // Types 1 and 3 prefer a preview keyed by the md5 and fall back to a fixed icon when it is
        // empty; types 6 and 7 pick an icon by extension; any other type gets the unknown icon.
        switch (nas_data.getType()) {
            case 1:
                if (TextUtils.isEmpty(nas_data.getMd5()))
                    img_type.setPreView(R.mipmap.ico_nas_image_small);
                else
                    img_type.setPreView(nas_data.getMd5());
                break;
            case 3:

                if (TextUtils.isEmpty(nas_data.getMd5()))
                    img_type.setPreView(R.mipmap.ico_nas_vedio_small);
                else
                    img_type.setPreView(nas_data.getMd5());
                break;
            case 2:
                img_type.setPreView(R.mipmap.ico_nas_home_yinpin);
                break;
            case 5:
                img_type.setPreView(R.mipmap.ico_nas_home_ysb);
                break;
            case 6:
            // Shares the extension lookup with type 6, so a type 7 entry whose name ends in ".pdf"
            // still gets the pdf icon.
            case 7:

                if (type.equals("doc") || type.equals("docx")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_word);
                } else if (type.equals("xls") || type.equals("xlsx")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_exel);

                } else if (type.equals("ppt") || type.equals("pptx")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_ppt);

                } else if (type.equals("xml")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_unknow);

                } else if (type.equals("exe")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_disl);

                } else if (type.equals("pdf")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_pdf);

                } else if (type.equals("txt")
                        || type.equals("log")
                        || type.equals("json")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_txt);

                } else if (type.equals("apk")) {
                    img_type.setPreView(R.mipmap.ico_nas_list_apk);
                } else {
                    img_type.setPreView(R.mipmap.ico_nas_file_small);
                }
                break;
            default:
                img_type.setPreView(R.mipmap.ico_nas_list_unknow);

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_recover: {
                ActionSheet.showSheet(getActivity, "文件恢复后，将会回到文件原来的位置，\n是否恢复文件", "确定", 0xff00bfe7, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        // Only the callback value 200 acts; any other value leaves the screen open
                        // and unchanged.
                        if (whichButton == 200) {
                            SessionManager.getInstance().clientSession.recoveryFile(nasFileList);
                            // The toast and finish follow the call directly; this activity
                            // subscribes to no result events.
                            ToastUtil.getInstance(getActivity, "恢复文件成功").show();
                            finish();
                        }
                    }
                });
            }
            break;
            case R.id.tv_del:
                ActionSheet.showSheet(getActivity, "永久删除后，将该文件将无法找回\n是否删除", "确定删除", 0xffe95362, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 200) {
                            // Removes the single entry from the trash and closes the screen
                            // without showing a message.
                            SessionManager.getInstance().clientSession.deleteFilesInTrash(nasFileList,0);
                            finish();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_recycle_bin_file_info);
        // Must be set before `initView`, which uses it for the status bar height and the size
        // formatting.
        getActivity = this;
        initView();
        Utils.fullScreen(this.getActivity, true);
    }
}
