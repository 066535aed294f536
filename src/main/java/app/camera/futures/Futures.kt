package app.camera.futures

import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

object FutureUtils {
    /** A view of [f] whose cancellation leaves [f] alone. */
    @JvmStatic
    fun nonCancellationPropagating(f: CompletableFuture<*>): CompletableFuture<Any?> = f.thenApply { it }
}

object DirectExecutors {
    @JvmStatic
    fun get() = Executor { it.run() }
}

/**
 * Completes with the values of all [futures] in order. With [allMustSucceed] the first failure fails it,
 * otherwise a failed input gives null. Cancelling it cancels the inputs.
 */
class CombinedFuture(
    private val futures: ArrayList<out CompletableFuture<*>>,
    allMustSucceed: Boolean,
    executor: Executor,
) : CompletableFuture<List<Any?>>() {
    init {
        val left = AtomicInteger(futures.size)
        if (futures.isEmpty()) complete(emptyList())
        for (f in futures) f.whenCompleteAsync({ _, e ->
            if (e != null && allMustSucceed) completeExceptionally(e)
            else if (left.decrementAndGet() == 0) complete(futures.map { if (it.isCompletedExceptionally) null else it.join() })
        }, executor)
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        for (f in futures) f.cancel(mayInterruptIfRunning)
        return super.cancel(mayInterruptIfRunning)
    }
}

suspend fun awaitFuture(f: CompletableFuture<*>): Any? = f.await()
