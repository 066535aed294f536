/*
 * Runs one start or stop request against VpnController and reports the outcome through the
 * deferred, so the caller awaits a Boolean instead of handling exceptions.
 */
package app.icons

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

// A kind of 0 handles a start request, any other value a stop request.
class ServiceRequestCoroutine(
    private val serviceCallback: CompletableDeferred<Boolean>,
    private val serviceRef: RunToken,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            // runCatching turns any thrown error into a failed Result, so the deferred below is
            // still completed with false and the awaiting caller never stays suspended.
            val result = runCatching { VpnController.startService(serviceRef) }
            result.onFailure { error ->
                Log.d("Shadowrocket", "Unable to process service start request: $error")
                // Only the start path clears the run token on failure; the stop path just logs.
                VpnController.clearRunToken(serviceRef)
            }
            serviceCallback.complete(result.getOrDefault(false))
        } else {
            val result = runCatching { VpnController.stopService(serviceRef) }
            result.onFailure { error ->
                Log.d("Shadowrocket", "Unable to process service stop request: $error")
            }
            serviceCallback.complete(result.getOrDefault(false))
        }
    }
}
