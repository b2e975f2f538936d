/*
 * Builds a non-cancelable dialog around an inflated warning layout whose text view shows the
 * builder's message. A static field holds the layout of the dialog currently in use: create sets
 * it, onStart claims it only when it is empty, and onStop clears it only when it still points at
 * this dialog's layout. The builder keeps the last layout it created, so a later setMessage
 * updates that dialog's text in place.
 */
package com.ds.dsll.old.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;

public class CustomDialog extends Dialog {
    /**
     * Static, so it holds the view of the most recently created dialog across all builders and
     * dialogs, until that dialog stops.
     */
    public static View layout;

    /**
     * The layout created for this dialog; onStart and onStop compare it with the static field to
     * tell whether that field still refers to this dialog.
     */
    private View dialogLayout;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only fills an empty slot, so starting this dialog does not replace a layout set by a
        // newer create call.
        if (layout == null) {
            layout = dialogLayout;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing only on a match keeps another dialog's layout in place when an older dialog
        // stops.
        if (layout == dialogLayout) {
            layout = null;
        }
    }

    public static class Builder {
        public String message;
        public final Context context;
        public View contentView;
        private View createdLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.CustomDialog);
            layout = inflater.inflate(R.layout.warm_dialog, null);
            createdLayout = layout;
            dialog.dialogLayout = layout;
            dialog.setCancelable(false);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // set the message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tv_warmdialog)).setText(message);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            // If this builder created a dialog before, this also writes into that dialog's layout.
            if (createdLayout != null){
                ((TextView) createdLayout.findViewById(R.id.tv_warmdialog)).setText(message);
            }
            return this;
        }

        /**
         * The text is resolved and stored now, so a dialog created afterwards shows it; a dialog
         * already created is updated from the same resource id.
         */
        public Builder setMessage(int resId) {
            this.message = (String) context.getText(resId);
            if (createdLayout != null){
                ((TextView) createdLayout.findViewById(R.id.tv_warmdialog)).setText(resId);
            }
            return this;
        }


    }

}
