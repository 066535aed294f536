package app.binding

import app.icons.ServiceBinding
import app.icons.VpnController
import app.icons.VpnServiceController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import r5.ApplicationScope

/** Kind 4: the bound service went away, so the binding held in [ref] is dropped and the run marked stopped. */
class BindCallback(private val ref: Ref.ObjectRef<ServiceBinding>, @JvmField val kind: Int) : () -> Unit {
  override fun invoke() {
    ApplicationScope.launch {
      VpnServiceController.mutex.withLock {
        if (VpnServiceController.serviceBinding === ref.element) {
          VpnServiceController.unbind()
          VpnServiceController.startTime = 0L
        }
      }
      VpnController.stopRunning(VpnController.runToken.get())
    }
  }
}
