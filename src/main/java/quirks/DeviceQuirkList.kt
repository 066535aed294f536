package quirks

import android.os.Build
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk

/** The quirks of this device, looked up by class. */
class DeviceQuirks(private val all: List<Any>) {
    fun <T> get(quirkClass: Class<T>): T? = all.firstOrNull { quirkClass.isInstance(it) }?.let(quirkClass::cast)
}

object DeviceQuirkList {
    /** The device models each quirk applies to; the model lists are data not carried here. */
    private val models = mapOf<Class<*>, Set<String>>(
        ImageCaptureFailedForSpecificCombinationQuirk::class.java to emptySet(),
        PreviewGreenTintQuirk::class.java to emptySet(),
    )

    @JvmField
    val quirks = DeviceQuirks(models.filterValues { Build.MODEL.lowercase() in it }.keys.map { it.getDeclaredConstructor().newInstance() })
}
