/*
 * Turns a handler's outcome into exactly one reply to the callback. The channel codec encodes
 * success and error as envelopes, while notImplemented replies with null; the one-letter overrides
 * simply forward to these three.
 */
package reply

import app.channel.PlatformChannelHandler
import channels.MessageChannel
import messaging.ResultCallback
import plugin.MethodCodec

/** Kind 2: the answer to one incoming method call, encoded with the channel's codec. */
class MethodReply(
  private val handler: PlatformChannelHandler,
  private val callback: ResultCallback,
  kind: Int
) : p5.j_2 {
  /**
   * Read anew on each reply; the casts require the handler's context to be a MessageChannel whose
   * codec is a MethodCodec, otherwise a ClassCastException is thrown.
   */
  private val codec get() = (handler.context as MessageChannel).codec as MethodCodec

  fun success(result: Any?) = callback.reply(codec.encodeSuccessEnvelope(result))

  fun error(code: String, message: String?, details: Any?) = callback.reply(codec.encodeErrorEnvelope(code, message, details))

  fun notImplemented() = callback.reply(null)

  override fun d(result: Any?) = success(result)

  override fun a(code: String, message: String?, details: Any?) = error(code, message, details)

  override fun b() = notImplemented()
}
