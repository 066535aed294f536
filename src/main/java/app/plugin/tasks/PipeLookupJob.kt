/*
 * Looks up a single pipe by context id and pipe id through PipeContext.findPipe, discarding
 * whatever it returns.
 */
package app.plugin.tasks

class PipeLookupJob(
    private val context: PipeContext,
    private val contextId: String,
    private val pipeId: String,
    val mode: Int,
) {
    suspend operator fun invoke() {
        PipeContext.findPipe(context, contextId, pipeId)
    }
}
