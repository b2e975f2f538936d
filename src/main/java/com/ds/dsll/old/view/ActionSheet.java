/*
 * Builds, shows and returns Android dialogs and sheets from inflated layouts, and reports taps
 * back to the caller through small callback interfaces that carry integer button codes or text.
 * Each static factory follows the same path: create a Dialog with the ActionSheet style, inflate a
 * layout and fill its views, attach click listeners that call the callback and usually dismiss,
 * set the window position, then show the dialog and return it to the caller. The instance part is
 * a firmware progress sheet: showProgressSheet stores the dialog, its views and the callback in
 * fields, and setProgress or setKaadasProgress then update them. At 100 percent, setProgress
 * starts a countdown that reports CARRY. showProgressSheet must therefore run on an instance
 * before any of its progress methods or closeDialog.
 */
package com.ds.dsll.old.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.old.adapter.ListDiaglogAdapter;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;

public class ActionSheet {
    /**
     * Progress dialog built by showProgressSheet; it stays null until that call, so closeDialog
     * relies on it having run first.
     */
    public Dialog dialogProgress;
    /**
     * Callback for showSheet; it receives BTN2 for the main button and CANCEL for the cancel
     * button.
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Callback for showCheckSheet; a tap on the title gives BTN1, the main button gives BTN2 and
     * the cancel button gives CANCEL.
     */
    public interface OnActionSheetCheckSelected {
        void onCheckClick(int whichButton);
    }

    /**
     * Callback for showImgSheetShare; the share button passes the literal 100, which equals BTN1,
     * and both close controls pass CANCEL.
     */
    public interface OnActionSheetShareSelected {
        void onShareLiner(int whichButton);
    }

    /**
     * Callback for showListSheet; it receives the exact string of the tapped row, including any
     * zero padding added by that method.
     */
    public interface OnListActionSheetSelected {
        void onClick(String text);
    }

    /**
     * Callback for the progress sheet; it receives CARRY when the completion countdown finishes
     * and 300, the same value as CANCEL, when the user confirms cancellation.
     */
    public interface OnActionSheetProgressSelected {
        void onProgressLiner(int whichButton);
    }

    /**
     * Callback shared by showAuthorizedSheet, showEditSheet and showTipDialog; content is the
     * entered text only when showEditSheet validated a phone number, and an empty string
     * otherwise.
     */
    public interface OnActionSheetEditSelected {
        void onLiner(View view, int whichButton, String content);
    }

    /**
     * Callback for showImgSheet and showImgPwdSheet; every caller in this class passes CANCEL.
     */
    public interface OnActionSheetImgSelected {
        void onImgLiner(int whichButton);
    }

    /**
     * Callback for showCancellationDialog; BTN2 comes with the trimmed text that matched
     * verify_msg, and CANCEL comes with an empty string.
     */
    public interface OnCancellationSelected {
        void onLiner(View view, int whichButton, String verify_msg);
    }

    /**
     * Button codes passed to the callbacks; they are compared by value, so each must stay
     * distinct.
     */
    public static final int BTN1 = 100;
    public static final int BTN2 = 200;
    public static final int CANCEL = 300;
    /**
     * STOP and CARRY are completion codes for the progress sheet; this class only sends CARRY,
     * from the setProgress countdown.
     */
    public static final int STOP = 888;
    public static final int CARRY = 999;

    /**
     * These four fields are assigned only by showProgressSheet and are read by setProgress and
     * setKaadasProgress.
     */
    public ProgressBar progressBar1;
    public TextView progresstv;
    public TextView progresscancelTextView;
    public OnActionSheetProgressSelected actionSheetSelected;

    /**
     * Shows a centred notice with one button. The button only dismisses the dialog, and no result
     * reaches the caller. Tapping outside also closes it.
     */
    public static Dialog TipsDialog(Context context, String tiltle, String leftTV) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_tips_layout, null);
        // A minimum width far larger than any window makes the content request more width than the
        // dialog can give, so it fills the full width allowed. The same step appears in every
        // builder below.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        tvTitle.setText(tiltle);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        // The match is a substring test, so any label that contains this word gets the fixed ARGB
        // text colour; other labels keep the layout's colour.
        if (leftTV.contains("删除")) {
            btnLeft.setTextColor(0xffe95362);
        }
        btnLeft.setText(leftTV);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With CENTER gravity and zero x and y offsets, the window sits in the middle of the
        // screen, not at the bottom like the other sheets.
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Puts a drawable at the start of a TextView, 18 pixels from the text. setCompoundDrawables
     * uses the drawable's own bounds, so the bounds are first set to its minimum size; with unset
     * bounds the icon would not be drawn.
     */
    public static void setDrawalbes(Context context, int abc, TextView textView) {
        Drawable drawableLeft = context.getResources().getDrawable(abc);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        textView.setCompoundDrawablePadding(18);
        textView.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Bottom sheet that shows rightTV as a read-only message. The main button reports BTN2 and the
     * cancel button reports CANCEL; both pass empty content and then dismiss. actionSheetSelected
     * must be non-null, because both handlers call it without a check.
     */
    public static Dialog showAuthorizedSheet(Context context,
                                             String tiltle, String leftTV, String rightTV,
                                             final OnActionSheetEditSelected actionSheetSelected,
                                             boolean isDefault,
                                             OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_authorized_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
        TextView tv_phone_msg = (TextView) layout.findViewById(R.id.tv_phone_msg);
        tvTitle.setText(tiltle);
        btnLeft.setText(leftTV);
        // Keeps the soft keyboard hidden when the dialog opens, and resizes the window when the
        // keyboard does appear.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tv_phone_msg.setText(rightTV);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback runs before dismiss, so the caller sees the tap while the dialog is
                // still showing.
                actionSheetSelected.onLiner(v, BTN2, "");
                dialog.dismiss();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onLiner(v, CANCEL, "");
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // BOTTOM gravity anchors the window to the bottom edge, and the y offset is measured from
        // that edge. All the bottom sheets below use the same values.
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        // A cancel from an outside touch or the back key goes to onCancelListener, not to
        // actionSheetSelected; with no listener given, that cancel is not reported.
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);

        }
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }

    //注销账号
    public static Dialog showCancellationDialog(final Context context, String tiltle,
                                                String rightTV, String verify_msg,
                                                String btnBule,
                                                int btnBlueTextColor,
                                                final OnCancellationSelected onCancellationSelected,
                                                OnCancelListener onCancelListener) {
        // Asks the user to type a confirmation string. The main button compares the trimmed input
        // with verify_msg exactly, case and all. Only a match reports BTN2 and closes the dialog;
        // otherwise a toast is shown and the dialog stays open for another try. For example, input
        // " abc " against verify_msg "abc" matches.
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edit_msg_layout, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        TextView tv_phone_msg = (TextView) layout.findViewById(R.id.tv_phone_msg);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
        final EditText edit_phone_msg = (EditText) layout.findViewById(R.id.edit_phone_msg);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tvTitle.setText(tiltle);
        tv_phone_msg.setText(rightTV);
        btnLeft.setText(btnBule);
        btnLeft.setTextColor(btnBlueTextColor);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // String.equals returns false for a null argument, so a null verify_msg never
                // matches and the confirm button can never close the dialog.
                if (edit_phone_msg.getText().toString().trim().equals(verify_msg)) {
                    // The text is read and trimmed a second time here, so the callback gets the
                    // same value that was just compared.
                    onCancellationSelected.onLiner(v, BTN2, edit_phone_msg.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Cancel skips the comparison and always reports CANCEL with empty text.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancellationSelected.onLiner(v, CANCEL, "");
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Phone-entry bottom sheet with two modes. When isDefault is true, rightTV is shown as fixed
     * text and the input field is hidden. When false, the input field is shown and the fixed text
     * is cleared. If rightTV is exactly "show", a contact-picker control is shown that reports
     * BTN1.
     */
    public static Dialog showEditSheet(Context context, String tiltle,
                                       String leftTV, String rightTV,
                                       final OnActionSheetEditSelected actionSheetSelected,
                                       boolean isDefault,
                                       OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edit_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        TextView tv_select_contacts = (TextView) layout.findViewById(R.id.tv_select_contacts);

        tvTitle.setText(tiltle);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
        final EditText edit_phone_msg = (EditText) layout.findViewById(R.id.edit_phone_msg);
        TextView tv_phone_msg = (TextView) layout.findViewById(R.id.tv_phone_msg);
        btnLeft.setText(leftTV);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // rightTV also acts as a switch: only the exact string "show" reveals the contact picker.
        // equals is called on rightTV, so rightTV must be non-null.
        if (rightTV.equals("show")) {
            tv_select_contacts.setVisibility(View.VISIBLE);
            tv_select_contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact picker reports BTN1 with empty content and closes the sheet,
                    // leaving the caller to collect the number another way.
                    actionSheetSelected.onLiner(v, BTN1, "");
                    dialog.dismiss();
                }
            });
        } else {
            tv_select_contacts.setVisibility(View.GONE);
        }

        if (isDefault) {
            edit_phone_msg.setVisibility(View.GONE);
            tv_phone_msg.setVisibility(View.VISIBLE);
            tv_phone_msg.setText(rightTV);
        } else {
            edit_phone_msg.setVisibility(View.VISIBLE);
            tv_phone_msg.setVisibility(View.GONE);
            tv_phone_msg.setText("");
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Two exact button labels skip validation and report BTN2 with empty content. Any
                // other label makes the button validate the typed phone number. leftTV is captured
                // here as an effectively final parameter.
                if (leftTV.equals("发送") || leftTV.equals("同意")) {
                    actionSheetSelected.onLiner(v, BTN2, "");
                    dialog.dismiss();
                } else {
                    // The trimmed input must pass RegexUtils.isMobileExact. On success the trimmed
                    // number is reported and the sheet closes; on failure a toast is shown and the
                    // sheet stays open so the user can correct the number.
                    if (RegexUtils.isMobileExact(edit_phone_msg.getText().toString().trim())) {

                        actionSheetSelected.onLiner(v, BTN2, edit_phone_msg.getText().toString().trim());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onLiner(v, CANCEL, "");
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Bottom sheet with three tap targets: the title, the main button and a cancel button. Each
     * reports its own code (BTN1, BTN2 or CANCEL) and then dismisses.
     */
    public static Dialog showCheckSheet(Context context, String tiltle,
                                        String leftTV,
                                        final OnActionSheetCheckSelected actionSheetSelected,
                                        OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_action_check_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
        tvTitle.setText(tiltle);
        btnLeft.setText(leftTV);
        // The title is made clickable as a second choice, so the title text doubles as an option
        // label.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onCheckClick(BTN1);
                dialog.dismiss();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onCheckClick(BTN2);
                dialog.dismiss();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onCheckClick(CANCEL);
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Result sheet with an image, a status line and a hint. Both close controls report CANCEL and
     * then dismiss. The status line gets an icon based on substring matches in picTextViewMsg.
     */
    public static Dialog showImgSheet(Context context,
                                      int imgRes,
                                      String picTextViewMsg,
                                      String hintMsg,
                                      final OnActionSheetImgSelected actionSheetSelected,
                                      OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_img_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tv_dissmiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        ImageView img_sheet_src = (ImageView) layout.findViewById(R.id.img_sheet_src);
        TextView tv_sheet_result = (TextView) layout.findViewById(R.id.tv_sheet_result);
        TextView tv_sheet_hint = (TextView) layout.findViewById(R.id.tv_sheet_hint);
        TextView tv_sheet_hint2 = (TextView) layout.findViewById(R.id.tv_sheet_hint2);
        TextView tv_sheet_cancel = (TextView) layout.findViewById(R.id.tv_sheet_cancel);

        img_sheet_src.setBackgroundResource(imgRes);


        // The failure word is tested first, so a message that contains both words gets the caution
        // icon. A message with neither word is shown with no icon.
        if (picTextViewMsg.contains("失败")) {
            tv_sheet_result.setText(picTextViewMsg);
            setDrawalbes(context, R.mipmap.ico_news_list_caution, tv_sheet_result);

        } else {
            if (picTextViewMsg.contains("成功")) {
                tv_sheet_result.setText(picTextViewMsg);
                setDrawalbes(context, R.mipmap.ico_product_ywk_remote_unlock_success, tv_sheet_result);
            } else {
                tv_sheet_result.setText(picTextViewMsg);
            }

        }

        // Only this exact hint text reveals the second hint line. Any other text hides it with
        // INVISIBLE, which keeps its space in the layout so the sheet height does not change.
        if (hintMsg.equals("抱歉，远程协助开锁失败")) {
            tv_sheet_hint.setText(hintMsg);
            tv_sheet_hint2.setVisibility(View.VISIBLE);

        } else {
            tv_sheet_hint.setText(hintMsg);
            tv_sheet_hint2.setVisibility(View.INVISIBLE);
        }

        tv_sheet_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onImgLiner(CANCEL);
                dialog.dismiss();
            }
        });

        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onImgLiner(CANCEL);
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);

        }
        dialog.setContentView(layout);
        // Unlike the progress and share sheets, this one stays cancelable, so the back key and
        // outside touches close it and reach onCancelListener.
        dialog.setCancelable(true);
        // create() builds the dialog's window content before show(). show() would also do this if
        // the dialog was not yet created.
        dialog.create();
        dialog.show();

        return dialog;
    }


    /**
     * Result sheet with a share button. The status line is normalised to one of two exact results,
     * and the share button appears only on success. Sharing reports 100, and either close control
     * reports CANCEL; each then dismisses.
     */
    public static Dialog showImgSheetShare(Context context,
                                           int imgRes,
                                           String picTextViewMsg,
                                           String hintMsg,
                                           final OnActionSheetShareSelected onActionSheetShareSelected,
                                           OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_img_sheet2, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tv_dissmiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        ImageView img_sheet_src = (ImageView) layout.findViewById(R.id.img_sheet_src);
        TextView tv_sheet_result = (TextView) layout.findViewById(R.id.tv_sheet_result);
        TextView tv_sheet_hint = (TextView) layout.findViewById(R.id.tv_sheet_hint);
        TextView tv_sheet_hint2 = (TextView) layout.findViewById(R.id.tv_sheet_hint2);
        TextView tv_sheet_cancel = (TextView) layout.findViewById(R.id.tv_sheet_cancel);
        TextView tv_sheet_share = (TextView) layout.findViewById(R.id.tv_sheet_share);

        img_sheet_src.setBackgroundResource(imgRes);

        // Exact matches only: a failure hides sharing; a success or a generated password both
        // display the success text and show sharing. Any other message keeps the layout's default
        // share visibility and gets no icon.
        if (picTextViewMsg.equals("操作失败")) {
            tv_sheet_share.setVisibility(View.GONE);
            tv_sheet_result.setText("操作失败");
            setDrawalbes(context, R.mipmap.ico_news_list_caution, tv_sheet_result);
        } else if (picTextViewMsg.equals("操作成功") || picTextViewMsg.equals("密码已生成")) {
            tv_sheet_share.setVisibility(View.VISIBLE);
            tv_sheet_result.setText("操作成功");
            setDrawalbes(context, R.mipmap.ico_product_ywk_remote_unlock_success, tv_sheet_result);
        } else {
            tv_sheet_result.setText(picTextViewMsg);
        }

        if (hintMsg.equals("抱歉，远程协助开锁失败")) {
            tv_sheet_hint.setText(hintMsg);
            tv_sheet_hint2.setVisibility(View.VISIBLE);

        } else {
            tv_sheet_hint.setText(hintMsg);
            tv_sheet_hint2.setVisibility(View.INVISIBLE);
        }

        tv_sheet_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The literal 100 has the same value as BTN1, so a caller that compares against
                // BTN1 sees the share tap.
                onActionSheetShareSelected.onShareLiner(100);
                dialog.dismiss();
            }
        });

        tv_sheet_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onActionSheetShareSelected.onShareLiner(CANCEL);
                dialog.dismiss();
            }
        });

        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onActionSheetShareSelected.onShareLiner(CANCEL);
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);

        }
        dialog.setContentView(layout);
        // setCancelable(false) comes after setCanceledOnTouchOutside(true). Dialog cancels on an
        // outside touch only while it is cancelable, so neither the back key nor an outside touch
        // closes this sheet, and only its buttons dismiss it.
        dialog.setCancelable(false);
        dialog.create();
        if (dialog.isShowing())
            dialog.dismiss();
        dialog.show();

        return dialog;
    }

    /**
     * Password result sheet. It shows pwdHint and a result line, and on any hint other than the
     * remote-unlock failure text it starts a MyTimerTick2 countdown. The countdown is given the
     * time view, tiem, a 1000 ms step and the dialog. The sheet is not cancelable by back or an
     * outside touch.
     */
    public static Dialog showImgPwdSheet(Context context,
                                         int imgRes,
                                         String picTextViewMsg,
                                         String hintMsg,
                                         String pwdHint,
                                         int tiem,
                                         final OnActionSheetImgSelected actionSheetSelected,
                                         OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_img_pwd_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tv_dissmiss = (TextView) layout.findViewById(R.id.tv_dissmiss);
        ImageView img_sheet_src = (ImageView) layout.findViewById(R.id.img_sheet_src);
        TextView tv_sheet_result = (TextView) layout.findViewById(R.id.tv_sheet_result);
        TextView tv_sheet_hint = (TextView) layout.findViewById(R.id.tv_sheet_hint);
        TextView tv_sheet_hint_time = (TextView) layout.findViewById(R.id.tv_sheet_hint_time);
        TextView tv_sheet_hint2 = (TextView) layout.findViewById(R.id.tv_sheet_hint2);
        TextView tv_sheet_pwd_hint = (TextView) layout.findViewById(R.id.tv_sheet_pwd_hint);

        img_sheet_src.setBackgroundResource(imgRes);
        tv_sheet_pwd_hint.setText(pwdHint);

        // Exact matches only: failure and success get their icons, and any other text is shown as
        // given with no icon.
        if (picTextViewMsg.equals("操作失败")) {
            tv_sheet_result.setText("操作失败");
            setDrawalbes(context, R.mipmap.ico_news_list_caution, tv_sheet_result);
        } else {
            if (picTextViewMsg.equals("操作成功")) {
                tv_sheet_result.setText("操作成功");
                setDrawalbes(context, R.mipmap.ico_product_ywk_remote_unlock_success, tv_sheet_result);
            } else {
                tv_sheet_result.setText(picTextViewMsg);
            }
        }

        if (hintMsg.equals("抱歉，远程协助开锁失败")) {
            tv_sheet_hint.setText(hintMsg);
            tv_sheet_hint2.setVisibility(View.VISIBLE);

        } else {
            tv_sheet_hint.setText(hintMsg);
            tv_sheet_hint2.setVisibility(View.INVISIBLE);
            // The countdown runs only on the non-failure path, so on the failure hint the time
            // view keeps its layout text.
            MyTimerTick2 myCountDownTimer = new MyTimerTick2(tv_sheet_hint_time, tiem, 1000L, dialog);
            myCountDownTimer.start();
        }

        // This handler only reports CANCEL and does not dismiss the dialog itself, so closing it
        // is left to the caller or to code outside this method.
        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onImgLiner(CANCEL);
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);

        }
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();

        return dialog;
    }

    /**
     * Informational bottom sheet showing an image, a title and a password hint, with one button
     * that only dismisses. It takes no callback and no cancel listener, so the caller learns of
     * closing only through the returned Dialog.
     */
    public static Dialog showImgAddPwdDialog(Context context,
                                             int imgRes,
                                             String picTextViewMsg,
                                             String tv_sheet_pwd_hint) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_img_add_pwd_dialog, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        ImageView img_sheet_src = (ImageView) layout.findViewById(R.id.img_sheet_src);
        TextView tv_hint_msg = (TextView) layout.findViewById(R.id.tv_hint_msg);
        TextView tv_hint_content = (TextView) layout.findViewById(R.id.tv_hint_content);
        TextView tv_sheet_cancel = (TextView) layout.findViewById(R.id.tv_sheet_cancel);
        img_sheet_src.setBackgroundResource(imgRes);
        tv_hint_msg.setText(picTextViewMsg);

        tv_hint_content.setText(tv_sheet_pwd_hint);

        tv_sheet_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Closes the progress sheet from outside; dialogProgress is assigned only in
     * showProgressSheet, so that method must have run on this instance first.
     */
    public void closeDialog() {
        dialogProgress.dismiss();
    }

    /**
     * 列表选择弹窗
     */
    public static Dialog showListSheet(final Context context, String title, int startnum, int count,
                                       final OnListActionSheetSelected actionSheetSelected,
                                       OnCancelListener onCancelListener) {
        // Builds a one-column list of numbers from startnum to count inclusive. Tapping a row
        // passes its string to the callback and closes the sheet. If startnum is greater than
        // count, the list is empty.
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.timepicker_list_layout, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_sure = (TextView) layout.findViewById(R.id.tv_sure);
        // The cancel and confirm labels are blanked, so the only way to pick a value is to tap a
        // row.
        tv_cancel.setText("");
        tv_sure.setText("");


        final RecyclerView rv_list = (RecyclerView) layout.findViewById(R.id.rv_list);
        tv_title.setText(title);

        ArrayList<String> list = new ArrayList<>();
        for (int i = startnum; i <= count; i++) {
            // Only the exact title "选择编号" turns on padding. A number whose decimal form is not
            // three characters long gets one leading "0": 5 becomes "05", 42 becomes "042", and
            // 123 stays "123".
            if (title.equals("选择编号")) {//选择编号--样式
                if (String.valueOf(i).length() != 3) {//不为3位数时补0
                    list.add("0" + i);
                } else {
                    list.add(String.valueOf(i));
                }
            } else {
                list.add(String.valueOf(i));
            }
        }
        final ListDiaglogAdapter adapter = new ListDiaglogAdapter(list);
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        rv_list.setLayoutManager(new GridLayoutManager(context, 1));
        rv_list.setAdapter(adapter);
        adapter.setOnMyItemClickListener(new ListDiaglogAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(String str) {
                actionSheetSelected.onClick(str);
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * 提示弹窗
     */
    public static Dialog showTipDialog(final Context context, String title,
                                       String sure, String cancel, String contentStr,
                                       final OnActionSheetEditSelected actionSheetSelected,
                                       OnCancelListener onCancelListener) {
        // Confirmation sheet that reuses the phone-entry layout but shows only fixed text. The
        // contact picker and the input field are hidden, the title is centred, and both button
        // labels come from the caller. The confirm button reports BTN2 and the cancel button
        // reports CANCEL, both with empty content.
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edit_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        TextView tv_select_contacts = (TextView) layout.findViewById(R.id.tv_select_contacts);

        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
        final EditText edit_phone_msg = (EditText) layout.findViewById(R.id.edit_phone_msg);
        TextView tv_phone_msg = (TextView) layout.findViewById(R.id.tv_phone_msg);
        btnLeft.setText(sure);
        cancelTextView.setText(cancel);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        tv_select_contacts.setVisibility(View.GONE);
        edit_phone_msg.setVisibility(View.GONE);
        tv_phone_msg.setVisibility(View.VISIBLE);
        tv_phone_msg.setText(contentStr);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onLiner(v, BTN2, "");
                dialog.dismiss();
            }
        });


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onLiner(v, CANCEL, "");
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Two-button bottom sheet. The main button reports BTN2 and the cancel button reports CANCEL,
     * then each dismisses. A colour of 0 keeps the layout's text colour, because 0 is taken to
     * mean no override. Outside-touch cancels are not reported, since no cancel listener is set.
     */
    public static Dialog showSheet(Context context, String tiltle,
                                   String leftTV, int color,
                                   final OnActionSheetSelected actionSheetSelected) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_action_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView tvTitle = (TextView) layout.findViewById(R.id.picTextView);
        tvTitle.setText(tiltle);
        TextView btnLeft = (TextView) layout.findViewById(R.id.camTextView);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
        btnLeft.setText(leftTV);
        if (color != 0)
            btnLeft.setTextColor(color);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onClick(BTN2);
                dialog.dismiss();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionSheetSelected.onClick(CANCEL);
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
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
     * Countdown started by setProgress when progress first reaches 100. It is reset to null by
     * showProgressSheet, so it belongs to the current progress session.
     */
    public MyTimerTick myCountDownTimer;

    /**
     * Returns null until progress has reached 100 in the current session.
     */
    public MyTimerTick getMyCountDownTimer() {
        return this.myCountDownTimer;
    }

    /**
     * Sets the bar to pro and shows it as a whole-number percentage. Only exactly 100 switches the
     * text to the completion label, and this path never starts the countdown. For example, 42
     * shows "正在升级固件(42%)...".
     */
    public void setKaadasProgress(int pro) {
        progressBar1.setProgress(pro);
        if (pro != 100) {
            progresstv.setText("正在升级固件(" + pro + "%)...");
        } else {
            progresstv.setText("完成");
        }
    }

    /**
     * Delegates to the two-argument overload with timerout and pro, so the countdown behaviour is
     * the same.
     */
    public void setProgress(final int timerout, String deviceDetaiMapper, int progress, double pro) {
        setProgress(timerout, pro);
    }

    /**
     * Updates the bar and text during an upgrade. The bar takes pro truncated toward zero, so 99.7
     * draws as 99, while the text shows pro formatted by Utils.doubleToString. Any value of 100 or
     * more goes to the completion branch.
     */
    public void setProgress(final int timerout, double pro) {
        progressBar1.setProgress((int) pro);
        if (pro < 100) {
            progresstv.setText("正在升级固件(" + Utils.doubleToString(pro) + "%)...");
        } else {
            // timerout * 1000L is done in long, so a large second count cannot overflow int (for
            // example 30 becomes 30000 ms). Only the first call that reaches 100 after
            // showProgressSheet starts a timer; later calls keep the running one.
            if (myCountDownTimer != null) {
                return;
            }
            myCountDownTimer = new MyTimerTick(progresstv, "数据传输完成，系统重启中", timerout * 1000L, 1000L, dialogProgress);
            myCountDownTimer.start();
            // The listener is attached after start(), and the countdown calls it to report CARRY
            // through the callback stored by showProgressSheet.
            myCountDownTimer.setOnListener(new MyTimerTick.OnMyListener() {
                @Override
                public void myListener() {
                    actionSheetSelected.onProgressLiner(CARRY);
                }
            });
        }
    }


    /**
     * Creates the progress sheet and stores it and its views in the instance fields used by the
     * progress methods. Clearing myCountDownTimer lets a new session start its own completion
     * countdown. Each call replaces the previous dialog reference, so closeDialog acts only on the
     * latest one.
     */
    public Dialog showProgressSheet(Context context,
                                    final OnActionSheetProgressSelected actionSheetSelected,
                                    OnCancelListener onCancelListener) {
        this.actionSheetSelected = actionSheetSelected;
        myCountDownTimer = null;
        dialogProgress = new Dialog(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_action_pro_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        progresstv = (TextView) layout.findViewById(R.id.picTextView);
        progressBar1 = (ProgressBar) layout.findViewById(R.id.progressBar1);

        progresscancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);

        // Sets the bar to a determinate range of 0 to 100, which matches the percentages that
        // setProgress and setKaadasProgress pass in.
        progressBar1.setIndeterminate(false);
        progressBar1.setMax(100);
        progressBar1.setProgress(0);

        // Cancel does not stop the upgrade directly; it first opens a confirmation dialog. Only
        // the right-hand confirm button reports 300 and closes the progress sheet, while the left
        // button leaves everything running.
        progresscancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.tips_cancel_update);
                dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        actionSheetSelected.onProgressLiner(300);
                        dialogProgress.dismiss();
                    }
                });
                // The confirmation is shown on the current activity's fragment manager, not on the
                // context passed in, so an activity must be current when cancel is tapped.
                dialog.show(AppContext.getCurrentActivity().getSupportFragmentManager(), "cancelUpdate");
            }
        });

        Window w = dialogProgress.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialogProgress.onWindowAttributesChanged(lp);
        dialogProgress.setCanceledOnTouchOutside(true);
        // This call comes after setCanceledOnTouchOutside(true), so the sheet ends up
        // non-cancelable: neither back nor an outside touch closes it, and only the confirmed
        // cancel or closeDialog does.
        dialogProgress.setCancelable(false);
        if (onCancelListener != null) {
            dialogProgress.setOnCancelListener(onCancelListener);

        }
        dialogProgress.setContentView(layout);
        dialogProgress.show();

        return dialogProgress;
    }

}
