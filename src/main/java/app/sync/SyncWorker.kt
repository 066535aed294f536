/*
 * Runs the sync action it was given each time performSync is called.
 */
package app.sync

class SyncWorker(private val sync: suspend () -> Unit) {
    suspend fun performSync() = sync()
}
