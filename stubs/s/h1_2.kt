// Stands in for the camera graph session, which submits 3A parameters to the camera device.
package s

import android.hardware.camera2.CaptureRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class h1_2 {
    @JvmField val submitted = ArrayList<Map<CaptureRequest.Key<*>, Any?>>()

    fun a(parameters: Map<CaptureRequest.Key<*>, Any?>, priority: g1_2, limits: f1_2): Deferred<Unit> {
        submitted += parameters
        return CompletableDeferred(Unit)
    }
}
