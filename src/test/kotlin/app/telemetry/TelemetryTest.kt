/*
 * Robolectric tests for the telemetry client path: building the API call for a telemetry request,
 * the service client's description of the remote telemetry service, and the way
 * PlatformChannelHandler fails the pending work it tracks. Each test builds its objects directly
 * and asserts on the fields they expose, with no real remote service involved.
 */
package app.telemetry

import android.os.Binder
import android.os.Looper
import api.StatusException
import app.channel.PlatformChannelHandler
import app.vpn.PendingResult
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tasks.TaskSource

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
  private val app = RuntimeEnvironment.getApplication()
  private val descriptor = "com.google.android.gms.common.internal.service.IClientTelemetryService"

  /**
   * Each request is handed to the API as method 2 with key 0, one required feature and
   * auto-resolve off, and it carries the caller's data object. A second request builds a new call
   * object.
   */
  @Test
  fun sendTelemetryHandsTheApiAFreshCall() {
    val client = TelemetryClient(app, TelemetryClient.API, u3.l_2(null), s3.e_2())
    val data = u3.k_2()
    val task = client.sendTelemetryRequest(data)
    assertEquals(2, task.method)
    assertEquals(0, task.call.methodKey)
    assertArrayEquals(arrayOf(e4.d_2.a), task.call.features)
    assertFalse(task.call.autoResolve)
    assertSame(data, task.call.remote!!.data)
    assertNotSame(task.call, client.sendTelemetryRequest(data).call)
  }

  /**
   * The client reports the telemetry interface descriptor, the start action, 203400000 as its
   * version number, the required features, and a bundle that holds the api name only when one is
   * given. m returns null for a null binder, wraps a remote binder in TelemetryServiceProxy, and
   * returns the attached local interface when the binder has one, as the usual AIDL pattern does.
   */
  @Test
  fun serviceClientDescribesTheTelemetryService() {
    fun client(api: String?) = TelemetryServiceClient(app, Looper.getMainLooper(), null, u3.l_2(api), null, null)
    val named = client("logs")
    assertEquals(descriptor, named.r())
    assertEquals("com.google.android.gms.common.telemetry.service.START", named.s())
    assertEquals(203400000, named.f())
    assertSame(e4.d_2.b, named.o())
    assertEquals("logs", named.p().getString("api"))
    assertTrue(client(null).p().isEmpty)
    assertNull(named.m(null))
    val remote = Binder()
    assertSame(remote, (named.m(remote) as TelemetryServiceProxy).asBinder())
    val local = Binder().apply { attachInterface(TelemetryServiceProxy(this, descriptor, 0), descriptor) }
    assertSame(local.queryLocalInterface(descriptor), named.m(local))
  }

  /**
   * The handler's context maps task sources to a marked flag, and its payload maps pending
   * results. failPendingResults(false) fails only the results that are still unset and the marked
   * sources, each with the given Status. The listener attached to each marked source removes that
   * source once its task completes, leaving only the unmarked one. Passing true then fails the
   * unmarked source as well.
   */
  @Test
  fun failPendingResultsFailsMarkedSourcesAndCompletionForgetsThem() {
    val handler = PlatformChannelHandler(10)
    val sources = handler.context as MutableMap<Any?, Any?>
    // Each marked source gets a completion listener bound to this handler, which is what removes
    // it from the map.
    val marked = List(3) { TaskSource().also { s -> sources[s] = true; s.task.addListener(PlatformChannelHandler(s, handler, 0)) } }
    val unmarked = TaskSource().also { sources[it] = false }
    val results = handler.payload as MutableMap<Any?, Any?>
    val (pending, ready) = List(2) { PendingResult().also { r -> results[r] = true } }
    ready.state.value = Result.success(1)
    val status = Status(8)
    handler.failPendingResults(false, status)
    assertSame(status, (pending.state.value!!.exceptionOrNull() as StatusException).status)
    assertEquals(Result.success(1), ready.state.value)
    marked.forEach { assertSame(status, (it.task.exception as StatusException).status) }
    assertNull(unmarked.task.exception)
    assertEquals(setOf(unmarked), sources.keys)
    handler.failPendingResults(true, status)
    assertSame(status, (unmarked.task.exception as StatusException).status)
  }
}
