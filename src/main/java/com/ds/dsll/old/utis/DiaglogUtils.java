/*
 * Builds and shows the app's modal dialogs and bottom sheets. Each static builder inflates its own
 * layout into a Dialog with the ActionSheet style, wires click listeners, places the window and
 * returns the shown Dialog to the caller. Choices flow back through the small callback interfaces
 * declared at the top, usually as a CANCEL, CONFIRM or SHARE code plus a value. Four public static
 * fields carry selection state between a dialog's row listeners and its confirm button, so every
 * dialog built here shares them, as does any other code that reads them. The builders touch views
 * directly and so belong on the UI thread, while copyTextToClipboard posts its own work there.
 */
package com.ds.dsll.old.utis;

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
import com.ds.dsll.old.adapter.StorageDialogAdapter;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.view.CircleImageview;
import com.ds.dsll.old.view.MyTimerTick;
import com.ds.dsll.old.view.MyTimerTick2;
import com.ds.dsll.product.nas.session.DefaultFileType;
import com.necer.calendar.EmuiCalendar;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DiaglogUtils {
  /**
   * Volume picked in showVolumeDiaglog. It is seeded from the caller's unit when the dialog opens,
   * overwritten with 15, 10, 5 or 0 by the rows, and read by the confirm button. Being static, it
   * is shared by every open volume dialog.
   */
  public static int int_volume = 0;
  /**
   * Sensitivity code picked in showSensitivityDiaglog, one of "00", "01" or "02". The dialog seeds
   * it only when the caller's unit is "0", "1" or "2". For any other unit, confirm reports the
   * value left by the previous dialog, or this initial "01".
   */
  public static String str_sensitivity = "01";
  /**
   * Link-validity choice of ShareLinkTimeDialog: 0, 1 and 2 stand for the 3-, 7- and 14-day rows.
   * ShareLinkSuccessDialog maps the same digits, as strings, back to those day counts.
   */
  public static int timeType = 0;
  /**
   * Event-type label last highlighted by setBackGroundImg, which copies the chosen view's trimmed
   * text here. showAlbumTypeDiaglog reports it on confirm.
   */
  public static String typename = "";
  /**
   * Result codes handed to the callbacks: CANCEL for the negative or secondary action, CONFIRM for
   * the positive one, and SHARE for the share row of the album-info sheets. CANCEL also marks the
   * move row of those sheets and the second option of SelectDeletionModeDialog.
   */
  public static final int CANCEL = 100;
  public static final int CONFIRM = 200;
  public static final int SHARE = 300;
  /**
   * Upload kinds that showUpLoadFileDialog reports through OnSelectDeletionModeSelected. They sit
   * just above SHARE and do not collide with the other codes.
   */
  public static final int File = 301;
  public static final int IMAGE = 302;
  public static final int VIDEO = 303;

  /**
   * Callback carrying a result code and a string. Depending on the dialog, the string is the file
   * extension, the entered text or an empty string.
   */
  public interface OnMediaSelected {
    void onClick(int code, String value);
  }

  public interface OnMediaSelected2 {
    void onClick(int code, String value, Dialog dialog);
  }


  /**
   * Callback whose int depends on the dialog. In selectStorageDialog it is the adapter position.
   * In showVolumeDiaglog it is the volume 0 to 15, or -1 on cancel. In ShareLinkTimeDialog it is
   * the validity index 0 to 2.
   */
  public interface OnVolumeListSelected {
    void onClick(int code, int index);
  }

  /**
   * Callback for showSensitivityDiaglog. The string is a two-digit sensitivity code, and cancel
   * always passes "01".
   */
  public interface OnSensitivityListSelected {
    void onClick(int code, String index);
  }

  /**
   * Callback carrying only a result code. showSheet sends only CONFIRM, and ReceiverDialog sends
   * CONFIRM to accept and CANCEL to refuse.
   */
  public interface OnReceiverSelected {
    void onClick(int code);
  }

  /**
   * Code-only callback shared by two dialogs. SelectDeletionModeDialog sends CONFIRM or CANCEL,
   * and showUpLoadFileDialog sends File, IMAGE or VIDEO.
   */
  public interface OnSelectDeletionModeSelected {
    void onClick(int code);
  }

  /**
   * Callback with a code and a string. The string is the chosen event-type label in
   * showAlbumTypeDiaglog, or a year-month-day string with two-digit month and day in
   * showAlbumCalendarDiaglog.
   */
  public interface OnAlbumSlected {
    void onClick(int code, String date);
  }

  /**
   * Argument-free callback fired by showConnectDialog and SmsTipsServiceDialog just before they
   * dismiss.
   */
  public interface OnConnectSlected {
    void onClick();
  }

  /**
   * Callback for showP2PSlectedDiaglog: CONFIRM to continue, CANCEL to stop.
   */
  public interface OnP2PSlected {
    void onClick(int code);
  }

  /**
   * Callback for UpgradeFirmwareDialog. Only CONFIRM is ever sent, because ignoring closes the
   * dialog with no call.
   */
  public interface OnUpgradeFirmwareSelected {
    void onClick(int code);
  }

  /**
   * Callback for ShareDeviceAddUserDialog, carrying the trimmed phone number and the state of the
   * consent checkbox.
   */
  public interface OnShareDeviceAddUserSelected {
    void onClick(String phone, boolean isSharedDevice);
  }


  /**
   * 选择文件上传类型
   *
   * @param mContext
   * @param onSelected
   * @return
   */
  public static Dialog showUpLoadFileDialog(final Context mContext, OnSelectDeletionModeSelected onSelected) {
    // Bottom sheet offering three upload kinds. Each row reports its code through onSelected and
    // then dismisses. The steps below are inflate, find rows, attach listeners, edit window
    // attributes, set content and show, and every builder in this class repeats them.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    // Every builder that sets a root minimum width of 10000 pixels asks for more width than any
    // screen offers. The content then stretches to the widest size the dialog window allows.
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_upload_file_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    // Local names and ids are crossed here: the view with id tv_upload_video is held as
    // tv_upload_file, and the reverse. Going by the listeners, the view with id tv_upload_file
    // reports File and the view with id tv_upload_video reports VIDEO.
    TextView tv_upload_file = (TextView) root.findViewById(R.id.tv_upload_video);
    TextView tv_upload_image = (TextView) root.findViewById(R.id.tv_upload_image);
    TextView tv_upload_video = (TextView) root.findViewById(R.id.tv_upload_file);
    // Keeps the keyboard hidden when the sheet opens, and lets the window resize if the keyboard
    // appears.
    imageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    tv_upload_video.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The code is delivered before dismiss, so the dialog is still showing while the caller's
        // callback runs.
        onSelected.onClick(File);
        imageDialog.dismiss();
      }
    });
    tv_upload_image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSelected.onClick(IMAGE);
        imageDialog.dismiss();
      }
    });
    tv_upload_file.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSelected.onClick(VIDEO);
        imageDialog.dismiss();
      }
    });
    // lp is the window's own attributes object, so these edits take effect when the dialog is
    // shown. With Gravity.BOTTOM the y offset counts from the bottom edge, and x of 0 keeps the
    // sheet horizontally centered.
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    // Tapping outside dismisses the sheet without calling onSelected, so the caller gets no code
    // in that case.
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }


  /**
   * 共享设备，分享手机号
   *
   * @param mContext
   * @param onMediaSelected
   * @return
   */
  public static Dialog ShareDeviceAddUserDialog(final Context mContext, OnShareDeviceAddUserSelected onMediaSelected) {
    // Sheet that asks for a phone number and a consent checkbox. The OK button reports both only
    // when the number passes RegexUtils.isMobileExact. Otherwise a toast saying the number format
    // is wrong appears and the dialog stays open. The close button and an outside tap dismiss
    // without calling back.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_share_device_add_user_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    EditText edit_phone = (EditText) root.findViewById(R.id.edit_phone);
    CheckBox checkbox_consent = (CheckBox) root.findViewById(R.id.checkbox_consent);
    TextView tv_dissmiss = (TextView) root.findViewById(R.id.tv_dissmiss);
    TextView tv_ok = (TextView) root.findViewById(R.id.tv_ok);
    TextView tv_error_tip = (TextView) root.findViewById(R.id.tv_error_tip);
    Window window2 = imageDialog.getWindow();
    // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the EditText take focus and show
    // the soft keyboard inside this dialog window.
    window2.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    window2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    tv_dissmiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    tv_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both lines write the entered number and the checkbox state to the log before validation.
        LogUtil.e("===分享的手机号是：" + edit_phone.getText().toString().trim());
        LogUtil.e("===分享的设备是否分享：" + checkbox_consent.isChecked());
        // The text is read and trimmed again for the check and for the callback, so the number
        // reported is the same trimmed value that passed the check.
        if (RegexUtils.isMobileExact(edit_phone.getText().toString().trim())){
          onMediaSelected.onClick(edit_phone.getText().toString().trim(), checkbox_consent.isChecked());
          imageDialog.dismiss();
        }else {
          // Invalid input leaves the dialog open with the text intact, so the user can correct it.
          Toast.makeText(mContext, "手机号码格式有误", Toast.LENGTH_SHORT).show();
        }

      }
    });

    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    // Because the dialog stays cancelable, the back key also closes it without a callback.
    imageDialog.setCancelable(true);
    // create() builds the dialog's content ahead of show(). show() would also create it if it had
    // not been created.
    imageDialog.create();
    imageDialog.show();
    return imageDialog;
  }


  /**
   * Centered notice with a title, a message and one button whose text and color the caller
   * chooses. The button only dismisses and there is no callback, so the caller learns nothing of
   * how the notice closed.
   */
  public static Dialog TipsDialog(Context mContext, String str_title, String player_name, String str_ok, int color) {
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_title_tips_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
    TextView tv_content = (TextView) root.findViewById(R.id.tv_content);
    TextView tv_confirm = (TextView) root.findViewById(R.id.tv_confirm);
    tv_title.setText(str_title);
    tv_content.setText(player_name);
    tv_confirm.setText(str_ok);
    tv_confirm.setTextColor(color);
    tv_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    // y is 0 and gravity is CENTER, so this dialog sits in the middle of the screen, unlike the
    // bottom sheets.
    lp.y = 0;
    lp.gravity = Gravity.CENTER;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 选择存储位置
   *
   * @param mContext
   * @param list
   * @param curDiaryId
   * @param onVolumeListSelected
   * @return
   */
  public static Dialog selectStorageDialog(final Context mContext, List<StorageBean.Volume> list, String curDiaryId, OnVolumeListSelected onVolumeListSelected) {
    // Bottom sheet listing storage volumes in a one-column grid. StorageDialogAdapter receives the
    // list and curDiaryId. A tap on an item reports CONFIRM with the position the adapter hands to
    // its click listener, then closes the sheet.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_storage_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
    RecyclerView recycler_view = (RecyclerView) root.findViewById(R.id.recycler_view);
    // setHasFixedSize lets the RecyclerView skip a full relayout when its items change. Disabling
    // nested scrolling keeps its scroll from being passed to a parent.
    recycler_view.setHasFixedSize(true);
    recycler_view.setNestedScrollingEnabled(false);
    recycler_view.setLayoutManager(new GridLayoutManager(mContext, 1));

    StorageDialogAdapter adapter = new StorageDialogAdapter(mContext);
    recycler_view.setAdapter(adapter);
    // The data and the item listener are both set before the sheet is shown, so the first visible
    // tap already reaches the callback.
    adapter.setData(list, curDiaryId);
    adapter.setOnMyItemClickListener(new StorageDialogAdapter.OnMyItemClickListener() {
      @Override
      public void myItemClick(int position) {
        onVolumeListSelected.onClick(CONFIRM, position);
        imageDialog.dismiss();
      }
    });

    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = 0;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }


  /**
   * 升级固件提示
   *
   * @param mContext
   * @param str_title
   * @param str_msg
   * @return
   */
  public static Dialog UpgradeFirmwareDialog(Context mContext, String str_title, String str_msg, OnUpgradeFirmwareSelected onUpgradeFirmwareSelected) {
    // Bottom sheet announcing a firmware version. str_title is shown after a prefix meaning latest
    // firmware version, and str_msg is shown as the body. Going to upgrade reports CONFIRM, while
    // ignoring or tapping outside just closes the sheet.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    // Here the minimum width comes from root.getWidth(). The freshly inflated root has not been
    // laid out, so this is 0 and the layout's own width applies.
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_upgrade_firmware_layout, null);
    // set into root
    root.setMinimumWidth(root.getWidth());
    TextView tv_version = (TextView) root.findViewById(R.id.tv_version);
    TextView tv_msg = (TextView) root.findViewById(R.id.tv_msg);
    TextView tv_goto_upgrade = (TextView) root.findViewById(R.id.tv_goto_upgrade);
    TextView tv_ignore = (TextView) root.findViewById(R.id.tv_ignore);
    tv_version.setText("最新固件版本：" + str_title);
    tv_msg.setText(str_msg);
    tv_goto_upgrade.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUpgradeFirmwareSelected.onClick(CONFIRM);
        imageDialog.dismiss();
      }
    });
    tv_ignore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();

      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    // y is 100 from the bottom edge, so this sheet sits slightly higher than the others, which use
    // a -1000 offset.
    lp.y = 100;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 显示邀请码
   *
   * @param msg
   * @return
   */
  public static Dialog ShowInvitationCode(final Activity context, final String invitation_code, String msg) {
    // Centered dialog showing an invitation code and a message. Copy puts the code on the
    // clipboard and closes, and OK just closes.
    final Dialog imageDialog = new Dialog(context,
        R.style.ActionSheet);
    // As in UpgradeFirmwareDialog, the root has not been laid out yet, so the minimum width set
    // from getWidth() is 0.
    LinearLayout root = (LinearLayout) ((LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_invitation_code_layout, null);
    // set into root
    root.setMinimumWidth(root.getWidth());
    TextView tv_invitation_code = (TextView) root.findViewById(R.id.tv_invitation_code);
    TextView tv_copy = (TextView) root.findViewById(R.id.tv_copy);
    TextView tv_msg = (TextView) root.findViewById(R.id.tv_msg);
    TextView tv_ok = (TextView) root.findViewById(R.id.tv_ok);
    tv_invitation_code.setText(invitation_code);
    tv_msg.setText(msg);

    tv_copy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // copyTextToClipboard calls runOnUiThread, so this builder takes an Activity rather than a
        // plain Context.
        copyTextToClipboard(context, invitation_code);
        imageDialog.dismiss();
      }
    });
    tv_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = 0;
    lp.gravity = Gravity.CENTER;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * Copies text to the primary clip under the label "playerId" and shows a toast meaning copied.
   * The work goes through runOnUiThread, which runs it at once when already on the UI thread and
   * posts it otherwise, so callers on any thread can use this method.
   */
  public static void copyTextToClipboard(Activity context, String text) {
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("playerId", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
      }
    });

  }

  /**
   * Bottom sheet showing a file's name, path, size and upload time, with up to three actions.
   * Rename reports CONFIRM with the lower-cased extension. Move reports CANCEL with an empty
   * string, and share reports SHARE with an empty string. file_type 7 is handled as a folder
   * throughout: no share row, no extension, the folder icon and a refusal on rename.
   */
  public static Dialog ShowPhotoAlbumInfo(Activity context, int file_type, String fileName, String link, String size, String time,
                                          boolean show_yidong, boolean isrename, OnMediaSelected onMediaSelected) {
    final Dialog imageDialog = new Dialog(context,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_photo_info_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_file_path = (TextView) root.findViewById(R.id.tv_file_path);
    TextView tv_file_size = (TextView) root.findViewById(R.id.tv_file_size);
    TextView tv_upload_time = (TextView) root.findViewById(R.id.tv_upload_time);
    TextView tv_name = (TextView) root.findViewById(R.id.tv_file_name);
    TextView tv_rename = (TextView) root.findViewById(R.id.tv_rename);
    TextView tv_share = (TextView) root.findViewById(R.id.tv_share);
    TextView tv_yidong = (TextView) root.findViewById(R.id.tv_yidong);
    // Type 13 hides move and rename, and type 7 hides share. The two flag checks below then set
    // the move and rename visibility again, so for those rows the flags have the last word and
    // only the share rule sticks.
    if (file_type == 13) {
      tv_yidong.setVisibility(View.GONE);
      tv_rename.setVisibility(View.GONE);
    } else if (file_type == 7) {
      tv_share.setVisibility(View.GONE);

    }
    if (!show_yidong) {
      tv_yidong.setVisibility(View.GONE);
    } else {
      tv_yidong.setVisibility(View.VISIBLE);
    }
    if (!isrename) {
      tv_rename.setVisibility(View.GONE);
    } else {
      tv_rename.setVisibility(View.VISIBLE);
    }
    // The extension is the text after the last dot, lower-cased in the default locale, so
    // "Clip.MP4" gives "mp4". With no dot, lastIndexOf returns -1 and the whole name is taken, so
    // "README" gives "readme". Folders keep an empty string.
    String end = "";
    if (file_type != 7) {
      end = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
    }
    // end is reassigned above, so it is copied into a final local that the anonymous listener can
    // capture.
    String finalEnd = end;
    // The icon is set before the text, and setTextDrawable picks it from file_type and the name.
    setTextDrawable(context, file_type, fileName, tv_name);
    // The label shows the full name with its extension. The extension handed to rename is derived
    // separately above.
    tv_name.setText(fileName);
    tv_file_path.setText(link);
    tv_file_size.setText(size);
    tv_upload_time.setText(time);

    tv_rename.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Folders get a toast saying renaming folders is not yet supported, and no callback. For
        // files, the dialog is dismissed before the callback, the reverse of the order used by the
        // other rows.
        if (file_type == 7) {
          Toast.makeText(context, "文件夹暂不支持重命名", Toast.LENGTH_SHORT).show();
          imageDialog.dismiss();
        } else {
          imageDialog.dismiss();
          onMediaSelected.onClick(CONFIRM, finalEnd);
        }
      }
    });
    tv_yidong.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(CANCEL, "");
        imageDialog.dismiss();
      }
    });
    tv_share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(SHARE, "");
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * Reduced info sheet for a single item. The detail body is always hidden, leaving only the name
   * row, share and move. The icon comes from fileName while the label shows displayName, so the
   * two can differ. Share reports SHARE and move reports CANCEL, each with an empty string.
   */
  public static Dialog ShowPhotoAlbumInfos(Activity context, int file_type, String fileName, String displayName, boolean show_yidong, OnMediaSelected onMediaSelected) {
    final Dialog imageDialog = new Dialog(context,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_photo_infos_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_name = (TextView) root.findViewById(R.id.tv_file_name);
    TextView tv_yidong = (TextView) root.findViewById(R.id.tv_yidong);
    TextView tv_share = (TextView) root.findViewById(R.id.tv_share);
    LinearLayout ll_body = (LinearLayout) root.findViewById(R.id.ll_body);
    if (show_yidong) {
      tv_yidong.setVisibility(View.VISIBLE);
    } else {
      tv_yidong.setVisibility(View.GONE);
    }
    // Folders (type 7) lose the share row. The move row follows show_yidong alone.
    if (file_type == 7) {
      tv_share.setVisibility(View.GONE);
    }
    ll_body.setVisibility(View.GONE);
    setTextDrawable(context, file_type, fileName, tv_name);
    tv_name.setText(displayName);
    tv_share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(SHARE, "");
        imageDialog.dismiss();
      }
    });
    tv_yidong.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(CANCEL, "");
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 分享链接选择有效期
   *
   * @param context
   * @param file_type
   * @param fileName
   * @param onVolumeListSelected
   * @return
   */
  public static Dialog ShareLinkTimeDialog(Context context, int file_type, String fileName, OnVolumeListSelected onVolumeListSelected) {
    // Bottom sheet for choosing a share link's validity of 3, 7 or 14 days. Each row stores 0, 1
    // or 2 in the static timeType and moves the check mark. The copy-or-share button reports
    // CONFIRM with timeType, and tapping outside closes with no callback.
    final Dialog imageDialog = new Dialog(context,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_share_link_time_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_file_name = (TextView) root.findViewById(R.id.tv_file_name);
    TextView tv_copy_or_share = (TextView) root.findViewById(R.id.tv_copy_or_share);
    LinearLayout tv_time_3 = (LinearLayout) root.findViewById(R.id.tv_time_3);
    LinearLayout tv_time_7 = (LinearLayout) root.findViewById(R.id.tv_time_7);
    LinearLayout tv_time_14 = (LinearLayout) root.findViewById(R.id.tv_time_14);
    ImageView img_3 = (ImageView) root.findViewById(R.id.img_3);
    ImageView img_7 = (ImageView) root.findViewById(R.id.img_7);
    ImageView img_14 = (ImageView) root.findViewById(R.id.img_14);
    tv_file_name.setText(fileName);
    setTextDrawable(context, file_type, fileName, tv_file_name);
    // timeType is static, so this reset keeps a choice made in an earlier share dialog from
    // carrying into this one.
    timeType = 0;
    img_3.setVisibility(View.VISIBLE);
    img_7.setVisibility(View.INVISIBLE);
    img_14.setVisibility(View.INVISIBLE);
    // Each row sets timeType and shows only its own check image, so exactly one mark is visible
    // after any tap.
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
    tv_copy_or_share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The static timeType is reported as-is. It is reset to 0 and the 3-day row is marked
        // when the dialog opens, so confirming without a tap returns 0.
        onVolumeListSelected.onClick(CONFIRM, timeType);
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = 0;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 生成分享链接成功
   *
   * @param context
   * @param extractedCode
   * @param shareLink
   * @param validity
   * @return
   */
  public static Dialog ShareLinkSuccessDialog(Activity context, String extractedCode, String shareLink, String validity) {
    // Bottom sheet shown after a share link is created, with the link, its extraction code and the
    // validity. Copy puts two lines on the clipboard, the link on the first and the code on the
    // second, and closes. The commit button only closes, and an outside tap does not close the
    // sheet.
    final Dialog imageDialog = new Dialog(context,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_share_link_success, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_link = (TextView) root.findViewById(R.id.tv_link);
    TextView tv_copy = (TextView) root.findViewById(R.id.tv_copy);
    TextView tv_extractedCode = (TextView) root.findViewById(R.id.tv_extractedCode);
    TextView tv_time = (TextView) root.findViewById(R.id.tv_time);
    TextView tv_commit = (TextView) root.findViewById(R.id.tv_commit);
    tv_link.setText(shareLink);
    tv_extractedCode.setText(extractedCode);
    // validity is the timeType digit as a string, so "0", "1" and "2" become 3, 7 and 14 days. Any
    // other value leaves the layout's text in place. A null validity throws NullPointerException
    // from the string switch.
    switch (validity) {
      case "0":
        tv_time.setText("3天");
        break;
      case "1":
        tv_time.setText("7天");
        break;
      case "2":
        tv_time.setText("14天");
        break;
    }


    tv_commit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    tv_copy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both values come from the arguments captured at build time, not from the views.
        copyTextToClipboard(context, "【示例公司】文件分享:" + shareLink + "\n" +
            "提取码:" + extractedCode);
        imageDialog.dismiss();
      }
    });


    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = 0;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    // Outside taps are ignored, so only the two buttons or the back key close this sheet.
    imageDialog.setCanceledOnTouchOutside(false);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }


  /**
   * Highlights the first view with the blue selector and white text, and greys the other five with
   * black text. It then stores the first view's trimmed label in typename. Only the first argument
   * decides the result; the order of the other five does not matter.
   */
  public static void setBackGroundImg(TextView tv, TextView tv2, TextView tv3, TextView tv4, TextView tv5, TextView tv6) {
    tv.setBackgroundResource(R.drawable.login_btn_bg_lan_selector);
    tv2.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
    tv3.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
    tv4.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
    tv5.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
    tv6.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
    tv.setTextColor(Color.WHITE);
    tv2.setTextColor(Color.BLACK);
    tv3.setTextColor(Color.BLACK);
    tv4.setTextColor(Color.BLACK);
    tv5.setTextColor(Color.BLACK);
    tv6.setTextColor(Color.BLACK);
    typename = tv.getText().toString().trim();
  }

  /**
   * 相册类型
   *
   * @param mContext
   * @param typeId
   * @param onMediaSelected
   * @param dissmiss
   * @return
   */
  public static Dialog showAlbumTypeDiaglog(final Context mContext, String typeId, OnAlbumSlected onMediaSelected,
                                            DialogInterface.OnCancelListener dissmiss) {
    // Top panel for picking one of six event types. If typeId equals one of the six labels, that
    // label starts highlighted. Each tap re-highlights through setBackGroundImg, which also
    // updates typename. Confirm reports CONFIRM with typename, while cancel and outside taps
    // report nothing to onMediaSelected.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_album_type_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_all = (TextView) root.findViewById(R.id.tv_all);
    TextView tv_yrtl = (TextView) root.findViewById(R.id.tv_yrtl);
    TextView tv_yraml = (TextView) root.findViewById(R.id.tv_yraml);
    TextView tv_msbph = (TextView) root.findViewById(R.id.tv_msbph);
    TextView tv_scgj = (TextView) root.findViewById(R.id.tv_scgj);
    TextView tv_doorbell = (TextView) root.findViewById(R.id.tv_doorbell);
    TextView tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
    TextView tv_confirm = (TextView) root.findViewById(R.id.tv_confirm);
    // If typeId matches none of the labels, nothing is highlighted and typename keeps the value
    // from an earlier call. Confirming without a tap then reports that value.
    if (typeId.equals("全部事件")) {
      setBackGroundImg(tv_all, tv_yrtl, tv_yraml, tv_msbph, tv_scgj, tv_doorbell);
    } else if (typeId.equals("有人停留")) {
      setBackGroundImg(tv_yrtl, tv_all, tv_yraml, tv_msbph, tv_scgj, tv_doorbell);
    } else if (typeId.equals("胁迫开锁")) {
      setBackGroundImg(tv_yraml, tv_all, tv_yrtl, tv_msbph, tv_scgj, tv_doorbell);
    } else if (typeId.equals("撬锁报警")) {
      setBackGroundImg(tv_msbph, tv_all, tv_yrtl, tv_yraml, tv_scgj, tv_doorbell);
    } else if (typeId.equals("试错报警")) {
      setBackGroundImg(tv_scgj, tv_all, tv_yrtl, tv_yraml, tv_msbph, tv_doorbell);
    } else if (typeId.equals("门铃")) {
      setBackGroundImg(tv_doorbell, tv_scgj, tv_all, tv_yrtl, tv_yraml, tv_msbph);
    }
    tv_all.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackGroundImg(tv_all, tv_yrtl, tv_yraml, tv_msbph, tv_scgj, tv_doorbell);
      }
    });
    tv_yrtl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackGroundImg(tv_yrtl, tv_all, tv_yraml, tv_msbph, tv_scgj, tv_doorbell);
      }
    });
    tv_yraml.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackGroundImg(tv_yraml, tv_all, tv_yrtl, tv_msbph, tv_scgj, tv_doorbell);
      }
    });
    tv_msbph.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackGroundImg(tv_msbph, tv_all, tv_yrtl, tv_yraml, tv_scgj, tv_doorbell);
      }
    });
    tv_scgj.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackGroundImg(tv_scgj, tv_all, tv_yrtl, tv_yraml, tv_msbph, tv_doorbell);
      }
    });
    tv_doorbell.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackGroundImg(tv_doorbell, tv_scgj, tv_all, tv_yrtl, tv_yraml, tv_msbph);
      }
    });
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    tv_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(CONFIRM, typename);
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    // Gravity TOP makes this panel sit at the top edge, with y counted from there.
    lp.gravity = Gravity.TOP;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    // dissmiss is an OnCancelListener, so it runs on the back key or an outside tap, not when a
    // button calls dismiss().
    if (dissmiss != null) {
      imageDialog.setOnCancelListener(dissmiss);
    }

    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 底部弹窗
   *
   * @param mContext
   * @param title
   * @param hit
   * @param temp
   * @param onMediaSelected
   * @return
   */
  public static Dialog showSheet(Context mContext, String title, String name,
                                 String hit, int temp, OnReceiverSelected onMediaSelected) {


    // Bottom sheet with a title, a message, an action button labelled hit and a cancel button. The
    // action reports CONFIRM and closes. Cancel and outside taps close with no callback.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_tip_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView picTextView = (TextView) root.findViewById(R.id.picTextView);
    TextView tv_name = (TextView) root.findViewById(R.id.tv_tip_msg);
    picTextView.setText(title);
    tv_name.setText(name);
    TextView camTextView = (TextView) root.findViewById(R.id.camTextView);
    TextView cancelTextView = (TextView) root.findViewById(R.id.cancelTextView);
    camTextView.setText(hit);
    // A temp of 0 keeps the layout's color. Any other int is used as an ARGB color, so fully
    // transparent black, which is 0, cannot be requested.
    if (temp != 0) {
      camTextView.setTextColor(temp);
    }

    // set listeners
    camTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(CONFIRM);
        imageDialog.dismiss();
      }
    });
    cancelTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 编辑信息底部弹窗
   *
   * @param mContext
   * @param title
   * @param hit
   * @param temp
   * @param onMediaSelected
   * @return
   */
  public static Dialog showMediaDialog(Context mContext, String title,
                                       String hit, int temp, OnMediaSelected onMediaSelected) {


    // Bottom sheet with a text field whose confirm button reports CONFIRM with the trimmed text.
    // Empty or blank input instead shows a toast made of the shown title followed by a phrase
    // meaning the content cannot be empty, and the sheet stays open.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.view_edit_msg_layout2, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView picTextView = (TextView) root.findViewById(R.id.picTextView);
    TextView camTextView = (TextView) root.findViewById(R.id.camTextView);
    TextView cancelTextView = (TextView) root.findViewById(R.id.cancelTextView);
    EditText edit_phone_msg = (EditText) root.findViewById(R.id.edit_phone_msg);
    imageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // The title "重命名1" is shown without its trailing 1. The same string is checked again on
    // confirm, and in that case the caller must dismiss the sheet itself through the returned
    // Dialog.
    if (title.equals("重命名1")) {
      picTextView.setText("重命名");
    } else {
      picTextView.setText(title);
    }
    camTextView.setText(hit);
    // Unlike showSheet, temp is applied even when it is 0, which is the fully transparent color.
    camTextView.setTextColor(temp);
    // set listeners
    camTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Only blank input is rejected, because a string of spaces trims to length 0. For example,
        // "  a " passes and is reported as "a".
        if (edit_phone_msg.getText().toString().trim().length() > 0) {
          onMediaSelected.onClick(CONFIRM, edit_phone_msg.getText().toString().trim());
          // "重命名1" keeps the dialog open after confirming
          if (title.equals("重命名1")) {
          } else {
            imageDialog.dismiss();
          }
        } else {
          Toast.makeText(mContext, picTextView.getText().toString() + "内容不能为空", Toast.LENGTH_SHORT).show();
        }

      }
    });
    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 显示提示信息
   *
   * @param mContext
   * @param onConnectSlected
   * @return
   */
  public static Dialog showConnectDialog(Context mContext, String tips, OnConnectSlected onConnectSlected) {
    // Bottom sheet whose only control is the tip text itself. Tapping it fires onConnectSlected
    // and then dismisses.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.img_prepare_connect_ble, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_be_ready = (TextView) root.findViewById(R.id.tv_be_ready);
    tv_be_ready.setText(tips);

    tv_be_ready.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onConnectSlected.onClick();
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    // setCancelable(false) below overrides this, because a dialog closes on an outside touch only
    // while it is cancelable.
    imageDialog.setCanceledOnTouchOutside(true);

    imageDialog.setContentView(root);
    imageDialog.setCancelable(false);//禁用返回键、禁止外部取消
    imageDialog.create();
    imageDialog.show();
    return imageDialog;
  }

  /**
   * Bottom sheet presenting an invitation: a title, the inviter's device name and nickname, and an
   * avatar. Accept reports CONFIRM and refuse reports CANCEL. The close and ignore buttons, the
   * back key and an outside tap just dismiss, so the caller cannot tell those apart.
   */
  public static Dialog ReceiverDialog(final Context mContext, String str_msg, String master_name, String master_nickName, String str_avatarUrl, OnReceiverSelected onMediaSelected) {


    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_receiver_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
    TextView tv_dissmiss = (TextView) root.findViewById(R.id.tv_dissmiss);
    TextView tv_overlook = (TextView) root.findViewById(R.id.tv_overlook);
    TextView tv_refuse = (TextView) root.findViewById(R.id.tv_refuse);
    TextView tv_accept = (TextView) root.findViewById(R.id.tv_accept);
    TextView tv_master_name = (TextView) root.findViewById(R.id.tv_inviter_device_name);
    TextView tv_master_nickname = (TextView) root.findViewById(R.id.tv_inviter);
    CircleImageview img_master = (CircleImageview) root.findViewById(R.id.img_inviter);
    tv_title.setText(str_msg);
    tv_master_name.setText(master_name);
    tv_master_nickname.setText(master_nickName);
    // Glide.with(mContext) ties the image load to that context, and avatar_60 is shown if
    // str_avatarUrl fails to load.
    Glide.with(mContext).load(str_avatarUrl).error(R.mipmap.avatar_60).into(img_master);
    tv_dissmiss.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        imageDialog.dismiss();

      }
    });
    tv_overlook.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    tv_accept.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The decision is delivered before dismiss, as with refuse below.
        onMediaSelected.onClick(CONFIRM);
        imageDialog.dismiss();
      }
    });
    tv_refuse.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMediaSelected.onClick(CANCEL);
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.setCancelable(true);
    imageDialog.create();
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 开锁异常提示
   * @param mContext
   * @return
   */
  public static Dialog OpenLockError(final Context mContext) {
    // Bottom notice for a failed unlock with a single OK button that dismisses. The back key and
    // outside taps also close it, and no callback is offered.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.img_openlock_error_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_ok = (TextView) root.findViewById(R.id.tv_ok);

    tv_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });

    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.setCancelable(true);
    imageDialog.create();
    imageDialog.show();

    return imageDialog;
  }
  /**
   * 开锁响应提示，3秒后自动关闭
   *
   * @param mContext
   * @return
   */
  public static Dialog OpenLockResponse(final Context mContext) {
    // Bottom notice shown in response to an unlock. Tapping anywhere on it, tapping outside or
    // pressing back closes it. A MyTimerTick created after show() also carries a listener that
    // dismisses it.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.img_openlock_response_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    // The click listener sits on the whole root, so a tap anywhere in the content closes the
    // notice.
    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.setCancelable(true);
    imageDialog.create();
    imageDialog.show();

    // The tick is started before its listener is set, and the listener only calls dismiss().
    // dismiss() on a dialog that is no longer showing does nothing, so an earlier close by tap
    // leaves this call as a no-op.
    MyTimerTick tick = new MyTimerTick(3000, 1000, imageDialog);
    tick.start();
    tick.setOnListener(new MyTimerTick.OnMyListener() {
      @Override
      public void myListener() {
        imageDialog.dismiss();
      }
    });
    return imageDialog;
  }

  /**
   * Bottom sheet with two options whose check images toggle against each other, plus an action
   * button labelled temp. The action reports CONFIRM when the first option's image is visible and
   * CANCEL otherwise, then closes. Cancel closes with no callback.
   */
  public static Dialog SelectDeletionModeDialog(Context mContext, String temp, int color, OnSelectDeletionModeSelected onMediaSelected) {


    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.view_del_mode_sheet, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView cameraTextView = (TextView) root.findViewById(R.id.camTextView);
    TextView cancelTextView = (TextView) root.findViewById(R.id.cancelTextView);
    LinearLayout tv_layout1 = (LinearLayout) root.findViewById(R.id.tv_layout1);
    LinearLayout tv_layout2 = (LinearLayout) root.findViewById(R.id.tv_layout2);

    ImageView img_1 = (ImageView) root.findViewById(R.id.img_1);
    ImageView img_2 = (ImageView) root.findViewById(R.id.img_2);

    cameraTextView.setText(temp);
    // A color of 0 keeps the layout's color, as in showSheet.
    if (color != 0) {
      cameraTextView.setTextColor(color);
    }

    tv_layout1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each option shows its own check image and hides the other. Before the first tap, the
        // layout decides which image is visible.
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


    // set listeners
    cancelTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });

    // set listeners
    cameraTextView.setOnClickListener(new View.OnClickListener() {

      @SuppressLint("WrongConstant")
      @Override
      public void onClick(View v) {
        // The result is read from view visibility, not from a stored field. If neither option was
        // tapped, it depends on img_1's visibility in the layout: visible gives CONFIRM, anything
        // else gives CANCEL.
        if (img_1.getVisibility() == View.VISIBLE) {
          onMediaSelected.onClick(CONFIRM);
        } else {
          onMediaSelected.onClick(CANCEL);
        }
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * Puts a file-type icon to the left of the given TextView through TextDrawableUtil. Type 7
   * always gets the small folder icon, and any other type gets the icon DefaultFileType.getIcons
   * returns for fileName.
   */
  public static void setTextDrawable(Context txSupportedFragment, int file_type, String fileName, TextView tv_time) {
    TextDrawableUtil.setLeftDrawalbes(txSupportedFragment, 20, file_type == 7 ? R.mipmap.ico_nas_file_small : DefaultFileType.getIcons(fileName), tv_time);
  }

  /**
   * 选择音量
   *
   * @param mContext
   * @param temp
   * @param unit
   * @param onVolumeListSelected
   * @param dissmiss
   * @return
   */
  public static Dialog showVolumeDiaglog(Context mContext, String temp, int unit, OnVolumeListSelected onVolumeListSelected, DialogInterface.OnCancelListener dissmiss) {
    // Bottom sheet with four volume rows. The row matching unit is checked and the static
    // int_volume is seeded with unit. Row taps set 15, 10, 5 or 0 and move the check, and confirm
    // reports CONFIRM with int_volume. Cancel reports CANCEL with -1, while an outside tap or the
    // back key reaches only dissmiss.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_volume_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
    TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
    TextView tv_sure = (TextView) root.findViewById(R.id.tv_sure);
    LinearLayout tv_yl_gao = (LinearLayout) root.findViewById(R.id.tv_yl_gao);
    LinearLayout tv_yl_zhong = (LinearLayout) root.findViewById(R.id.tv_yl_zhong);
    LinearLayout tv_yl_di = (LinearLayout) root.findViewById(R.id.tv_yl_di);
    LinearLayout tv_yl_0 = (LinearLayout) root.findViewById(R.id.tv_yl_0);

    ImageView img_0 = (ImageView) root.findViewById(R.id.img_0);
    ImageView img_di = (ImageView) root.findViewById(R.id.img_di);
    ImageView img_zhong = (ImageView) root.findViewById(R.id.img_zhong);
    ImageView img_gao = (ImageView) root.findViewById(R.id.img_gao);

    // Bands: 1 to 5 marks the low row, 6 to 10 the middle, 11 to 15 the high, and 0 the zero row.
    // Negative values and values above 15 mark no row. Only the mark is banded: with unit 7 the
    // middle row is checked, but confirming without a tap reports 7, not 10.
    if (unit <= 5 && unit > 0) {
      img_di.setVisibility(View.VISIBLE);
    } else if (unit > 5 && unit <= 10) {
      img_zhong.setVisibility(View.VISIBLE);

    } else if (unit > 10 && unit <= 15) {
      img_gao.setVisibility(View.VISIBLE);

    } else if (unit == 0) {
      img_0.setVisibility(View.VISIBLE);
    }
    // int_volume is seeded even when unit falls outside every band, so such a value is reported
    // unchanged if nothing is tapped.
    int_volume = unit;
    tv_yl_gao.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Row taps replace the value with the top of each band, 15, 10, 5 or 0, and hide the other
        // three marks.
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

    tv_title.setText(temp);
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // -1 is not a value any row sets, so it cannot be mistaken for a chosen volume.
        onVolumeListSelected.onClick(CANCEL, -1);
        imageDialog.dismiss();
      }
    });
    tv_sure.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The static int_volume is read at tap time, so another volume dialog opened in the
        // meantime could have changed it.
        onVolumeListSelected.onClick(CONFIRM, int_volume);
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    if (dissmiss != null) {
      imageDialog.setOnCancelListener(dissmiss);
    }

    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * 选择灵敏度
   *
   * @param mContext
   * @param temp
   * @param unit
   * @param onVolumeListSelected
   * @param dissmiss
   * @return
   */
  public static Dialog showSensitivityDiaglog(Context mContext, String temp, String unit, OnSensitivityListSelected onVolumeListSelected, DialogInterface.OnCancelListener dissmiss) {
    // Bottom sheet with three sensitivity rows. unit values "0", "1" and "2" check the low, middle
    // and high rows and seed str_sensitivity as "00", "01" and "02". Row taps set the same codes,
    // and confirm reports CONFIRM with str_sensitivity. Outside taps report nothing to the
    // callback.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_sensitivity_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
    TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
    TextView tv_sure = (TextView) root.findViewById(R.id.tv_sure);
    LinearLayout tv_yl_gao = (LinearLayout) root.findViewById(R.id.tv_yl_gao);
    LinearLayout tv_yl_zhong = (LinearLayout) root.findViewById(R.id.tv_yl_zhong);
    LinearLayout tv_yl_di = (LinearLayout) root.findViewById(R.id.tv_yl_di);

    ImageView img_di = (ImageView) root.findViewById(R.id.img_di);
    ImageView img_zhong = (ImageView) root.findViewById(R.id.img_zhong);
    ImageView img_gao = (ImageView) root.findViewById(R.id.img_gao);

    // unit must be non-null, because equals is called on it. Any other string, such as "3" or
    // "01", marks no row and leaves str_sensitivity as an earlier dialog left it, so confirming
    // then reports that older code.
    if (unit.equals("0")) {
      str_sensitivity = "00";
      img_di.setVisibility(View.VISIBLE);
    } else if (unit.equals("1")) {
      str_sensitivity = "01";

      img_zhong.setVisibility(View.VISIBLE);

    } else if (unit.equals("2")) {
      str_sensitivity = "02";

      img_gao.setVisibility(View.VISIBLE);

    }

    tv_yl_gao.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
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

    tv_title.setText(temp);
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel reports "01", the same code as the middle row, so callers must go by the CANCEL
        // code rather than the string.
        onVolumeListSelected.onClick(CANCEL, "01");
        imageDialog.dismiss();
      }
    });
    tv_sure.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The static str_sensitivity is read at tap time, so any other sensitivity dialog that
        // changed it in the meantime affects this result.
        onVolumeListSelected.onClick(CONFIRM, str_sensitivity);
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    if (dissmiss != null) {
      imageDialog.setOnCancelListener(dissmiss);
    }

    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * P2P底部弹窗
   *
   * @param mContext
   * @param onP2PSlected
   * @param dissmiss
   * @return
   */
  public static Dialog showP2PSlectedDiaglog(Context mContext, OnP2PSlected onP2PSlected, DialogInterface.OnCancelListener dissmiss) {
    // Centered dialog with a countdown label and continue and stop buttons, which report CONFIRM
    // and CANCEL before closing. The root is a RelativeLayout, not the LinearLayout used
    // elsewhere, so this cast must match the layout's root type.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    RelativeLayout root = (RelativeLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_p2p_show_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_continue = (TextView) root.findViewById(R.id.tv_continue);
    TextView tv_stop = (TextView) root.findViewById(R.id.tv_stop);
    TextView tv_timer_time = (TextView) root.findViewById(R.id.tv_timer_time);
    // MyTimerTick2 receives the label, the two numbers and the dialog, and is started before
    // show(). The tick is not returned, so the caller holds no reference to it.
    MyTimerTick2 tick2 = new MyTimerTick2(tv_timer_time, 15000, 1000, imageDialog);
    tick2.start();
    // set listeners
    tv_continue.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onP2PSlected.onClick(CONFIRM);
        imageDialog.dismiss();
      }
    });
    tv_stop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onP2PSlected.onClick(CANCEL);
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.CENTER;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    if (dissmiss != null) {
      imageDialog.setOnCancelListener(dissmiss);
    }

    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * @param mContext
   * @param budat
   * @param onAlbumSlected
   * @param dissmiss
   * @return
   */
  public static Dialog showAlbumCalendarDiaglog(final Context mContext, String budat, OnAlbumSlected onAlbumSlected,
                                                DialogInterface.OnCancelListener dissmiss) {
    // Top panel holding an EmuiCalendar. Each date change writes the date to tv_date, and writes
    // the day distance from today plus the lunar year, month and day to tv_lunar. Confirm reports
    // CONFIRM with tv_date's current text, while cancel and outside taps report nothing to
    // onAlbumSlected.
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_calendar_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_lunar = (TextView) root.findViewById(R.id.tv_lunar);
    TextView tv_date = (TextView) root.findViewById(R.id.tv_date);
    EmuiCalendar emuiCalendar = (EmuiCalendar) root.findViewById(R.id.emuiCalendar);
    emuiCalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
      @Override
      public void onCalendarDateChanged(NDate localDate) {
        // Month and day are zero-padded by hand: 0 + "3" is string concatenation and gives "03",
        // while 12 stays "12". The year is not padded, so tv_date reads like year-03-07.
        String str_month = localDate.localDate.getMonthOfYear() + "";
        str_month = localDate.localDate.getMonthOfYear() < 10 ? 0 + str_month : str_month;
        String str_day = localDate.localDate.getDayOfMonth() + "";
        str_day = localDate.localDate.getDayOfMonth() < 10 ? 0 + str_day : str_day;
        tv_date.setText(localDate.localDate.getYear() + "-" + str_month + "-" + str_day);
        // new LocalDate() is today in the default time zone, so the distance uses the device's
        // calendar day.
        LocalDate currentDate = new LocalDate();


        // Whole days from today to the picked date. The result is negative for past dates, which
        // are shown as days before.
        int days = Days.daysBetween(currentDate, localDate.localDate).getDays();
        // A distance of 0 falls into the second branch and reads as 0 days after.
        tv_lunar.setText((days < 0 ? (-days) + "天前  农历" : days + "天后  农历") + localDate.lunar.lunarYearStr + "年 " + localDate.lunar.lunarMonthStr + localDate.lunar.lunarDayStr);
      }

      @Override
      public void onCalendarStateChanged(boolean b) {

      }
    });
    TextView tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
    TextView tv_confirm = (TextView) root.findViewById(R.id.tv_confirm);
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    tv_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm reads the text view, not the calendar, so before any change event it reports
        // whatever text the layout gave tv_date.
        onAlbumSlected.onClick(CONFIRM, tv_date.getText().toString());
        imageDialog.dismiss();
      }
    });
    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.TOP;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    if (dissmiss != null) {
      imageDialog.setOnCancelListener(dissmiss);
    }

    imageDialog.setContentView(root);
    imageDialog.show();
    return imageDialog;
  }

  /**
   * Bottom sheet showing a plan name, a date and a time, each passed in as a finished string. OK
   * fires onConnectSlected and then dismisses. The close button, outside taps and the back key
   * dismiss without the callback.
   */
  public static Dialog SmsTipsServiceDialog(Context mContext, final String tc_name, String tc_str_date, String tc_str_time, final OnConnectSlected onConnectSlected) {
    final Dialog imageDialog = new Dialog(mContext,
        R.style.ActionSheet);
    LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.dialog_sms_tips_service_layout, null);
    // set into root
    root.setMinimumWidth(10000);
    TextView tv_tc_name = (TextView) root.findViewById(R.id.tv_tc_name);
    TextView tv_tc_str_date = (TextView) root.findViewById(R.id.tv_tc_str_date);
    tv_tc_name.setText(tc_name);
    tv_tc_str_date.setText(tc_str_date);
    TextView tv_dissmiss = (TextView) root.findViewById(R.id.tv_dissmiss);
    TextView tv_ok = (TextView) root.findViewById(R.id.tv_ok);
    TextView tv_tc_str_time = (TextView) root.findViewById(R.id.tv_tc_str_time);
    tv_tc_str_time.setText(tc_str_time);
    tv_dissmiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageDialog.dismiss();
      }
    });
    tv_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        onConnectSlected.onClick();

        imageDialog.dismiss();
      }
    });


    Window dialogWindow = imageDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.x = 0;
    lp.y = -1000;
    lp.gravity = Gravity.BOTTOM;
    imageDialog.onWindowAttributesChanged(lp);
    imageDialog.setCanceledOnTouchOutside(true);
    imageDialog.setContentView(root);
    imageDialog.setCancelable(true);
    imageDialog.create();
    imageDialog.show();
    return imageDialog;
  }
}
