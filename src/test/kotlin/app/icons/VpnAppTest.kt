/*
 * Robolectric tests for the VPN side: Dart commands to the core, broadcast finishing, start from
 * Dart, the service's traffic and connection notifications, PendingResult and the per-update app
 * icon cache. VpnController's engine and run token are global, so every test starts from a reset.
 */
package app.icons

import android.app.Notification
import app.icons.VpnController as VC
import android.app.NotificationManager
import android.content.*
import android.content.pm.*
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import app.bridge.ResultCallback
import app.camera.shutdown.*
import app.notification.*
import app.plugin.tasks.PipeListFetchContinuation
import app.vpn.PendingResult
import com.shadowrocket.ServiceBroadcastReceiver
import com.shadowrocket.service.ProxyService
import com.shadowrocket.service.ServiceEvent
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import java.time.Duration
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBroadcastPendingResult
import t5.ControlPlugin

@RunWith(RobolectricTestRunner::class)
class VpnAppTest {
  private val app = RuntimeEnvironment.getApplication()

  @Before
  fun reset() {
    // VpnController keeps its engine and run token across tests; resetting both stops one test's
    // state from leaking into the next.
    VC.engine = null
    VC.runToken.set(RunToken(active = false))
  }

  /**
   * Registers a ControlPlugin that was never attached, so its lateinit channel is unset and any
   * start that uses it throws.
   */
  private fun brokenEngine() {
    VC.engine = k6.c_2(app).also { it.d.c[ControlPlugin::class.java] = ControlPlugin() }
  }

  @Test
  fun coreCommandFromDart() {
    val answer = Answer()
    // Kind 9 runs the execute command; after idling, the first reply value is JSON whose command
    // field echoes the input.
    PipeListFetchContinuation("status", answer, null as Continuation<Any?>?, 9).invokeSuspend(Unit)
    idle()
    assertEquals("status", org.json.JSONObject(answer.got!![0] as String).getString("command"))
    // A blank command is refused straight away with CORE_ERROR and "empty command", with no idling
    // needed.
    PipeListFetchContinuation(" ", answer, null as Continuation<Any?>?, 9).invokeSuspend(Unit)
    assertEquals(listOf("CORE_ERROR", "empty command", null), answer.got)
  }

  @Test
  fun broadcastFinishesOnceAlsoWhenActionThrows() {
    // Uses reflection to call the shadow's non-public factory, which builds a real PendingResult.
    val create = ShadowBroadcastPendingResult::class.java.getDeclaredMethod(
      "create", Int::class.java, String::class.java, Bundle::class.java, Boolean::class.java).apply { isAccessible = true }
    // Runs once with no engine and once with the broken engine; in both cases the result must be
    // finished.
    for (broken in listOf(false, true)) {
      if (broken) brokenEngine()
      val pending = create.invoke(null, 0, null, null, false) as BroadcastReceiver.PendingResult
      val receiver = ServiceBroadcastReceiver()
      receiver.setPendingResult(pending)
      receiver.onReceive(app, Intent(ServiceBroadcastReceiver.ACTION_START))
      // Blocks for up to five seconds until finish is called; a timeout fails the test.
      shadowOf(pending).future.get(5, TimeUnit.SECONDS)
      // After the result is finished, nothing may remain posted on the receiver's handler.
      assertFalse(ServiceBroadcastReceiver.handler.hasMessagesOrCallbacks())
    }
  }

  @Test
  fun startFromDartRepliesAfterStart() {
    val replies = ArrayList<Any?>()
    val activity = Robolectric.buildActivity(com.shadowrocket.dev.MainActivity::class.java).setup().get()
    // The callback records how many vpn_control messages had arrived by the time of the reply,
    // which shows the reply comes after the start message.
    runBlocking { ResultCallback { replies += activity.engine.b.received.count { m -> m.first == "vpn_control" } to it }.startVpnAndReply() }
    assertEquals(listOf(1 to true), replies)
    brokenEngine()
    // With the broken engine, startVpnAndReply fails and never calls the callback, so replies
    // keeps its single entry.
    assertTrue(runCatching { runBlocking { ResultCallback { replies += it }.startVpnAndReply() } }.isFailure)
    assertEquals(1, replies.size)
  }

  private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  /**
   * Returns the content text of the single posted notification, or null when none or several are
   * posted.
   */
  private fun text() = shadowOf(nm).allNotifications.singleOrNull()?.extras?.getCharSequence(Notification.EXTRA_TEXT)
  private fun posted() = shadowOf(nm).allNotifications.size
  private fun clear() = nm.cancelAll()

  @Test
  fun trafficNotificationOnChangeOnly() {
    val service = Robolectric.buildService(ProxyService::class.java).create().get()
    // The observer runs on the main scope, and idling lets it post its first notification.
    val job = MainScope().launch { TrafficNotifier(service).observeTraffic() }
    idle()
    assertEquals(1, posted())
    // Kind 4 carries a status and kind 3 carries the upload and download byte counts.
    service.events.tryEmit(ServiceEvent(4, "connected"))
    service.events.tryEmit(ServiceEvent(3, "1000 2000"))
    // Clearing first means any notification seen later must be a new post.
    clear()
    // The update is held back by about a second: nothing is posted at 900 ms, and one is posted by
    // 1001 ms.
    looper.idleFor(Duration.ofMillis(900))
    assertEquals(0, posted())
    looper.idleFor(Duration.ofMillis(101))
    val first = text().toString()
    // 1000 and 2000 bytes per second are shown as 1.0 kB/s up and 2.0 kB/s down.
    assertTrue(first, first.startsWith("↑ 1.0 kB/s ↓ 2.0 kB/s"))
    clear()
    // Five quiet seconds post nothing, so an unchanged rate is not posted again.
    looper.idleFor(Duration.ofSeconds(5))
    assertEquals(0, posted())
    // A change to 0 0 is posted again and shown as 0 B/s.
    service.events.tryEmit(ServiceEvent(3, "0 0"))
    looper.idleFor(Duration.ofSeconds(1))
    assertTrue(text().toString().startsWith("↑ 0 B/s"))
    job.cancel()
  }

  @Test
  fun connectionNotificationOnEveryEvent() {
    val service = Robolectric.buildService(ProxyService::class.java).create().get()
    // Unlike traffic, every status event is posted at once, and the notification text is the
    // status string itself.
    val job = MainScope().launch { ConnectionNotifier(service).observeConnection() }
    idle()
    assertEquals(1, posted())
    for (status in listOf("connecting", "connected")) {
      service.events.tryEmit(ServiceEvent(4, status))
      idle()
      assertEquals(status, text())
    }
    // A traffic event leaves the connection notification's text unchanged.
    service.events.tryEmit(ServiceEvent(3, "1 1"))
    idle()
    assertEquals("connected", text())
    job.cancel()
  }

  @Test
  fun pendingResultAnswersFirstValueOrThrows() = runBlocking {
    val ok = PendingResult()
    val waiting = async { ok.await() }
    // yield lets the async waiter start awaiting before the state is set.
    yield()
    ok.state.value = Result.success(1)
    assertEquals(1, waiting.await())
    val failed = PendingResult().apply { state.value = Result.failure(IllegalStateException("no")) }
    assertEquals("no", runCatching { failed.await() }.exceptionOrNull()!!.message)
  }

  @Test
  fun appIconsCachedPerUpdate() = runBlocking {
    val pm = app.packageManager
    // Installs com.ex with lastUpdateTime 5, which becomes part of the cache file name.
    shadowOf(pm).installPackage(PackageInfo().apply {
      packageName = "com.ex"; lastUpdateTime = 5L; applicationInfo = ApplicationInfo().apply { packageName = "com.ex" }
    })
    shadowOf(pm).setApplicationIcon("com.ex", ColorDrawable(Color.RED))
    val dir = File(app.cacheDir, "icons").apply { mkdirs() }
    // old is a stale entry of the same package; other has an extra name part and must survive the
    // cleanup.
    val old = File(dir, "com.ex_1.webp").apply { writeText("x") }
    val other = File(dir, "com.ex_b_1.webp").apply { writeText("x") }
    // Kind 0 loads the icon into cacheDir/icons under the name package_updateTime.webp.
    val path = IconLoadContinuation(pm, "com.ex", 0).invoke(null) as String
    assertEquals(File(dir, "com.ex_5.webp").absolutePath, path)
    assertTrue(File(path).length() > 0)
    // Writing the new icon deletes only the older versions of the same package.
    assertFalse(old.exists())
    assertTrue(other.exists())
    // Overwriting the file shows that a second load returns the cached file without rendering it
    // again.
    File(path).writeText("cached")
    assertEquals(path, IconLoadContinuation(pm, "com.ex", 0).invoke(null))
    assertEquals("cached", File(path).readText())
    // A file backdated by 25 hours is rendered again on the next load.
    File(path).setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L)
    IconLoadContinuation(pm, "com.ex", 0).invoke(null)
    assertNotEquals("cached", File(path).readText())
    // An uninstalled package falls back to default_icon.webp in the same folder.
    assertEquals(File(dir, "default_icon.webp").absolutePath, IconLoadContinuation(pm, "com.none", 0).invoke(null))
  }
}
