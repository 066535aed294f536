/*
 * Holds the engine for the activity's life. onCreate builds it, adds four plugins, hands it to
 * VpnController and attaches it through a binding made on this activity. onDestroy detaches,
 * destroys and clears it. Activity results and permission results are forwarded to the plugins.
 */
package com.shadowrocket.dev

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.icons.VpnController
import app.wifi.WifiSsidPlugin
import events.EventPlugin
import t5.ControlPlugin
import t5.VpnPlugin

/** The start: creates the engine, registers the plugins and attaches them to this activity. */
class MainActivity : Activity() {
  lateinit var engine: k6.c_2
  lateinit var binding: k6.d_2

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    engine = k6.c_2(this)
    listOf(WifiSsidPlugin(), VpnPlugin(), ControlPlugin(), EventPlugin()).forEach(engine.d::add)
    VpnController.engine = engine
    binding = k6.d_2(this)
    engine.d.attachToActivity(binding)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The result of request code 1001 goes to VpnPlugin's setState as whether it was RESULT_OK;
    // nothing happens if no VpnPlugin is registered under its class.
    if (requestCode == 1001) (engine.d.c[VpnPlugin::class.java] as VpnPlugin?)?.setState(resultCode == RESULT_OK)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Permission results are handed on to the binding, which the plugins were attached through.
    binding.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onDestroy() {
    // Passes whether this destroy is part of a configuration change.
    engine.d.detachFromActivity(isChangingConfigurations)
    engine.d.destroy()
    // Cleared so that VpnController keeps no engine of a destroyed activity.
    VpnController.engine = null
    super.onDestroy()
  }
}
