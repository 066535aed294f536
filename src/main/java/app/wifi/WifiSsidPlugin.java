/*
 * Answers the getSsid, checkPermission, requestPermission and getBssid calls that j dispatches by
 * method name, replying through each call's result object. On SDK 31 and later, Wi-Fi details come
 * from networkInfos, a cache that NetworkChangeCallback fills once startNetworkMonitor has
 * registered it with fine location granted; older releases ask WifiManager directly. A getSsid
 * that finds no cached SSID is queued in pendingResults behind one shared delayed TimeoutRunnable,
 * and flushPending$default answers the whole queue at once. Engine and activity attach and detach
 * callbacks set and clear the context, system services, activity, channel and permission listener
 * that the handlers read.
 */
package app.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.shutdown.TimeoutRunnable;

import b3.c_2;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import k6.d_2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import p5.j_2;

import t5.PermissionListener;

import u6.m_2;

public final class WifiSsidPlugin implements q6.b_2, m_2, r6.a_2 {
    public c_2 channel;
    public Context context;
    public Activity activity;
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager;
    public r6.b_2 binding;
    /**
     * The single permission request awaiting its outcome. A second requestPermission made while
     * this is set gets IN_PROGRESS.
     */
    public j_2 pendingResult;
    public NetworkChangeCallback networkCallback;
    /**
     * At most one timeout is scheduled at a time, and later getSsid calls reuse it.
     */
    public TimeoutRunnable timeoutRunnable;
    /**
     * WifiInfo per Network, written by NetworkChangeCallback from its callback thread and read by
     * getCurrentSsid and getBssid. A concurrent map tolerates both sides running at once.
     */
    public final ConcurrentHashMap networkInfos = new ConcurrentHashMap();
    /**
     * getSsid results waiting for an SSID to appear. flushPending$default empties it.
     */
    public final ArrayList pendingResults = new ArrayList();
    /**
     * Bound to the main looper. It carries the getSsid timeout and the runnables posted from
     * NetworkChangeCallback.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PermissionListener permissionListener = new PermissionListener(this, 1);

    // Completes every waiting SSID lookup, either with the given value or with an error.
    public static void flushPending$default(WifiSsidPlugin wifiSsidPlugin, String str, int i) {
        // Flag bit 1 forces the value to null, and flag bit 2 selects success; without bit 2 every
        // result gets the detach error. Example: flags 2 gives each waiter d(null), while flags 1
        // gives each a("UNAVAILABLE", "Plugin detached before SSID lookup completed", null).
        if ((i & 1) != 0) {
            str = null;
        }
        String str2 = (i & 2) != 0 ? null : "Plugin detached before SSID lookup completed";
        ArrayList arrayList = wifiSsidPlugin.pendingResults;
        // removeCallbacks stops the old timeout from running. Clearing timeoutRunnable lets the
        // next getSsid schedule a fresh one.
        TimeoutRunnable timeoutRunnable = wifiSsidPlugin.timeoutRunnable;
        wifiSsidPlugin.timeoutRunnable = null;
        if (timeoutRunnable != null) {
            wifiSsidPlugin.handler.removeCallbacks(timeoutRunnable);
        }
        // The loop iterates over a snapshot, so the shared list is already empty by the time each
        // result is called.
        Iterable results = CollectionsKt.toList(arrayList);
        arrayList.clear();
        for (j_2 result : (Iterable<j_2>) results) {
            if (str2 == null) {
                result.d(str);
            } else {
                result.a("UNAVAILABLE", str2, null);
            }
        }
    }

    // Trims the BSSID and hides the placeholder addresses reported without location access.
    public static String normalizeBssid(String str) {
        if (str != null) {
            // Two-phase trim: i skips leading whitespace until a non-space character flips z, then
            // length walks back over trailing whitespace. Example: "  aa:bb \n" ends with i=2 and
            // length=6, giving substring "aa:bb".
            int length = str.length() - 1;
            boolean z = false;
            int i = 0;
            while (i <= length) {
                char cCharAt = str.charAt(!z ? i : length);
                boolean z2 = Character.isWhitespace(cCharAt) || Character.isSpaceChar(cCharAt);
                if (z) {
                    if (!z2) {
                        break;
                    }
                    length--;
                } else if (z2) {
                    i++;
                } else {
                    z = true;
                }
            }
            String string = str.subSequence(i, length + 1).toString();
            if (string != null) {
                // An empty or all-whitespace input trims to an empty string and returns null.
                String str2 = string.length() > 0 ? string : null;
                if (str2 == null) {
                    return null;
                }
                // The placeholders are matched case-insensitively, but the returned trimmed string
                // keeps its original case.
                String lowerCase = str2.toLowerCase(Locale.ROOT);
                if (!lowerCase.equals("02:00:00:00:00:00") && !lowerCase.equals("00:00:00:00:00:00")) {
                    return str2;
                }
            }
        }
        return null;
    }

    // Strips surrounding quotes and hides unknown SSID markers.
    public static String normalizeSsid(String str) {
        if (str != null) {
            // Quotes are removed only as a pair at both ends of a string of length two or more. A
            // quoted Home becomes Home, and a pair of quotes alone becomes empty, which then
            // returns null.
            if (str.length() >= 2 && StringsKt.startsWith(str, "\"", false) && str.endsWith("\"")) {
                str = str.substring(1, str.length() - 1);
            }
        } else {
            str = null;
        }
        // The unknown-SSID markers are compared case-sensitively, after the quotes have been
        // stripped.
        if (str == null || str.length() <= 0 || str.equals("<unknown ssid>") || str.equals("0x")) {
            return null;
        }
        return str;
    }
    /**
     * Prefers the active network's cached WifiInfo; if it has none, whichever cached entry the
     * ConcurrentHashMap iteration yields first is used. Because this only reads the cache, it
     * returns null until NetworkChangeCallback has reported a network.
     */
    public final String getCurrentSsid() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        Object objActiveNetwork = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        ConcurrentHashMap concurrentHashMap = this.networkInfos;
        WifiInfo wifiInfo = objActiveNetwork != null ? (WifiInfo) concurrentHashMap.get(objActiveNetwork) : null;
        if (wifiInfo == null) {
            Collection collectionValues = concurrentHashMap.values();
            wifiInfo = (WifiInfo) CollectionsKt.firstOrNull(collectionValues);
        }
        return normalizeSsid(wifiInfo != null ? wifiInfo.getSSID() : null);
    }
    /**
     * failPending is false for configuration changes, so a pending permission result survives until the
     * activity reattaches.
     */
    public final void detachActivity(boolean failPending) {
        // The permission listener is removed from the old binding so that a later attach does not
        // leave it registered twice.
        r6.b_2 activityPluginBinding = this.binding;
        if (activityPluginBinding != null) {
            ((d_2) activityPluginBinding).c.remove(this.permissionListener);
        }
        this.binding = null;
        this.activity = null;
        if (failPending) {
            // With failPending set, the waiting requestPermission result gets UNAVAILABLE and the
            // slot is freed for the next request.
            j_2 result = this.pendingResult;
            if (result != null) {
                result.a("UNAVAILABLE", "Activity detached before permission request completed", null);
            }
            this.pendingResult = null;
        }
    }

    // Returns 0 when fine location is granted; when checking the rationale, 2 if none should be shown, else 1.
    public final int checkLocationPermission(Context context, boolean checkRationale) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        // With checkRationale false, every denied state returns 1, and every call in this class
        // passes false, so only 0 or 1 comes back here. A missing activity also yields 1.
        if (checkRationale) {
            Activity activity = this.activity;
            if (activity != null) {
                boolean showRationale = false;
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_FINE_LOCATION")) {
                    if (sdkInt >= 32) {
                        showRationale = activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
                    } else if (sdkInt == 31) {
                        // On SDK 31 the PackageManager method is looked up by reflection. If the
                        // lookup or the invocation throws one of the caught exceptions, the
                        // activity's own check is used instead.
                        try {
                            PackageManager packageManager = activity.getApplication().getPackageManager();
                            Class[] parameterTypes = {String.class};
                            showRationale = (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", parameterTypes)
                                    .invoke(packageManager, "android.permission.ACCESS_FINE_LOCATION");
                        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                            showRationale = activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
                        }
                    } else {
                        showRationale = activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
                    }
                }
                return !showRationale ? 2 : 1;
            }
        }
        return 1;
    }
    public final boolean startNetworkMonitor() {
        Object registration;
        // Below SDK 31 no monitor runs, since FLAG_INCLUDE_LOCATION_INFO, used by
        // NetworkChangeCallback, first appears in that release. getSsid and getBssid read
        // WifiManager instead.
        if (Build.VERSION.SDK_INT < 31) {
            return false;
        }
        Context context = this.context;
        if (context == null) {
            return false;
        }
        // Losing fine location tears down any existing callback and clears the cache, so stale
        // WifiInfo is not served.
        if (checkLocationPermission(context, false) != 0) {
            stopNetworkMonitor();
            return false;
        }
        // When a callback is already registered, this returns true without registering a second
        // one.
        if (this.networkCallback != null) {
            return true;
        }
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager == null) {
            return false;
        }
        NetworkChangeCallback networkChangeCallback = new NetworkChangeCallback(this);
        NetworkRequest networkRequestBuild = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        // Registration failures are caught as a Kotlin Result failure. networkCallback then stays
        // null, so a later call retries.
        try {
            connectivityManager.registerNetworkCallback(networkRequestBuild, networkChangeCallback);
            registration = kotlin.Unit.INSTANCE;
        } catch (Throwable th) {
            registration = ResultKt.createFailure(th);
        }
        boolean registered = !(registration instanceof Result.Failure);
        if (registered) {
            this.networkCallback = networkChangeCallback;
        }
        return registered;
    }
    public final void stopNetworkMonitor() {
        NetworkChangeCallback networkChangeCallback = this.networkCallback;
        // The field is cleared before unregistering, so even if unregister throws, the plugin is
        // left ready to register anew.
        this.networkCallback = null;
        if (networkChangeCallback != null) {
            ConnectivityManager connectivityManager = this.connectivityManager;
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkChangeCallback);
                } catch (Throwable th) {
                }
            }
        }
        // Cleared even when no callback was registered, so getCurrentSsid and getBssid find
        // nothing until a new callback reports networks.
        this.networkInfos.clear();
    }
    @Override
    public final void j(q0.a_2 call, j_2 result) {
        call.getClass();
        // Dispatches on the method name held in call.X. Each branch either answers result once or
        // stores it to answer later.
        String stringMethod = (String) call.X;
        switch (stringMethod) {
            case "getSsid":
                // On SDK 31 and later, a missing permission answers d(null) rather than an error,
                // and a cached SSID is answered at once.
                if (Build.VERSION.SDK_INT >= 31) {
                    Context context = this.context;
                    if (context == null) {
                        result.a("UNAVAILABLE", "Context not available", null);
                        return;
                    }
                    if (checkLocationPermission(context, false) != 0) {
                        result.d(null);
                        return;
                    }
                    if (this.connectivityManager == null) {
                        result.a("UNAVAILABLE", "ConnectivityManager not available", null);
                        return;
                    }
                    String currentSsid = getCurrentSsid();
                    if (currentSsid != null) {
                        result.d(currentSsid);
                        return;
                    }
                    // With no SSID cached yet, the result waits in pendingResults for a network
                    // report. If the monitor cannot start, every waiter gets d(null) through flags
                    // 2.
                    this.pendingResults.add(result);
                    if (!startNetworkMonitor()) {
                        flushPending$default(this, null, 2);
                        return;
                    } else {
                        // Concurrent waiters share one timeout. A new one is posted on the main
                        // handler for 3000 ms only when none is pending.
                        if (this.timeoutRunnable != null) {
                            return;
                        }
                        TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, 21);
                        this.timeoutRunnable = timeoutRunnable;
                        this.handler.postDelayed(timeoutRunnable, 3000L);
                        return;
                    }
                }
                // Before SDK 31 the SSID comes straight from WifiManager.getConnectionInfo, with
                // no permission check in this branch.
                WifiManager wifiManager = this.wifiManager;
                if (wifiManager == null) {
                    result.a("UNAVAILABLE", "WifiManager not available", null);
                    return;
                }
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                result.d(normalizeSsid(connectionInfo != null ? connectionInfo.getSSID() : null));
                return;
            case "checkPermission":
                Context context2 = this.context;
                if (context2 == null) {
                    result.a("UNAVAILABLE", "Context not available", null);
                    return;
                }
                // When permission is granted, stopping and then starting re-registers the callback
                // from an empty cache; otherwise the monitor is torn down. The reply is 0 or 1,
                // since checkRationale is false.
                int permission = checkLocationPermission(context2, false);
                if (permission == 0) {
                    stopNetworkMonitor();
                    startNetworkMonitor();
                } else {
                    stopNetworkMonitor();
                }
                result.d(Integer.valueOf(permission));
                return;
            case "requestPermission":
                Activity activity = this.activity;
                if (activity == null) {
                    result.a("UNAVAILABLE", "Activity not available", null);
                    return;
                }
                Context context3 = this.context;
                if (context3 == null) {
                    result.a("UNAVAILABLE", "Context not available", null);
                    return;
                }
                // If permission is already granted, the monitor is restarted and 0 is returned
                // without asking the system.
                if (checkLocationPermission(context3, false) == 0) {
                    stopNetworkMonitor();
                    startNetworkMonitor();
                    result.d(0);
                    return;
                } else {
                    if (this.pendingResult != null) {
                        result.a("IN_PROGRESS", "A permission request is already active", null);
                        return;
                    }
                    // pendingResult holds this result while the system request runs, and
                    // detachActivity(true) fails it with UNAVAILABLE. 1001 is the request code
                    // sent with both location permissions.
                    this.pendingResult = result;
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1001);
                    return;
                }
            case "getBssid":
                // Unlike getSsid, a cache miss here answers null immediately instead of waiting.
                // The lookup order matches getCurrentSsid.
                if (Build.VERSION.SDK_INT >= 31) {
                    Context context4 = this.context;
                    if (context4 == null) {
                        result.a("UNAVAILABLE", "Context not available", null);
                        return;
                    }
                    if (checkLocationPermission(context4, false) != 0) {
                        result.d(null);
                        return;
                    }
                    ConnectivityManager connectivityManager = this.connectivityManager;
                    Object objActiveNetwork = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
                    ConcurrentHashMap concurrentHashMap = this.networkInfos;
                    WifiInfo wifiInfo = objActiveNetwork != null ? (WifiInfo) concurrentHashMap.get(objActiveNetwork) : null;
                    if (wifiInfo == null) {
                        Collection collectionValues = concurrentHashMap.values();
                        wifiInfo = (WifiInfo) CollectionsKt.firstOrNull(collectionValues);
                    }
                    result.d(normalizeBssid(wifiInfo != null ? wifiInfo.getBSSID() : null));
                    return;
                }
                WifiManager wifiManager2 = this.wifiManager;
                if (wifiManager2 == null) {
                    result.a("UNAVAILABLE", "WifiManager not available", null);
                    return;
                }
                WifiInfo connectionInfo2 = wifiManager2.getConnectionInfo();
                result.d(normalizeBssid(connectionInfo2 != null ? connectionInfo2.getBSSID() : null));
                return;
            default:
                // Any other method name is answered through b.
                result.b();
                return;
        }
    }
    @Override
    public final void onAttachedToActivity(r6.b_2 activityPluginBinding) {
        activityPluginBinding.getClass();
        // Any previous binding loses the listener before the new one gains it, so the listener
        // stays registered with one binding only.
        r6.b_2 activityPluginBinding2 = this.binding;
        PermissionListener permissionListener = this.permissionListener;
        if (activityPluginBinding2 != null) {
            ((d_2) activityPluginBinding2).c.remove(permissionListener);
        }
        this.binding = activityPluginBinding;
        d_2 activityBinding = (d_2) activityPluginBinding;
        this.activity = activityBinding.a;
        activityBinding.c.add(permissionListener);
    }
    @Override
    public final void onAttachedToEngine(q6.a_2 flutterPluginBinding) {
        flutterPluginBinding.getClass();
        Context context = flutterPluginBinding.a;
        this.context = context;
        // The channel named "wifi_ssid" is built on the binding's c and handed this plugin through
        // l.
        c_2 methodChannel = new c_2(flutterPluginBinding.c, "wifi_ssid");
        this.channel = methodChannel;
        methodChannel.l(this);
        // Services are looked up by their Context names and kept only if they have the expected
        // type. Otherwise the fields stay null and the handlers report UNAVAILABLE.
        Object systemService = context.getSystemService("wifi");
        this.wifiManager = systemService instanceof WifiManager ? (WifiManager) systemService : null;
        Object systemService2 = context.getSystemService("connectivity");
        ConnectivityManager connectivityManager = systemService2 instanceof ConnectivityManager ? (ConnectivityManager) systemService2 : null;
        this.connectivityManager = connectivityManager;
        // The monitor starts at attach only if permission is already granted. Otherwise a later
        // getSsid, checkPermission or requestPermission call that finds it granted starts the
        // monitor.
        if (checkLocationPermission(context, false) == 0) {
            startNetworkMonitor();
        }
    }
    @Override
    public final void onDetachedFromActivity() {
        // A real detach fails any pending permission result.
        detachActivity(true);
    }
    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // A configuration change keeps the pending permission result for
        // onReattachedToActivityForConfigChanges.
        detachActivity(false);
    }
    @Override
    public final void onDetachedFromEngine(q6.a_2 flutterPluginBinding) {
        flutterPluginBinding.getClass();
        // Waiting getSsid results are failed with the detach error (flags 1), and the timeout is
        // cancelled, before anything is torn down.
        flushPending$default(this, null, 1);
        c_2 methodChannel = this.channel;
        // channel is set only in onAttachedToEngine, so detaching without that attach throws.
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
        methodChannel.l(null);
        stopNetworkMonitor();
        detachActivity(true);
        this.context = null;
        this.wifiManager = null;
        this.connectivityManager = null;
    }
    @Override
    public final void onReattachedToActivityForConfigChanges(r6.b_2 activityPluginBinding) {
        activityPluginBinding.getClass();
        // Reattachment reuses onAttachedToActivity, which moves the permission listener onto the
        // new binding.
        onAttachedToActivity(activityPluginBinding);
    }
}
