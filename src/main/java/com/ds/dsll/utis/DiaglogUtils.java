/*
 * Builds and shows the app's bottom sheets and centred pop-ups as Android Dialogs, plus two small
 * helpers: one picks a file-type icon and one highlights a filter chip. Each builder follows the
 * same path. It inflates a layout into a Dialog with the ActionSheet style, looks up its views,
 * fills in the text it was passed, and wires click listeners. It then sets the window gravity and
 * offset, attaches the content, shows the dialog and returns it so the caller can dismiss it
 * early. Choices go back through the nested callback interfaces, mostly as 200 for confirm and 100
 * for cancel or the alternative. Several dialogs hold the choice made between a tap and the
 * confirm press in static fields, and every dialog of that kind shares those fields.
 */
package com.ds.dsll.utis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.adapter.StorageDialogAdapter;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.view.CircleImageview;
import com.ds.dsll.view.MyTimerTick;
import com.ds.dsll.view.MyTimerTick2;
import com.necer.calendar.EmuiCalendar;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Only static members, so the class is never instantiated. Every dialog is created against the
 * Context passed in and exists only until it is dismissed.
 */
public class DiaglogUtils {

    /**
     * These are the result codes the dialogs hand to their callbacks. Most listeners below pass
     * the literals 200, 100 and 300 rather than these names, but the values are the same.
     */
    public static final int CANCEL = 100;//取消
    public static final int CONFIRM = 200;//确定
    public static final int SHARE = 300;  //分享
    /**
     * These three values are passed to the callback by showUpLoadFileDialog, one for each upload
     * row. They are consecutive after SHARE, so a receiver can switch on all four without a clash.
     */
    public static final int File = 301;  //文件
    public static final int IMAGE = 302;  //图片
    public static final int VIDEO = 303;  //视频
    /**
     * Holds the level picked in showVolumeDiaglog between a row tap and the confirm press. It is
     * seeded from the volume argument each time that dialog opens.
     */
    public static int int_volume = 0;  //音量
    /**
     * Written only by setBackGroundImg, with the trimmed label of the highlighted chip.
     * showAlbumTypeDiaglog sends it on confirm, so it can still hold a label from an earlier
     * dialog when the incoming type matched no chip.
     */
    public static String typename = "";  //相册记录类型
    /**
     * Two-digit code from showSensitivityDiaglog: "00" for low, "01" for medium, "02" for high. It
     * is only overwritten when the incoming value is "0", "1" or "2", so any other input keeps
     * whatever the last dialog left here.
     */
    public static String str_sensitivity = "01";  //灵敏度
    /**
     * Share-duration choice of ShareLinkTimeDialog: 0, 1 or 2 for the 3-, 7- and 14-day rows.
     * ShareLinkSuccessDialog reads the same three codes, as strings, to print the duration.
     */
    public static int timeType = 0;  //时间类型


    public interface OnMediaSelected {

        /**
         * The first argument is 200, 100 or 300 and the second is free text. showMediaDialog sends
         * 200 with the trimmed input. The photo-info dialogs send 200 with the file extension for
         * rename, 100 with "" for move, and 300 with "" for share.
         */
        void onClick(int code, String type);

    }

    //选择音量
    public interface OnVolumeListSelected {

        /**
         * The second argument differs by caller. showVolumeDiaglog passes a volume level, or -1 on
         * cancel. selectStorageDialog passes the tapped row position. ShareLinkTimeDialog passes
         * timeType.
         */
        void onClick(int code, int int_volume);
    }

    //p2p连接弹窗回调
    public interface OnP2PSlected {

        /**
         * showP2PSlectedDiaglog sends 200 when the user chooses to continue and 100 when the user
         * chooses to stop.
         */
        void onClick(int code);

    }

    //链接设备提示
    public interface OnConnectSlected {


        /**
         * There is no argument because showConnectDialog and SmsTipsServiceDialog each have only
         * one action that reports back.
         */
        void onClick();

    }

    //创建删除模式弹窗
    public interface OnSelectDeletionModeSelected {


        /**
         * Shared by two dialogs. SelectDeletionModeDialog sends 200 or 100 depending on which
         * option row is marked. showUpLoadFileDialog sends File, IMAGE or VIDEO.
         */
        void onClick(int code);

    }

    //接收设备回调事件
    public interface OnReceiverSelected {


        /**
         * ReceiverDialog sends 200 for accept and 100 for refuse. showSheet reuses this interface
         * and sends only 200, from its action button.
         */
        void onClick(int code);

    }


    //升级固件
    public interface OnUpgradeFirmwareSelected {


        /**
         * Only the upgrade button calls this, always with 200. Ignoring the update closes the
         * dialog without any callback.
         */
        void onClick(int code);

    }

    //相册日历弹窗
    public interface OnAlbumSlected {


        /**
         * The text is either the chip label from showAlbumTypeDiaglog or the date shown in
         * showAlbumCalendarDiaglog. Both send it with code 200 from their confirm button.
         */
        void onClick(int code, String text);

    }

    //灵敏度
    public interface OnSensitivityListSelected {


        /**
         * showSensitivityDiaglog sends 200 with the marked code on confirm. On cancel it sends 100
         * with "01", whatever row was marked.
         */
        void onClick(int code, String sensitivity);

    }

    public interface OnMediaSelected2 {


        void onClick(int code, String text, Dialog dialog);

    }

    //分享设备时候的回调弹窗
    public interface OnShareDeviceAddUserSelected {


        /**
         * Called only after the trimmed phone text passes RegexUtils.isMobileExact. consent is the
         * checkbox state at the moment of the tap.
         */
        void onClick(String phone, boolean consent);

    }


    /**
     * 通用提示弹窗
     *
     * @param context
     * @return
     */
    public static Dialog showSheet(final Context context, String tipStr, String deviceName, String resetConnect, int color, final OnReceiverSelected onReceiverSelected) {
        // Generic tip sheet with a message, a name line, one action button and a cancel button.
        // Only the action button reaches the callback.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_tip_layout, null);
        // A minimum width far beyond any screen makes the content ask for the full width the
        // dialog window allows. Every sheet below uses the same value except two, which pass
        // getWidth().
        layout.setMinimumWidth(10000);

        TextView picTextView = (TextView) layout.findViewById(R.id.picTextView);

        TextView tvName = (TextView) layout.findViewById(R.id.tv_tip_msg);

        picTextView.setText(tipStr);

        tvName.setText(deviceName);

        TextView camTextView = (android.widget.TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (android.widget.TextView) layout.findViewById(R.id.cancelTextView);

        camTextView.setText(resetConnect);

        // A color of 0 means keep the layout's own text color, since 0 is never applied here.
        if (color != 0) {
            camTextView.setTextColor(color);
        }

        camTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the receiver still sees the dialog as
                // showing while it handles the 200.
                onReceiverSelected.onClick(200);
                dialog.dismiss();

            }
        });

        // Cancel only closes the sheet. A caller that needs to know about a cancel gets nothing
        // from this button.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        // lp is the window's own attribute object from getAttributes. Passing it back here makes
        // the changed gravity and offset take effect on the window.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        // The dialog is shown before it is returned, so the caller gets a live dialog it can keep
        // and dismiss later.
        dialog.show();
        return dialog;
    }


    /**
     * 选择删除模式
     *
     * @param context
     * @return
     */
    public static Dialog SelectDeletionModeDialog(Context context, String title, int color, final OnSelectDeletionModeSelected onSelectDeletionModeSelected) {
        // Two-option picker for a deletion mode. The choice exists only as which of the two check
        // images is visible.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_del_mode_sheet, null);
        layout.setMinimumWidth(10000);

        TextView camTextView = (android.widget.TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (android.widget.TextView) layout.findViewById(R.id.cancelTextView);

        LinearLayout tv_layout1 = (LinearLayout) layout.findViewById(R.id.tv_layout1);
        LinearLayout tv_layout2 = (LinearLayout) layout.findViewById(R.id.tv_layout2);

        ImageView img_1 = (ImageView) layout.findViewById(R.id.img_1);
        ImageView img_2 = (ImageView) layout.findViewById(R.id.img_2);


        camTextView.setText(title);

        if (color != 0) {
            camTextView.setTextColor(color);
        }

        // Tapping a row shows its mark and hides the other one, so at most one mark is visible
        // after any tap. Before any tap, the marks are as the layout defines them.
        tv_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img_1.setVisibility(View.VISIBLE);
                img_2.setVisibility(View.INVISIBLE);

            }
        });

        tv_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                img_1.setVisibility(View.INVISIBLE);
                img_2.setVisibility(View.VISIBLE);


            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        //确定
        camTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The result comes from the visibility of img_1 alone. If option one is marked,
                // the callback gets 200. If option two is marked, or neither mark is visible, it
                // gets 100.
                if (img_1.getVisibility() == View.VISIBLE) {
                    onSelectDeletionModeSelected.onClick(200);
                } else {
                    onSelectDeletionModeSelected.onClick(100);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 弹窗提示防开锁触发
     *
     * @param context
     * @return
     */
    public static Dialog OpenLockResponse(Context context) {
        // Image-only notice with no callback. A tap anywhere on the content closes it, and so does
        // the timer started after show.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.img_openlock_response_layout, null);
        layout.setMinimumWidth(10000);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();


        // The listener sits on the root layout, so any tap inside the content that no child
        // consumes dismisses the dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        // create() runs the dialog's setup before show(). show() would also do this itself if it
        // had not run yet.
        dialog.create();
        dialog.show();

        // MyTimerTick is given 3000 and 1000 as well as the dialog and is started after show().
        // When its listener fires, the dialog is dismissed, so the notice closes without any user
        // action.
        MyTimerTick myTimerTick = new MyTimerTick(3000, 1000, dialog);
        myTimerTick.start();
        myTimerTick.setOnListener(new MyTimerTick.OnMyListener() {
            @Override
            public void myListener() {

                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 弹窗提示防开锁配置
     *
     * @param context
     * @return
     */
    public static Dialog OpenLockError(Context context) {
        // Error notice whose only button is OK, which just closes it. No result is reported to the
        // caller.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.img_openlock_error_layout, null);//自己的xml文件
        layout.setMinimumWidth(10000);

        android.widget.TextView tv_ok = (android.widget.TextView) layout.findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.create();
        dialog.show();
        return dialog;
    }

    /**
     * 升级固件
     *
     * @param context
     * @return
     */
    public static Dialog UpgradeFirmwareDialog(final Context context, String version, String resUrl, final OnUpgradeFirmwareSelected onUpgradeFirmwareSelected) {
        // Firmware prompt showing the new version and a message. Only the upgrade button calls
        // back.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_upgrade_firmware_layout, null);
        // getWidth() is 0 on a freshly inflated view that has not been laid out, so this sets no
        // real minimum. The sheet's width comes from the layout and window instead.
        layout.setMinimumWidth(layout.getWidth());
        android.widget.TextView tv_version = (android.widget.TextView) layout.findViewById(R.id.tv_version);
        android.widget.TextView tv_msg = (android.widget.TextView) layout.findViewById(R.id.tv_msg);
        android.widget.TextView tv_goto_upgrade = (android.widget.TextView) layout.findViewById(R.id.tv_goto_upgrade);
        android.widget.TextView tv_ignore = (android.widget.TextView) layout.findViewById(R.id.tv_ignore);

        // The version string is appended after a fixed label. A null version would appear as the
        // text "null" after the label.
        tv_version.setText("最新固件版本：" + version);
        // The resUrl argument is shown as the body text of the message line.
        tv_msg.setText(resUrl);

        tv_goto_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports 200 before dismissing, so the caller can start the upgrade while the
                // dialog is still attached.
                onUpgradeFirmwareSelected.onClick(200);
                dialog.dismiss();
            }
        });

        // Ignore closes silently, and so does a touch outside. Neither reaches the callback.
        tv_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // Unlike the -1000 used by most sheets here, this one uses a small positive offset from
        // the bottom edge.
        lp.y = 100;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 提示弹窗
     *
     * @param context
     * @return
     */
    public static Dialog TipsDialog(Context context, String title, String content, String bt_content, int color) {
        // Centred one-button notice. Its only button closes it, and it has no callback.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_title_tips_layout, null);
        layout.setMinimumWidth(10000);

        android.widget.TextView tv_title = (android.widget.TextView) layout.findViewById(R.id.tv_title);
        android.widget.TextView tv_content = (android.widget.TextView) layout.findViewById(R.id.tv_content);
        android.widget.TextView tv_confirm = (android.widget.TextView) layout.findViewById(R.id.tv_confirm);

        tv_title.setText(title);
        tv_content.setText(content);
        tv_confirm.setText(bt_content);
        // Unlike showSheet, the color is applied without a zero check, so the caller always
        // decides the button text color.
        tv_confirm.setTextColor(color);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // CENTER gravity with zero offsets places this notice in the middle of the screen rather
        // than at the bottom.
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * Copies text and shows a short toast confirming the copy.
     */
    public static void copyTextToClipboard(Activity activity, String text) {

        // The work is posted to the activity's UI thread, so a caller on a background thread can
        // use this too. The toast needs that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                // "playerId" is only the clip's label. The copied content is the text argument.
                ClipData clipData = ClipData.newPlainText("playerId", text);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 弹窗提示链接
     *
     * @param context
     * @return
     */
    public static Dialog ShareLinkSuccessDialog(Activity context, String extractedCode, String text, String time) {
        // Shows a finished share link with its extraction code and how long it stays valid, with
        // copy and close buttons.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share_link_success, null);
        layout.setMinimumWidth(10000);

        android.widget.TextView tv_link = (android.widget.TextView) layout.findViewById(R.id.tv_link);
        android.widget.TextView tv_copy = (android.widget.TextView) layout.findViewById(R.id.tv_copy);
        android.widget.TextView tv_extractedCode = (android.widget.TextView) layout.findViewById(R.id.tv_extractedCode);
        android.widget.TextView tv_time = (android.widget.TextView) layout.findViewById(R.id.tv_time);
        android.widget.TextView tv_commit = (android.widget.TextView) layout.findViewById(R.id.tv_commit);

        tv_link.setText(text);
        tv_extractedCode.setText(extractedCode);
        // time uses the same codes as timeType: "0" gives 3 days, "1" gives 7, "2" gives 14. Any
        // other value leaves the layout's own text. A null time throws a NullPointerException
        // here.
        if (time.equals("0")) {
            tv_time.setText("3天");
        } else if (time.equals("1")) {
            tv_time.setText("7天");
        } else if (time.equals("2")) {
            tv_time.setText("14天");
        }

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();


            }
        });

        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The copied text is a fixed prefix, the link, a newline, a label and the
                // extraction code. For example, link L and code C produce two lines, one ending in
                // L and one ending in C.
                copyTextToClipboard(context, "【示例公司】文件分享:" + text + "\n" + "提取码:" + extractedCode);
                dialog.dismiss();

            }
        });


        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        // Outside touches do not close this sheet. Only the close and copy buttons, or the back
        // key, dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * 字符串带左侧的图标
     */
    public static void setTextDrawable(Context context, String filePath, TextView textView) {
        //如果是视频
        if (filePath.equals("asf") || filePath.equals("wmv") || filePath.equals("rm") || filePath.equals("rmvb") || filePath.equals("mpg") || filePath.equals("mkv") || filePath.equals("avi") || filePath.equals("mp4") || filePath.equals("m4v") || filePath.equals("flv") || filePath.equals("mov")) {
            // The argument must already be a bare lowercase extension, because each test is an
            // exact, case-sensitive equals. The callers below derive it with lastIndexOf and
            // toLowerCase(Locale.getDefault()). Branches are tried in order, so the first matching
            // group decides the icon.
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_vedio_small, textView);

        } else if (filePath.equals("png") || filePath.equals("jpg") || filePath.equals("bmp") || filePath.equals("gif") || filePath.equals("jpeg") || filePath.equals("heic")) {
            //如果是照片
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_image_small, textView);

        } else if (filePath.equals("doc") || filePath.equals("docx")) {
            //word
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_word, textView);

        } else if (filePath.equals("xls") || filePath.equals("xlsx") || filePath.equals("xlt") || filePath.equals("xlc") || filePath.equals("xla") || filePath.equals("xlm") || filePath.equals("xlsm") || filePath.equals("xlsb")) {
            //excel
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_exel, textView);

        } else if (filePath.equals("ppt") || filePath.equals("pptx") || filePath.equals("pps") || filePath.equals("ppx") || filePath.equals("odp")) {
            //ppt
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_ppt, textView);

        } else if (filePath.equals("xml")) {
            //xml
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_unknow, textView);

        } else if (filePath.equals("exe")) {
            //exe
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_disl, textView);

        } else if (filePath.equals("pdf")) {
            //pdf
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_pdf, textView);

        } else if (filePath.equals("txt") || filePath.equals("log") || filePath.equals("json") || filePath.equals("text") || filePath.equals("ini") || filePath.equals("java") || filePath.equals("c") || filePath.equals("h") || filePath.equals("conf") || filePath.equals("bat")) {
            //txt
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_txt, textView);

        } else if (filePath.equals("apk")) {
            //apk
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_list_apk, textView);

        } else if (filePath.equals("mp3") || filePath.equals("mid") || filePath.equals("midi") || filePath.equals("rmi") || filePath.equals("wav") || filePath.equals("amr")
                || filePath.equals("ogg") || filePath.equals("x-ogg") || filePath.equals("m4a") || filePath.equals("aac") || filePath.equals("wma") || filePath.equals("qcp")
                || filePath.equals("ra") || filePath.equals("ram") || filePath.equals("m3u") || filePath.equals("aif") || filePath.equals("aiff") || filePath.equals("aifc") || filePath.equals("flac") || filePath.equals("ape")) {
            //mp3
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_home_yinpin, textView);

        } else if (filePath.equals("zip") || filePath.equals("tar") || filePath.equals("gz") || filePath.equals("rar") || filePath.equals("cab") || filePath.equals("esi") || filePath.equals("7z") || filePath.equals("iso") || filePath.equals("jar")) {
            //zip
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_home_ysb, textView);


        } else {
            // Anything not in the lists above gets the generic file icon. This includes an
            // extension that still has uppercase letters and a whole name that has no dot.
            TextDrawableUtil.setLeftDrawalbes(context, 20, R.mipmap.ico_nas_file_small, textView);

        }

    }


    /**
     * 选择存储方式
     *
     * @param context
     * @return
     */
    public static Dialog selectStorageDialog(final Context context, List<StorageBean.Volume> volumes, String volume, final DiaglogUtils.OnVolumeListSelected onVolumeListSelected) {
        // Single-choice list of storage volumes. Tapping a row reports it at once, with no
        // separate confirm button.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_storage_layout, null);
        layout.setMinimumWidth(10000);


        android.widget.TextView tv_title = (android.widget.TextView) layout.findViewById(R.id.tv_title);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // A span count of 1 turns the grid manager into a plain one-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        StorageDialogAdapter adapter = new StorageDialogAdapter(context);
        recyclerView.setAdapter(adapter);
        // Both the list and the current volume go to the adapter, which receives the current
        // selection together with the rows.
        adapter.setData(volumes, volume);

        adapter.setOnMyItemClickListener(new StorageDialogAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position) {

                // The second argument is the adapter position, not a volume value. The caller maps
                // it back into its own volumes list.
                onVolumeListSelected.onClick(200, position);
                dialog.dismiss();

            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 选择音量弹窗
     *
     * @param context
     * @return
     */
    public static Dialog showVolumeDiaglog(Context context, String title, int volume, final OnVolumeListSelected onVolumeListSelected, DialogInterface.OnCancelListener onCancelListener) {

        // Four-level volume picker: mute, low, medium and high. The marked level is kept in the
        // static int_volume until the user confirms.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_volume_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);//取消
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);

        TextView tv_sure = (TextView) layout.findViewById(R.id.tv_sure);//确定

        LinearLayout tv_yl_gao = (LinearLayout) layout.findViewById(R.id.tv_yl_gao);//高

        LinearLayout tv_yl_zhong = (LinearLayout) layout.findViewById(R.id.tv_yl_zhong);//中


        LinearLayout tv_yl_di = (LinearLayout) layout.findViewById(R.id.tv_yl_di);//低

        LinearLayout tv_yl_0 = (LinearLayout) layout.findViewById(R.id.tv_yl_0);//静音

        ImageView img_0 = (ImageView) layout.findViewById(R.id.img_0);//静音
        ImageView img_di = (ImageView) layout.findViewById(R.id.img_di);//低
        ImageView img_zhong = (ImageView) layout.findViewById(R.id.img_zhong);//中
        ImageView img_gao = (ImageView) layout.findViewById(R.id.img_gao);//高


        // The current volume selects which mark to show: 1 to 5 marks low, 6 to 10 medium, 11 to
        // 15 high, and 0 mute. A negative value or one above 15 marks nothing. For example, 7
        // falls in the 6 to 10 range and marks medium.
        if (volume <= 5 && volume > 0) {

            img_di.setVisibility(View.VISIBLE);
        } else if (volume > 5 && volume <= 10) {

            img_zhong.setVisibility(View.VISIBLE);
        } else if (volume > 10 && volume <= 15) {
            img_gao.setVisibility(View.VISIBLE);
        } else if (volume == 0) {
            img_0.setVisibility(View.VISIBLE);
        }

        // The starting volume is kept unchanged. Confirming without a tap reports the original
        // value, so an incoming 7 is reported as 7, not 10.
        int_volume = volume;

        tv_yl_gao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap replaces the value with that row's fixed level: 15 for high here, 10
                // for medium, 5 for low and 0 for mute.
                int_volume = 15;
                img_gao.setVisibility(View.VISIBLE);
                img_zhong.setVisibility(View.INVISIBLE);
                img_di.setVisibility(View.INVISIBLE);
                img_0.setVisibility(View.INVISIBLE);


            }
        });


        tv_yl_zhong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int_volume = 10;
                img_gao.setVisibility(View.INVISIBLE);
                img_zhong.setVisibility(View.VISIBLE);
                img_di.setVisibility(View.INVISIBLE);
                img_0.setVisibility(View.INVISIBLE);


            }
        });

        tv_yl_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_volume = 5;
                img_gao.setVisibility(View.INVISIBLE);
                img_zhong.setVisibility(View.INVISIBLE);
                img_di.setVisibility(View.VISIBLE);
                img_0.setVisibility(View.INVISIBLE);


            }
        });


        tv_yl_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_volume = 0;
                img_gao.setVisibility(View.INVISIBLE);
                img_zhong.setVisibility(View.INVISIBLE);
                img_di.setVisibility(View.INVISIBLE);
                img_0.setVisibility(View.VISIBLE);

            }
        });


        tv_title.setText(title);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Cancel reports -1 as the volume, a value no row can produce, so the receiver can
                // tell a cancel apart from a level.
                onVolumeListSelected.onClick(100, -1);
                dialog.dismiss();
            }
        });


        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value sent is read from the static field at tap time. Another volume dialog
                // opened since then would have overwritten it.
                onVolumeListSelected.onClick(200, int_volume);
                dialog.dismiss();


            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        // A touch outside or the back key cancels the dialog. That goes only to this optional
        // listener, never to onVolumeListSelected.
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 修改备注弹窗
     *
     * @param context
     * @return
     */
    public static Dialog showMediaDialog(final Context context, String message, String selected, int color, final OnMediaSelected onMediaSelected) {

        // One-line text entry sheet with a title, a confirm button and a cancel button. It is used
        // for edits such as remarks or renames.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_edit_msg_layout2, null);
        layout.setMinimumWidth(10000);

        TextView tv_title = (TextView) layout.findViewById(R.id.picTextView);
        TextView tv_confirm = (android.widget.TextView) layout.findViewById(R.id.camTextView);
        TextView tv_cancel = (android.widget.TextView) layout.findViewById(R.id.cancelTextView);
        EditText edit_phone_msg = (EditText) layout.findViewById(R.id.edit_phone_msg);

        // The keyboard stays hidden when the sheet opens. While it is up, the window is resized
        // rather than covered.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // The special title "重命名1" is shown as "重命名" and also keeps the dialog open after a valid
        // confirm. In that case the caller closes it through the returned Dialog.
        if (message.equals("重命名1")) {
            tv_title.setText("重命名");
        } else {
            tv_title.setText(message);
        }


        tv_confirm.setText(selected);

        tv_confirm.setTextColor(color);


        tv_confirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // The input is trimmed before it is checked, so text made only of spaces counts as
                // empty and never reaches the callback.
                if (edit_phone_msg.getText().toString().trim().length() > 0) {

                    onMediaSelected.onClick(200, edit_phone_msg.getText().toString().trim());
                    // The message is compared again at tap time. Every title other than "重命名1"
                    // closes the sheet right after the callback.
                    if (!message.equals("重命名1")) {
                        dialog.dismiss();
                    }
                } else {
                    // The error toast reuses the displayed title as a prefix, so it names the
                    // field the user was editing.
                    Toast.makeText(context, tv_title.getText().toString() + "内容不能为空", Toast.LENGTH_SHORT).show();

                }


            }
        });

        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                dialog.dismiss();


            }
        });

        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 接受分享设备的弹窗
     *
     * @param context
     * @return
     */
    public static Dialog ReceiverDialog(final Context context, String message, String selected, String username, String imgUrl, final OnReceiverSelected onReceiverSelected) {


        // Invitation to accept a shared device. It shows the sharer's name, avatar and device,
        // with accept, refuse and two plain close controls.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_receiver_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_dismiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        TextView tv_Overlook = (TextView) layout.findViewById(R.id.tv_overlook);
        TextView tv_refuse = (android.widget.TextView) layout.findViewById(R.id.tv_refuse);
        TextView tv_accept = (android.widget.TextView) layout.findViewById(R.id.tv_accept);

        android.widget.TextView tv_inviter_device_name = (android.widget.TextView) layout.findViewById(R.id.tv_inviter_device_name);
        android.widget.TextView tv_inviter = (android.widget.TextView) layout.findViewById(R.id.tv_inviter);


        CircleImageview imgInviter = (CircleImageview) layout.findViewById(R.id.img_inviter);

        tv_title.setText(message);

        tv_inviter_device_name.setText(selected);
        tv_inviter.setText(username);


        // Glide loads the avatar asynchronously and shows the default user icon if the load fails.
        // The context must still be valid for Glide when this call runs.
        Glide.with(context).load(imgUrl).error(R.mipmap.ic_dss_user).into(imgInviter);

        // Both this control and the ignore control below only dismiss, so the caller gets no
        // result from them.
        tv_dismiss.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();


            }
        });


        tv_Overlook.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();


            }
        });

        tv_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Accept reports 200 before dismissing. Refuse, below, reports 100 in the same
                // order.
                onReceiverSelected.onClick(200);
                dialog.dismiss();
            }
        });

        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                onReceiverSelected.onClick(100);
                dialog.dismiss();

            }
        });


        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.setCancelable(true);

        dialog.create();
        dialog.show();

        return dialog;
    }


    /**
     * 连接提示弹窗
     *
     * @param context
     * @return
     */
    public static Dialog showConnectDialog(final Context context, String message, final OnConnectSlected onConnectSlected) {

        // Prompt before connecting to a device. Its only control is the message text itself.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.img_prepare_connect_ble, null);
        layout.setMinimumWidth(10000);

        TextView tv_be_ready = (TextView) layout.findViewById(R.id.tv_be_ready);


        tv_be_ready.setText(message);

        tv_be_ready.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onConnectSlected.onClick();
                dialog.dismiss();


            }
        });


        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, but this later call
        // turns that off again. As a result, neither the back key nor an outside touch closes the
        // dialog, and only tapping the message does, which always reports through the callback.
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();

        return dialog;
    }


    /**
     * 选择灵敏度
     *
     * @param context
     * @return
     */
    public static Dialog showSensitivityDiaglog(Context context, String title, String sensitivity, final OnSensitivityListSelected onVolumeListSelected, DialogInterface.OnCancelListener onCancelListener) {

        // Three-level sensitivity picker. It works like the volume picker, but the value is a
        // two-digit string held in the static str_sensitivity.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_sensitivity_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);//取消
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);

        TextView tv_sure = (TextView) layout.findViewById(R.id.tv_sure);//确定

        LinearLayout tv_yl_gao = (LinearLayout) layout.findViewById(R.id.tv_yl_gao);//高

        LinearLayout tv_yl_zhong = (LinearLayout) layout.findViewById(R.id.tv_yl_zhong);//中


        LinearLayout tv_yl_di = (LinearLayout) layout.findViewById(R.id.tv_yl_di);//低


        ImageView img_di = (ImageView) layout.findViewById(R.id.img_di);//低
        ImageView img_zhong = (ImageView) layout.findViewById(R.id.img_zhong);//中
        ImageView img_gao = (ImageView) layout.findViewById(R.id.img_gao);//高


        // Incoming "0", "1" and "2" become "00", "01" and "02" and mark low, medium or high. Any
        // other value marks nothing and leaves str_sensitivity as an earlier dialog set it. A null
        // value throws a NullPointerException.
        if (sensitivity.equals("0")) {
            str_sensitivity = "00";
            img_di.setVisibility(View.VISIBLE);
        } else if (sensitivity.equals("1")) {
            str_sensitivity = "01";
            img_zhong.setVisibility(View.VISIBLE);
        } else if (sensitivity.equals("2")) {
            str_sensitivity = "02";
            img_gao.setVisibility(View.VISIBLE);
        }


        tv_yl_gao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row tap stores that row's code and shows only that row's mark. The three
                // listeners together keep exactly one mark visible after a tap.
                str_sensitivity = "02";
                img_gao.setVisibility(View.VISIBLE);
                img_zhong.setVisibility(View.INVISIBLE);
                img_di.setVisibility(View.INVISIBLE);


            }
        });


        tv_yl_zhong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_sensitivity = "01";
                img_gao.setVisibility(View.INVISIBLE);
                img_zhong.setVisibility(View.VISIBLE);
                img_di.setVisibility(View.INVISIBLE);


            }
        });

        tv_yl_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_sensitivity = "00";
                img_gao.setVisibility(View.INVISIBLE);
                img_zhong.setVisibility(View.INVISIBLE);
                img_di.setVisibility(View.VISIBLE);


            }
        });


        tv_title.setText(title);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel always sends "01", whatever row was marked. The receiver has to check the
                // code, not the string, to detect a cancel.
                onVolumeListSelected.onClick(100, "01");
                dialog.dismiss();
            }
        });


        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the volume dialog, this reads the shared static at tap time rather than a
                // value captured when the dialog was built.
                onVolumeListSelected.onClick(200, str_sensitivity);
                dialog.dismiss();


            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 显示上传文件选择弹窗
     *
     * @param context
     * @return
     */
    public static Dialog showUpLoadFileDialog(final Context context, final OnSelectDeletionModeSelected onSelected) {
        // Three-choice upload sheet. Each row reports its own code and closes the sheet.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_upload_file_layout, null);
        layout.setMinimumWidth(10000);

        android.widget.TextView tv_upload_video = (android.widget.TextView) layout.findViewById(R.id.tv_upload_video);
        android.widget.TextView tv_upload_image = (android.widget.TextView) layout.findViewById(R.id.tv_upload_image);
        android.widget.TextView tv_upload_file = (android.widget.TextView) layout.findViewById(R.id.tv_upload_file);


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        tv_upload_file.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // File, IMAGE and VIDEO reach the receiver through the same interface the
                // deletion-mode dialog uses. A receiver shared by both must tell 301 to 303 apart
                // from 100 and 200.
                onSelected.onClick(File);
                dialog.dismiss();
            }
        });

        tv_upload_image.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onSelected.onClick(IMAGE);
                dialog.dismiss();
            }
        });
        tv_upload_video.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onSelected.onClick(VIDEO);
                dialog.dismiss();
            }
        });
        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 显示p2p链接dialog
     *
     * @param context
     * @return
     */
    public static Dialog showP2PSlectedDiaglog(Context context, final OnP2PSlected onP2PSlected, DialogInterface.OnCancelListener onCancelListener) {

        // Centred prompt asking whether to keep a peer-to-peer session, with a countdown shown on
        // screen.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_p2p_show_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_continue = (TextView) layout.findViewById(R.id.tv_continue);//继续
        TextView tv_stop = (TextView) layout.findViewById(R.id.tv_stop);//断开

        TextView tv_timer_time = (TextView) layout.findViewById(R.id.tv_timer_time);//倒计时


        // MyTimerTick2 is given the countdown TextView, 15 * 1000 = 15000 and 1000, as well as the
        // dialog. It is started before show(), and what it does at the end is up to that class.
        MyTimerTick2 timerTick = new MyTimerTick2(tv_timer_time, 15 * 1000, 1000, dialog);
        timerTick.start();


        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue reports 200 and stop reports 100. Both dismiss afterwards, and neither
                // touches timerTick.
                onP2PSlected.onClick(200);
                dialog.dismiss();
            }
        });


        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onP2PSlected.onClick(100);
                dialog.dismiss();

            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // CENTER gravity, but it keeps the same y offset as the bottom sheets.
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 分享设备添加用户。
     *
     * @param context
     * @return
     */
    public static Dialog ShareDeviceAddUserDialog(Context context, final OnShareDeviceAddUserSelected onShareDeviceAddUserSelected) {


        // Asks for a phone number to share a device with and a consent checkbox. It validates the
        // number before reporting.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share_device_add_user_layout, null);
        layout.setMinimumWidth(10000);

        EditText edit_phone = (EditText) layout.findViewById(R.id.edit_phone);
        CheckBox chekbox_consent = (CheckBox) layout.findViewById(R.id.chekbox_consent);

        android.widget.TextView tv_dismiss = (android.widget.TextView) layout.findViewById(R.id.tv_dissmiss);
        android.widget.TextView tv_ok = (android.widget.TextView) layout.findViewById(R.id.tv_ok);
        android.widget.TextView tv_error_tip = (android.widget.TextView) layout.findViewById(R.id.tv_error_tip);


        // Clearing these two flags lets the dialog window take focus and show the soft keyboard
        // for the phone field.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        tv_dismiss.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();


            }
        });


        tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                LogUtil.e("===分享的手机号是：" + edit_phone.getText().toString().trim());
                LogUtil.e("===分享的设备是否分享：" + chekbox_consent.isChecked());

                // The trimmed text has to pass RegexUtils.isMobileExact. Only then is the callback
                // called and the dialog closed. Otherwise the dialog stays open and shows a toast.
                if (RegexUtils.isMobileExact(edit_phone.getText().toString().trim())) {

                    onShareDeviceAddUserSelected.onClick(edit_phone.getText().toString().trim(), chekbox_consent.isChecked());
                    dialog.dismiss();
                } else {
                    // Invalid input keeps the dialog open with its text intact, so the user can
                    // correct it.
                    Toast.makeText(context, "手机号码格式有误", Toast.LENGTH_SHORT).show();

                }


            }
        });

        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.setCancelable(true);

        dialog.create();
        dialog.show();

        return dialog;
    }


    /**
     * 短信服务提示弹窗
     *
     * @param context
     * @return
     */
    public static Dialog SmsTipsServiceDialog(Context context, String title, String msg, String time, final OnConnectSlected onConnectSlected) {

        // Service notice with a title, a message and a time line, plus close and OK buttons. Only
        // OK calls back.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_sms_tips_service_layout, null);
        layout.setMinimumWidth(10000);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_tc_name);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_tc_str_date);
        tv_title.setText(title);
        tv_msg.setText(msg);

        TextView tv_dismiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);

        TextView tv_time = (TextView) layout.findViewById(R.id.tv_tc_str_time);
        tv_time.setText(time);

        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. The close button, a touch outside and the back
                // key all bypass it.
                onConnectSlected.onClick();
                dialog.dismiss();


            }
        });


        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.setCancelable(true);

        dialog.create();
        dialog.show();

        return dialog;
    }


    /**
     * 显示邀请码弹窗
     *
     * @param context
     * @return
     */
    public static Dialog ShowInvitationCode(Activity context, final String invitation_code, String msg) {

        // Shows an invitation code with a message, plus copy and OK buttons.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_invitation_code_layout, null);
        // getWidth() is still 0 before layout, so no real minimum width is set. This sheet is
        // centred and sizes to its content.
        layout.setMinimumWidth(layout.getWidth());
        android.widget.TextView tv_invitation_code = (android.widget.TextView) layout.findViewById(R.id.tv_invitation_code);
        android.widget.TextView tv_copy = (android.widget.TextView) layout.findViewById(R.id.tv_copy);
        android.widget.TextView tv_msg = (android.widget.TextView) layout.findViewById(R.id.tv_msg);
        android.widget.TextView tv_ok = (android.widget.TextView) layout.findViewById(R.id.tv_ok);


        tv_invitation_code.setText(invitation_code);
        tv_msg.setText(msg);


        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The copy button copies only the bare code, unlike the share-link dialog, which
                // adds a prefix, and then closes the dialog.
                copyTextToClipboard(context, invitation_code);
                dialog.dismiss();

            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 筛选相册弹窗。
     *
     * @param context
     * @return
     */
    public static Dialog showAlbumTypeDiaglog(Context context, String selected_type, final OnAlbumSlected onAlbumSlected, DialogInterface.OnCancelListener onCancelListener) {

        // Event-type filter with five chips. A tap highlights one chip, and confirm reports the
        // label of the highlighted chip.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_album_type_layout, null);
        layout.setMinimumWidth(10000);
        TextView tv_all = (TextView) layout.findViewById(R.id.tv_all);
        TextView tv_yrtl = (TextView) layout.findViewById(R.id.tv_yrtl);
        TextView tv_yraml = (TextView) layout.findViewById(R.id.tv_yraml);
        TextView tv_msbph = (TextView) layout.findViewById(R.id.tv_msbph);
        TextView tv_scgj = (TextView) layout.findViewById(R.id.tv_scgj);

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);

        // The incoming label chooses the starting chip. Each branch passes the chosen chip first
        // and the other four after it, which setBackGroundImg needs. A label that matches none of
        // the five leaves every chip as the layout styled it and leaves typename unchanged.
        if (selected_type.equals("全部事件")) {
            setBackGroundImg(tv_all, tv_yrtl, tv_yraml, tv_msbph, tv_scgj);

        } else if (selected_type.equals("有人停留")) {
            setBackGroundImg(tv_yrtl, tv_all, tv_yraml, tv_msbph, tv_scgj);

        } else if (selected_type.equals("胁迫开锁")) {
            setBackGroundImg(tv_yraml, tv_all, tv_yrtl, tv_msbph, tv_scgj);


        } else if (selected_type.equals("撬锁报警")) {
            setBackGroundImg(tv_msbph, tv_all, tv_yrtl, tv_yraml, tv_scgj);


        } else if (selected_type.equals("试错报警")) {

            setBackGroundImg(tv_scgj, tv_all, tv_yrtl, tv_yraml, tv_msbph);

        }

        // Each chip listener repeats the same first-argument pattern as the branches above, so a
        // tap both restyles the chips and overwrites typename.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                setBackGroundImg(tv_all, tv_yrtl, tv_yraml, tv_msbph, tv_scgj);


            }
        });


        tv_yrtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackGroundImg(tv_yrtl, tv_all, tv_yraml, tv_msbph, tv_scgj);


            }
        });


        tv_yraml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackGroundImg(tv_yraml, tv_all, tv_yrtl, tv_msbph, tv_scgj);


            }
        });

        tv_msbph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackGroundImg(tv_msbph, tv_all, tv_yrtl, tv_yraml, tv_scgj);


            }
        });

        tv_scgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackGroundImg(tv_scgj, tv_all, tv_yrtl, tv_yraml, tv_msbph);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the static typename, which was last set by setBackGroundImg, rather than
                // reading a view. It is correct only while this dialog is the last one to touch
                // the chips.
                onAlbumSlected.onClick(200, typename);
                dialog.dismiss();


            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // TOP gravity places this filter at the top of the screen, unlike most sheets here.
        lp.gravity = Gravity.TOP;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 选择相册时间弹窗。
     *
     * @param context
     * @return
     */
    public static Dialog showAlbumCalendarDiaglog(Context context, String date, final OnAlbumSlected onAlbumSlected, DialogInterface.OnCancelListener onCancelListener) {

        // Date picker backed by EmuiCalendar. It shows the picked day, its distance from today and
        // its lunar date, then reports the day as text.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_calendar_layout, null);
        layout.setMinimumWidth(10000);
        TextView tv_lunar = (TextView) layout.findViewById(R.id.tv_lunar);
        TextView tv_date = (TextView) layout.findViewById(R.id.tv_date);


        EmuiCalendar emuiCalendar = (EmuiCalendar) layout.findViewById(R.id.emuiCalendar);
        emuiCalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarDateChanged(NDate date) {


                // Month and day are padded to two digits so the date reads as year-MM-dd. For
                // example, month 3 and day 7 become "03" and "07", while 12 and 25 are left as
                // they are.
                String str_month = date.localDate.getMonthOfYear() + "";
                String str_day = date.localDate.getDayOfMonth() + "";


                if (date.localDate.getMonthOfYear() < 10) {
                    str_month = "0" + date.localDate.getMonthOfYear();
                }
                if (date.localDate.getDayOfMonth() < 10) {
                    str_day = "0" + date.localDate.getDayOfMonth();

                }

                // This text is also what confirm sends, so the listener is the only place the
                // reported format is built.
                tv_date.setText(date.localDate.getYear() + "-" + str_month + "-" + str_day);
                // daysBetween counts from today to the picked day, so a past day gives a negative
                // count, which is shown as days before.
                int days = Days.daysBetween(new LocalDate(), date.localDate).getDays();
                tv_lunar.setText((days < 0 ? (-days) + "天前  " : days + "天后  ") + "农历" + date.lunar.lunarYearStr + "年" + " " + date.lunar.lunarMonthStr + date.lunar.lunarDayStr);

            }

            @Override
            public void onCalendarStateChanged(boolean isMonthSate) {
            }
        });


        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
            }
        });


        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends whatever tv_date holds at the moment of the tap. That is the last date the
                // calendar listener wrote, or the layout's text if the listener never ran.
                onAlbumSlected.onClick(200, tv_date.getText().toString());
                dialog.dismiss();


            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.TOP;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    //分享时间弹窗
    public static Dialog ShareLinkTimeDialog(final Context context, int file_type, final String fileName, final OnVolumeListSelected onVolumeListSelected) {


        // Chooses how long a share link stays valid. It shows the file name and its type icon
        // above three duration rows.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share_link_time_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_file_name = (TextView) layout.findViewById(R.id.tv_file_name);

        TextView tv_copy_or_share = (TextView) layout.findViewById(R.id.tv_copy_or_share);

        LinearLayout tv_time_3 = (LinearLayout) layout.findViewById(R.id.tv_time_3);

        LinearLayout tv_time_7 = (LinearLayout) layout.findViewById(R.id.tv_time_7);

        LinearLayout tv_time_14 = (LinearLayout) layout.findViewById(R.id.tv_time_14);


        ImageView img_3 = (ImageView) layout.findViewById(R.id.img_3);
        ImageView img_7 = (ImageView) layout.findViewById(R.id.img_7);
        ImageView img_14 = (ImageView) layout.findViewById(R.id.img_14);


        // 文件夹（类型7）没有扩展名
        String str_endName = "";
        if (file_type != 7) {
            // lastIndexOf returns -1 when there is no dot, so the substring then starts at 0 and
            // the whole name becomes the "extension". For example, "Report.PDF" yields "pdf",
            // while a name without a dot usually falls through to the generic icon.
            str_endName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());

        }
        setTextDrawable(context, str_endName, tv_file_name);


        tv_file_name.setText(fileName);


        // timeType is static; it is reset to 0 and the 3-day row is marked when this dialog
        // opens, so confirming without a tap reports 0.
        timeType = 0;
        img_3.setVisibility(View.VISIBLE);
        img_7.setVisibility(View.INVISIBLE);
        img_14.setVisibility(View.INVISIBLE);
        tv_time_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeType = 0;
                img_3.setVisibility(View.VISIBLE);
                img_7.setVisibility(View.INVISIBLE);
                img_14.setVisibility(View.INVISIBLE);


            }
        });

        tv_time_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeType = 1;
                img_3.setVisibility(View.INVISIBLE);
                img_7.setVisibility(View.VISIBLE);
                img_14.setVisibility(View.INVISIBLE);


            }
        });


        tv_time_14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeType = 2;
                img_3.setVisibility(View.INVISIBLE);
                img_7.setVisibility(View.INVISIBLE);
                img_14.setVisibility(View.VISIBLE);


            }
        });


        tv_copy_or_share.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Reports the static timeType with code 200. Because of the reset above, a confirm
                // without any tap reports 0, the 3-day choice.
                onVolumeListSelected.onClick(200, timeType);
                dialog.dismiss();
            }
        });

        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }


    /**
     * 选择照片弹窗
     *
     * @param context
     * @return
     */
    public static Dialog ShowPhotoAlbumInfo(Activity context, int file_type, String fileName, String path, String fileSize, String upload_time, boolean isCanMv, boolean isCanRename, final OnMediaSelected onMediaSelected) {
        // Detail sheet for a stored file. It shows name, path, size and upload time, with rename,
        // move and share actions whose visibility depends on file type and permission flags.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_photo_info_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_file_path = (TextView) layout.findViewById(R.id.tv_file_path);
        TextView tv_file_size = (TextView) layout.findViewById(R.id.tv_file_size);
        TextView tv_upload_time = (TextView) layout.findViewById(R.id.tv_upload_time);
        TextView tv_file_name = (TextView) layout.findViewById(R.id.tv_file_name);

        TextView tv_rename = (TextView) layout.findViewById(R.id.tv_rename);
        TextView tv_share = (TextView) layout.findViewById(R.id.tv_share);
        TextView tv_yidong = (TextView) layout.findViewById(R.id.tv_yidong);
        // Type 13 hides move and rename, but the two permission checks below set both of these
        // views in every case. The flags therefore decide their final visibility, even for type
        // 13.
        if (file_type == 13) {
            tv_yidong.setVisibility(View.GONE);
            tv_rename.setVisibility(View.GONE);
        }

        // Type 7 hides share. No later code changes share again, so that hiding always holds.
        if (file_type == 7) {
            tv_share.setVisibility(View.GONE);
        }
        if (!isCanMv) {
            tv_yidong.setVisibility(View.GONE);
        } else {
            tv_yidong.setVisibility(View.VISIBLE);

        }
        if (!isCanRename) {
            tv_rename.setVisibility(View.GONE);
        } else {
            tv_rename.setVisibility(View.VISIBLE);

        }


        // 文件夹（类型7）没有扩展名
        String str_endName = "";
        if (file_type != 7) {
            str_endName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());

        }
        setTextDrawable(context, str_endName, tv_file_name);


        tv_file_name.setText(fileName);
        tv_file_path.setText(path);
        tv_file_size.setText(fileSize);
        tv_upload_time.setText(upload_time);

        // The extension is copied into a final local so the rename listener can capture it. It is
        // the value the rename callback receives.
        final String finalEndName = str_endName;
        tv_rename.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Folders, type 7, get a toast and no callback, even when the rename row is
                // visible.
                if (file_type == 7) {

                    Toast.makeText(context, "文件夹暂不支持重命名", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    // Rename dismisses before calling back, while move and share call back first.
                    // A receiver here can open a new dialog without this one still in the way.
                    dialog.dismiss();

                    onMediaSelected.onClick(200, finalEndName);
                }
            }
        });


        tv_yidong.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Move reports 100 and share reports 300, both with an empty string, as the detail
                // text is only meaningful for rename.
                onMediaSelected.onClick(100, "");
                dialog.dismiss();

            }
        });

        tv_share.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onMediaSelected.onClick(300, "");
                dialog.dismiss();
            }
        });
        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * 文件操作弹窗
     *
     * @param context
     * @return
     */
    public static Dialog ShowPhotoAlbumInfos(Activity context, int file_type, String fileName, String title, boolean isCanMv, final OnMediaSelected onMediaSelected) {
        // Short action sheet for a file with only move and share. The detail body is hidden, and
        // the header shows a caller-supplied title.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_photo_infos_layout, null);
        layout.setMinimumWidth(10000);

        TextView tv_file_name = (TextView) layout.findViewById(R.id.tv_file_name);
        TextView tv_yidong = (TextView) layout.findViewById(R.id.tv_yidong);
        TextView tv_share = (TextView) layout.findViewById(R.id.tv_share);
        LinearLayout ll_body = (LinearLayout) layout.findViewById(R.id.ll_body);

        if (!isCanMv) {
            tv_yidong.setVisibility(View.GONE);
        } else {
            tv_yidong.setVisibility(View.VISIBLE);

        }

        if (file_type == 7) {
            tv_share.setVisibility(View.GONE);
        }

        // The detail block present in the layout is always hidden here. This is what separates
        // this sheet from ShowPhotoAlbumInfo.
        ll_body.setVisibility(View.GONE);
        // 文件夹（类型7）没有扩展名
        String str_endName = "";
        if (file_type != 7) {
            str_endName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());

        }
        setTextDrawable(context, str_endName, tv_file_name);


        // The icon still comes from fileName's extension, but the text shown is title. The two may
        // differ.
        tv_file_name.setText(title);


        tv_share.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Share reports 300 and move reports 100, matching ShowPhotoAlbumInfo, so one
                // receiver can serve both sheets.
                onMediaSelected.onClick(300, "");
                dialog.dismiss();
            }
        });


        tv_yidong.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onMediaSelected.onClick(100, "");
                dialog.dismiss();

            }
        });
        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = android.view.Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * Highlights the first argument with the blue background and white text. The other four get
     * the grey background and black text, so the caller must pass the chosen chip first and the
     * remaining four in any order. The first chip's label is then stored in typename.
     */
    public static void setBackGroundImg(TextView text, TextView tvYrtl, TextView tvYraml, TextView tvMsbph, TextView tvScgj) {

        text.setBackgroundResource(R.drawable.login_btn_bg_lan_selector);
        tvYrtl.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
        tvYraml.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
        tvMsbph.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
        tvScgj.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);


        text.setTextColor(Color.WHITE);
        tvYrtl.setTextColor(Color.BLACK);
        tvYraml.setTextColor(Color.BLACK);
        tvMsbph.setTextColor(Color.BLACK);
        tvScgj.setTextColor(Color.BLACK);

        // Trimmed label text becomes the value showAlbumTypeDiaglog reports on confirm. Changing a
        // chip's text in the layout therefore changes what the receiver gets.
        typename = text.getText().toString().trim();

    }


}
