/*
 * A bottom dialog with three options stored as the integers 0, 1 and 2, started from the "value"
 * and "type" arguments. Taps only change value and repaint. OK broadcasts the chosen value and the
 * unchanged type through EventBus as event 132, then dismisses. Close and Cancel dismiss without
 * sending anything.
 */
package com.ds.dsll.product.ipc.setting;

import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;

public class WatchSelectDialog extends BaseBottomDialog {
    public TextView v_high;
    public TextView v_middle;
    public TextView v_low;

    /**
     * 0 selects v_high, 1 selects v_middle and 2 selects v_low. Any other value highlights no
     * button until the user taps one.
     */
    public int value;
    /**
     * Read from the arguments and passed back unchanged as the event's second field; nothing else
     * in the dialog uses it.
     */
    public int type;

    private void refreshUI() {
        v_high.setTextColor(getResources().getColor(value == 0 ? R.color.white : R.color.HomeFirstColor90));
        v_high.setBackgroundResource(value == 0 ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
        v_middle.setTextColor(getResources().getColor(value == 1 ? R.color.white : R.color.HomeFirstColor90));
        v_middle.setBackgroundResource(value == 1 ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
        v_low.setTextColor(getResources().getColor(value == 2 ? R.color.white : R.color.HomeFirstColor90));
        v_low.setBackgroundResource(value == 2 ? R.drawable.new_bc_ff0090ff_20dp : R.drawable.new_bc_btn_gary_20);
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
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_ok).setOnClickListener(this);

        // Bundle.getInt returns 0 for a missing key, so a missing "value" highlights the first
        // option and a missing "type" sends 0.
        value = getArguments().getInt("value");
        type = getArguments().getInt("type");
        refreshUI();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.v_high) {
            value = 0;
            refreshUI();
        } else if (id == R.id.v_middle) {
            value = 1;
            refreshUI();
        } else if (id == R.id.v_low) {
            value = 2;
            refreshUI();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // value is boxed as the payload. The event is sent only on OK, so closing the dialog
            // any other way reports no change.
            EventBus.send(new EventInfo(132, type, Integer.valueOf(value)));
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_watch_bottom_dialog;
    }
}
