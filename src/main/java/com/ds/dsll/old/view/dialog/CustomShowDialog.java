/*
 * Static helpers, each of which inflates a layout, fills its texts, and shows it at once through
 * an AlertDialog with a transparent window background. Each also wires a cancel button that only
 * dismisses and a confirm button that calls the caller's callback and then dismisses. CustomDialog
 * shows an editable field prefilled with the message and passes its current text to the callback.
 * SystemCustomDialog shows a fixed message, and SystemUpgradeCustomDialog shows a title, a version
 * and update notes. None returns the dialog, so the caller cannot close it; it closes only through
 * its buttons or the dialog's default cancel.
 */
package com.ds.dsll.old.view.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ds.dsll.R;

/**
 * 自定义动态dialog弹窗
 * */

public class CustomShowDialog {

    public interface OnSelected {
        void onClick(String str);
    }


    /**
     * title and message must be non-null. An empty title falls back to the fixed heading, and a
     * non-zero gefenceType caps how many characters can be typed. Example: gefenceType 10 installs
     * a LengthFilter of 10. Because the filter is added after setText, a longer prefilled message
     * is not cut, but typing beyond 10 characters is blocked.
     */
    public static void CustomDialog(Context context, String title, String message, int gefenceType, OnSelected onSelected) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
        TextView tvHeadName = view.findViewById(R.id.iv_title_name);
        EditText tvMessage = view.findViewById(R.id.message);

        Button cancel = view.findViewById(R.id.cancel);
        Button affirm = view.findViewById(R.id.affirm);

        if (title.isEmpty()) {
            tvHeadName.setText("修改房间名称");
        } else {
            tvHeadName.setText(title);
        }
        tvMessage.setText(message);
        if (gefenceType != 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(gefenceType)};
            tvMessage.setFilters(filters);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // String.valueOf turns the Editable into a plain String of the field's current
                // text, including the user's edits.
                String s = String.valueOf(tvMessage.getText());
                onSelected.onClick(s);
                dialog.dismiss();
            }
        });
        // With the window background transparent, the inflated layout's own background becomes the
        // visible frame instead of the default dialog panel.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    public interface OnDialogClick {
        void onClick();
    }

    public static void SystemCustomDialog(Context context, String title, String message, OnDialogClick onDialogClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.system_common_dialog_layout, null);
        TextView tvHeadName = view.findViewById(R.id.iv_title_name);
        TextView tvMessage = view.findViewById(R.id.iv_message);

        Button cancel = view.findViewById(R.id.cancel);
        Button affirm = view.findViewById(R.id.affirm);

        if (title.isEmpty()) {
            tvHeadName.setText("修改房间名称");
        } else {
            tvHeadName.setText(title);
        }
        // When the message is empty, the layout's default text stays.
        if (!message.isEmpty()) {
            tvMessage.setText(message);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogClick.onClick();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 自定义系统升级弹窗
     * */
    public static void SystemUpgradeCustomDialog(Context context, String title, String version, String uploadData, OnDialogClick onDialogClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.system_update_common_dialog_layout, null);
        TextView tvVersion = view.findViewById(R.id.tv_version);
        TextView tvUpdateData = view.findViewById(R.id.tv_update_data);

        TextView tvTitleName = view.findViewById(R.id.tv_title_name);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView affirm = view.findViewById(R.id.affirm);

        // All three texts are set as given, with no fallback for empty values.
        tvTitleName.setText(title);
        tvVersion.setText(version);
        tvUpdateData.setText(uploadData);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogClick.onClick();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }



}
