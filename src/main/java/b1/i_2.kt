package b1

import java.util.concurrent.CompletableFuture

/** Completes [future] with a camera list or an error. */
class i_2 {
    @JvmField val future = CompletableFuture<List<*>>()

    fun a(cameras: List<*>) = future.complete(cameras)

    fun c(e: Exception) = future.completeExceptionally(e)
}
