package v

import android.hardware.camera2.CameraCharacteristics

class c_2(@JvmField val a: Any?)

/** Camera metadata of one camera. */
class r_2(@JvmField val a: CameraCharacteristics) {
    operator fun <T> get(key: CameraCharacteristics.Key<T>): T? = a.get(key)
}
