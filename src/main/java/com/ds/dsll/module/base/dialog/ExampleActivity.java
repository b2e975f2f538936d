/*
 * Demo screen whose four buttons each open a sample dialog. There are two TextDialog variants, one
 * with cancel and delete and one with a single share button. There are two InputDialog variants,
 * with and without a description. Clicks arrive in handleClick and are dispatched by view id. Each
 * builder configures its dialog before calling show, because BaseDialogFragment reads these
 * settings in onViewCreated.
 */
package com.ds.dsll.module.base.dialog;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class ExampleActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.dialog_example;
    }

    @Override
    public void initView() {
        super.initView();
        // Passing the activity as the listener requires BaseActivity to implement
        // View.OnClickListener.
        findViewById(R.id.input_dialog_1).setOnClickListener(this);
        findViewById(R.id.input_dialog_2).setOnClickListener(this);
        findViewById(R.id.text_dialog_1).setOnClickListener(this);
        findViewById(R.id.text_dialog_2).setOnClickListener(this);
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.input_dialog_1) {
            showInputDialogWithDesc(true);
        } else if (viewId == R.id.input_dialog_2) {
            showInputDialogWithDesc(false);
        } else if (viewId == R.id.text_dialog_1) {
            showTextDialog();
        } else if (viewId == R.id.text_dialog_2) {
            showTextDialog2();
        }
    }

    private void showTextDialog() {
        TextDialog dialog = new TextDialog();
        // Two ids put cancel on the left button and delete on the right.
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
        dialog.setTitle(R.string.dialog_title);
        dialog.setDesc(R.string.dialog_desc);
        // Both callbacks are empty, so either button only dismisses the dialog.
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
            }
        });
        // The tag lets FragmentManager find this dialog later by name.
        dialog.show(mFragmentManager, "tag1");
    }

    private void showTextDialog2() {
        TextDialog dialog = new TextDialog();
        // A single id hides the left button and shows share on the right.
        dialog.setBottomAction(new int[]{R.string.comm_share});
        dialog.setTitle(R.string.dialog_title);
        dialog.setDesc(R.string.dialog_desc);
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
            }
        });
        dialog.show(mFragmentManager, "tag2");
    }

    private void showInputDialogWithDesc(boolean floatHint) {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.dialog_title);
        // Only the true case adds a description, so input_dialog_2 shows a dialog with just the
        // title and the buttons.
        if (floatHint) {
            dialog.setDesc(R.string.dialog_desc);
        }
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
            }
        });
        dialog.show(mFragmentManager, "tag3");
    }
}
