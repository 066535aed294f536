package s

import app.wifi.WifiSsidPlugin

/** Kind 8: on the main looper, answers the waiting SSID lookups with the reported SSID. */
class TaskRunnable(@JvmField val owner: Any?, @JvmField val value: Any?, @JvmField val kind: Int) : Runnable {
  override fun run() {
    WifiSsidPlugin.`flushPending$default`(owner as WifiSsidPlugin, value as String?, 2)
  }
}
