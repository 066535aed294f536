package app.plugin.tasks

import android.content.Intent
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that transforms each value according to [mode] before passing it to [downstream].
 */
class FlowCollectorAdapter(
    val downstream: FlowCollector<Any?>,
    val mode: Int,
) : FlowCollector<Any?> {
    /**
     * Each mode expects one value type, and a value of any other type fails its cast with
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            // Keys of the stored preferences
            0 -> downstream.emit((value as Preferences).asMap().keys)
            // Drops null values
            1 -> if (value != null) downstream.emit(value)
            // Camera identifiers for the present pipes, skipping those that fail to resolve
            2 -> {
                val identifiers = ArrayList<c0.s_2>()
                for (camera in value as List<v.o_2>) {
                    val pipeId = camera.a
                    var identifier: c0.s_2? = null
                    // A pipe that fails to resolve is logged and skipped, so the remaining pipes
                    // are still collected.
                    try {
                        identifier = g4.j0.a(pipeId, null, null)
                    } catch (e: Exception) {
                        Log.w("PipePresenceSrc", "Failed to create CameraIdentifier for pipeId: $pipeId", e)
                    }
                    if (identifier != null) {
                        identifiers.add(identifier)
                    }
                }
                // One list is emitted per upstream value, even when it is empty because no pipe
                // resolved.
                downstream.emit(identifiers)
            }
            // Unwraps the data store state
            3 -> {
                // Only the c_2 state emits; every other state ends collection by throwing.
                val state = value as v1.p0_2
                when (state) {
                    is v1.i0_2 -> throw state.b
                    is v1.c_2 -> downstream.emit(state.b)
                    is v1.g0_2, is v1.q0_2 -> throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            // Whether the broadcast reports the screen turning on
            else -> downstream.emit((value as Intent).action == "android.intent.action.SCREEN_ON")
        }
    }
}
