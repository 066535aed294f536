// Stand-in for the Flutter engine: its system channels, plugin registry and the Dart side of its binary messenger.
package k6

import android.content.Context
import app.channel.PlatformChannelHandler
import java.nio.ByteBuffer
import java.util.Collections
import messaging.Messenger
import messaging.ResultCallback
import plugin.BinaryHandler
import plugin.JsonCallCodec
import plugin.MethodCodec

/** The engine: binds the four system channels on its messenger, as an engine does. */
class c_2(context: Context) {
  @JvmField val b = a_2()
  @JvmField val platform = PlatformChannelHandler(b, 14)
  @JvmField val textInput = PlatformChannelHandler(b, 17)
  @JvmField val localization = PlatformChannelHandler(b, 13).also { it.context = context.applicationContext }
  @JvmField val processText = PlatformChannelHandler(b, context.packageManager)
  @JvmField val d = b_2(this, q6.a_2(context.applicationContext, b))
}

/** The plugin registry: plugins by class, attached to the engine and to the current activity. */
class b_2(private val engine: c_2, private val pluginBinding: q6.a_2) {
  @JvmField val c = LinkedHashMap<Class<*>, Any>()
  private var binding: d_2? = null

  fun add(plugin: Any) {
    if (c.putIfAbsent(plugin.javaClass, plugin) != null) return
    (plugin as? q6.b_2)?.onAttachedToEngine(pluginBinding)
    binding?.let { (plugin as? r6.a_2)?.onAttachedToActivity(it) }
  }

  fun attachToActivity(activityBinding: d_2) {
    binding = activityBinding
    engine.platform.context = activityBinding.a
    c.values.forEach { (it as? r6.a_2)?.onAttachedToActivity(activityBinding) }
  }

  fun detachFromActivity(forConfigChanges: Boolean) {
    binding = null
    engine.platform.context = null
    c.values.forEach { (it as? r6.a_2)?.run { if (forConfigChanges) onDetachedFromActivityForConfigChanges() else onDetachedFromActivity() } }
  }

  /** The engine's destroy: every plugin leaves the engine and the registry is emptied. */
  fun destroy() {
    c.values.forEach { (it as? q6.b_2)?.onDetachedFromEngine(pluginBinding) }
    c.clear()
  }
}

/** The messenger. Dart's side: [dart] and [call] send as Dart would; what the app sends to Dart lands in [received]. */
class a_2 : Messenger {
  private val handlers = HashMap<String, BinaryHandler>()
  @JvmField val received: MutableList<Pair<String, ByteBuffer?>> = Collections.synchronizedList(ArrayList())

  override fun setMessageHandler(channel: String, handler: BinaryHandler?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }

  /** A Dart isolate with no handler on [channel] answers null. */
  override fun send(channel: String, message: ByteBuffer?, callback: ResultCallback?) {
    received.add(channel to message)
    callback?.reply(null)
  }

  fun dart(channel: String, message: ByteBuffer?): Reply {
    val reply = Reply()
    val handler = handlers[channel]
    if (handler == null) reply.reply(null) else handler.onMessage(message, reply)
    return reply
  }

  fun call(channel: String, method: String, arguments: Any?, codec: MethodCodec = JsonCallCodec.instance): Reply =
    dart(channel, codec.encodeMethodCall(PlatformChannelHandler(method).apply { context = arguments }))

  /** Dart's view of one answer: [envelope] decodes it, null for notImplemented. */
  class Reply : ResultCallback {
    @Volatile @JvmField var done = false
    @Volatile @JvmField var bytes: ByteBuffer? = null

    override fun reply(reply: ByteBuffer?) {
      bytes = reply
      done = true
    }

    fun envelope(codec: MethodCodec = JsonCallCodec.instance): List<Any?>? = bytes?.let(codec::decodeEnvelope)
  }
}
