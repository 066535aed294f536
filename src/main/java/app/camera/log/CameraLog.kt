package app.camera.log

import android.util.Log

object CameraLog {
    fun isDebugLoggable(tag: String) = Log.isLoggable(tag, Log.DEBUG)

    fun isWarnLoggable() = Log.isLoggable("CXCP", Log.WARN)
}
