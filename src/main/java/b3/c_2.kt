/*
 * Connects plugin handlers to a JSON method channel: l installs a handler for incoming calls, or
 * removes it when given null, and g sends calls to Dart.
 */
package b3

import channels.MessageChannel
import messaging.Messenger
import plugin.JsonCallCodec
import plugin.MethodHandler
import q0.a_2
import u6.m_2

/** The plugins' method channel: JSON calls handed to a [m_2]. */
class c_2(messenger: Messenger?, name: String) : MessageChannel(messenger, name, JsonCallCodec.instance, null) {
  fun l(handler: m_2?) {
    // The payload cast throws if a call's payload is not a String.
    setHandler(handler?.let { MethodHandler { call, result -> it.j(a_2(call.payload as String, call.context), result) } })
  }

  fun g(method: String, arguments: Any?, result: p5.j_2?) = invokeMethod(method, arguments, result)
}
