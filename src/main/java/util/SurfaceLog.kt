/*
 * Gates logging on Android's per-tag log levels, and checks whether the device's model appears in
 * fixed model sets. Build.MODEL is lower-cased before each lookup, so the sets must hold
 * lower-case names.
 */
package util

import android.os.Build
import android.util.Log
import java.util.Locale

object SurfaceLog {
    @JvmStatic
    fun isDebugLoggable(tag: String) = Log.isLoggable(tag, Log.DEBUG)

    @JvmStatic
    fun debug(tag: String, msg: String) {
        // Log.isLoggable defaults to INFO, so debug lines appear only after the tag's level has
        // been lowered through a system property.
        if (isDebugLoggable(tag)) Log.d(tag, msg)
    }

    /**
     * Always checks the fixed tag CXCP at ERROR level, whatever tag the caller logs under.
     */
    @JvmStatic
    fun isErrorLoggable() = Log.isLoggable("CXCP", Log.ERROR)
}

private fun modelIn(models: Set<String>) = Build.MODEL.lowercase(Locale.ROOT) in models

// The lists below are device data (lower-case models) that the first commit does not carry.
object VideoBoundCaptureDevices {
    private val first = emptySet<String>()
    private val second = emptySet<String>()
    private val third = emptySet<String>()
    private val fourth = emptySet<String>()

    @JvmStatic fun inFirstList() = modelIn(first)
    @JvmStatic fun inSecondList() = modelIn(second)
    @JvmStatic fun inThirdList() = modelIn(third)
    @JvmStatic fun inFourthList() = modelIn(fourth)
}

object VideoCaptureDevices {
    private val models = emptySet<String>()

    @JvmStatic fun isAffected() = modelIn(models)
}

object TemplateRecordDevices {
    private val models = emptySet<String>()

    @JvmStatic fun isAffected() = modelIn(models)
}
