/*
 * Wraps WifiManager and ConnectivityManager to join a device's access point and to pick candidates
 * from the last scan. connect uses a NetworkRequest on Android 10 and later, and connectBelow adds
 * a saved configuration on older versions. The static networkCallback is the only shared state.
 * Each connect call unregisters the previous request before registering a new one, so at most one
 * request made here stays open at a time.
 */
package com.ds.dsll.old.utis;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * Joins a device's own Wi-Fi access point (for handing it the home network) and lists scanned
 * networks.
 */
public class NetworkUtil {

    /**
     * Both onAvailable and onConnect are called, in that order, from the same system onAvailable
     * event. onUnavailable passes on the system's report that the request could not be met.
     */
    public interface ConnectCallBack {
        /** The access point is joined; called after onAvailable. */
        void onConnect();

        void onAvailable(@NonNull Network network);

        void onUnavailable();
    }

    /** The request made by the latest connect call, released when connect is called again. */
    private static ConnectivityManager.NetworkCallback networkCallback;

    @SuppressLint("MissingPermission")
    public static List<ScanResult> getWifiList(WifiManager wifiManager) {
        // This returns the results of the latest scan the system holds; it does not start a new
        // scan.
        return wifiManager.getScanResults();
    }

    /** Switches Wi-Fi on when it is off. */
    @SuppressWarnings("deprecation")
    public static void openWifi(WifiManager wifiManager) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The scanned access points whose SSID contains keyword, one per SSID (its strongest), the
     * strongest first.
     */
    @SuppressLint("MissingPermission")
    public static List<ScanResult> getMostWifiListByLevel(WifiManager wifiManager, String keyword) {
        java.util.Map<String, ScanResult> best = new java.util.LinkedHashMap<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Results with a null SSID are skipped. An empty keyword matches every other SSID,
            // because contains("") is always true.
            if (result.SSID == null || !result.SSID.contains(keyword)) {
                continue;
            }
            ScanResult known = best.get(result.SSID);
            // Level is signal strength in dBm, where values closer to zero are stronger. For
            // example, an entry at -45 replaces one at -70 for the same SSID.
            if (known == null || known.level < result.level) {
                best.put(result.SSID, result);
            }
        }
        List<ScanResult> list = new java.util.ArrayList<>(best.values());
        // Sorts in descending order: with levels -70 and -45, b.level - a.level is 25 when a is
        // -70, so -45 comes first. Levels are small, so the subtraction cannot overflow.
        java.util.Collections.sort(list, (a, b) -> b.level - a.level);
        return list;
    }

    /** Android 10 and later: asks the system for the network of ssid/password (WPA2). */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void connect(ConnectivityManager connectivityManager, String ssid, String password,
                               final ConnectCallBack callBack) {
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build();
        // A request asks for internet capability by default. Removing it lets an access point that
        // only serves the local link satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();
        // Releases the previous request first. unregisterNetworkCallback throws
        // IllegalArgumentException for a callback that is no longer registered; that case is only
        // logged.
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                LogUtil.d("wifi request already released");
            }
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                LogUtil.d("wifi " + ssid + " available");
                callBack.onAvailable(network);
                callBack.onConnect();
            }

            @Override
            public void onUnavailable() {
                LogUtil.d("wifi " + ssid + " unavailable");
                callBack.onUnavailable();
            }
        };
        // The request stays active until it is unregistered. With a network specifier, the system
        // asks the user to confirm the network before onAvailable can arrive.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /** Before Android 10: adds the network of ssid/password (WPA2) and switches to it. */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static boolean connectBelow(WifiManager wifiManager, String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID and passphrase as quoted text; without the quotes they
        // would be read as hex.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // addNetwork returns -1 when the configuration is refused. Nothing is switched in that
        // case.
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            LogUtil.e("wifi " + ssid + " can't be added");
            return false;
        }
        // The order matters: drop the current link, enable the new network with attemptConnect
        // true, then reconnect. The returned value only says that the switch was accepted, not
        // that the link is up.
        wifiManager.disconnect();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return enabled;
    }
}
