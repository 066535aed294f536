package futures

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/** An already completed future: kind 0 holds a value, kind 1 a failure whose cause is [value]. */
class ImmediateFuture(private val value: Any?, private val kind: Int) : Future<Any?> {
    @Throws(ExecutionException::class, InterruptedException::class)
    override fun get(): Any? = if (kind == 1) throw ExecutionException(value as Throwable?) else value

    override fun get(timeout: Long, unit: TimeUnit) = get()
    override fun cancel(mayInterruptIfRunning: Boolean) = false
    override fun isCancelled() = false
    override fun isDone() = true
}

object FutureUtils {
    @JvmStatic
    fun immediateOf(value: Any?) = ImmediateFuture(value, 0)
}
