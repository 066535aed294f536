package app.plugin.tasks

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import scheduling.Scheduler

/**
 * The constructor used fixes the mode: 0 stores a pipe's enabled flag, and 1 submits entries to
 * the scheduler's executor.
 */
class PipeRegistrationJob private constructor(
    private val mode: Int,
    private val target: Any,
    private val argument: Any,
    private val enable: Boolean,
) {
    constructor(pipeId: String, context: PipeContext, enable: Boolean) : this(0, pipeId, context, enable)

    constructor(scheduler: Scheduler, enable: Boolean, entries: LinkedHashSet<*>) : this(1, scheduler, entries, enable)

    suspend operator fun invoke(): Any? {
        when (mode) {
            0 -> {
                // Stores the enabled flag of the pipe
                val key = booleanPreferencesKey(target as String)
                val dataStore = (argument as PipeContext).context.dataStore
                val edited = dataStore.edit { preferences: MutablePreferences ->
                    preferences[key] = enable
                }
                // Unit is returned rather than the edited preferences (held in a local: as a tail
                // call, edit would hand them to the caller).
                return Unit
            }
            else -> {
                // Suspends until the submitted work completes, then returns its result.
                val deferred = (target as Scheduler).executor.submitAsync(argument as LinkedHashSet<*>, enable)
                return deferred.await()
            }
        }
    }
}
