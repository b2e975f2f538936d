/*
 * A bottom dialog that lets the user pick one of four volume levels for the camera session named
 * by the "p2pId" argument and sends the choice only when OK is tapped. initView looks the session
 * up through IpcManager, takes its action object, highlights the current selection with refreshUI,
 * and then calls getVolume on the action. Tapping an option only changes the local volume field
 * and repaints. OK passes that field and the session's audio config data to setVolume. Close and
 * Cancel dismiss without sending anything.
 */
package com.ds.dsll.product.ipc.setting;

import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.product.ipc.core.IAction;
import com.ds.dsll.product.ipc.core.IpcAction;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;

public class VolumeSelectDialog extends BaseBottomDialog {
    public TextView v_high;
    public TextView v_middle;
    public TextView v_low;
    public TextView v_mute;
    public IpcAction ipcAction;
    public IpcSession ipcSession;
    public String p2pId;

    /**
     * Starting selection, so High is highlighted on first paint unless this field is set before
     * initView runs.
     */
    public IAction.Volume volume = IAction.Volume.High;

    /**
     * Gives exactly one button, the one equal to volume, white text on the blue background, and
     * gives the other three the grey style. Each option tap calls this after changing volume, so
     * the buttons always show the pending choice.
     */
    private void refreshUI() {
        v_high.setTextColor(getResources().getColor(volume == IAction.Volume.High ? R.color.white : R.color.HomeFirstColor90));
        v_high.setBackgroundResource(volume == IAction.Volume.High ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
        v_middle.setTextColor(getResources().getColor(volume == IAction.Volume.Middle ? R.color.white : R.color.HomeFirstColor90));
        v_middle.setBackgroundResource(volume == IAction.Volume.Middle ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
        v_low.setTextColor(getResources().getColor(volume == IAction.Volume.Low ? R.color.white : R.color.HomeFirstColor90));
        v_low.setBackgroundResource(volume == IAction.Volume.Low ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
        v_mute.setTextColor(getResources().getColor(volume == IAction.Volume.Mute ? R.color.white : R.color.HomeFirstColor90));
        v_mute.setBackgroundResource(volume == IAction.Volume.Mute ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
    }

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        v_high = rootView.findViewById(R.id.v_high);
        v_high.setOnClickListener(this);
        v_middle = rootView.findViewById(R.id.v_middle);
        v_middle.setOnClickListener(this);
        v_low = rootView.findViewById(R.id.v_low);
        v_low.setOnClickListener(this);
        v_mute = rootView.findViewById(R.id.v_mute);
        v_mute.setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_ok).setOnClickListener(this);

        // Needs an arguments bundle; getArguments() returns null when none was set, and this line
        // would then throw.
        p2pId = getArguments().getString("p2pId");
        ipcSession = IpcManager.INSTANCE.getSession(p2pId);
        // With no session for this id, ipcAction stays null, so the dialog still opens but
        // getVolume is skipped and OK sends nothing.
        if (ipcSession != null)
            ipcAction = ipcSession.getIpcAction();
        // Paints the local default before getVolume is called, so a button is highlighted even if
        // no reply updates volume.
        refreshUI();
        if (ipcAction != null) {
            ipcAction.getVolume();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.v_high) {
            volume = IAction.Volume.High;
            refreshUI();
        } else if (id == R.id.v_middle) {
            volume = IAction.Volume.Middle;
            refreshUI();
        } else if (id == R.id.v_low) {
            volume = IAction.Volume.Low;
            refreshUI();
        } else if (id == R.id.v_mute) {
            volume = IAction.Volume.Mute;
            refreshUI();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // Both objects are checked because setVolume takes its second argument from the
            // session.
            if (ipcAction != null && ipcSession != null)
                ipcAction.setVolume(volume, ipcSession.getAudioCfgData());
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.volume_bottom_dialog;
    }
}
