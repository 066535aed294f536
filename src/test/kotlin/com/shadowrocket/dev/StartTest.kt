/*
 * Starts MainActivity under Robolectric and checks that its Flutter engine registers four plugins
 * in a fixed order and answers Dart-side calls sent through the test messenger. Permission and
 * activity results reach the plugins through the activity, and destroying the activity clears the
 * references that VpnPlugin and VpnController hold.
 */
package com.shadowrocket.dev

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import app.icons.VpnController
import app.wifi.WifiSsidPlugin
import events.EventPlugin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import t5.ControlPlugin
import t5.VpnPlugin

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun startsWithPluginsAnsweringThroughMessenger() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val engine = activity.engine
    // The registry is a LinkedHashMap filled with putIfAbsent, so the key order is the order in
    // which the plugins were added.
    assertEquals(listOf(WifiSsidPlugin::class.java, VpnPlugin::class.java, ControlPlugin::class.java, EventPlugin::class.java),
      engine.d.c.keys.toList())
    assertSame(engine, VpnController.engine)
    assertSame(activity, (engine.d.c[VpnPlugin::class.java] as VpnPlugin).activity)
    // Without location permission getSsid answers null at once.
    val answer = engine.b.call("wifi_ssid", "getSsid", null).envelope()
    println("started: plugins ${engine.d.c.keys.map { it.simpleName }}; wifi_ssid getSsid answered $answer")
    assertEquals(listOf(null), answer)
  }

  @Test
  fun forwardsResultsAndDetachesOnDestroy() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    // The reply stays pending until a permission result with request code 1001 arrives. Grant
    // results of 0 (PERMISSION_GRANTED) then answer [0].
    val reply = activity.engine.b.call("wifi_ssid", "requestPermission", null)
    assertFalse(reply.done)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    activity.onRequestPermissionsResult(1001, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), intArrayOf(0, 0))
    assertEquals(listOf(0), reply.envelope())

    val vpn = activity.engine.d.c[VpnPlugin::class.java] as VpnPlugin
    var granted: Boolean? = null
    vpn.permissionCallback = { granted = it }
    val consent = Intent("consent")
    // The consent intent reuses code 1001, and RESULT_OK reaches the plugin's permissionCallback
    // as true.
    activity.startActivityForResult(consent, 1001)
    shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null)
    assertEquals(true, granted)

    // Destroy must null both the plugin's activity and the static engine, or they would outlive
    // the activity.
    controller.destroy()
    assertNull(vpn.activity)
    assertNull(VpnController.engine)
  }
}
