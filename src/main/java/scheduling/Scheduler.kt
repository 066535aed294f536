/*
 * Wraps a suspending batch job so that each submission starts its own async coroutine on the given
 * scope and returns a Deferred holding the job's result.
 */
package scheduling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** Runs [work] for each submitted batch of entries on [scope]. */
class Scheduler(scope: CoroutineScope, work: suspend (LinkedHashSet<*>, Boolean) -> Any?) {
    @JvmField val executor = Executor(scope, work)

    class Executor(private val scope: CoroutineScope, private val work: suspend (LinkedHashSet<*>, Boolean) -> Any?) {
        fun submitAsync(entries: LinkedHashSet<*>, enable: Boolean): Deferred<Any?> = scope.async { work(entries, enable) }
    }
}
