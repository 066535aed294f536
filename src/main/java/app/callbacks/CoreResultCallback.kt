package app.callbacks

import com.shadowrocket.core.CoreCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Kind 1: resumes the waiting core call with the core's answer. */
class CoreResultCallback(private val continuation: CancellableContinuation<String>, @JvmField val kind: Int) : CoreCallback {
  override fun onResult(result: String) {
    if (continuation.isActive) continuation.resume(result)
  }
}
