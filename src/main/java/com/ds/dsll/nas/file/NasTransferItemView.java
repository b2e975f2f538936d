/*
 * Binds one TransferHistory row: it shows the name, the date, the formatted size, a progress
 * percentage, pause/resume and delete controls, and a type icon on the nested NasMediaView. The
 * row status comes from the history. A status of 0 is replaced by the session's live status for
 * the history id. The upload button's listener toggles that shared status field between 1 and 0,
 * calling pause with 1301 or resumeSend/resumeDownload depending on direct, and the delete button
 * calls pause with 1302. A direct value of 0 selects upload icons; any other value selects
 * download icons.
 */
package com.ds.dsll.nas.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.DateUtil;

import java.util.Locale;

public class NasTransferItemView extends FrameLayout{
    public Context context;
    public ImageView img_upload;
    public ImageView img_del;
    public TextView progressTv;
    public LinearLayout ll_upload_or_del;
    public TextView file_name;
    public TextView file_time;
    public TextView file_size;
    public NasMediaView nasMediaView;
    /**
     * Shared by setHistory and the click listener, which both reads and rewrites it so the button
     * toggles on each tap without rebinding.
     */
    public int status;
    public NasTransferItemView(Context context) {
        this(context,null);
    }

    public NasTransferItemView(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NasTransferItemView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context , R.layout.item_nas_file_transfer_layout,this);
        progressTv = findViewById(R.id.progress_tv);
        ll_upload_or_del= findViewById(R.id.ll_upload_or_del);
        file_name= findViewById(R.id.file_name);
        file_time= findViewById(R.id.file_time);
        file_size= findViewById(R.id.file_size);
        nasMediaView = findViewById(R.id.thumb);
        img_upload=findViewById(R.id.img_upload);
        img_del=findViewById(R.id.img_del);
        this.context=context;

    }



    public void setHistory(TransferHistory history, int direct) {
        this.status =history.status;
         file_name.setText(history.name);
        file_time.setText(DateUtil.transferLongToDate("yyyy/MM/dd", history.createTime));
        file_size.setText(FileUtil.getFormatFileSize(context,history.total));
        // Only 0 is rechecked against the session; any non-zero stored status is used as is.
        if(status==0){
            status= SessionManager.getInstance().clientSession.getTransferStatus(history.id);
        }

        // When total is 0 or less, the control row's visibility and icon are left as they were
        // from any earlier binding of this view.
        if (history.total>0){
            switch (status){
                case 0:
                    ll_upload_or_del.setVisibility(View.VISIBLE);
                    if (direct == 0) {
                        img_upload.setBackgroundResource(R.mipmap.ico_nas_file_upload);
                    } else {
                        img_upload.setBackgroundResource(R.mipmap.ico_nas_file_download);
                    }
                    break;
                case  1:
                    //传输中
                    ll_upload_or_del.setVisibility(View.VISIBLE);
                    img_upload.setBackgroundResource(R.mipmap.ico_nas_zanting);
                    break;
                // Every status other than 0 or 1 hides the controls with INVISIBLE, which keeps
                // their layout space.
                default:
                    ll_upload_or_del.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Delete goes through the same session pause call as the toggle, distinguished only by
        // code 1302 instead of 1301.
        img_del.setOnClickListener(v -> {
            SessionManager.getInstance().clientSession.pause(1302, direct, history);
        });
        // The listener captures this binding's direct and history, and each setHistory call
        // installs a new one.
        img_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (status == 1) {
                    //已开始 改为暂停
                    if (direct == 0) {
                        img_upload.setBackgroundResource(R.mipmap.ico_nas_file_upload);
                    } else {
                        img_upload.setBackgroundResource(R.mipmap.ico_nas_file_download);
                    }
                    // The status is flipped locally right away, so the next tap resumes without
                    // waiting for the session to report back.
                    status=0;
                    LogUtil.d("pcm", "暂停Path:" + history.dstPath);
                    SessionManager.getInstance().clientSession.pause(1301, direct, history);
                } else if (status == 0) {
                    //暂停
                    LogUtil.d("pcm", "续传Path:" + history.dstPath);

                    img_upload.setBackgroundResource(R.mipmap.ico_nas_zanting);
                    if (direct == 0) {
                        SessionManager.getInstance().clientSession.resumeSend(history);
                    } else {
                        SessionManager.getInstance().clientSession.resumeDownload(history);
                    }
                    status = 1;
                }
            }
        });

        // Reset to visible first because an earlier binding with status 2 may have hidden this
        // text.
        progressTv.setVisibility(VISIBLE);
        if (status==2){
            progressTv.setVisibility(GONE);
        }else if (status==3){
            progressTv.setText("数据错误");
        }else if(history.total>0&&history.transfered>=0){
            // Multiplies before dividing so integer division keeps whole percents, e.g. transfered
            // 512, total 2048 gives 51200/2048 = 25, shown as "25%". If total is 0 or less, or
            // transfered is negative, the previous text is kept.
            progressTv.setText(history.transfered*100/history.total+"%");
        }

        // Types 1, 2, 3 and 5 get fixed icons, 6 and 7 are resolved by file extension, and any
        // other type gets the unknown icon.
        int type=history.type;
        switch (type){
            case 1:
                nasMediaView.setPreView(R.mipmap.ico_nas_home_image);
                break;
            case 2:
                nasMediaView.setPreView(R.mipmap.ico_nas_home_yinpin);
                break;
            case 3:
                nasMediaView.setPreView(R.mipmap.ico_nas_home_shiping);
                break;
            case 5:
                nasMediaView.setPreView(R.mipmap.ico_nas_home_ysb);
                break;
            case 6:
            case 7:
                // 文档类型 word excel pdf ppt
                String name=history.name;
                // Takes the text after the last dot, e.g. "Report.DOCX" gives "docx" after
                // lowercasing. A name with no dot gives lastIndexOf -1, so the whole name is
                // compared.
                String type7=name.substring(name.lastIndexOf(".")+1);
                type7 = type7.toLowerCase(Locale.getDefault());
                if (type7.equals("doc") || type7.equals("docx")) {
                    // word文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_word);
                } else if (type7.equals("xls") || type7.equals("xlsx") || type7.equals("xlt")
                        || type7.equals("xlc") || type7.equals("xla")
                        || type7.equals("xlm") || type7.equals("xlsm")
                        || type7.equals("xlsb")) {
                    // excel文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_exel);
                } else if (type7.equals("ppt") || type7.equals("pptx") || type7.equals("pps")
                        || type7.equals("ppx") || type7.equals("odp")) {
                    // ppt文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_ppt);
                } else if (type7.equals("xml")) {
                    // xml文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                } else if (type7.equals("exe")) {
                    // exe文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_disl);
                } else if (type7.equals("pdf")) {
                    // pdf文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_pdf);
                } else if (type7.equals("txt") || type7.equals("log") || type7.equals("json")
                        || type7.equals("text") || type7.equals("ini")
                        || type7.equals("java") || type7.equals("c") || type7.equals("h")
                        || type7.equals("conf") || type7.equals("bat")) {
                    // txt文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_txt);
                } else if (type7.equals("apk")) {
                    // apk文档类型设置
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_apk);
                } else {
                    // 其它未列举出的文档格式
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                }
                break;
            default:
                nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                break;
        }
    }
}
