/*
 * Runs one of two suspend actions against a PipeContext: mode 0 deletes stored entries whose key
 * names match the given pipe ids, and any other mode looks those pipes up.
 */
package app.plugin.tasks

import androidx.datastore.preferences.core.edit

class PipeListJob(
    private val context: PipeContext,
    private val pipeIds: List<String>,
    val mode: Int,
) {
    suspend operator fun invoke(): Any? {
        if (mode == 0) {
            // Removes the stored entries of the given pipes
            return context.context.dataStore.edit { preferences ->
                for (key in preferences.asMap().keys.toList()) {
                    if (key.name in pipeIds) {
                        // Keys were snapshotted with toList, so removing here does not change the
                        // set being iterated.
                        preferences.remove(key)
                    }
                }
            }
        }
        return PipeContext.findPipes(context, pipeIds)
    }
}
