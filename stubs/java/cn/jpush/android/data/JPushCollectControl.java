// Stand-in for JPush's JPushCollectControl (not served by any registry): which device data the push SDK may collect.
package cn.jpush.android.data;

/**
 * Holds five collection switches, each on unless its Builder method turns it off; this stub never
 * reads them back.
 */
public class JPushCollectControl {
    private final boolean mac;
    private final boolean imei;
    private final boolean imsi;
    private final boolean ssid;
    private final boolean bssid;

    private JPushCollectControl(Builder builder) {
        mac = builder.mac;
        imei = builder.imei;
        imsi = builder.imsi;
        ssid = builder.ssid;
        bssid = builder.bssid;
    }

    public static class Builder {
        private boolean mac = true;
        private boolean imei = true;
        private boolean imsi = true;
        private boolean ssid = true;
        private boolean bssid = true;

        public Builder mac(boolean enable) {
            mac = enable;
            return this;
        }

        public Builder imei(boolean enable) {
            imei = enable;
            return this;
        }

        public Builder imsi(boolean enable) {
            imsi = enable;
            return this;
        }

        public Builder ssid(boolean enable) {
            ssid = enable;
            return this;
        }

        public Builder bssid(boolean enable) {
            bssid = enable;
            return this;
        }

        public JPushCollectControl build() {
            return new JPushCollectControl(this);
        }
    }
}
