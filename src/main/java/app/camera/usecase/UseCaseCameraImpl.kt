/*
 * Keeps a use-case camera's surface state under one lock: the setup and stop jobs, the tracked and
 * configured surfaces, and a count of surfaces in use. completeStopIfIdle completes an existing
 * stop job only while that count is zero.
 */
package app.camera.usecase

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import threads.CameraExecutors

class UseCaseSurfaceManager {
    @JvmField val lock = Any()
    @JvmField var stopJob: Job? = null
    @JvmField var setupJob: Job? = null
    @JvmField val surfaceTracker = HashMap<Any, Any?>()
    @JvmField var configuredSurfaces: List<Any>? = null
    /** Surfaces still held by the camera; stopping completes when none is. */
    @JvmField var inUse = 0

    fun completeStopIfIdle() {
        synchronized(lock) { if (inUse == 0) (stopJob as CompletableJob?)?.complete() }
    }
}

class UseCaseCameraImpl(@JvmField val threads: CameraExecutors, @JvmField val surfaceManager: UseCaseSurfaceManager)
