/*
 * Bottom sheet that starts a device firmware update and follows its progress. Tapping update swaps
 * the prompt panel for the progress panel and calls itemClick.update(). The observer created in
 * initView then reacts to events 133, 134 and 135, which the update task posts, by setting the
 * state text, setting the progress bar, or showing the failure message. The finish button closes
 * the dialog only after success or failure, and dismiss disposes the observer so no events arrive
 * after the dialog closes.
 */
package com.ds.dsll.product.c8.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;

import io.reactivex.disposables.Disposable;

public class C8VersionUpdateDialog extends BaseBottomDialog {

    public TextView tvUpdateState;
    public TextView tvUpdate;
    public TextView tvUpdateHint;
    public ProgressBar pbUpdate;
    public TextView tvCancel;
    public TextView tvAccomplish;
    public RelativeLayout rlUpdate;
    public LinearLayout llUpdate;
    public itemClick itemClick;
    public String sn;
    public Disposable disposable;

    /**
     * The observer is disposed after the base dismiss. Without this, later update events would
     * keep reaching a closed dialog's views.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(disposable != null)
            disposable.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_c8_version_update;
    }

    @Override
    public void initView() {
        super.initView();
        // 133: update state text, 134: update progress, 135: update failed
        disposable = new EventObserver(true){
            @Override
            public void onEvent(EventInfo info) {
                // For 133 the text is carried in arg2, and toString() is called on it without a
                // null check.
                if (info.what == 133) {
                    setUpdateState(info.arg2.toString());
                }else if (info.what == 134){
                    // For 134, arg1 holds the whole percent (0–100) computed by the sender.
                    setProgress(info.arg1);
                }else if (info.what == 135){
                String message = info.arg2.toString();
                Toast.makeText(getContext(), message,Toast.LENGTH_SHORT).show();
                // Setting the finish button text to "取消" is what lets the tv_accomplish branch in
                // onClick close the dialog after a failure.
                tvAccomplish.setText("取消");
            }
        }
    };
        tvUpdateState = rootView.findViewById(R.id.tv_update_state);
        tvUpdateHint = rootView.findViewById(R.id.tv_update_hint);
        pbUpdate = rootView.findViewById(R.id.pb_update);
        tvAccomplish = rootView.findViewById(R.id.tv_accomplish);
        tvUpdate = rootView.findViewById(R.id.tv_update);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvUpdate.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        rlUpdate = rootView.findViewById(R.id.rl_update);
        llUpdate = rootView.findViewById(R.id.ll_update);
        tvAccomplish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_update:
                // Hides the prompt panel and shows the progress panel before the update callback
                // starts the task.
                rlUpdate.setVisibility(View.VISIBLE);
                llUpdate.setVisibility(View.GONE);
                itemClick.update();
                break;
            case R.id.tv_accomplish:
                // Closing is allowed only when the state text equals "升级成功" or the failure handler
                // has set the button text to "取消". Otherwise a toast asks the user to wait until
                // installation is finished.
                if("升级成功".equals(tvUpdateState.getText().toString()) || tvAccomplish.getText().toString().equals("取消")){
                    itemClick.accomplish();
                    dismiss();
                }else {
                    Toast.makeText(getContext(),"安装完成以后才可以操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_cancel:
                // Cancel closes the dialog without calling either callback.
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setItemClick(itemClick itemClick){
        this.itemClick = itemClick;
    }

    public void setProgress(int progress){
        // Widget changes are posted to the UI thread, so this can be called from any thread.
        // getActivity() must still be attached when it is called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbUpdate.setProgress(progress);
            }
        });
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUpdateState(String state){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvUpdateState.setText(state);
            }
        });
    }

    public interface itemClick{
        void accomplish();
        void update();
    }
}
