/*
 * Dispatches Dart's calls on the VPN channel by method name. execute and setSharedState hand off
 * to continuation tasks, while start, stop, appIcon and status run on ApplicationScope and are
 * answered on the main thread. Any other name gets notImplemented.
 */
package vpn

import app.icons.IconLoadContinuation
import app.icons.RunToken
import app.icons.ServiceRequestCoroutine
import app.icons.VpnController
import app.plugin.tasks.PipeListFetchContinuation
import com.shadowrocket.models.SharedState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import r5.ApplicationScope

/** Dart's calls on the VPN channel. */
object CoreMethodHandler : u6.m_2 {
  override fun j(call: q0.a_2, result: p5.j_2) {
    val args = call.Y
    when (call.X) {
      "execute" -> PipeListFetchContinuation(args as String, result, null as Continuation<Any?>?, 9).invokeSuspend(Unit)
      "setSharedState" -> {
        val state = d5.m_2().b(SharedState::class.java, args?.toString()) as SharedState
        PipeListFetchContinuation(state, result, null as Continuation<Any?>?, 11).invokeSuspend(Unit)
      }
      "start", "stop" -> {
        // Kind 0 means start and 1 means stop; it selects the request below and sets whether the
        // new run token is active.
        val kind = if (call.X == "start") 0 else 1
        // The token is stored before the request is launched, so that request runs with the newest
        // token.
        val token = RunToken(active = kind == 0).also { VpnController.runToken.set(it) }
        // The request is given this deferred, and the reply to Dart waits for it to complete, so
        // Dart is only answered after the request reports back.
        val callback = CompletableDeferred<Boolean>()
        reply(result) {
          ServiceRequestCoroutine(callback, token, kind).invoke(ApplicationScope)
          callback.await()
        }
      }
      "appIcon" -> reply(result) { IconLoadContinuation(ApplicationScope.context().packageManager, args as String, 0).invoke(null) }
      "status" -> reply(result) { VpnController.refreshStatus() }
      else -> result.b()
    }
  }

  /**
   * Runs block on ApplicationScope and catches any Throwable it raises. It then switches to
   * Dispatchers.Main to reply: d with the value on success, or a with code ERROR and the
   * exception's message on failure.
   */
  private fun reply(result: p5.j_2, block: suspend () -> Any?) {
    ApplicationScope.launch {
      val value = runCatching { block() }
      withContext(Dispatchers.Main) { value.fold(result::d) { result.a("ERROR", it.message, null) } }
    }
  }
}
