/*
 * Routes the activity's permission results to the wifi plugin. It claims a result only for request
 * code 1001 and only while the plugin has a pending result, then answers that result once.
 */
package t5

import android.Manifest
import android.content.pm.PackageManager
import app.wifi.WifiSsidPlugin

/** Kind 1: answers the wifi plugin's open location-permission request (code 1001). */
class PermissionListener(@JvmField val owner: Any?, @JvmField val kind: Int) : r6.c_2 {
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
    if (requestCode != 1001) return false
    val plugin = owner as WifiSsidPlugin
    val result = plugin.pendingResult ?: return false
    // Cleared before answering, so a repeated callback finds nothing pending and returns false.
    plugin.pendingResult = null
    val fine = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)
    // Counts as granted only when fine location was among the requested permissions and its
    // matching entry is PERMISSION_GRANTED; a missing index or a short array counts as denied.
    val granted = fine >= 0 && grantResults.getOrNull(fine) == PackageManager.PERMISSION_GRANTED
    // Replies 0 when granted; otherwise the plugin's own location check decides the value.
    result.d(if (granted) 0 else plugin.checkLocationPermission(plugin.context, true))
    return true
  }
}
