/*
 * Coordinates starting and stopping a VPN core for the whole process, using a shared run token,
 * two mutexes and an observable status flow. A run begins when bootIfEnabled loads persisted
 * state, sets up the core and installs a fresh active token. startService then asks for VPN
 * permission and starts the service under both mutexes. Each start or stop captures a token and
 * rechecks it after suspending, so a newer run that replaces the token makes older work return
 * false. ensureStarted and requestStop send commands through a control plugin when one is
 * registered, and otherwise act directly.
 */
package app.icons

import android.content.Context
import android.net.VpnService
import android.os.Build
import android.util.Log
import com.shadowrocket.models.SharedState
import com.shadowrocket.service.models.NotificationParams
import com.shadowrocket.service.models.VpnOptions
import d5.m_2
import g4.ic
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import r5.ApplicationScope
import t5.ControlPlugin
import t5.VpnPlugin
import u5.ServiceConfig

object VpnController {

    /**
     * Held across a whole start, including the permission wait, so two starts never interleave.
     * startService takes stopMutex inside it, so the locks are always acquired start first, then
     * stop.
     */
    val startMutex = Mutex()
    val stopMutex = Mutex()
    /**
     * Written only by methods of this object; readers should use statusStore, the read-only view.
     */
    val statusFlow = MutableStateFlow(ServiceStatus.STOPPED)

    // Identifies the current run; replacing it invalidates any start/stop still in flight.
    val runToken = AtomicReference(RunToken(active = false))

    val statusStore: StateFlow<ServiceStatus> = statusFlow.asStateFlow()

    @Volatile
    var engine: k6.c_2? = null

    @JvmField
    @Volatile
    var sharedState: SharedState = SharedState()

    /**
     * Compares by identity, so a new RunToken with equal fields still counts as a different run.
     */
    fun isCurrentRun(token: RunToken): Boolean = runToken.get() === token

    /**
     * Swaps in an inactive token only while the given token is still current; if another run has
     * replaced it, the loop exits without touching it. It repeats only when compareAndSet loses a
     * race while the token still matches.
     */
    fun clearRunToken(token: RunToken) {
        val stopped = RunToken(active = false)
        while (true) {
            val current = runToken.get()
            if (current === token && runToken.compareAndSet(current, stopped)) return
            if (current !== token) return
        }
    }

    /**
     * Returns early, without creating a token, when setupParams or vpnOptions is missing or core
     * setup fails. Otherwise it installs a fresh active token and waits until the start finishes
     * or readiness is reported as false.
     */
    suspend fun bootIfEnabled() {
        sharedState = loadPersistedSharedState()
        if (sharedState.setupParams == null || sharedState.vpnOptions == null) return
        if (!setupCore()) return

        val token = RunToken(active = true)
        runToken.set(token)

        val startResult = CompletableDeferred<Boolean>()
        // A false readiness completes the result with false without starting anything.
        val onReady: (Boolean) -> Unit = { ready ->
            if (ready) {
                // startService suspends, so it runs in a coroutine rather than inside the
                // callback. A start that throws clears its token and hands the error to the await.
                ApplicationScope.launch {
                    startResult.completeWith(runCatching { startService(token) }.onFailure { clearRunToken(token) })
                }
            } else {
                startResult.complete(false)
            }
        }
        // Without a registered VPN plugin, the start proceeds at once as if ready.
        val plugin = engine?.let { it.d.c[VpnPlugin::class.java] } as VpnPlugin?
        if (plugin != null) {
            plugin.runWhenReady(onReady)
        } else {
            onReady(true)
        }

        // await rethrows a failure passed through completeWith, so bootIfEnabled can throw what
        // startService threw.
        startResult.await()
    }

    /**
     * Succeeds only when callCore returns a success whose message is empty; a failure or any
     * non-empty message is logged and yields false. The stop notification is refreshed first from
     * the current sharedState.
     */
    suspend fun setupCore(): Boolean {
        showStopNotification()
        val serializer = m_2()
        val homeDir = ApplicationScope.context().filesDir.path
        val setupOptions = serializer.e(
            mapOf(
                "home-dir" to homeDir,
                "version" to Build.VERSION.SDK_INT
            )
        )
        val setupParams = m_2().e(sharedState.setupParams)

        val result = VpnServiceController.callCore(setupOptions, setupParams)
        val error = result.exceptionOrNull()
        if (error != null) {
            Log.d("Shadowrocket", "Unable to set up core: $error")
            return false
        }
        val message = result.getOrThrow()
        if (message.isNotEmpty()) {
            Log.d("Shadowrocket", "Unable to set up core: $message")
            return false
        }
        return true
    }

    /**
     * A startTime of 0 is treated as stopped and any other value as started; the start time is
     * also returned to the caller.
     */
    suspend fun refreshStatus(): Long {
        return stopMutex.withLock {
            val startedAt = VpnServiceController.startTime
            statusFlow.value =
                if (startedAt == 0L) ServiceStatus.STOPPED else ServiceStatus.STARTED
            startedAt
        }
    }

    /**
     * Rechecks the token after the permission wait and again after taking stopMutex, because a
     * stop or new run may replace it meanwhile. A service that is already running returns true
     * without restarting. If startServiceForConfiguration returns 0, status becomes STOPPED and
     * the token is cleared. A nonzero result still returns false if the token changed during the
     * call.
     */
    suspend fun startService(token: RunToken): Boolean {
        return startMutex.withLock {
            if (!isCurrentRun(token)) return@withLock false

            val options = sharedState.vpnOptions
            if (options == null) {
                clearRunToken(token)
                return@withLock false
            }

            if (!prepareVpnPermission(options)) {
                clearRunToken(token)
                return@withLock false
            }

            if (!isCurrentRun(token)) return@withLock false

            stopMutex.withLock inner@{
                if (!isCurrentRun(token)) return@inner false

                val status = statusStore.value
                if (status == ServiceStatus.STARTED && VpnServiceController.startTime != 0L) return@inner true

                statusFlow.value = ServiceStatus.STARTING
                val startedAt = VpnServiceController.startServiceForConfiguration(options)
                statusFlow.value = if (startedAt == 0L) ServiceStatus.STOPPED else ServiceStatus.STARTED
                if (startedAt == 0L) clearRunToken(token)
                startedAt != 0L && isCurrentRun(token)
            }
        }
    }

    /**
     * Without a plugin, permission is checked but never requested. Disabled options pass, and
     * enabled ones pass only when VpnService.prepare returns null, meaning consent already exists.
     */
    suspend fun prepareVpnPermission(options: VpnOptions): Boolean {
        val plugin = engine?.let { it.d.c[VpnPlugin::class.java] } as VpnPlugin?
        if (plugin == null) {
            return if (!options.enable) {
                true
            } else {
                val intent = VpnService.prepare(ApplicationScope.context())
                intent == null
            }
        }

        // Suspends until the installed callback is invoked. On cancellation the callback is
        // removed only if it is still this one, so a newer request's callback survives.
        return suspendCancellableCoroutine { continuation ->
            val callback: (Boolean) -> Unit = { granted -> continuation.resume(granted) }
            continuation.invokeOnCancellation {
                if (plugin.permissionCallback === callback) {
                    plugin.permissionCallback = null
                }
            }

            val enable = options.enable

            // Settle any pending request before installing the new callback.
            plugin.setState(false)
            plugin.permissionCallback = callback

            if (!enable) {
                plugin.setState(true)
            } else {
                val intent = VpnService.prepare(ApplicationScope.context())
                if (intent != null) {
                    val activity = plugin.activity
                    if (activity == null) {
                        // With no activity, the system consent screen cannot be shown, so the
                        // state is set to false instead.
                        plugin.setState(false)
                    } else {
                        // Reached only when prepare returned an intent, meaning consent is still
                        // missing.
                        activity.startActivityForResult(intent, 1001)
                    }
                } else {
                    plugin.setState(true)
                }
            }
        }
    }

    /**
     * Returns true without stopping when status is already STOPPED and startTime is 0. Otherwise
     * it stops the service and reports whether the token is still current.
     */
    suspend fun stopService(token: RunToken): Boolean {
        return stopMutex.withLock {
            if (!isCurrentRun(token)) return@withLock false
            if (statusStore.value == ServiceStatus.STOPPED && VpnServiceController.startTime == 0L) {
                return@withLock true
            }
            statusFlow.value = ServiceStatus.STOPPING
            VpnServiceController.stopService()
            statusFlow.value = ServiceStatus.STOPPED
            isCurrentRun(token)
        }
    }

    // Marks the run as stopped only if the core is no longer running.
    suspend fun stopRunning(token: RunToken) {
        // Checks startTime under stopMutex, so it cannot race with a start or stop holding that
        // lock. The loop retries only while the given token is still current, and STOPPED is
        // published only by the caller whose swap succeeds.
        stopMutex.withLock {
            if (VpnServiceController.startTime == 0L) {
                val stopped = RunToken(active = false)
                do {
                    if (runToken.compareAndSet(token, stopped)) {
                        statusFlow.value = ServiceStatus.STOPPED
                        break
                    }
                } while (runToken.get() === token)
            }
        }
    }

    @JvmStatic
    fun showStopNotification() {
        ServiceConfig.notificationParams.value = NotificationParams(
            sharedState.currentProfileName,
            sharedState.stopText,
            sharedState.onlyStatisticsProxy
        )
    }

    suspend fun ensureStarted() {
        // An active token means a run is already current, so nothing is sent or booted.
        if (runToken.get().active) return
        val plugin = engine?.let { it.d.c[ControlPlugin::class.java] } as ControlPlugin?
        if (plugin != null) {
            // When a control plugin is present, the command goes over its channel instead of
            // booting here.
            ic.c(plugin.channel, "start")
            return
        }
        bootIfEnabled()
    }

    suspend fun requestStop() {
        if (runToken.get().active) {
            val plugin = engine?.let { it.d.c[ControlPlugin::class.java] } as ControlPlugin?
            if (plugin != null) {
                ic.c(plugin.channel, "stop")
                return
            }
            // Installing a new inactive token first makes any in-flight start fail its token
            // checks, while stopService passes its own check because it receives this same token.
            val token = RunToken(active = false)
            runToken.set(token)
            val stopped = CompletableDeferred<Unit>()
            // Running in ApplicationScope keeps the stop from being cancelled together with the
            // caller, while the caller still waits for it to finish.
            ApplicationScope.launch {
                stopService(token)
                stopped.complete(Unit)
            }
            stopped.await()
        }
    }

    suspend fun stopIfNeeded() {
        // Asks for a stop only when the service reports itself running.
        if (!VpnServiceController.isVpnRunning()) return
        requestStop()
    }

    private fun loadPersistedSharedState(): SharedState {
        val context = ApplicationScope.context()
        return try {
            val sharedPreferences =
                context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val raw = sharedPreferences.getString("flutter.sharedState", null)
            // A null result, or any exception while reading, falls back to a default SharedState.
            m_2().b(SharedState::class.java, raw) as SharedState? ?: SharedState()
        } catch (e: Exception) {
            SharedState()
        }
    }
}
