package events

import b3.c_2
import q6.a_2
import q6.b_2

/** Owns the channel that pushes `event` calls to Dart. */
class EventPlugin : b_2 {
  lateinit var channel: c_2

  override fun onAttachedToEngine(flutterPluginBinding: a_2) {
    channel = c_2(flutterPluginBinding.c, "events")
  }

  override fun onDetachedFromEngine(flutterPluginBinding: a_2) {}
}
