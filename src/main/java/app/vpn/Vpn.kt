package app.vpn

import app.icons.VpnController
import kotlinx.coroutines.flow.MutableStateFlow

/** A one-shot result: null until the value or the failure arrives. */
class PendingResult {
  @JvmField val state = MutableStateFlow<Result<Any?>?>(null)
}

object VpnLauncher {
  suspend fun start() = VpnController.ensureStarted()
}
