/*
 * Shows the settings list for one camera and opens a different settings screen for each row that
 * is tapped. The row labels come from the ipc_setting string array. initData copies the device
 * identifiers from the fragment's arguments into public fields, and the click handler reads those
 * fields when it builds each Intent, so initData has to run before any row is handled. The extras
 * differ by target: some screens get only p2pId, the push screens get only deviceId, and two
 * screens get the full set.
 */
package com.ds.dsll.product.ipc.home;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.product.ipc.setting.IntelligentDetectionActivity;
import com.ds.dsll.product.ipc.setting.IpcCommonSettingActivity;
import com.ds.dsll.product.ipc.setting.IpcDeviceInfoActivity;
import com.ds.dsll.product.ipc.setting.IpcNetworkActivity;
import com.ds.dsll.product.ipc.setting.IpcRecordSettingActivity;
import com.ds.dsll.product.ipc.setting.IpcVideoStorageActivity;

public class IpcSettingFragment extends BaseDeviceSettingFragment {

    @Override
    public ClickAction getClickAction() {
        return new ClickAction() {
            @Override
            public void action(int index) {
                // Indexes without a case, such as 2 or anything above 9, fall through the switch
                // and open nothing.
                switch (index) {
                    case 0:
                        startActivity(new Intent(getActivity(), IntelligentDetectionActivity.class).putExtra("p2pId", p2pId));
                        break;
                    case 1:
                        // The device info screen and the network screen (case 3) both get p2pId,
                        // deviceId, the sn field under the key "deviceSn", and the name.
                        startActivity(new Intent(getActivity(), IpcDeviceInfoActivity.class)
                                .putExtra("p2pId", p2pId)
                                .putExtra("deviceId", deviceId)
                                .putExtra("deviceSn", sn).putExtra("name", deviceName));
                        break;
                    case 3:

                        startActivity(new Intent(getActivity(), IpcNetworkActivity.class).putExtra("p2pId", p2pId)
                                .putExtra("deviceId", deviceId)
                                .putExtra("deviceSn", sn).putExtra("name", deviceName));
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), IpcRecordSettingActivity.class).putExtra("p2pId", p2pId));


                        break;
                    case 5:
                        // The push configuration screen is keyed by deviceId alone, not by p2pId.
                        Intent pushIntent = new Intent(getActivity(), PushConfigActivity.class);
                        pushIntent.putExtra("deviceId", deviceId);
                        startActivity(pushIntent);
                        break;
                    case 6:
                        startActivity(new Intent(getActivity(), VoicePushRulesActivity.class).putExtra("deviceId", deviceId));
                        break;
                    case 7:
                        startActivity(new Intent(getActivity(), SmsPushRulesActivity.class).putExtra("deviceId", deviceId));
                        break;
                    case 8:
                        startActivity(new Intent(getActivity(), IpcVideoStorageActivity.class).putExtra("p2pId", p2pId));
                        break;
                    case 9:
                        // This is the only screen that receives relId, and it is passed on under
                        // the same "deviceRelationId" key that initData read it from.
                        startActivity(new Intent(getActivity(), IpcCommonSettingActivity.class).putExtra("deviceRelationId", relId).putExtra("p2pId", p2pId));
                        break;
                }
            }
        };
    }

    @Override
    public String[] getData() {
        // The order of rows in the ipc_setting array must match the case numbers in
        // getClickAction, because reordering the array changes which screen each row opens.
        return getResources().getStringArray(R.array.ipc_setting);
    }

    /**
     * Each field is null until initData fills it, and Bundle.getString also leaves a field null
     * when its key is missing from the arguments.
     */
    public String p2pId;

    /**
     * These are read from the argument keys "ip" and "port", which differ from the field names.
     */
    public String serverIp;
    public String serverPort;
    public String deviceName;
    public String deviceId;
    public String  relId;
    public String sn;
    @Override
    public void initData() {
        super.initData();
        // getArguments returns null when the fragment was created without an arguments Bundle, and
        // in that case this line throws a NullPointerException.
        p2pId = getArguments().getString("p2pId");
        serverIp=getArguments().getString("ip");
        serverPort=getArguments().getString("port");
        LogUtil.d("pcm","ip:port:"+serverIp+","+serverPort);
        deviceName=getArguments().getString("name");
        deviceId=getArguments().getString("deviceId");
        relId=getArguments().getString("deviceRelationId");
        sn=getArguments().getString("deviceSn");
    }


}
