package app.icons

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.binding.BindCallback
import app.plugin.tasks.PipeListFetchContinuation
import app.service.ServiceWait
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/** A connection to the VPN or proxy service; [job] is the lifetime of the calls made on the current bind. */
class ServiceBinding(@JvmField val intent: Intent, private val onLost: BindCallback) : ServiceConnection {
  @JvmField var job: Job = Job()
  @JvmField @Volatile var bound = false
  var isBound: Boolean
    get() = bound
    set(value) { bound = value }
  val connectionState = MutableStateFlow<IBinder?>(null)

  /** Binds on the main thread (PipeListFetchContinuation case 4). */
  suspend fun bind(): Result<Unit> = runCatching {
    withContext(Dispatchers.Main) {
      PipeListFetchContinuation(this@ServiceBinding, this@ServiceBinding, null as Continuation<Any?>?, 4).invokeSuspend(Unit)
    }
    check(bound) { "bindService() failed" }
    job = Job()
  }

  /** Waits for the service to connect, then runs [block] on its binder. */
  suspend fun awaitConnected(timeoutMs: Long, block: ServiceWait): Result<Any?> = runCatching {
    val binder = withTimeout(timeoutMs) { connectionState.filterNotNull().first() }
    withContext(job) { block(binder) }
  }

  /** Cancels the calls of this bind and stops a service left half started. */
  suspend fun disconnect(): Result<Any?> = runCatching {
    job.cancel()
    connectionState.value?.let { ServiceWait(2, null, 2).invoke(it) }
  }

  override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    connectionState.value = service
  }

  override fun onServiceDisconnected(name: ComponentName?) {
    connectionState.value = null
    onLost()
  }
}
