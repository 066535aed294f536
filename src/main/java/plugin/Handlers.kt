/*
 * Callback and codec contracts for channel messaging. A MessageCodec turns one value into bytes,
 * and a MethodCodec encodes method calls and reply envelopes. The handler interfaces receive raw
 * bytes or decoded calls, together with a way to answer.
 */
package plugin

import app.channel.PlatformChannelHandler
import java.nio.ByteBuffer
import messaging.ResultCallback
import reply.MethodReply

fun interface BinaryHandler {
  fun onMessage(buffer: ByteBuffer?, reply: ResultCallback)
}

fun interface MethodHandler {
  fun onMethodCall(call: PlatformChannelHandler, result: MethodReply)
}

fun interface ReplyCallback {
  fun onResultReceived(result: Any?)
}

fun interface MessageListener {
  fun onMessage(message: Any?, reply: ReplyCallback)
}

interface MessageCodec {
  fun encodeMessage(message: Any?): ByteBuffer?
  fun decodeMessage(buffer: ByteBuffer?): Any?
}

/** Envelopes are lists: success `[result]`, error `[code, message, details]`. */
interface MethodCodec {
  fun encodeMethodCall(call: PlatformChannelHandler): ByteBuffer
  fun decodeMethodCall(buffer: ByteBuffer?): PlatformChannelHandler
  fun encodeSuccessEnvelope(result: Any?): ByteBuffer
  fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer
  /**
   * Reports a failure with the fixed code "error" and the stack trace as details.
   */
  fun encodeError(message: String?, stackTrace: String): ByteBuffer = encodeErrorEnvelope("error", message, stackTrace)
  fun decodeEnvelope(buffer: ByteBuffer): List<Any?>
}

/**
 * Copies the bytes between position and limit without moving this buffer's position, because
 * duplicate has its own cursor.
 */
internal fun ByteBuffer.bytes(): ByteArray = ByteArray(remaining()).also { duplicate().get(it) }
