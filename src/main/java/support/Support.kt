/*
 * Small shared helpers: plain pass-through logging, a formatter that names surface target bits,
 * and a factory for supervisor scopes on a chosen dispatcher.
 */
package support

import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object SurfaceLog {
    @JvmStatic
    fun debug(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String, t: Throwable) = Log.e(tag, msg, t)
}

object SurfaceTargetFormatter {
    /**
     * Bits are checked in this order, so target 5 (1 and 4) formats as PREVIEW|IMAGE_CAPTURE, and
     * target 8 matches nothing and gives UNKNOWN.
     */
    private val names = listOf(1 to "PREVIEW", 2 to "VIDEO_CAPTURE", 4 to "IMAGE_CAPTURE")

    /** The names of the target bits, joined with "|"; "UNKNOWN" when none is set. */
    @JvmStatic
    fun format(target: Int) = names.filter { target and it.first != 0 }.joinToString("|") { it.second }.ifEmpty { "UNKNOWN" }
}

/**
 * Each call creates a new scope with its own SupervisorJob, so a failing child does not cancel its
 * siblings, and cancelling one scope leaves the others running.
 */
object ThreadPool {
    @JvmStatic
    fun create(dispatcher: CoroutineDispatcher) = CoroutineScope(SupervisorJob() + dispatcher)
}
