/*
 * Reads camera2 characteristics by key and returns null for keys the camera lacks. CameraComponent
 * only holds a ValueSupplier.
 */
package metadataimpl

import android.hardware.camera2.CameraCharacteristics
import functions.ValueSupplier
import metadata.CameraProperties

class CameraPropertiesImpl(private val characteristics: CameraCharacteristics) : CameraProperties {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}

class CameraComponent(@JvmField val controllerProvider: ValueSupplier)
