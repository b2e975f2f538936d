/*
 * Asks the user to confirm, then sends a restart command to an IPC device. initData takes the p2p
 * id from the intent and keeps the session's IpcAction. The reset button opens a dialog with
 * cancel and confirm actions, and only the onRight callback does anything.
 */
package com.ds.dsll.product.ipc.setting;

import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.product.ipc.core.IpcAction;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;

public class IpcResetActivity extends BaseActivity {
    public String p2pId;




    /**
     * Null when no session exists for the p2p id, and then confirming does nothing.
     */
    public IpcAction ipcAction;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.reset_btn) {
            reset();
        }
    }


    private void reset() {
        TextDialog textDialog = new TextDialog();
        textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        textDialog.setTitle(R.string.ipc_reset_tips);
        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                // Restart and finish happen together, so without an IpcAction the screen stays
                // open after confirming.
                if (ipcAction != null) {
                    ipcAction.restart();
                    finish();
                }
            }
        });
        textDialog.show(mFragmentManager, "unbind");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_reset;
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        IpcSession session = IpcManager.INSTANCE.getSession(p2pId);
        if (session != null) {
            ipcAction = session.getIpcAction();
        }
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.reset_btn).setOnClickListener(this);
        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText(R.string.ipc_reset);
        findViewById(R.id.left_image_view).setOnClickListener(this);

    }
}
