package n

import android.hardware.camera2.CameraManager
import i0.c2_2
import i0.d2_2
import i0.y0_2
import kotlinx.coroutines.flow.MutableStateFlow

/** Camera presence source: [a] holds the last refreshed camera list, or the error of the refresh. */
class g0_2(@JvmField val j: CameraManager) {
    @JvmField val a = MutableStateFlow<Any?>(null)

    fun c(cameras: List<*>?, error: Exception?) {
        a.value = error ?: cameras
    }
}

/** The configuration of a set of use cases (their session configs) and the camera state applied to it. */
class j0(useCases: Set<*>, repeating: Boolean) {
    @JvmField val e: Lazy<c2_2> = lazy { c2_2().apply { for (u in useCases) a(u as d2_2) } }
    @JvmField val f: Lazy<d2_2> = lazy { e.value.b() }
    @JvmField var state: y0_2? = null

    fun a(s: y0_2) {
        state = s
    }
}
