/*
 * Stores a double in the PipeContext's data store under a key named by the pipe id, replacing any
 * earlier value for that key each time the job is invoked.
 */
package app.plugin.tasks

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit

class PipeValueWriteJob(
    private val pipeId: String,
    private val context: PipeContext,
    private val value: Double,
) {
    suspend operator fun invoke() {
        val key = doublePreferencesKey(pipeId)
        val dataStore = context.context.dataStore
        dataStore.edit { preferences: MutablePreferences ->
            preferences[key] = value
        }
    }
}
