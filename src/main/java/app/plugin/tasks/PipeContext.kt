package app.plugin.tasks

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.first

/** The pipes' store: the preferences DataStore of the app's context. */
class PipeContext(@JvmField val context: Context) {
    companion object {
        /** The stored entries of the given pipes, by pipe id. */
        @JvmStatic
        suspend fun findPipes(ctx: PipeContext, pipeIds: List<String>): Map<String, Any?> =
            ctx.context.dataStore.data.first().asMap().entries
                .filter { it.key.name in pipeIds }.associate { it.key.name to it.value }

        /** The entry of one pipe in the store file named by [contextId]. */
        @JvmStatic
        suspend fun findPipe(ctx: PipeContext, contextId: String, pipeId: String): Any? =
            ctx.context.dataStore(contextId).data.first().asMap().entries
                .firstOrNull { it.key.name == pipeId }?.value
    }
}

private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()

/** One DataStore per file for the whole process (two live ones on a file would clash). */
fun Context.dataStore(name: String): DataStore<Preferences> {
    val file = File(applicationContext.filesDir, "datastore/$name.preferences_pb")
    return stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
}

val Context.dataStore: DataStore<Preferences> get() = dataStore("pipes")
