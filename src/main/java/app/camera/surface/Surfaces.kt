package app.camera.surface

import android.view.Surface
import kotlinx.coroutines.Job
import java.util.concurrent.CompletableFuture

class PendingSurface(private val future: CompletableFuture<Surface>) {
    fun surface() = future
}

/** Tracks the users of a capture session's surfaces; [listener] closes the session once unused. */
class SurfaceCloseTracker(@JvmField val listener: Any?) {
    @JvmField val lock = Any()
    @JvmField var closed = false
    @JvmField var useCount = 0
    @JvmField var pendingClose: Job? = null
}
