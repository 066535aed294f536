/*
 * Keeps WifiSsidPlugin.networkInfos in step with the Wi-Fi networks that ConnectivityManager
 * reports. Each capabilities update stores the network's WifiInfo, or drops the entry when the
 * transport info is not a WifiInfo, and onLost drops it too. After every capabilities update the
 * plugin works out the current SSID again and, when it finds one, posts a TaskRunnable carrying it
 * to the plugin's main-looper handler.
 */
package app.wifi;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;

import java.util.concurrent.ConcurrentHashMap;

import s.TaskRunnable;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final WifiSsidPlugin plugin;

    public NetworkChangeCallback(WifiSsidPlugin wifiSsidPlugin) {
        // Without location info, WifiInfo arrives with its SSID and BSSID redacted.
        super(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO);
        this.plugin = wifiSsidPlugin;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // The getClass calls throw NullPointerException on null arguments before the cache is
        // touched.
        network.getClass();
        networkCapabilities.getClass();
        TransportInfo transportInfo = networkCapabilities.getTransportInfo();
        WifiInfo wifiInfo = transportInfo instanceof WifiInfo ? (WifiInfo) transportInfo : null;
        WifiSsidPlugin wifiSsidPlugin = this.plugin;
        ConcurrentHashMap concurrentHashMap = wifiSsidPlugin.networkInfos;
        if (wifiInfo == null) {
            concurrentHashMap.remove(network);
        } else {
            concurrentHashMap.put(network, wifiInfo);
        }
        // The SSID is read after the map update, so the network just stored can be the one whose
        // SSID is reported.
        String currentSsid = wifiSsidPlugin.getCurrentSsid();
        if (currentSsid != null) {
            wifiSsidPlugin.handler.post(new TaskRunnable(wifiSsidPlugin, currentSsid, 8));
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        network.getClass();
        this.plugin.networkInfos.remove(network);
    }
}
