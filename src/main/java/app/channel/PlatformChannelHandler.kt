/*
 * Implements many unrelated callback roles in one class, with each instance choosing its role
 * through the integer kind fixed at construction. Constructors fill payload and context with the
 * objects that role needs: message channels, camera services and executors, surface processors,
 * pending-result maps, or a tunnel resolver. The interface methods then either switch on kind or
 * simply cast payload and context to the types their role expects, so each method is only
 * meaningful on an instance built for its role. Some roles nest a second instance as context: kind
 * 3 holds a kind 2 handler, kind 18 holds a kind 8 lock-and-map pair, and the onMessage reply
 * wrapper holds the channel handler that created it.
 */
package app.channel

import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Trace
import android.util.Log
import android.util.SparseIntArray

import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk

import api.StatusException

import app.camera.shutdown.Assertions
import app.camera.shutdown.ShutdownTask
import app.vpn.PendingResult

import availability.ApiAvailability

import bridge.EmitTransform
import bridge.HandlerAdapter

import callbacks.CallbackList

import channels.MessageChannel

import com.google.android.gms.common.api.Status
import com.shadowrocket.core.Core
import com.shadowrocket.core.TunInterface
import com.shadowrocket.service.VpnService

import compat.CameraConfig
import compat.CameraInfo
import compat.TraceNames

import dual.DualSurfaceProcessor

import encoding.FieldSpec

import flow.Emitter
import flow.Interceptor
import flow.StreamSource
import flow.TransformingEmitter

import futures.FutureListener

import handlers.ChannelCallback

import handles.Handle

import holders.ResultHolder

import inject.ServiceSupplier

import input.KeyStateResponder
import input.SessionEntry
import input.StateHolder

import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock

import keyboard.UpdateBatch

import kotlinx.coroutines.Dispatchers

import messaging.Messenger
import messaging.ResultCallback

import options.Options

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import plugin.BinaryCallCodec
import plugin.BinaryHandler
import plugin.JsonCallCodec
import plugin.MessageCodec
import plugin.MessageListener
import plugin.MethodCodec
import plugin.MethodHandler
import plugin.ReplyCallback

import processing.OutputConfig
import processing.OutputSurface
import processing.SurfaceProcessor

import quirks.DeviceQuirkList

import registry.InputRegistrar

import reply.MethodReply

import resolver.UidResolver

import session.ChannelConfig
import session.ConfigQueue
import session.TaskRunnable
import session.ValueHolder

import support.SurfaceLog
import support.SurfaceTargetFormatter
import support.ThreadPool

import system.ConfigGeneration
import system.OverlayMode
import system.StatusBarIconBrightness

import tasks.CompletionListener
import tasks.CompletionResult
import tasks.TaskSource

import threads.CameraExecutors

import tunnel.TunnelSession
import tunnel.TunnelStore

import ui.SystemBarsStyle

/**
 * Multi-purpose handler whose behaviour is selected by [kind]; [payload] and [context]
 * hold the objects that the selected behaviour works on.
 */
class PlatformChannelHandler : FutureListener, TunInterface, CompletionListener, MethodHandler, BinaryHandler,
    TunnelSession, ReplyCallback, Interceptor {

  /**
   * Selects the role. Each constructor sets it once, and onMessage, onDataReceived,
   * onResultReceived and onFailure branch on it.
   */
  @JvmField
  val kind: Int

  /**
   * Role-specific primary object. It is mutable because onMethodCall replaces it with the latest
   * keyboard-state snapshot.
   */
  @JvmField
  var payload: Any? = null

  /**
   * Role-specific secondary object. withProperty creates it lazily as a HashMap when it is still
   * null.
   */
  @JvmField
  var context: Any? = null

  /**
   * Kinds 2, 3, 8, 10, 19 and 24 get freshly built objects. Every other kind falls through to the
   * two device quirk lookups.
   */
  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      2 -> {
        payload = ConfigQueue()
        context = ThreadPool.create(Dispatchers.Default)
      }
      3 -> {
        val config = ChannelConfig()
        config.scope = ThreadPool.create(Dispatchers.Default)
        payload = config
        // The nested kind 2 handler brings its own ConfigQueue and default-dispatcher pool,
        // separate from the pool stored in this ChannelConfig.
        context = PlatformChannelHandler(2)
      }
      8 -> {
        payload = ReentrantLock()
        context = LinkedHashMap<Any?, Any?>()
      }
      10 -> {
        // Both maps are synchronized and weakly keyed. failPendingResults takes each map's own
        // lock before copying it.
        payload = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
        context = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
      }
      19 -> {
        payload = SparseIntArray()
        context = ApiAvailability.instance
      }
      24 -> {
        payload = Dispatchers.IO
        context = Dispatchers.Main
      }
      else -> {
        // Any kind not listed above, for example 4 or 21, ends up with these quirk lookups rather
        // than role objects, so callers must use another constructor to supply real ones.
        payload = DeviceQuirkList.quirks.get(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
        context = DeviceQuirkList.quirks.get(PreviewGreenTintQuirk::class.java)
      }
    }
  }

  /**
   * The Boolean is never read. It only separates this overload from the (payload, context, kind)
   * one, which takes its first two arguments in the opposite order.
   */
  constructor(context: Any?, payload: Any?, kind: Int, marker: Boolean) {
    this.kind = kind
    this.context = context
    this.payload = payload
  }

  /**
   * The options argument is ignored. Kind 5 keeps the name in context and the handle in payload.
   */
  constructor(name: String?, handle: Handle?, options: Options?) {
    kind = 5
    context = name
    payload = handle
  }

  /**
   * Installs a HandlerAdapter around this instance on the callback, so calls made through the
   * callback's handler reach this kind 27 handler.
   */
  constructor(registrar: InputRegistrar?, callback: ChannelCallback) {
    kind = 27
    payload = registrar
    context = callback
    callback.handler = HandlerAdapter(this)
  }

  /**
   * Payload starts as an empty map, and onMethodCall returns that map whenever the callback has no
   * UpdateBatch handler.
   */
  constructor(callback: ChannelCallback?) {
    kind = 12
    context = callback
    payload = HashMap<Any?, Any?>()
  }

  constructor(payload: Any?, context: Any?, kind: Int) {
    this.kind = kind
    this.payload = payload
    this.context = context
  }

  /**
   * The store is paired with a kind 8 handler, which holds a ReentrantLock and an
   * insertion-ordered LinkedHashMap.
   */
  constructor(store: TunnelStore?) {
    kind = 18
    val locked = PlatformChannelHandler(8)
    payload = store
    context = locked
  }

  /**
   * Builds a JSON method channel on the messenger and points its handler back at this instance.
   * Kind 14 binds the platform channel, kind 17 the text-input channel, and any other kind the
   * localization channel. The callback kinds 11, 24 and 8 choose how each call is dispatched.
   */
  constructor(messenger: Messenger?, kind: Int) {
    this.kind = kind
    when (kind) {
      14 -> {
        val callback = ChannelCallback(this, 11)
        val channel = MessageChannel(messenger, "flutter/platform", JsonCallCodec.instance, null)
        payload = channel
        channel.setHandler(callback)
      }
      17 -> {
        val callback = ChannelCallback(this, 24)
        val channel = MessageChannel(messenger, "flutter/textinput", JsonCallCodec.instance, null)
        payload = channel
        channel.setHandler(callback)
      }
      else -> {
        val callback = ChannelCallback(this, 8)
        val channel = MessageChannel(messenger, "flutter/localization", JsonCallCodec.instance, null)
        payload = channel
        channel.setHandler(callback)
      }
    }
  }

  /**
   * The process-text channel uses the binary codec and is not kept. Only the package manager is
   * stored, and context stays null.
   */
  constructor(messenger: Messenger?, manager: PackageManager?) {
    kind = 15
    val callback = ChannelCallback(this, 16)
    payload = manager
    MessageChannel(messenger, "flutter/processtext", BinaryCallCodec.instance, null).setHandler(callback)
  }

  constructor(info: CameraInfo, config: CameraConfig?) {
    kind = 28
    payload = info
    context = config
  }

  constructor(supplier: ServiceSupplier, executors: CameraExecutors) {
    kind = 26
    payload = supplier
    context = executors
  }

  /**
   * Context is set to null, so argument() returns null for every key on this kind 29 call object.
   */
  constructor(method: String?) {
    kind = 29
    context = null
    payload = method
  }

  companion object {
    @JvmField
    var sharedState: StateHolder? = null

    @JvmStatic
    @Throws(NoSuchFieldException::class, JSONException::class)
    fun parseOverlays(handler: PlatformChannelHandler?, array: JSONArray): ArrayList<OverlayMode> {
      val list = ArrayList<OverlayMode>()
      for (i in 0 until array.length()) {
        val ordinal = OverlayMode.fromValue(array.getString(i)).ordinal
        if (ordinal != 0) {
          if (ordinal == 1) {
            list.add(OverlayMode.BOTTOM_OVERLAYS)
          }
        } else {
          list.add(OverlayMode.TOP_OVERLAYS)
        }
      }
      return list
    }

    @JvmStatic
    @Throws(NoSuchFieldException::class, JSONException::class)
    fun parseSystemBarsStyle(handler: PlatformChannelHandler?, json: JSONObject): SystemBarsStyle {
      // isNull is true both for an absent key and for an explicit JSON null, so either way the
      // field becomes null. A present value of the wrong type makes the get call throw
      // JSONException.
      val statusBarColor = if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
      val statusBarIconBrightness = if (!json.isNull("statusBarIconBrightness"))
        StatusBarIconBrightness.fromValue(json.getString("statusBarIconBrightness")) else null
      val statusBarContrastEnforced = if (!json.isNull("systemStatusBarContrastEnforced"))
        json.getBoolean("systemStatusBarContrastEnforced") else null
      val navigationBarColor = if (!json.isNull("systemNavigationBarColor"))
        json.getInt("systemNavigationBarColor") else null
      val navigationBarIconBrightness = if (!json.isNull("systemNavigationBarIconBrightness"))
        StatusBarIconBrightness.fromValue(json.getString("systemNavigationBarIconBrightness")) else null
      val navigationBarDividerColor = if (!json.isNull("systemNavigationBarDividerColor"))
        json.getInt("systemNavigationBarDividerColor") else null
      val navigationBarContrastEnforced = if (!json.isNull("systemNavigationBarContrastEnforced"))
        json.getBoolean("systemNavigationBarContrastEnforced") else null
      return SystemBarsStyle(
        statusBarColor,
        statusBarIconBrightness,
        statusBarContrastEnforced,
        navigationBarColor,
        navigationBarIconBrightness,
        navigationBarDividerColor,
        navigationBarContrastEnforced
      )
    }

    @JvmStatic
    fun editingState(
      text: String?,
      selectionBase: Int,
      selectionExtent: Int,
      composingBase: Int,
      composingExtent: Int
    ): HashMap<String, Any?> {
      // Values are stored unchanged, so negative selection or composing indices reach the receiver
      // as given.
      val state = HashMap<String, Any?>()
      state["text"] = text
      state["selectionBase"] = selectionBase
      state["selectionExtent"] = selectionExtent
      state["composingBase"] = composingBase
      state["composingExtent"] = composingExtent
      return state
    }
  }

  /**
   * Kind 21 decodes a plain message and passes it to a MessageListener. Every other kind decodes a
   * method call and passes it to a MethodHandler. In both cases context must be the
   * MessageChannel.
   */
  override fun onMessage(buffer: ByteBuffer?, reply: ResultCallback) {
    when (kind) {
      21 -> {
        val channel = context as MessageChannel
        // The kind 20 wrapper keeps this handler as context and the raw reply as payload. Its
        // onResultReceived encodes the listener's answer with this channel's codec before
        // replying.
        try {
          (payload as MessageListener).onMessage(
            (channel.codec as MessageCodec).decodeMessage(buffer),
            PlatformChannelHandler(this, reply, 20, false)
          )
        } catch (e: RuntimeException) {
          Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
          // A listener that throws still produces a null reply, so the caller receives an answer.
          reply.reply(null)
        }
      }
      else -> {
        val channel = context as MessageChannel
        val codec = channel.codec as MethodCodec
        // Decoding runs outside the try, so an exception from a malformed buffer propagates
        // instead of being encoded as an error reply.
        val call = codec.decodeMethodCall(buffer)
        try {
          (payload as MethodHandler).onMethodCall(call, MethodReply(this, reply, 2))
        } catch (e: RuntimeException) {
          Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
          // The error envelope carries the exception message and its full stack trace as details.
          reply.reply(codec.encodeError(e.message, Log.getStackTraceString(e)))
        }
      }
    }
  }

  /**
   * Receives the surface a downstream node provided. Kind 4 hands it to a SurfaceProcessor held in
   * a ValueHolder, and other kinds to a DualSurfaceProcessor held in a ResultHolder.
   */
  override fun onDataReceived(result: Any?) {
    when (kind) {
      4 -> {
        val output = result as OutputSurface
        val processor = (context as ValueHolder).value as SurfaceProcessor
        // A released processor will not consume the surface, so it is closed here instead of being
        // submitted.
        if (processor.released.get()) {
          output.close()
        } else {
          val task = TaskRunnable(processor, output, 2)
          // The ShutdownTask wraps the same surface and goes along with the task to the processor.
          processor.submit(task, ShutdownTask(output, 14))
        }
      }
      else -> {
        val output = result as OutputSurface
        val processor = (context as ResultHolder).value as DualSurfaceProcessor
        if (processor.released.get()) {
          output.close()
        } else {
          val task = TaskRunnable(processor, output, 7)
          processor.submit(task, ShutdownTask(output, 14))
        }
      }
    }
  }

  /**
   * Kind 16 removes its config generation from the shared queue once the result arrives. Other
   * kinds act as the reply wrapper built in onMessage.
   */
  override fun onResultReceived(result: Any?) {
    when (kind) {
      16 -> {
        val holder = context as ValueHolder
        val queue = holder.value as ConcurrentLinkedQueue<ConfigGeneration>
        val generation = payload as ConfigGeneration
        queue.remove(generation)
        if (!queue.isEmpty()) {
          Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + generation.id)
        }
      }
      else -> {
        val channel = (context as PlatformChannelHandler).context as MessageChannel
        (payload as ResultCallback).reply((channel.codec as MessageCodec).encodeMessage(result))
      }
    }
  }

  /** Looks up a call argument from a map or JSON object. */
  fun argument(key: String?): Any? {
    // A null context means the call carried no arguments, so every key reads as null.
    // JSONObject.opt also returns null for a missing key. Any other argument type fails the
    // assertion.
    val arguments = context ?: return null
    if (arguments is Map<*, *>) {
      return arguments[key]
    }
    if (arguments is JSONObject) {
      return arguments.opt(key)
    }
    Assertions.fail()
    return null
  }

  /**
   * Copies the map built by withProperty into an unmodifiable map, so later withProperty calls do
   * not change a spec already built. With no properties, the shared empty map is used.
   */
  fun build(): FieldSpec {
    val properties = context as HashMap<Any?, Any?>?
    return FieldSpec(
      payload as String?,
      if (properties == null) Collections.EMPTY_MAP else Collections.unmodifiableMap(HashMap(properties))
    )
  }

  /**
   * Forwards the close event to each StateCallback in the CallbackList in list order, passing the
   * session kept in payload.
   */
  fun notifyClosed(cameraId: String) {
    for (callback in (context as CallbackList).callbacks as List<CameraCaptureSession.StateCallback>) {
      callback.onClosed(payload as CameraCaptureSession)
    }
  }

  /**
   * Without an UpdateBatch, the current payload map is returned for any method name. With one,
   * only getKeyboardState is answered, using the first responder's pressed keys.
   */
  override fun onMethodCall(call: PlatformChannelHandler, result: MethodReply) {
    val batch = (context as ChannelCallback).handler as UpdateBatch?
    if (batch == null) {
      result.success(payload as Map<*, *>?)
      return
    }
    if ((call.payload as String) != "getKeyboardState") {
      result.notImplemented()
      return
    }
    try {
      // The snapshot is stored back in payload, so a later call without a batch returns it.
      // Because it is an unmodifiable view, it still reflects later changes to the responder's key
      // set.
      payload = Collections.unmodifiableMap(((batch.responders as Array<SessionEntry>)[0] as KeyStateResponder).pressedKeys)
    } catch (e: IllegalStateException) {
      // An IllegalStateException during the lookup becomes an "error" reply, and payload keeps its
      // previous value.
      result.error("error", e.message, null)
      return
    }
    result.success(payload as Map<*, *>?)
  }

  /**
   * Forwards a configure failure to each registered StateCallback, passing the session kept in
   * payload.
   */
  fun notifyConfigureFailed(cameraId: String) {
    for (callback in (context as CallbackList).callbacks as List<CameraCaptureSession.StateCallback>) {
      callback.onConfigureFailed(payload as CameraCaptureSession)
    }
  }

  /**
   * Forwards successful configuration to each registered StateCallback, passing the session kept
   * in payload.
   */
  fun notifyConfigured(cameraId: String) {
    for (callback in (context as CallbackList).callbacks as List<CameraCaptureSession.StateCallback>) {
      callback.onConfigured(payload as CameraCaptureSession)
    }
  }

  /**
   * Opens the camera inside a trace section named after the camera id. API 28 and newer use the
   * Executor overload, and older releases use the Handler overload.
   */
  @Throws(CameraAccessException::class)
  fun openCamera(cameraId: String, callback: CameraDevice.StateCallback) {
    val executors = context as CameraExecutors
    val manager = (payload as ServiceSupplier).get() as CameraManager
    val section = TraceNames.forCamera(cameraId) + "#openCamera"
    try {
      Trace.beginSection(section)
      if (Build.VERSION.SDK_INT >= 28) {
        val executor = executors.executor.value as Executor
        manager.openCamera(cameraId, executor, callback)
      } else {
        manager.openCamera(cameraId, callback, executors.handler())
      }
    } finally {
      // Ending the section in finally keeps begin and end balanced even when openCamera throws
      // CameraAccessException.
      Trace.endSection()
    }
  }

  /**
   * Properties are keyed by annotation class, so a second annotation of the same type replaces the
   * first.
   */
  fun withProperty(annotation: Annotation) {
    if (context == null) {
      context = HashMap<Any?, Any?>()
    }
    (context as HashMap<Any?, Any?>)[annotation.annotationClass.java] = annotation
  }

  /**
   * For output target 2, a cancellation is logged at debug level. Every other failure is logged as
   * an error that includes the formatted target. The two branches differ only in their log tag.
   */
  override fun onFailure(throwable: Throwable) {
    when (kind) {
      4 -> {
        val target = (payload as OutputConfig).target
        if (target == 2 && throwable is CancellationException) {
          SurfaceLog.debug("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
        } else {
          SurfaceLog.error(
            "SurfaceProcessorNode",
            "Downstream node failed to provide Surface. Target: " + SurfaceTargetFormatter.format(target),
            throwable
          )
        }
      }
      else -> {
        val target = (payload as OutputConfig).target
        if (target == 2 && throwable is CancellationException) {
          SurfaceLog.debug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
        } else {
          SurfaceLog.error(
            "DualSurfaceProcessorNode",
            "Downstream node failed to provide Surface. Target: " + SurfaceTargetFormatter.format(target),
            throwable
          )
        }
      }
    }
  }

  /**
   * Removes this task source from the map held as context by the nested handler.
   */
  override fun onComplete(task: CompletionResult?) {
    ((context as PlatformChannelHandler).context as MutableMap<Any?, Any?>).remove(payload as TaskSource)
  }

  /** Fails the pending results in [payload] and the task sources in [context] with [status]. */
  fun failPendingResults(force: Boolean, status: Status?) {
    // Each map is copied under its own lock. Iteration and failing then run on the copies, so
    // concurrent removals cannot disturb the loops.
    val results = synchronized(payload as Map<*, *>) {
      HashMap(payload as Map<Any?, Any?>)
    }
    val sources = synchronized(context as Map<*, *>) {
      HashMap(context as Map<Any?, Any?>)
    }
    for (entry in results.entries) {
      // An unforced call only fails entries whose Boolean value is true. With force, every entry
      // is failed.
      if (!force && !(entry.value as Boolean)) {
        continue
      }
      // Fails the pending result unless it already holds its value or failure.
      (entry.key as PendingResult).state.compareAndSet(null, Result.failure(StatusException(status)))
    }
    for (entry in sources.entries) {
      if (!force && !(entry.value as Boolean)) {
        continue
      }
      (entry.key as TaskSource).setError(StatusException(status))
    }
  }

  /**
   * Passes the socket descriptor on to the object held in payload.
   */
  override fun protect(socketFd: Int) {
    (payload as SocketProtector).protectSocket(socketFd)
  }

  /**
   * Resolves which app owns a connection and returns its first package name, or an empty string
   * when the owner is unknown.
   */
  override fun resolverProcess(protocol: Int, source: String, target: String, uid: Int): String {
    val resolver = context as UidResolver
    val sourceAddress: InetSocketAddress = Core.parseAddress(source)
    val targetAddress: InetSocketAddress = Core.parseAddress(target)
    var ownerUid = uid
    val service = resolver.service as VpnService
    // On API 29 and newer, the caller's uid is replaced by the ConnectivityManager lookup, or by
    // -1 when there is no manager. Older releases keep the uid passed in.
    if (Build.VERSION.SDK_INT >= 29) {
      val manager = service.connectivityManager.value as ConnectivityManager?
      ownerUid = if (manager != null) {
        manager.getConnectionOwnerUid(protocol, sourceAddress, targetAddress)
      } else {
        -1
      }
    }
    var packageName = ""
    // An owner uid of -1 skips the package lookup entirely.
    if (ownerUid != -1) {
      // Package names are cached per uid
      val cache = service.packageCache
      // On a cache miss, the first package for the uid is taken. For example, a uid whose packages
      // are [a, b] caches a. putIfAbsent lets the first writer win, so concurrent lookups return
      // the same name. Uids with no packages also cache an empty name.
      var cached = cache[ownerUid]
      if (cached == null) {
        val packages = service.packageManager.getPackagesForUid(ownerUid)
        var first: String? = null
        if (packages != null && packages.size != 0) {
          first = packages[0]
        }
        if (first != null) {
          packageName = first
        }
        cached = cache.putIfAbsent(ownerUid, packageName)
        if (cached == null) {
          cached = packageName
        }
      }
      packageName = cached as String
    }
    return packageName
  }

  /**
   * Collects the upstream StreamSource through a TransformingEmitter that wraps the downstream
   * collector with the EmitTransform held in context.
   */
  override suspend fun invoke(collector: Emitter) {
    (payload as StreamSource).invoke(TransformingEmitter(collector, context as EmitTransform, 3))
  }
}
