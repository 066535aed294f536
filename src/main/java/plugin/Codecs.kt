/*
 * Provides two MethodCodec implementations, each a shared singleton. JsonCallCodec writes values
 * as UTF-8 JSON text through org.json and maps JSONObject.NULL back to null. It frames calls as an
 * object with method and args, and replies as JSON arrays. BinaryCallCodec writes the same calls
 * and envelopes as consecutive Parcel values and reads them back in the same order.
 */
package plugin

import android.os.Parcel
import app.channel.PlatformChannelHandler
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** JSON messages, and method calls `{"method": m, "args": a}` on top of them. */
class JsonCallCodec private constructor() : MethodCodec, MessageCodec {
  override fun encodeMessage(message: Any?): ByteBuffer? {
    if (message == null) return null
    val json = JSONObject.wrap(message)
    // wrap returns strings unchanged, so they are quoted explicitly to stay valid JSON. For
    // example, hi becomes the bytes of "hi".
    return ByteBuffer.wrap((if (json is String) JSONObject.quote(json) else json.toString()).toByteArray(Charsets.UTF_8))
  }

  override fun decodeMessage(buffer: ByteBuffer?): Any? = try {
    buffer?.let { unwrap(JSONTokener(String(it.bytes(), Charsets.UTF_8)).nextValue()) }
  } catch (e: JSONException) {
    // Malformed input surfaces as an IllegalArgumentException that keeps the JSON cause.
    throw IllegalArgumentException("Invalid JSON", e)
  }

  /**
   * encodeMessage returns null only for a null message, so the non-null assertion holds for the
   * object built here.
   */
  override fun encodeMethodCall(call: PlatformChannelHandler): ByteBuffer =
    encodeMessage(JSONObject().put("method", call.payload).put("args", JSONObject.wrap(call.context)))!!

  override fun decodeMethodCall(buffer: ByteBuffer?): PlatformChannelHandler {
    val json = decodeMessage(buffer) as JSONObject
    return PlatformChannelHandler(json.getString("method")).apply { context = unwrap(json.opt("args")) }
  }

  override fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encodeMessage(JSONArray().put(JSONObject.wrap(result)))!!

  override fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer =
    encodeMessage(JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)))!!

  override fun decodeEnvelope(buffer: ByteBuffer): List<Any?> =
    (decodeMessage(buffer) as JSONArray).let { a -> List(a.length()) { unwrap(a.get(it)) } }

  private fun unwrap(value: Any?) = if (value == JSONObject.NULL) null else value

  companion object {
    @JvmField
    val instance = JsonCallCodec()
  }
}

/** The binary method codec: method, arguments and envelopes written as values of an android.os.Parcel. */
class BinaryCallCodec private constructor() : MethodCodec {
  override fun encodeMethodCall(call: PlatformChannelHandler) = write(call.payload, call.context)

  override fun decodeMethodCall(buffer: ByteBuffer?): PlatformChannelHandler {
    // A call is written as two values, method then arguments, so exactly two are read back.
    val (method, args) = read(buffer!!, 2)
    return PlatformChannelHandler(method as String).apply { context = args }
  }

  override fun encodeSuccessEnvelope(result: Any?) = write(arrayListOf(result))

  override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) = write(arrayListOf(code, message, details))

  /**
   * An envelope is written as one list value, so a single readValue returns it whole.
   */
  override fun decodeEnvelope(buffer: ByteBuffer): List<Any?> = read(buffer, 1)[0] as List<Any?>

  private fun write(vararg values: Any?): ByteBuffer {
    val parcel = Parcel.obtain()
    try {
      values.forEach(parcel::writeValue)
      return ByteBuffer.wrap(parcel.marshall())
    } finally {
      // The Parcel goes back to the pool even when writeValue throws on an unsupported type.
      parcel.recycle()
    }
  }

  private fun read(buffer: ByteBuffer, count: Int): List<Any?> {
    val parcel = Parcel.obtain()
    try {
      val bytes = buffer.bytes()
      parcel.unmarshall(bytes, 0, bytes.size)
      // unmarshall leaves the position at the end, so reading must restart from zero.
      parcel.setDataPosition(0)
      return List(count) { parcel.readValue(javaClass.classLoader) }
    } finally {
      parcel.recycle()
    }
  }

  companion object {
    @JvmField
    val instance = BinaryCallCodec()
  }
}
