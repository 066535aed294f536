package channels

import app.channel.PlatformChannelHandler
import messaging.Messenger
import messaging.ResultCallback
import p5.j_2
import plugin.MethodCodec
import plugin.MethodHandler

/** A named channel on a messenger with its codec; method calls in both directions. */
open class MessageChannel(
  @JvmField val messenger: Messenger?,
  @JvmField val name: String,
  @JvmField val codec: Any,
  @JvmField val taskQueue: Any?
) {
  fun setHandler(handler: MethodHandler?) {
    messenger!!.setMessageHandler(name, handler?.let { PlatformChannelHandler(it, this, 1) })
  }

  /** Sends a method call to Dart; its answer, if wanted, goes to [result]. */
  fun invokeMethod(method: String, arguments: Any?, result: j_2?) {
    val codec = codec as MethodCodec
    val call = PlatformChannelHandler(method).apply { context = arguments }
    messenger!!.send(name, codec.encodeMethodCall(call), result?.let {
      ResultCallback { reply ->
        if (reply == null) {
          it.b()
        } else {
          val envelope = codec.decodeEnvelope(reply)
          if (envelope.size == 1) it.d(envelope[0]) else it.a(envelope[0] as String, envelope[1] as String?, envelope[2])
        }
      }
    })
  }
}
