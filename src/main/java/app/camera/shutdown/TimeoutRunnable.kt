package app.camera.shutdown

import app.wifi.WifiSsidPlugin

/** Kind 21: the SSID lookup timeout; answers every waiting lookup with what is cached then. */
class TimeoutRunnable(@JvmField val owner: Any?, @JvmField val kind: Int) : Runnable {
  override fun run() {
    val plugin = owner as WifiSsidPlugin
    WifiSsidPlugin.`flushPending$default`(plugin, plugin.currentSsid, 2)
  }
}
