package threads

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Releases once: only the first [tryRelease] answers true. */
class ReleaseGuard {
    private val released = AtomicBoolean()

    fun tryRelease() = released.compareAndSet(false, true)
}

/** The threads of the camera code: camera2 callbacks run on [executor] (or [handler] below API 28). */
class CameraExecutors(private val looper: Looper, cameraExecutor: Executor? = null) : AutoCloseable {
    private val h by lazy { Handler(looper) }
    @JvmField val executor: Lazy<Executor> = lazy { cameraExecutor ?: Executor { h.post(it) } }
    @JvmField val globalScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @JvmField val releaseGuard = ReleaseGuard()

    fun handler() = h

    fun executor() = this

    /** Stops the work still running in [globalScope]. */
    override fun close() = globalScope.cancel()
}
