/*
 * Stand-in for the native P2P SDK's device side for one IpcCamera (tests opt in with @Config(shadows=...)): like
 * ShadowMiniSdkBase no library is loaded and media calls answer 0/null, but the connection to the camera's mini
 * server counts as open and a SetComm text sent to it (Jni_Dev_SetCommInfo) is answered by the camera through
 * P2pClient's data callback, as the SDK delivers device data. Only the SD-card list (GetSDDirInfo) is answered.
 */
package com.ds.dsll.stub.ipc;

import com.ds.dsll.product.d8.conncetion.P2pClient;
import com.ds.dsll.stub.shadow.ShadowMiniSdkBase;
import com.ixretro.sdk.base.MiniSdkBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MiniSdkBase.class)
public class ShadowCameraSdk extends ShadowMiniSdkBase {
    /** The camera behind the SDK; null answers nothing. */
    public static volatile IpcCamera camera;

    @Implementation
    protected long Jni_IsConnectTurnOrDev(String remote) {
        return camera == null ? 0 : 1;
    }

    @Implementation
    protected long Jni_Dev_SetCommInfo(long conId, String key, String info) {
        IpcCamera c = camera;
        if (c != null && c.p2pId.equals(key) && info.contains("GetSDDirInfo")) {
            P2pClient.client.OnData(conId, c.sdDirReply(info));
        }
        return 0;
    }
}
