/*
 * Queries shares offered to the current user and, when at least one exists, shows a
 * ShareDeviceDialog for the first entry and reports that entry to the TaskResult. When the list is
 * empty or the response fails, nothing is shown and the result is not called.
 */
package com.ds.dsll.module.task;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.ShareDeviceDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.ShareDevice;

public class GetSharedDeviceTask extends Task<ShareDevice.Data> {

    /**
     * The dialog is shown on this manager from onCompleted, so its host must still be able to show
     * fragments when the response arrives.
     */
    public final FragmentManager fragmentManager;
    public final String userId;

    public GetSharedDeviceTask(FragmentManager fm, TaskResult<ShareDevice.Data> result) {
        super(result);
        this.fragmentManager = fm;
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().queryShare(userId, token)).subscribeWith(new RespObserver<ShareDevice>() {
            @Override
            public void onCompleted(int code, ShareDevice device) {
                if (device != null && device.code == 0 && device.data != null && device.data.size() > 0) {
                    //显示同意或者拒绝的消息
                    ShareDeviceDialog dialog = new ShareDeviceDialog();
                    Bundle bundle = new Bundle();
                    // Only the first offered share is shown and reported; any further entries are
                    // ignored here.
                    bundle.putSerializable("data", device.data.get(0));
                    dialog.setArguments(bundle);
                    // Buttons are given as string resource ids, with the disagree button first and
                    // the agree button second.
                    dialog.setBottomAction(new int[]{R.string.comm_disagree, R.string.comm_agree});
                    dialog.show(fragmentManager, "share");
                    result.taskComplete(device.data.get(0));
                }
            }
        });
    }
}
