package g4

import android.hardware.camera2.CameraCharacteristics
import v.r_2

object pc {
    private fun modes(m: r_2, key: CameraCharacteristics.Key<IntArray>) = m[key]?.toList() ?: emptyList()

    @JvmStatic
    fun b(m: r_2) = modes(m, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)

    @JvmStatic
    fun c(m: r_2) = modes(m, CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)

    /** [mode] if the camera lists it, else ON (1) if listed, else OFF (0). */
    @JvmStatic
    fun d(m: r_2, mode: Int): Int {
        val l = modes(m, CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
        return if (mode in l) mode else if (1 in l) 1 else 0
    }
}
