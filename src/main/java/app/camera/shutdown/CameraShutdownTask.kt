/*
 * Suspend extension functions that bridge components to coroutines: shutting down camera backends
 * and surfaces, waiting for camera states and jobs, and streaming VPN, traffic and connection
 * updates into tiles and notifications. Most functions suspend until a flow, job or future reaches
 * a state and then act once. The two camera-stop paths use locks, and their mutations happen under
 * a lock while the suspending wait happens outside it.
 */
package app.camera.shutdown

import android.util.Log
import app.bridge.ResultCallback
import app.camera.backend.CameraCloser
import app.camera.backend.CameraController
import app.camera.backend.CameraDeviceCloser
import app.camera.backend.CameraHandle
import app.camera.backend.CameraStateClosed
import app.camera.backend.CameraStateClosing
import app.camera.backend.CameraStateOpen
import app.camera.backend.CameraStateUnopened
import app.camera.backend.OpenResult
import app.camera.capture.CaptureSessionCloser
import app.camera.futures.CombinedFuture
import app.camera.futures.DirectExecutors
import app.camera.futures.FutureUtils
import app.camera.futures.awaitFuture
import app.camera.log.CameraLog
import app.camera.request.SurfaceReleaser
import app.camera.surface.PendingSurface
import app.camera.surface.SurfaceCloseTracker
import app.camera.usecase.UseCaseCameraImpl
import app.notification.ConnectionNotifier
import app.notification.EventFilter
import app.notification.TrafficNotifier
import app.sync.SyncWorker
import app.tasks.TaskRunner
import app.traffic.TrafficMonitor
import app.vpn.PendingResult
import app.icons.VpnController
import app.vpn.VpnLauncher
import com.shadowrocket.TileService
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

private const val TAG = "CXCP"

/**
 * Each backend's session scope is cancelled before its shutdown starts, and all shutdowns run at
 * the same time; awaitAll returns after every one finishes and rethrows the first failure.
 */
suspend fun PlatformChannelHandler.shutdown() {
    Log.d(TAG, "CameraBackends#shutdown")
    backends.map { (_, backend) ->
        Log.d(TAG, "Camera2Backend#shutdownAsync")
        backend.session.scope.cancel()
        backend.threads.globalScope.async { backend.shutdown() }
    }.awaitAll()
}

suspend fun Flow<*>.collectAll() {
    collect()
}

/**
 * Suspends until state holds a non-null result, then returns its value or throws its stored
 * exception.
 */
suspend fun PendingResult.await(): Any? =
    state.filterNotNull().first().getOrThrow()

suspend fun TileService.observeVpnState() {
    VpnController.refreshStatus()
    VpnController.statusStore.collect { updateTileState(it) }
}

suspend fun UseCaseCameraImpl.shutdownCamera() {
    if (CameraLog.isDebugLoggable(TAG)) {
        Log.d(TAG, "Closing $this")
    }
    // The executor is closed only when tryRelease reports success.
    if (threads.releaseGuard.tryRelease()) {
        threads.executor().close()
    }
    val manager = surfaceManager
    val stopJob: Job
    // Under the lock a second caller reuses the stop job already in progress, so every caller
    // waits on the same job. Otherwise setup is cancelled, surfaces are forgotten, and a new job
    // is installed. completeStopIfIdle may finish it at once. The join stays outside the block
    // because a suspension point cannot sit inside a critical section.
    synchronized(manager.lock) {
        val pending = manager.stopJob
        if (pending != null) {
            if (CameraLog.isWarnLoggable()) {
                Log.w(TAG, "UseCaseSurfaceManager is already stopping!")
            }
            stopJob = pending
        } else {
            manager.setupJob?.cancel()
            manager.surfaceTracker.clear()
            manager.configuredSurfaces = null
            stopJob = Job()
            manager.stopJob = stopJob
            manager.completeStopIfIdle()
        }
    }
    // Waits until the surface manager has finished stopping.
    stopJob.join()
}

suspend fun List<PendingSurface>.awaitSurfaces(): Any? {
    val futures = map { FutureUtils.nonCancellationPropagating(it.surface()) }
    // The futures are copied into a new ArrayList before they are combined, and awaitFuture
    // suspends until the combined future finishes.
    val combined = CombinedFuture(ArrayList(futures), false, DirectExecutors.get())
    return awaitFuture(combined)
}

suspend fun ResultCallback.startVpnAndReply() {
    VpnLauncher.start()
    success(true)
}

// Emits Unit once per second, starting one second after collection begins.
suspend fun FlowCollector<Unit>.tickEverySecond() {
    delay(1000L)
    while (true) {
        emit(Unit)
        delay(1000L)
    }
}

suspend fun TrafficNotifier.observeTraffic() {
    val filter = EventFilter(3)
    // Events from the service are forwarded into this flow's channel, and the filter decides which
    // of them arrive.
    val events = channelFlow { filter.forward(service, this) }
    // refresh runs before the first event, so the notifier has a current state even before the
    // service reports anything.
    val traffic = events.map { it.toTraffic() }.onStart { refresh() }
    // combine emits only after all three sources have emitted once, so the first update comes at
    // least one second after start. The ticker then forces a new pair each second, and
    // distinctUntilChanged drops pairs equal to the last one, so the notification changes only
    // when stats or traffic differ.
    combine(flow { tickEverySecond() }, TrafficMonitor.stats, traffic) { _, stats, current ->
        stats to current
    }.filterNotNull().distinctUntilChanged().collect { updateNotification(it) }
}

suspend fun ConnectionNotifier.observeConnection() {
    val filter = EventFilter(4)
    val events = channelFlow { filter.forward(service, this) }
    events.map { connectionStatus(it) }.onStart { refresh() }.collect { updateNotification(it) }
}

suspend fun CameraCloser.awaitCameraClosed() {
    // closeSignal is released only after the camera reports Closed.
    camera.state.first { it is CameraStateClosed }
    closeSignal.release()
}

suspend fun CameraController.collectEvents() {
    events.collect { onCameraEvent(it) }
}

suspend fun CameraDeviceCloser.awaitClosedAndSettle() {
    closeJob.join()
    // Returns two seconds after the close job completes.
    delay(2000L)
}

suspend fun CameraHandle.awaitOpenResult(): OpenResult {
    // Closing and Closed both disconnect and return the state's error, and Open returns this
    // handle as the camera.
    val current = state.first { it !is CameraStateUnopened }
    return when (current) {
        is CameraStateOpen -> OpenResult(camera = this)
        is CameraStateClosing -> {
            disconnect()
            OpenResult(error = current.error)
        }
        is CameraStateClosed -> {
            disconnect()
            OpenResult(error = current.error)
        }
        is CameraStateUnopened -> {
            disconnect()
            throw IllegalStateException("Unexpected CameraState: $current")
        }
    }
}

suspend fun SyncWorker.runSync() {
    performSync()
}

suspend fun TaskRunner.runScoped() {
    // coroutineScope returns only when every child launched by startAll in this scope has
    // finished, and a failing child cancels the rest.
    coroutineScope { startAll(this) }
}

suspend fun invokeBlock(block: suspend () -> Any?): Any? = block()

suspend fun Job.joinJob() {
    join()
}

// After a one second grace period, closes the session unless the tracker is already closed or still in use.
suspend fun SurfaceCloseTracker.closeWhenIdle() {
    delay(1000L)
    // Because closed is set under the lock, a second call returns early and only one caller
    // reaches closeSession. A tracker still in use after the delay is left open.
    synchronized(lock) {
        if (closed || useCount != 0) {
            return
        }
        pendingClose = null
        closed = true
    }
    (listener as CaptureSessionCloser).closeSession()
}

suspend fun SurfaceReleaser.releaseAll() {
    // Either releaser may be null, and each one that is present is released.
    primary?.release()
    secondary?.release()
}
