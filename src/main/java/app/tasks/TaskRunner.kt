/*
 * Launches each given task as its own coroutine in the caller's scope and returns without waiting.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TaskRunner(private val tasks: List<suspend () -> Unit>) {
    fun startAll(scope: CoroutineScope) {
        for (t in tasks) scope.launch { t() }
    }
}
