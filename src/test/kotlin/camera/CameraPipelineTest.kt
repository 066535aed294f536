/*
 * Robolectric tests for camera pipeline pieces on top of a shadow CameraManager: opening and
 * disconnecting a device, fanning session callbacks out to several listeners, handing surfaces to
 * processors, listing cameras, session settings, small continuation hand-offs, and shutdown. Most
 * steps run a PipeListFetchContinuation or PlatformChannelHandler built with a selector number and
 * then check the log, futures or state it leaves behind. Camera callbacks are delivered on the
 * main looper, so tests idle it after opening. Executors pair that looper with a direct executor,
 * so posted work runs inline.
 */
package camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.*
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.CameraCaptureSession as CS
import android.hardware.camera2.CaptureRequest.*
import android.os.*
import android.util.Log
import android.util.Range
import android.view.Surface
import app.camera.backend.*
import app.camera.shutdown.*
import app.camera.surface.*
import app.camera.usecase.*
import app.camera.capture.CaptureSessionCloser
import app.camera.request.SurfaceReleaser
import app.channel.PlatformChannelHandler as Pch
import app.plugin.tasks.PipeListFetchContinuation as Plfc
import app.sync.SyncWorker
import app.tasks.TaskRunner
import callbacks.CallbackList
import i0.*
import inject.ServiceSupplier
import java.util.concurrent.CancellationException as CE
import java.util.concurrent.CompletableFuture as CF
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import processing.*
import session.*
import threads.CameraExecutors
import w.*

@RunWith(RobolectricTestRunner::class)
class CameraPipelineTest {
    val ctx: Context = RuntimeEnvironment.getApplication()
    val cm = ctx.getSystemService(CameraManager::class.java)!!
    val lp = Looper.getMainLooper()
    val log = ArrayList<Any?>()
    val nc: Continuation<Any?>? = null
    // Runs the continuation chosen by selector k with no completion and returns its result
    // directly.
    fun run(r: Any?, a: Any?, k: Int) = Plfc(r, a, nc, k).invokeSuspend(Unit)
    fun cc() = ShadowCameraCharacteristics.newCameraCharacteristics()
    fun add(id: String) = shadowOf(cm).addCamera(id, cc())
    fun idle() = shadowOf(lp).idle()
    fun ex() = CameraExecutors(lp, Executor { it.run() })
    // Adds camera "0", opens it into a fresh handle and idles so the open callback has already
    // arrived before the handle is returned.
    fun open(): CameraHandle {
        add("0")
        return CameraHandle().also { Pch(ServiceSupplier(ctx, Context.CAMERA_SERVICE), ex()).openCamera("0", it); idle() }
    }
    // Logs each session event as name, code and session, with 1 for configured, 2 for configure
    // failed and 3 for closed.
    inner class Rec(val n: String) : CS.StateCallback() {
        override fun onConfigured(s: CS) { log.add(listOf(n, 1, s)) }
        override fun onConfigureFailed(s: CS) { log.add(listOf(n, 2, s)) }
        override fun onClosed(s: CS) { log.add(listOf(n, 3, s)) }
    }

    // The open result holds the camera. A disconnect replaces it with a result whose error is
    // null, the closer then sees the device closed and a permit is left on its close signal, and a
    // controller fed open and then the handle's state ends up closed.
    @Test fun opensAndCloses() = runBlocking {
        val h = open()
        assertEquals(OpenResult(camera = h), h.awaitOpenResult())
        val k = CameraCloser(h)
        shadowOf(cm).triggerDisconnect(); idle()
        assertEquals(OpenResult(error = null), h.awaitOpenResult())
        k.awaitCameraClosed()
        assertTrue(k.closeSignal.tryAcquire())
        val c = CameraController(flowOf(CameraStateOpen, h.state.value))
        c.collectEvents()
        assertTrue(c.current is CameraStateClosed)
    }

    // Each event is passed to every callback in list order, a before b, for configured, failed and
    // closed in turn. The tracker closes only once useCount reaches 0.
    @Test fun fansOutSessionStates() = runBlocking {
        open().device!!.createCaptureSession(listOf(), Rec("x"), Handler(lp)); idle()
        val s = (log.removeAt(0) as List<*>)[2] as CS
        val h = Pch(s, CallbackList(listOf(Rec("a"), Rec("b"))), 0)
        h.notifyConfigured("0"); h.notifyConfigureFailed("0"); h.notifyClosed("0")
        assertEquals(listOf("a", 1, s, "b", 1, s, "a", 2, s, "b", 2, s, "a", 3, s, "b", 3, s), log.flatMap { it as List<*> })
        val t = SurfaceCloseTracker(CaptureSessionCloser(s)).apply { useCount = 1 }
        t.closeWhenIdle(); assertFalse(t.closed)
        t.useCount = 0; t.closeWhenIdle(); assertTrue(t.closed)
    }

    // A live processor keeps the surface it receives, and a released one closes that surface
    // instead. The two failures are logged under node tags: one at DEBUG, and one at ERROR under a
    // Dual tag whose message ends with the PREVIEW|IMAGE_CAPTURE target.
    @Test fun handsOffSurfaces() {
        val p = SurfaceProcessor(); val d = dual.DualSurfaceProcessor()
        val o = List(3) { OutputSurface(OutputConfig(1)) }
        Pch(null, ValueHolder(p), 4).onDataReceived(o[0])
        Pch(null, holders.ResultHolder(d), 5).onDataReceived(o[1])
        p.released.set(true); Pch(null, ValueHolder(p), 4).onDataReceived(o[2])
        assertEquals(listOf(o[0]), p.outputs); assertEquals(listOf(o[1]), d.outputs)
        assertTrue(o[2].closed.isDone && !o[0].closed.isDone)
        Pch(OutputConfig(2), null, 4).onFailure(CE())
        Pch(OutputConfig(5), null, 6).onFailure(CE())
        val l = ShadowLog.getLogs().filter { it.tag.endsWith("rNode") }
        assertEquals(listOf(Log.DEBUG, Log.ERROR), l.map { it.type })
        assertTrue(l[1].msg.endsWith("Target: PREVIEW|IMAGE_CAPTURE") && l[1].tag.startsWith("Dual"))
    }

    // Of the ids "0" and " ", only "0" is listed. The same list completes the callback future and
    // is kept by the lister.
    @Test fun listsCameras() {
        add("0")
        add(" ")
        val p = n.g0_2(cm); val cb = b1.i_2()
        run(p, cb, 2)
        assertEquals(listOf(c0.s_2("0", null, null)), cb.future.get()); assertEquals(cb.future.get(), p.a.value)
    }

    // Two frame-rate specs give true and one gives false. With AWB offering only mode 0, the
    // submitted request must use 0, while AE and AF both resolve to 1 from the modes offered.
    // Running the update while the camera is inactive fails the waiter with "Camera is not
    // active."; flushing with a request target completes the waiters and clears them.
    @Test fun sessionSettings() {
        fun spec(t: Int, lo: Int, hi: Int) = c0.j2_2(d2_2(t0_2(t, Range(lo, hi))))
        assertEquals(true, run(null, listOf(spec(1, 15, 30), spec(-1, 30, 60)), 5))
        assertEquals(false, run(null, listOf(spec(1, 15, 30)), 5))
        val ch = cc()
        val sh = shadowOf(ch)
        sh.set(CC.CONTROL_AE_AVAILABLE_MODES, intArrayOf(0, 1))
        sh.set(CC.CONTROL_AF_AVAILABLE_MODES, intArrayOf(0, 1, 3))
        sh.set(CC.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(0))
        val c = s.t0_2(s.m0_2(v.r_2(ch)))
        val late = CompletableDeferred<Unit>().also { c.f += it }
        Plfc(nc, setOf(d2_2(t0_2(3, c2_2.UNSPECIFIED))), c, 6).invokeSuspend(Unit)
        assertEquals(3, c.i); assertEquals("Camera is not active.", late.getCompletionExceptionOrNull()?.message)
        Plfc(nc, setOf(d2_2(t0_2(3, c2_2.UNSPECIFIED))), c, 6).invokeSuspend(Unit)
        assertEquals(1L, c.g)
        c.e = s.h1_2(); c.h = 0; c.i = 2
        val w = CompletableDeferred<Unit>().also { c.f += it }
        c.f()
        assertEquals(mapOf(CONTROL_AE_MODE to 1, CONTROL_AF_MODE to 1, CONTROL_AWB_MODE to 0), c.e!!.submitted.single())
        assertTrue(w.isCompleted && c.f.isEmpty())
        val j = n.j0(emptySet<Any>(), true); run(j, x0_2(y0_2(4)), 8); assertEquals(4, j.state!!.a)
    }

    // The closing callback runs before the result is completed, which its own assertion checks,
    // and the result then completes with null. The channel's items, including the null, are logged
    // after "x". Its closing exception does not escape invoke, since the test goes on to read the
    // log.
    @Test fun smallHandOffs() = runBlocking {
        run(e_2 { log += it }, v.c_2(1), 13)
        run(x_2(listOf(i1_2 { log += "a$it" }, i1_2 { log += "b$it" })), v.c_2(2), 14)
        val q = q3_2(); run(e2_2 { log += "closed"; assertFalse(q.result.isCompleted) }, q, 15); run(null, null, 15)
        assertEquals(3, run(c1(mapOf("k" to 3)), "k", 16))
        val ch = Channel<Any?>(Channel.UNLIMITED).apply { send("y"); send(null); send("z"); close(IllegalStateException()) }
        Plfc(f3.a_2({ log.add(it.toList()) }, ch), nc, 17).invoke("x", null)
        assertEquals(listOf(1, "a2", "b2", "closed", listOf("x", "y", null, "z")), log); assertNull(q.result.await())
    }

    // Shutdown cancels every backend's session scope and closes the cameras a backend holds. Two
    // shutdownCamera calls wait while a surface is in use, and both finish once it is released.
    // Cancelling awaitSurfaces leaves the source future alone. awaitClosedAndSettle takes at least
    // 2 s even when the job has already finished, and SyncWorker and TaskRunner each run their
    // block once.
    @Test fun shutsDownAndWaits() = runBlocking {
        val h = open()
        val b = List(2) { CameraBackend(ex(), Pch(3).payload as ChannelConfig) }
        b[1].cameras += h
        PlatformChannelHandler(mapOf("a" to b[0], "b" to b[1])).shutdown()
        assertTrue(b.none { it.session.scope.isActive } && h.state.value is CameraStateClosed)
        val m = UseCaseSurfaceManager().apply { inUse = 1 }; val u = UseCaseCameraImpl(ex(), m)
        val stops = List(2) { launch(Dispatchers.Default) { u.shutdownCamera() }.also { delay(100) } }
        m.inUse = 0; m.completeStopIfIdle(); withTimeout(1000) { stops.joinAll() }
        val f = CF<Surface>(); val s = Surface(SurfaceTexture(0))
        val wait = async { listOf(PendingSurface(CF.completedFuture(s)), PendingSurface(f)).awaitSurfaces() }
        yield(); wait.cancel(); assertFalse(f.isCancelled); f.complete(s)
        assertEquals(listOf(s, s), listOf(PendingSurface(f), PendingSurface(f)).awaitSurfaces())
        SurfaceReleaser(s, null).releaseAll(); assertFalse(s.isValid)
        val t = System.nanoTime(); CameraDeviceCloser(Job().apply { complete() }).awaitClosedAndSettle()
        assertTrue(System.nanoTime() - t >= 2e9)
        var n = 0; SyncWorker { n++ }.runSync(); TaskRunner(listOf({ delay(50); n++ })).runScoped(); assertEquals(2, n)
    }
}
