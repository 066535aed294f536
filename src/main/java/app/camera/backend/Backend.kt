/*
 * Models the life of camera2 devices. CameraHandle is a device's state callback, and its state
 * flow goes from unopened to open, then through closing to closed, carrying any error code into
 * the closed state. CameraBackend keeps the handles it opened, and its shutdown disconnects each
 * one. CameraController only records the latest state it is handed. The two closer classes hold
 * what a close needs: a handle with a semaphore, or the job doing the close.
 */
package app.camera.backend

import android.hardware.camera2.CameraDevice
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import session.ChannelConfig
import threads.CameraExecutors
import java.util.concurrent.Semaphore

sealed class CameraState
object CameraStateUnopened : CameraState()
object CameraStateOpen : CameraState()
/**
 * Entered on error or on disconnect; the error is null on a disconnect.
 */
class CameraStateClosing(@JvmField val error: Int?) : CameraState()
class CameraStateClosed(@JvmField val error: Int?) : CameraState()

data class OpenResult(val camera: CameraHandle? = null, val error: Int? = null)

/** Device callback of one camera; its state flow follows the camera2 callbacks. */
class CameraHandle : CameraDevice.StateCallback() {
    val state = MutableStateFlow<CameraState>(CameraStateUnopened)
    @Volatile var device: CameraDevice? = null

    fun disconnect() {
        val d = device
        // The field is cleared before close, so a second disconnect finds null and closes nothing
        // twice.
        device = null
        d?.close()
    }

    override fun onOpened(camera: CameraDevice) {
        device = camera
        state.value = CameraStateOpen
    }

    /**
     * A disconnect goes through the same path as an error, but with no code.
     */
    override fun onDisconnected(camera: CameraDevice) = onError(camera, null)

    override fun onError(camera: CameraDevice, error: Int) = onError(camera, error as Int?)

    private fun onError(camera: CameraDevice, error: Int?) {
        state.value = CameraStateClosing(error)
        device = null
        camera.close()
    }

    override fun onClosed(camera: CameraDevice) {
        device = null
        // Keeps the error of the closing state before it; a close that never went through onError
        // ends with a null error.
        state.value = CameraStateClosed((state.value as? CameraStateClosing)?.error)
    }
}

class CameraCloser(@JvmField val camera: CameraHandle) {
    /**
     * Starts with zero permits, so an acquire waits until something releases it.
     */
    @JvmField val closeSignal = Semaphore(0)
}

class CameraController(@JvmField val events: Flow<CameraState>) {
    @Volatile var current: CameraState = CameraStateUnopened

    fun onCameraEvent(event: CameraState) {
        current = event
    }
}

class CameraDeviceCloser(@JvmField val closeJob: Job)

/** One camera2 backend: its threads, its session scope and the cameras it opened. */
class CameraBackend(@JvmField val threads: CameraExecutors, @JvmField val session: ChannelConfig) {
    @JvmField val cameras = ArrayList<CameraHandle>()

    suspend fun shutdown() {
        for (c in cameras) c.disconnect()
    }
}
