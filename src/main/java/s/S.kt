package s

import app.plugin.tasks.PipeListFetchContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import v.r_2

/** Holds the metadata [b] of the camera being controlled. */
class m0_2(@JvmField val b: r_2)

enum class g1_2 { DEFAULT }

class f1_2 private constructor() {
    companion object {
        @JvmField val b = f1_2()
    }
}

/**
 * 3A state control. Under [d]: [e] the session (null when the camera is not active), [f] the waiters of
 * the pending update, [g] the latest request id, [h] the flash mode, [i] the template, [j] torch on,
 * [k] and [l] the AE and AF mode overrides.
 */
class t0_2(@JvmField val a: m0_2) {
    @JvmField val d = Any()
    @JvmField var e: h1_2? = null
    @JvmField val f = ArrayList<CompletableDeferred<Unit>>()
    @JvmField var g = 0L
    @JvmField var h = 2
    @JvmField var i = 1
    @JvmField var j = false
    @JvmField var k: Int? = null
    @JvmField var l: Int? = null

    /** Fails the waiters of the pending update. */
    fun c(error: Throwable) {
        val waiters = synchronized(d) { f.toList().also { f.clear() } }
        for (w in waiters) w.completeExceptionally(error)
    }

    /** The AE mode: the override, else ON (1) with the torch, else by flash mode: auto 2, on 3, off 1. */
    fun d(flash: Int, torch: Boolean, override: Int?): Int = override ?: if (torch) 1 else when (flash) {
        0 -> 2
        1 -> 3
        else -> 1
    }

    /** Re-applies the 3A modes as a new latest request. */
    fun f() {
        val id = Ref.LongRef()
        id.element = synchronized(d) { ++g }
        PipeListFetchContinuation(null as Continuation<Any?>?, this, id, 7).invokeSuspend(Unit)
    }
}
