package t5

import android.app.Activity
import vpn.CoreMethodHandler

/** The VPN channel plugin; it also holds the pending VPN-consent request of the attached activity. */
class VpnPlugin : q6.b_2, r6.a_2 {
  @Volatile var activity: Activity? = null
  @Volatile var permissionCallback: ((Boolean) -> Unit)? = null
  private var channel: b3.c_2? = null
  private val waiting = ArrayList<(Boolean) -> Unit>()

  /** Hands the consent answer to the pending request, once. */
  fun setState(granted: Boolean) {
    val callback = permissionCallback
    permissionCallback = null
    callback?.invoke(granted)
  }

  /** Runs [block] with true once an activity is attached, or with false when the engine goes away first. */
  fun runWhenReady(block: (Boolean) -> Unit) {
    synchronized(waiting) {
      if (activity == null) {
        waiting.add(block)
        return
      }
    }
    block(true)
  }

  private fun release(ready: Boolean) = synchronized(waiting) { waiting.toList().also { waiting.clear() } }.forEach { it(ready) }

  override fun onAttachedToEngine(flutterPluginBinding: q6.a_2) {
    channel = b3.c_2(flutterPluginBinding.c, "vpn").also { it.l(CoreMethodHandler) }
  }

  override fun onDetachedFromEngine(flutterPluginBinding: q6.a_2) {
    channel?.l(null)
    channel = null
    release(false)
  }

  override fun onAttachedToActivity(activityPluginBinding: r6.b_2) {
    synchronized(waiting) { activity = (activityPluginBinding as k6.d_2).a }
    release(true)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(activityPluginBinding: r6.b_2) = onAttachedToActivity(activityPluginBinding)

  /** With no activity left, a pending consent counts as denied. */
  override fun onDetachedFromActivity() {
    activity = null
    setState(false)
  }
}

/** The channel on which start and stop are handed to Dart while its UI runs. */
class ControlPlugin : q6.b_2 {
  lateinit var channel: b3.c_2

  override fun onAttachedToEngine(flutterPluginBinding: q6.a_2) {
    channel = b3.c_2(flutterPluginBinding.c, "vpn_control")
  }

  override fun onDetachedFromEngine(flutterPluginBinding: q6.a_2) = Unit
}
