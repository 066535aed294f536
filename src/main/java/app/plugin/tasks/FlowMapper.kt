package app.plugin.tasks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that collects [upstream] through a [FlowCollectorAdapter] of the same [mode].
 */
class FlowMapper(
    val upstream: Flow<Any?>,
    val mode: Int,
) : Flow<Any?> {
    /**
     * Only modes 0 and 1 keep their own mode; every other value, including 3, collects with mode
     * 2.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0 -> upstream.collect(FlowCollectorAdapter(collector, 0))
            1 -> upstream.collect(FlowCollectorAdapter(collector, 1))
            else -> upstream.collect(FlowCollectorAdapter(collector, 2))
        }
    }
}
