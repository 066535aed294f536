/*
 * Tells whether camera logging is enabled; warnings are checked on the fixed tag CXCP.
 */
package app.camera.log

import android.util.Log

object CameraLog {
    fun isDebugLoggable(tag: String) = util.SurfaceLog.isDebugLoggable(tag)

    fun isWarnLoggable() = Log.isLoggable("CXCP", Log.WARN)
}
