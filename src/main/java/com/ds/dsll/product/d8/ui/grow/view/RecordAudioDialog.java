/*
 * Bottom sheet that records a voice clip and reports it. The start button toggles between
 * recording and stopped, and a chronometer shows the elapsed time. On stop, the clip's saved path
 * and its length in milliseconds go to the RecordCallback. startRecord and stopRecord share
 * startTime and viewModel. A take over the limit opens a confirmation dialog instead of delivering
 * a result.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.old.activity.d8.board.VoiceEditViewModel;

public class RecordAudioDialog extends BaseBottomDialog {
    public   VoiceEditViewModel viewModel;
    public   RecordCallback callback;

    public Chronometer recordTimer;
    public ImageView recordIv;
    public long startTime;

    public interface RecordCallback{
        void onFinish(String path, long duration);
    }

    @Override
    public void initView() {
        super.initView();
        recordTimer = rootView.findViewById(R.id.voice_time);
        recordTimer.setFormat("%s");
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        recordIv = rootView.findViewById(R.id.start_btn);
        // The tag holds the button state: 1 means idle, so the next tap starts; 2 means recording,
        // so the next tap stops.
        recordIv.setTag(1);
        recordIv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_btn){
            // Stopping first means that closing in the middle of a take still delivers the result
            // through the callback when the take is under the limit.
            stopRecord();
            dismiss();
        }
        else if (id == R.id.start_btn){
            if ((int)recordIv.getTag() == 1) {
                startRecord();
            }else {
                stopRecord();
            }
        }
    }

    private void startRecord() {
        recordIv.setImageResource(R.mipmap.btn_record_stop);
        recordIv.setTag(2);
        // Each take gets a new view model, and stopRecord checks it for null to tell whether any
        // take was started.
        viewModel = new VoiceEditViewModel(getContext());
        startTime = SystemClock.elapsedRealtime();
        // One elapsedRealtime value serves as both the chronometer base and startTime, which keeps
        // the shown time and the reported duration in step.
        recordTimer.setBase(startTime);
        recordTimer.start();
        viewModel.startRecord();
    }

    private void stopRecord() {
        recordIv.setImageResource(R.mipmap.btn_record_start);
        recordIv.setTag(1);
        recordTimer.stop();
        if (viewModel != null){
            viewModel.stopRecord();
            // Duration in milliseconds. For example, starting at 10,000 and stopping at 25,500
            // gives 15,500, which is under 300,000, so it is delivered.
            long useTime = SystemClock.elapsedRealtime() - startTime;
            // recordings longer than five minutes are not accepted
            if (useTime > 300 * 1000) {
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.media_overtime);
                dialog.setBottomAction(new int[]{R.string.comm_cancel,R.string.comm_sure});
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {
                        dismiss();
                    }

                    @Override
                    public void onRight() {
                        // Clearing the state and then calling startRecord begins a fresh take with
                        // a new view model and a new timer base.
                        startTime = 0 ;
                        viewModel = null ;
                        startRecord();
                    }
                });
                dialog.show(getParentFragmentManager(),"overtime");
            }else {
                if (callback != null)
                    callback.onFinish(viewModel.getVoiceSavedPath(),useTime);
                dismiss();
            }
        }
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_record_audio_dialog;
    }
}
