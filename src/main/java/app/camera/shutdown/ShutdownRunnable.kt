package app.camera.shutdown

import app.icons.ServiceBinding
import application.App

/** Kind 13, on the main looper: ends the binding's calls and releases the service connection. */
class ShutdownRunnable(private val target: Any, @JvmField val kind: Int) : Runnable {
  override fun run() {
    val binding = target as ServiceBinding
    binding.job.cancel()
    App.context().unbindService(binding)
  }
}
