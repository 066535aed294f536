package c8

import kotlinx.coroutines.CompletableDeferred
import s.t0_2

/** Kind 7: when a 3A submit completes, completes its waiters, or fails the control's waiters on error. */
class d_2(private val waiters: List<CompletableDeferred<Unit>>, private val control: t0_2, @Suppress("UNUSED_PARAMETER") kind: Int) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        if (error != null) return control.c(error)
        synchronized(control.d) { control.f.removeAll(waiters) }
        for (w in waiters) w.complete(Unit)
    }
}
