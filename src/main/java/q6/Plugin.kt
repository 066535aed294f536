package q6

import android.content.Context
import messaging.Messenger

/** What an engine hands a plugin: the application context and the messenger. */
class a_2(@JvmField val a: Context, @JvmField val c: Messenger)

interface b_2 {
  fun onAttachedToEngine(flutterPluginBinding: a_2)
  fun onDetachedFromEngine(flutterPluginBinding: a_2)
}
