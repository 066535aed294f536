package quirk

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import java.util.concurrent.atomic.AtomicReference
import metadata.CameraProperties
import metadataimpl.CameraPropertiesImpl

class QuirkSet(quirks: List<Any>) {
    private val quirks = quirks.toList()

    fun contains(quirkClass: Class<*>) = quirks.any { quirkClass.isInstance(it) }

    companion object {
        @JvmStatic
        fun describe(set: QuirkSet) = set.quirks.joinToString(" | ") { it.javaClass.simpleName }
    }
}

/** Overrides of the device defaults: a class in [forceOn] is always enabled, one in [forceOff] never. */
class QuirkToggles(
    private val forceOn: Set<Class<*>> = emptySet(),
    private val forceOff: Set<Class<*>> = emptySet(),
) {
    fun shouldEnable(quirkClass: Class<*>, deviceDefault: Boolean) = when (quirkClass) {
        in forceOff -> false
        in forceOn -> true
        else -> deviceDefault
    }
}

class ErrorState(@JvmField val error: Throwable)

/** The QuirkSettings StateObservable: holds QuirkToggles, or an ErrorState. */
class StateObservable(initial: Any) {
    @JvmField val stateRef = AtomicReference(initial)
}

class QuirkToggleStore {
    @JvmField val observable = StateObservable(QuirkToggles())

    companion object {
        @JvmField val instance = QuirkToggleStore()
    }
}

/** Output sizes per image format from the camera's stream configuration map; null when it has none. */
class OutputSizeProvider(private val properties: CameraProperties) {
    fun a(format: Int): Array<Size>? =
        (properties as CameraPropertiesImpl).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(format)
}
