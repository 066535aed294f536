package processing

import java.util.concurrent.CompletableFuture

/** A processor output request; [target] holds the use-case bits (1 preview, 2 video, 4 image). */
class OutputConfig(@JvmField val target: Int)

/** An output surface handed to a processor; closing it completes [closed]. */
class OutputSurface(@JvmField val config: OutputConfig) {
    @JvmField val closed = CompletableFuture<Unit>()

    fun close() {
        closed.complete(Unit)
    }
}
