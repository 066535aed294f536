/*
 * Robolectric tests for the channel layer. They cover method and basic-message round trips through
 * a test messenger with the JSON and binary codecs, and the system channels of a real MainActivity
 * engine. They also cover keyboard state, settings acknowledgement, events sent to Dart, field
 * specs and flow interception; most of these exercise PlatformChannelHandler in one of its roles.
 */
package app.channel

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import app.plugin.tasks.PipeListFetchContinuation
import bridge.EmitTransform
import channels.MessageChannel
import com.shadowrocket.dev.MainActivity
import com.shadowrocket.dev.R
import encoding.FieldSpec
import events.EventPlugin
import flow.Emitter
import flow.StreamSource
import handlers.ChannelCallback
import input.KeyStateResponder
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import keyboard.UpdateBatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import plugin.BinaryCallCodec
import plugin.JsonCallCodec
import plugin.MessageListener
import reply.MethodReply
import session.ValueHolder
import system.ConfigGeneration
import ui.SystemBarsStyle

/**
 * Marker annotations used as property keys in fieldDescriptor; Tag carries a value so that a later
 * Tag can be told apart from an earlier one.
 */
private annotation class Tag(val v: Int)
private annotation class Other

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
  private val json = JsonCallCodec.instance
  /**
   * Wraps the string's UTF-8 bytes at position 0, in the form a codec receives a message.
   */
  private fun bytes(s: String) = ByteBuffer.wrap(s.toByteArray())
  /**
   * Reads the remaining bytes through a duplicate so the buffer's own position is not moved; a
   * null buffer gives null.
   */
  private fun text(b: ByteBuffer?) = b?.let { String(ByteArray(it.remaining()).also { a -> it.duplicate().get(a) }) }
  /**
   * Counts the entries logged under tag; the tests use it to check that a failure was logged
   * exactly once.
   */
  private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).size

  @Test
  fun methodCallRoundTrip() {
    val m = k6.a_2()
    var seen: PlatformChannelHandler? = null
    // One answer is used per incoming call, in this order: success, error, not implemented, then a
    // thrown exception.
    val answers = ArrayDeque<(MethodReply) -> Unit>(listOf({ it.success(listOf(1, "x")) }, { it.error("E", "bad", 7) },
      { it.notImplemented() }, { throw IllegalStateException("boom") }))
    // The handler records the decoded call and applies the next queued answer to the reply.
    MessageChannel(m, "t", json, null).setHandler { call, result -> seen = call; answers.removeFirst()(result) }
    val call = """{"method":"m","args":{"a":1}}"""
    // A success envelope is the result wrapped in a one-element JSON array.
    assertEquals("[[1,\"x\"]]", text(m.dart("t", bytes(call)).bytes))
    // payload holds the method name, and argument reads one key from the args map.
    assertEquals("m", seen!!.payload)
    assertEquals(1, seen!!.argument("a"))
    // An error envelope is the array of code, message and details.
    assertEquals("[\"E\",\"bad\",7]", text(m.dart("t", bytes(call)).bytes))
    // notImplemented completes the reply with no bytes at all.
    m.dart("t", bytes(call)).let { assertTrue(it.done); assertNull(it.bytes) }
    // A thrown handler exception becomes an error envelope that starts with "error" and the
    // exception's message, and it is logged once under MethodChannel#t.
    assertEquals(listOf("error", "boom"), m.dart("t", bytes(call)).envelope()!!.take(2))
    assertEquals(1, logs("MethodChannel#t"))
    // Malformed JSON in the call itself gets no reply; IllegalArgumentException is thrown back to
    // the sender instead.
    assertThrows(IllegalArgumentException::class.java) { m.dart("t", bytes("{\"k\": oops")) }
  }

  @Test
  fun argumentsFromMapOrJsonOrNone() {
    // argument accepts a Map or a JSONObject context and returns null when args is null; any other
    // context type fails with AssertionError.
    assertEquals(1, PlatformChannelHandler("m").apply { context = mapOf("k" to 1) }.argument("k"))
    assertEquals(1, PlatformChannelHandler("m").apply { context = JSONObject("{\"k\":1}") }.argument("k"))
    assertNull(json.decodeMethodCall(bytes("""{"method":"m","args":null}""")).argument("k"))
    assertThrows(AssertionError::class.java) { PlatformChannelHandler("m").apply { context = 3 }.argument("k") }
  }

  @Test
  fun basicMessageRoundTrip() {
    val m = k6.a_2()
    val channel = MessageChannel(m, "b", json, null)
    // Kind 21 wraps a MessageListener for channel b, and this listener echoes the decoded message
    // inside a map.
    m.setMessageHandler("b", PlatformChannelHandler(MessageListener { msg, reply -> reply.onResultReceived(mapOf("echo" to msg)) }, channel, 21))
    assertEquals("{\"echo\":\"hi\"}", text(m.dart("b", bytes("\"hi\"")).bytes))
    // Unlike method calls, undecodable input is answered with an empty, completed reply rather
    // than an exception.
    m.dart("b", bytes("{\"k\": oops")).let { assertTrue(it.done); assertNull(it.bytes) }
    m.setMessageHandler("b", PlatformChannelHandler(MessageListener { _, _ -> throw IllegalStateException() }, channel, 21))
    // A throwing listener also gets an empty reply; together with the bad input above, this gives
    // the two log entries.
    m.dart("b", bytes("1")).let { assertTrue(it.done); assertNull(it.bytes) }
    assertEquals(2, logs("BasicMessageChannel#b"))
  }

  @Test
  fun systemChannels() {
    // A fully set-up MainActivity supplies a real engine, so calls on the platform channel change
    // the activity's window.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val m = activity.engine.b
    val window = activity.window
    val platform = "flutter/platform"
    // Enabling only the top overlay returns a null success and hides the navigation bar while the
    // status bar stays visible.
    assertEquals(listOf(null), m.call(platform, "SystemChrome.setEnabledSystemUIOverlays", listOf("SystemUiOverlay.top")).envelope())
    assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
      window.decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN))
    m.call(platform, "SystemChrome.setSystemUIOverlayStyle",
      mapOf("statusBarColor" to 0x11223344, "statusBarIconBrightness" to "Brightness.dark", "systemNavigationBarContrastEnforced" to false))
    assertEquals(0x11223344, window.statusBarColor)
    assertFalse(window.isNavigationBarContrastEnforced)
    // Dark icon brightness sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which means dark icons on a light
    // bar.
    assertNotEquals(0, window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    // A JSON null colour stays null, and systemNavigationBarDividerColor fills the divider field;
    // every other field is left null.
    assertEquals(SystemBarsStyle(null, null, null, null, null, 5, null),
      PlatformChannelHandler.parseSystemBarsStyle(null, JSONObject("{\"statusBarColor\":null,\"systemNavigationBarDividerColor\":5}")))
    // Unknown enum strings reach fromValue, and its NoSuchFieldException comes back to Dart as an
    // error envelope.
    assertEquals("error", m.call(platform, "SystemChrome.setEnabledSystemUIOverlays", listOf("SystemUiOverlay.left")).envelope()!![0])
    assertEquals("error", m.call(platform, "SystemChrome.setSystemUIOverlayStyle", mapOf("statusBarIconBrightness" to "dim")).envelope()!![0])
    // A null argument to setPreferredOrientations gets a reply with no bytes.
    assertNull(m.call(platform, "SystemChrome.setPreferredOrientations", null).bytes)

    // Composing bounds of -1 are passed through; afterwards the text input's context equals
    // editingState built from the same five values.
    m.call("flutter/textinput", "TextInput.setEditingState",
      mapOf("text" to "ab", "selectionBase" to 1, "selectionExtent" to 2, "composingBase" to -1, "composingExtent" to -1))
    assertEquals(PlatformChannelHandler.editingState("ab", 1, 2, -1, -1), activity.engine.textInput.context)

    // getStringResource resolves the key app_name to the app's own string resource.
    assertEquals(listOf(activity.getString(R.string.app_name)),
      m.call("flutter/localization", "Localization.getStringResource", mapOf("key" to "app_name")).envelope())

    // Registers one activity for ACTION_PROCESS_TEXT, so queryTextActions returns one entry that
    // maps the activity name to its label; this channel uses the binary codec.
    shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"),
      ResolveInfo().apply { nonLocalizedLabel = "Translate"; activityInfo = ActivityInfo().apply { name = "x.Tr"; packageName = "x" } })
    val binary = BinaryCallCodec.instance
    assertEquals(listOf(mapOf("x.Tr" to "Translate")), m.call("flutter/processtext", "ProcessText.queryTextActions", null, binary).envelope(binary))
  }

  @Test
  fun keyboardState() {
    val m = k6.a_2()
    // pressedKeys maps a physical key to a logical key, here 4 to 97.
    val responder = KeyStateResponder().apply { pressedKeys[4L] = 97L }
    // Kind 0 holds an UpdateBatch over the responder, and the keyboard handler reads the pressed
    // keys through it.
    val callback = ChannelCallback(PlatformChannelHandler("flutter/keyboard"), 0).apply { handler = UpdateBatch(arrayOf(responder)) }
    val keyboard = PlatformChannelHandler(callback)
    val binary = BinaryCallCodec.instance
    MessageChannel(m, "k", binary, null).setHandler(keyboard)
    assertEquals(listOf(mapOf(4L to 97L)), m.call("k", "getKeyboardState", null, binary).envelope(binary))
    // The state map handed out is read-only, so writing to it throws.
    assertThrows(UnsupportedOperationException::class.java) { (keyboard.payload as MutableMap<Long, Long>)[1L] = 2L }
    // While the batch is set, methods other than getKeyboardState are answered with no bytes.
    assertNull(m.call("k", "other", null, binary).bytes)
    // Once the batch is cleared, any method is answered with the key state.
    callback.handler = null
    assertEquals(listOf(mapOf(4L to 97L)), m.call("k", "other", null, binary).envelope(binary))
  }

  @Test
  fun settingsAcknowledgement() {
    // Kind 16 acknowledges generation g1 against the queue of sent settings held in the
    // ValueHolder.
    val (g1, g2) = ConfigGeneration(1) to ConfigGeneration(2)
    val queue = ConcurrentLinkedQueue(listOf(g1))
    // When g1 is the only queued generation, it is removed and nothing is logged.
    PlatformChannelHandler(g1, ValueHolder(queue), 16).onResultReceived(null)
    assertTrue(queue.isEmpty())
    assertEquals(0, logs("SettingsChannel"))
    queue.addAll(listOf(g1, g2))
    // With g1 and g2 queued, acknowledging g1 removes only g1, keeps g2 and logs one entry under
    // SettingsChannel.
    PlatformChannelHandler(g1, ValueHolder(queue), 16).onResultReceived(null)
    assertEquals(listOf(g2), queue.toList())
    assertEquals(1, logs("SettingsChannel"))
  }

  @Test
  fun eventsToDart() {
    val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().engine
    // Kind 10 sends connected through the EventPlugin registered on the engine.
    run(PipeListFetchContinuation(engine.d.c[EventPlugin::class.java], "connected", null, 10))
    // received holds channel and bytes pairs; single fails if the events channel got no message or
    // more than one.
    val call = json.decodeMethodCall(engine.b.received.single { it.first == "events" }.second)
    // The decoded call has method event and argument connected.
    assertEquals("event" to "connected", call.payload to call.context)
    // A fresh EventPlugin that was never attached throws UninitializedPropertyAccessException, so
    // a lateinit property is read before it is set.
    assertThrows(UninitializedPropertyAccessException::class.java) { run(PipeListFetchContinuation(EventPlugin(), "x", null, 10)) }
  }

  /**
   * Casts the task to a suspending CoroutineScope lambda and runs it to completion on the test
   * thread.
   */
  private fun run(block: Any) = runBlocking { (block as suspend CoroutineScope.() -> Unit).invoke(this) }

  @Test
  fun fieldDescriptor() {
    // Properties are keyed by annotation class, so the second Tag replaces the first, while Other
    // is kept alongside it.
    val spec = PlatformChannelHandler("f").apply { withProperty(Tag(1)); withProperty(Other()); withProperty(Tag(2)) }.build()
    assertEquals(FieldSpec("f", mapOf(Tag::class.java to Tag(2), Other::class.java to Other())), spec)
    // build hands out a read-only property map.
    assertThrows(UnsupportedOperationException::class.java) { (spec.properties as MutableMap<*, *>).clear() }
    // With no properties added, the spec has an empty map.
    assertEquals(FieldSpec("g", emptyMap<Any, Any>()), PlatformChannelHandler("g").build())
  }

  @Test
  fun flowInterception() {
    val got = ArrayList<Any?>()
    // The source emits 1, 2 and 3 into whichever collector it is given.
    val source = object : StreamSource { override suspend fun invoke(collector: Emitter) = (1..3).forEach { collector.emit(it) } }
    val double = object : EmitTransform { override suspend fun invoke(value: Any?) = (value as Int) * 2 }
    // Kind 0 applies the transform to each value before passing it on, so 1, 2 and 3 reach the
    // collector as 2, 4 and 6.
    runBlocking { PlatformChannelHandler(source, double, 0).invoke(object : Emitter { override suspend fun emit(value: Any?) { got.add(value) } }) }
    assertEquals(listOf(2, 4, 6), got)
  }
}
