// Stand-in for the native P2P/RTC SDK (libMiniComm, libMiniNet), which is not in the tree and has no
// build for the host JVM: under Robolectric the static block that loads the libraries is skipped, and the
// SDK's native methods answer 0, false or null, as if no device were reachable.
package com.ds.dsll.stub.shadow;

import com.ixretro.sdk.base.MiniSdkBase;

import org.robolectric.annotation.Implements;

@Implements(MiniSdkBase.class)
public class ShadowMiniSdkBase {
    protected static void __staticInitializer__() {
    }
}
