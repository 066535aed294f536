/*
 * Robolectric tests for the wifi_ssid method channel served by WifiSsidPlugin inside a real
 * MainActivity engine. A NetworkChangeCallback registered with the ConnectivityManager feeds the
 * plugin SSID and BSSID values, and the tests inject these through report. The tests then cover
 * how calls wait for a report, the shared timeout, permission checks and requests, the activity
 * lifecycle and unknown methods. Fine location is granted before the activity is created.
 */
package app.wifi

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.os.Looper
import com.shadowrocket.dev.MainActivity
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class WifiSsidPluginTest {
  private val app = RuntimeEnvironment.getApplication()
  private val cm = app.getSystemService(ConnectivityManager::class.java)
  private val looper = shadowOf(Looper.getMainLooper())
  /**
   * Both are lazy, so start() can grant the permission before the activity and its plugin exist.
   */
  private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
  private val activity by lazy { controller.get() }

  @Before
  fun start() {
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
    activity
  }

  /**
   * call returns the reply while it may still be pending. answer reads the envelope at once, for
   * methods that answer synchronously.
   */
  private fun call(method: String) = activity.engine.b.call("wifi_ssid", method, null)
  private fun answer(method: String) = call(method).envelope()

  /**
   * Builds WifiInfo with the optional SSID and BSSID and passes it to the one registered network
   * callback. single() fails unless exactly one monitor is registered.
   */
  private fun report(ssid: String?, bssid: String? = null) {
    val info = WifiInfo.Builder().apply { ssid?.let { setSsid(it.toByteArray()) }; bssid?.let(::setBssid) }.build()
    val caps = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).setTransportInfo(info).build()
    (shadowOf(cm).networkCallbacks.single() as NetworkChangeCallback).onCapabilitiesChanged(ShadowNetwork.newInstance(7), caps)
  }

  /**
   * Replies to the system permission request with the given results, in the order the permissions
   * were requested. Here 0 means granted and -1 means denied.
   */
  private fun permissionResult(vararg grants: Int) = shadowOf(activity).run {
    receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
      .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, lastRequestedPermission.requestedPermissions)
      .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants))
  }

  /**
   * The SSID is delivered through the main looper, so the reply stays pending until the looper is
   * idled. A later call answers at once from the last report.
   */
  @Test
  fun getSsidWaitsForTheReport() {
    val waiting = call("getSsid")
    report("Home")
    assertFalse(waiting.done)
    looper.idle()
    assertEquals(listOf("Home"), waiting.envelope())
    assertEquals(listOf("Home"), answer("getSsid"))
  }

  /**
   * The first call waits 2 s and the second 1 s, yet both answer null. One expiry answers every
   * waiting call, and an unset SSID reads as null.
   */
  @Test
  fun oneTimeoutAnswersAllWaitingCallsAndUnknownSsidReadsAsNull() {
    report(null)
    val first = call("getSsid")
    looper.idleFor(2, SECONDS)
    val second = call("getSsid")
    looper.idleFor(1, SECONDS)
    assertEquals(listOf(null), first.envelope())
    assertEquals(listOf(null), second.envelope())
  }

  /**
   * Without permission getSsid answers null at once. Destroying the activity answers a waiting
   * call with UNAVAILABLE and unregisters the callback, and a new activity registers a fresh one.
   */
  @Test
  fun getSsidWithoutPermissionOrAfterTheUserLeaves() {
    shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
    assertEquals(listOf(null), answer("getSsid"))
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
    val waiting = call("getSsid")
    activity.finish()
    controller.destroy()
    assertEquals("UNAVAILABLE", waiting.envelope()!![0])
    assertEquals(0, shadowOf(cm).networkCallbacks.size)
    Robolectric.buildActivity(MainActivity::class.java).setup()
    assertEquals(1, shadowOf(cm).networkCallbacks.size)
  }

  /**
   * Before any report the BSSID is null. It is trimmed of spaces, and the 02:00:00:00:00:00
   * placeholder reads as null.
   */
  @Test
  fun getBssidTrimsAndHidesPlaceholders() {
    assertEquals(listOf(null), answer("getBssid"))
    report("Home", " aa:bb:cc:dd:ee:ff ")
    assertEquals(listOf("aa:bb:cc:dd:ee:ff"), answer("getBssid"))
    report("Home", "02:00:00:00:00:00")
    assertEquals(listOf(null), answer("getBssid"))
  }

  /**
   * When permission is held, checkPermission answers 0 and drops the cached BSSID while keeping
   * one callback registered. After a denial it answers 1 and unregisters the callback.
   */
  @Test
  fun checkPermissionRestartsOrStopsTheMonitor() {
    report("Home", "aa:bb:cc:dd:ee:ff")
    assertEquals(listOf(0), answer("checkPermission"))
    assertEquals(listOf(null), answer("getBssid"))
    assertEquals(1, shadowOf(cm).networkCallbacks.size)
    shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
    assertEquals(listOf(1), answer("checkPermission"))
    assertEquals(0, shadowOf(cm).networkCallbacks.size)
  }

  /**
   * With permission held the request answers 0 at once. Otherwise fine and coarse location are
   * requested with code 1001, and a second request while one is open gets IN_PROGRESS. Denial
   * answers 2 without a rationale and 1 with one, and a grant answers 0. A config-change detach
   * and reattach keeps the pending call, while a full detach answers it, and any later request,
   * with UNAVAILABLE.
   */
  @Test
  fun requestPermission() {
    assertEquals(listOf(0), answer("requestPermission"))
    shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
    val open = call("requestPermission")
    val asked = shadowOf(activity).lastRequestedPermission
    assertEquals(1001, asked.requestCode)
    assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())
    assertEquals("IN_PROGRESS", answer("requestPermission")!![0])
    permissionResult(-1, -1)
    assertEquals(listOf(2), open.envelope())
    shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
    val rationale = call("requestPermission")
    permissionResult(-1, -1)
    assertEquals(listOf(1), rationale.envelope())
    val granted = call("requestPermission")
    permissionResult(0, 0)
    assertEquals(listOf(0), granted.envelope())
    val dropped = call("requestPermission")
    val plugin = activity.engine.d.c[WifiSsidPlugin::class.java] as WifiSsidPlugin
    plugin.onDetachedFromActivityForConfigChanges()
    plugin.onReattachedToActivityForConfigChanges(activity.binding)
    assertFalse(dropped.done)
    plugin.onDetachedFromActivity()
    assertEquals("UNAVAILABLE", dropped.envelope()!![0])
    assertEquals("UNAVAILABLE", answer("requestPermission")!![0])
  }

  /**
   * An unknown method completes at once with a null envelope, which is the not-implemented reply.
   */
  @Test
  fun unknownMethodIsNotImplemented() {
    val reply = call("getIp")
    assertEquals(true, reply.done)
    assertNull(reply.envelope())
  }
}
