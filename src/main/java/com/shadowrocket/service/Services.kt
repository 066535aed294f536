/*
 * Runs the core inside one of two bound services and reports what it does. Binding returns a
 * ServiceBinder that exposes the service as a CoreService. The one exception is the VPN service,
 * which gives platform binds the platform's binder. Each service owns a ServiceRun: start puts the
 * service in the foreground, starts the core with a callback that turns core events into
 * ServiceEvents on the service's shared flow, and launches the notifiers that read that flow. stop
 * undoes all of this. The VPN service first builds a tunnel interface from the options, while the
 * proxy service starts the core without one.
 */
package com.shadowrocket.service

import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder
import android.os.ParcelFileDescriptor
import androidx.lifecycle.m0_2
import app.camera.shutdown.observeConnection
import app.camera.shutdown.observeTraffic
import app.channel.PlatformChannelHandler
import app.channel.SocketProtector
import app.notification.ConnectionNotifier
import app.notification.TrafficNotifier
import com.shadowrocket.core.Core
import com.shadowrocket.core.TunInterface
import com.shadowrocket.dev.R
import com.shadowrocket.service.models.VpnOptions
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import network.ServiceNotifier
import resolver.UidResolver
import u5.ServiceConfig

/** A core event: its category (3 traffic, 4 connection) and payload. */
data class ServiceEvent(val category: Int, val payload: String)

/** What a bound VPN or proxy service does: start or stop its run, report core events, show its notification. */
interface CoreService {
  val events: MutableSharedFlow<ServiceEvent>
  val notifier: ServiceNotifier

  fun start(options: VpnOptions)

  fun stop()
}

class ServiceBinder(@JvmField val service: CoreService) : Binder()

/** One run of the core inside [service]: in the foreground, with live notification text. */
class ServiceRun(private val service: Service, private val owner: CoreService) {
  private var scope: CoroutineScope? = null

  fun start(tunnel: ParcelFileDescriptor?, tun: TunInterface?) {
    service.startForeground(ServiceNotifier.ID, owner.notifier.build())
    // tryEmit never blocks the core: with no subscriber, or with subscribers lagging past the
    // buffer, the event is dropped.
    Core.start(tunnel, tun) { category, payload -> owner.events.tryEmit(ServiceEvent(category, payload)) }
    // All three collectors live in a scope kept by this run, so stop cancels them together.
    scope = MainScope().apply {
      launch { TrafficNotifier(owner).observeTraffic() }
      launch { ConnectionNotifier(owner).observeConnection() }
      // Reposts the notification each time the notification params change.
      launch { ServiceConfig.notificationParams.collect { owner.notifier.post() } }
    }
  }

  fun stop() {
    // A run that never started, or has already stopped, has no scope and returns here. So stop can
    // be called again safely, and the core is stopped once per start.
    scope?.cancel() ?: return
    scope = null
    Core.stop()
    service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
  }
}

/** The proxy-only service: the core runs without a VPN interface. */
class ProxyService : Service(), CoreService {
  /**
   * The extra buffer of 64 lets tryEmit succeed while collectors fall behind by up to 64 events.
   */
  override val events = MutableSharedFlow<ServiceEvent>(extraBufferCapacity = 64)
  override val notifier by lazy { ServiceNotifier(this) }
  private val run = ServiceRun(this, this)

  override fun onBind(intent: Intent?): IBinder = ServiceBinder(this)

  override fun start(options: VpnOptions) {
    // Stops any earlier run first, so a repeated start restarts the core; the options are not used
    // here.
    run.stop()
    run.start(null, null)
  }

  override fun stop() = run.stop()

  override fun onDestroy() {
    run.stop()
    super.onDestroy()
  }
}

/** The VPN service: establishes the interface and hands it to the core with the core's callbacks. */
class VpnService : android.net.VpnService(), CoreService, SocketProtector {
  override val events = MutableSharedFlow<ServiceEvent>(extraBufferCapacity = 64)
  override val notifier by lazy { ServiceNotifier(this) }
  @JvmField var connectivityManager: Lazy<ConnectivityManager?> = lazy { m0_2(this, 13).get() as ConnectivityManager? }
  @JvmField val packageCache = ConcurrentHashMap<Int, String>()
  private val run = ServiceRun(this, this)

  /**
   * A bind whose action is the platform's VpnService interface gets the platform binder; every
   * other bind gets a ServiceBinder.
   */
  override fun onBind(intent: Intent?): IBinder? =
    if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else ServiceBinder(this)

  override fun protectSocket(fd: Int) = protect(fd)

  override fun start(options: VpnOptions) {
    // Stops any earlier run and its interface before a new interface is built.
    stop()
    val (ip, prefix) = options.address.split('/')
    val tunnel = Builder().setSession(getString(R.string.app_name)).setMtu(options.mtu)
      .addAddress(InetAddress.getByName(ip), prefix.toInt())
      .addDnsServer(InetAddress.getByName(options.dns))
      .addRoute(InetAddress.getByName("0.0.0.0"), 0)
      .establish() ?: throw IllegalStateException("VPN interface not established")
    // The core gets the tunnel descriptor and a handler built with this service and a UID
    // resolver.
    run.start(tunnel, PlatformChannelHandler(this, UidResolver(this), 30))
    // Set only after the interface and the core are up; an exception above leaves it unchanged.
    serviceState = 1
  }

  override fun stop() {
    run.stop()
    serviceState = 0
  }

  override fun onDestroy() {
    stop()
    super.onDestroy()
  }

  companion object {
    /** 1 while the VPN runs. */
    @JvmField @Volatile var serviceState = 0
  }
}
