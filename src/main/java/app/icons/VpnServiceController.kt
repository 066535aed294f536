/*
 * Keeps one background-service binding and its start timestamp, both guarded by mutex. Start picks
 * VpnService or ProxyService from options.enable and rebinds only when the target component
 * differs. It then waits up to 5000 ms for a connection and records startTime on the first
 * success. Stop waits on the binding, then always unbinds and zeroes startTime. The suspend entry
 * points call unbind only while holding mutex, since unbind takes no lock itself.
 */
package app.icons

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.binding.BindCallback
import app.callbacks.CoreResultCallback
import app.camera.shutdown.ShutdownRunnable
import app.options.OptionsHolder
import app.service.ServiceWait
import app.util.IntentFactory
import com.shadowrocket.core.Core
import com.shadowrocket.service.ProxyService
import com.shadowrocket.service.VpnService
import com.shadowrocket.service.models.VpnOptions
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object VpnServiceController {
    @JvmField
    val mutex = Mutex()

    @JvmField
    var serviceBinding: ServiceBinding? = null

    @JvmField
    @Volatile
    var startTime: Long = 0L

    /**
     * Running needs both a nonzero startTime and a VpnService binding, so a connected ProxyService
     * reports false.
     */
    suspend fun isVpnRunning(): Boolean {
        return mutex.withLock {
            startTime != 0L &&
                serviceBinding?.intent?.component == IntentFactory.intentFor(VpnService::class).component
        }
    }

    /**
     * Core.call receives the continuation through CoreResultCallback, and any exception raised
     * while suspended is returned as a failed Result rather than thrown.
     */
    suspend fun callCore(method: String, param: String): Result<String> {
        return runCatching {
            suspendCancellableCoroutine<String> { continuation ->
                Core.call(method, param, CoreResultCallback(continuation, 1))
            }
        }
    }

    suspend fun startServiceForConfiguration(options: VpnOptions): Long {
        return mutex.withLock {
            OptionsHolder.options = options
            val targetIntent = if (options.enable) {
                IntentFactory.intentFor(VpnService::class)
            } else {
                IntentFactory.intentFor(ProxyService::class)
            }

            // With enable switched from true to false, the VpnService binding is replaced by a
            // ProxyService one, while repeated starts in the same mode reuse the existing binding.
            if (serviceBinding?.intent?.component != targetIntent.component) {
                unbind()

                // The callback needs its own holder, but the holder's constructor needs the
                // callback, so the Ref is filled in after construction.
                val holderRef = Ref.ObjectRef<ServiceBinding>()
                val holder = ServiceBinding(targetIntent, BindCallback(holderRef, 4))
                holderRef.element = holder

                // Set before bind() so that unbind() on failure finds and tears down this holder.
                serviceBinding = holder
                val bindError = holder.bind().exceptionOrNull()
                if (bindError != null) {
                    Log.d("Shadowrocket", "Unable to bind background service: $bindError")
                    unbind()
                    startTime = 0L
                    return@withLock startTime
                }
            }

            val binding = serviceBinding ?: return@withLock 0L
            binding.awaitConnected(5000L, ServiceWait(2, null, 1))
                .fold(
                    onSuccess = {
                        if (startTime == 0L) startTime = System.currentTimeMillis()
                        startTime
                    },
                    onFailure = { error ->
                        Log.d("Shadowrocket", "Unable to start background service: $error")
                        binding.disconnect().exceptionOrNull()?.let { cleanupError ->
                            Log.d("Shadowrocket", "Unable to clean up failed background service start: $cleanupError")
                        }
                        unbind()
                        startTime = 0L
                        startTime
                    },
                )
        }
    }

    suspend fun stopService() {
        mutex.withLock {
            val binding = serviceBinding
            val disconnectError = binding?.let {
                val result = it.awaitConnected(5000L, ServiceWait(2, null, 2))
                result.exceptionOrNull()
            }

            // The error is only logged; the binding is unbound and startTime reset whether or not
            // the wait succeeded.
            if (disconnectError != null) {
                Log.d("Shadowrocket", "Unable to stop background service: $disconnectError")
            }

            unbind()
            startTime = 0L
        }
    }

    suspend fun unbindService() = mutex.withLock { unbind() }

    @JvmStatic
    fun unbind() {
        // connectionState and isBound are cleared at once on the calling thread, while the
        // shutdown itself is posted to the main looper.
        serviceBinding?.let { activeBinding ->
            activeBinding.connectionState.value = null

            // The isBound check means a binding gets at most one ShutdownRunnable, even when
            // unbind runs twice.
            if (activeBinding.isBound) {
                activeBinding.isBound = false
                Handler(Looper.getMainLooper()).post(ShutdownRunnable(activeBinding, 13))
            }
        }
        serviceBinding = null
    }
}
