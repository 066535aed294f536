/*
 * Robolectric tests that drive the VPN and proxy controller through its start, stop,
 * boot-from-saved-state, consent and quick-settings tile paths, with reset putting every static of
 * the controller and service back to a stopped state before each test. Suspend work runs on
 * ApplicationScope through drive, which pumps the main looper until the work finishes, because
 * much of the controller's work is posted to the main thread. bindable links bindService for a
 * component to a real service instance. request installs a RunToken and waits on the callback that
 * a ServiceRequestCoroutine completes. Assertions then read VC.statusStore, VSC.startTime, Core
 * and the shadow application's record of unbound connections.
 */
package app.icons

import android.app.Activity
import app.icons.ServiceStatus.*
import app.icons.VpnController as VC
import app.icons.VpnServiceController as VSC
import android.content.*
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.service.quicksettings.Tile
import androidx.lifecycle.m0_2
import app.channel.PlatformChannelHandler
import app.plugin.tasks.PipeListFetchContinuation
import com.shadowrocket.TileService
import com.shadowrocket.core.Core
import com.shadowrocket.dev.MainActivity
import com.shadowrocket.dev.R
import com.shadowrocket.models.SharedState
import com.shadowrocket.service.*
import com.shadowrocket.service.models.*
import kotlin.coroutines.Continuation
import kotlinx.coroutines.*
import network.*
import notification.NotificationBuilder
import android.app.NotificationManager
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import r5.ApplicationScope
import u5.ServiceConfig
import vpnhost.VpnManagerStandIn

/**
 * The getter fetches the main looper's shadow again on each read, so a test always acts on the
 * current looper.
 */
val looper get() = shadowOf(getMainLooper())
fun idle() = looper.idle()

class Answer : p5.j_2 {
  @Volatile var got: List<Any?>? = null
  override fun d(result: Any?) { got = listOf(result) }
  override fun a(code: String, message: String?, details: Any?) { got = listOf(code, message, details) }
  override fun b() { got = emptyList() }
}

@RunWith(RobolectricTestRunner::class)
class VpnTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Clears the engine, the run token, the status, the shared state, the binding and the start
   * time, and stops Core, so each test begins STOPPED. A null prepare result means no VPN consent
   * is needed until a test sets one. Turning off unbind-triggers-disconnect keeps
   * onServiceDisconnected from firing unless a test calls it directly.
   */
  @Before
  fun reset() {
    VC.engine = null
    VC.runToken.set(RunToken(active = false))
    VC.statusFlow.value = STOPPED
    VC.sharedState = SharedState()
    VSC.serviceBinding = null
    VSC.startTime = 0L
    ServiceConfig.notificationParams.value = null
    Core.stop()
    ShadowVpnService.setPrepareResult(null)
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
  }

  /**
   * The block can wait on work posted to the main looper, so the test thread idles that looper in
   * 2 ms steps until the Deferred completes. runBlocking then returns the value or rethrows the
   * failure, which vpnConsent relies on to see ActivityNotFoundException.
   */
  private fun <T> drive(block: suspend () -> T): T {
    val d = ApplicationScope.async { block() }
    while (!d.isCompleted) idle().also { Thread.sleep(2) }
    return runBlocking { d.await() }
  }

  /**
   * Creates the service through Robolectric and registers its onBind binder, so a later
   * bindService for this component connects to this instance.
   */
  private fun <S : android.app.Service> bindable(cls: Class<S>): S = Robolectric.buildService(cls).create().get().also {
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), it.onBind(Intent(app, cls)))
  }

  /**
   * Tests pair enable = true with a bound VpnService and enable = false with a bound ProxyService.
   */
  private fun state(enable: Boolean) = SharedState().apply { vpnOptions = VpnOptions().also { it.enable = enable } }

  /**
   * Kind 0 installs an active token and any other kind an inactive one; the tests use 0 to start
   * and 1 to stop. The result is the Boolean that the coroutine completes the callback with.
   */
  private fun request(kind: Int): Boolean {
    val token = RunToken(active = kind == 0).also { VC.runToken.set(it) }
    val callback = CompletableDeferred<Boolean>()
    drive { ServiceRequestCoroutine(callback, token, kind).invoke(ApplicationScope) }
    return runBlocking { callback.await() }
  }

  /**
   * Covers a full proxy run. Start reports success and advances the status. Stop unbinds that
   * exact connection, ends foreground mode and stops Core. A second stop succeeds without a second
   * unbind. A disconnect from the service side also ends the run.
   */
  @Test
  fun startAndStopProxyRun() {
    val service = bindable(ProxyService::class.java)
    VC.sharedState = state(false)
    val seen = ArrayList<ServiceStatus>()
    // The collector runs unconfined, so it records the initial STOPPED and then each later status
    // as it is set.
    val watch = ApplicationScope.launch(Dispatchers.Unconfined) { VC.statusStore.collect { seen += it } }
    assertTrue(request(0))
    watch.cancel()
    assertEquals(listOf(STOPPED, STARTING, STARTED), seen)
    assertNotEquals(0L, VSC.startTime)
    assertFalse(drive { VSC.isVpnRunning() })
    assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(shadowOf(service).lastForegroundNotification.channelId))
    assertTrue(Core.running)
    val binding = VSC.serviceBinding!!
    assertTrue(request(1))
    idle()
    assertEquals(STOPPED, VC.statusStore.value)
    assertEquals(0L, VSC.startTime)
    assertTrue(shadowOf(app).unboundServiceConnections.contains(binding))
    assertTrue(shadowOf(service).isForegroundStopped)
    assertFalse(Core.running)
    assertTrue(request(1))
    // The count is still 1 after the repeated stop, so a stop with nothing bound does not unbind
    // again.
    assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    assertTrue(request(0))
    VSC.serviceBinding!!.onServiceDisconnected(null)
    // The disconnect is handled on the main looper, so the test idles until the token turns
    // inactive and then idles once more for cleanup that was posted afterwards.
    while (VC.runToken.get().active) idle()
    idle()
    assertEquals(STOPPED, VC.statusStore.value)
    assertEquals(0L, VSC.startTime)
    // The disconnect also unbinds the connection, raising the count from 1 to 2.
    assertEquals(2, shadowOf(app).unboundServiceConnections.size)
  }

  @Test
  fun vpnRunEstablishesInterfaceAndAnswersCore() {
    val vpnManager = VpnManagerStandIn(app.cacheDir)
    ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, android.net.IVpnManager::class.java, vpnManager)
    val service = bindable(VpnService::class.java)
    VC.sharedState = state(true)
    assertTrue(request(0))
    assertEquals(app.getString(R.string.app_name), vpnManager.established!!.session)
    assertTrue(drive { VSC.isVpnRunning() })
    assertEquals(1, VpnService.serviceState)
    assertNotNull(Core.tunnel)
    val tun = Core.tun as PlatformChannelHandler
    tun.protect(42)
    shadowOf(app.packageManager).setPackagesForUid(0, "com.ex.browser", "com.ex.other")
    // uid 0 maps to two packages and the first one is returned.
    assertEquals("com.ex.browser", tun.resolverProcess(6, "10.0.0.2:40000", "[::1]:443", 0))
    shadowOf(app.packageManager).setPackagesForUid(0, "com.ex.changed")
    // The uid is remapped, but the expected answer is still the first package name seen.
    assertEquals("com.ex.browser", tun.resolverProcess(6, "10.0.0.2:40001", "1.1.1.1:443", 0))
    service.connectivityManager = lazyOf(null)
    // With no ConnectivityManager the lookup yields an empty string rather than a package name.
    assertEquals("", tun.resolverProcess(6, "10.0.0.2:40000", "1.1.1.1:443", 0))
    drive { VC.stopIfNeeded() }
    assertEquals(STOPPED, VC.statusStore.value)
    assertEquals(0, VpnService.serviceState)
    assertNull(Core.tun)
  }

  /**
   * No VPN manager binder is registered here, so the VPN start fails. The request must then answer
   * false, deactivate the token and leave the status STOPPED. The proxy case fails at bind time
   * and must leave startTime at 0.
   */
  @Test
  fun failedBindOrStartAnswersFalse() {
    bindable(VpnService::class.java)
    VC.sharedState = state(true)
    assertFalse(request(0))
    assertFalse(VC.runToken.get().active)
    assertEquals(STOPPED, VC.statusStore.value)
    shadowOf(app).declareComponentUnbindable(ComponentName(app, ProxyService::class.java))
    VC.sharedState = state(false)
    assertFalse(request(0))
    assertEquals(0L, VSC.startTime)
    assertFalse(VC.runToken.get().active)
  }

  /**
   * commit writes synchronously, so the value is in place before the next ensureStarted reads it.
   */
  private fun saved(json: String) =
    app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.sharedState", json).commit()

  /**
   * A saved state with no vpnOptions, or with a non-object setupParams, must not start anything. A
   * complete state starts a proxy run and publishes notification parameters from the profile name
   * and stop text. Once an activity exists, the controller's requests go to Dart over the
   * vpn_control channel instead.
   */
  @Test
  fun bootFromSavedStateOrHandToDart() {
    bindable(ProxyService::class.java)
    // Both inputs leave startTime at 0 after ensureStarted.
    for (json in listOf("""{"setupParams":{}}""", """{"setupParams":"x","vpnOptions":{}}""")) {
      saved(json)
      drive { VC.ensureStarted() }
      assertEquals(0L, VSC.startTime)
    }
    saved("""{"setupParams":{"log":1},"vpnOptions":{"enable":false},"currentProfileName":"P","stopText":"Stop"}""")
    drive { VC.ensureStarted() }
    assertEquals(STARTED, VC.statusStore.value)
    assertEquals(NotificationParams("P", "Stop", false), ServiceConfig.notificationParams.value)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    drive { VC.requestStop() }
    drive { VC.ensureStarted() }
    // Clearing the token here makes the next ensureStarted act on an inactive run.
    VC.runToken.set(RunToken(active = false))
    drive { VC.ensureStarted() }
    // Three calls produce exactly two vpn_control messages, stop and then start. Each payload is
    // decoded as UTF-8 JSON to read its method, and duplicate() keeps the decode from moving the
    // original buffer's position.
    assertEquals(listOf("stop", "start"), activity.engine.b.received.filter { it.first == "vpn_control" }.map {
      org.json.JSONObject(Charsets.UTF_8.decode(it.second!!.duplicate()).toString()).getString("method")
    })
    assertEquals(STARTED, VC.statusStore.value)
  }

  /**
   * A non-null prepare intent means consent is required. With no activity the answer is false.
   * Options that do not enable the VPN answer true without asking. With an activity, the consent
   * intent is launched for result 1001 and RESULT_OK answers true.
   */
  @Test
  fun vpnConsent() {
    val on = VpnOptions().also { it.enable = true }
    ShadowVpnService.setPrepareResult(Intent("consent"))
    assertFalse(drive { VC.prepareVpnPermission(on) })
    assertTrue(drive { VC.prepareVpnPermission(VpnOptions()) })
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val asked = ApplicationScope.async { VC.prepareVpnPermission(on) }
    // The permission request runs on ApplicationScope, so the test polls until the activity
    // records the start-for-result.
    while (shadowOf(controller.get()).peekNextStartedActivityForResult() == null) Thread.sleep(2)
    val started = shadowOf(controller.get()).nextStartedActivityForResult
    assertEquals(1001, started.requestCode)
    shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, null)
    assertTrue(runBlocking { asked.await() })
    // checkActivities(true) makes starting an unresolvable intent throw. bootIfEnabled must let
    // that ActivityNotFoundException reach the caller and leave the token inactive.
    shadowOf(app).checkActivities(true)
    saved("""{"setupParams":{},"vpnOptions":{"enable":true}}""")
    assertThrows(ActivityNotFoundException::class.java) { drive { VC.bootIfEnabled() } }
    assertFalse(VC.runToken.get().active)
    shadowOf(app).checkActivities(false)
    controller.destroy()
    // Once the activity is destroyed there is nothing to ask the user through, so consent fails
    // again.
    assertFalse(drive { VC.prepareVpnPermission(on) })
    ShadowVpnService.setPrepareResult(null)
    VC.engine = null
    // With no prepare intent, consent is not needed and the answer is true even without an engine.
    assertTrue(drive { VC.prepareVpnPermission(on) })
  }

  /**
   * refreshStatus returns the stored start time and marks the status STARTED when that time is
   * non-zero, for example 123. The tile mirrors statusFlow: inactive while stopped and active once
   * the flow reads STARTED.
   */
  @Test
  fun statusAndTile() {
    VSC.startTime = 123L
    assertEquals(123L, drive { VC.refreshStatus() })
    assertEquals(STARTED, VC.statusStore.value)
    VSC.startTime = 0L
    val tile = Robolectric.setupService(TileService::class.java)
    tile.onStartListening()
    idle()
    assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
    VC.statusFlow.value = STARTED
    idle()
    assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
    tile.onStopListening()
  }

  /**
   * The continuation with selector 11 stores the given SharedState, derives NotificationParams
   * from its profile name and stop text, and answers with an empty string through d. The
   * notification built from ServiceNotifier must use an existing channel, the service icon and the
   * app name as its title, and open MainActivity when tapped.
   */
  @Test
  fun sharedStateAndServiceNotification() {
    val answer = Answer()
    val shared = SharedState().apply { currentProfileName = "Home"; stopText = "Disconnect" }
    PipeListFetchContinuation(shared, answer, null as Continuation<Any?>?, 11).invokeSuspend(Unit)
    assertSame(shared, VC.sharedState)
    assertEquals(NotificationParams("Home", "Disconnect", false), ServiceConfig.notificationParams.value)
    assertEquals(listOf(""), answer.got)
    val n = (m0_2(ServiceNotifier(app), 15).get() as NotificationBuilder).build()
    assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(n.channelId))
    assertEquals(R.drawable.ic_service, n.smallIcon.resId)
    assertEquals(app.getString(R.string.app_name), n.extras.getString("android.title"))
    assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(n.contentIntent).savedIntent.component)
    assertTrue(m0_2(Robolectric.buildService(VpnService::class.java).create().get(), 13).get() is ConnectivityManager)
    assertTrue(m0_2(NetworkMonitor(app), 14).get() is ConnectivityManager)
  }
}
