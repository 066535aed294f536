/*
 * Gives two ways to start or stop the VPN from outside the app's screens. The quick-settings tile
 * watches the VPN state only while it is listening, using a scope made in onStartListening and
 * cancelled in onStopListening. A tap stops an active run and starts one otherwise. The broadcast
 * receiver keeps its broadcast open with goAsync, arms a timeout on the main looper and does the
 * work in the application scope. The timeout and the work share one flag and one pending result.
 */
package com.shadowrocket

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.service.quicksettings.Tile
import app.camera.shutdown.observeVpnState
import app.icons.IconLoadContinuation
import app.icons.ServiceStatus
import app.icons.VpnController
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import r5.ApplicationScope
import timeout.BroadcastTimeout

/** The quick-settings tile: shows the VPN status, a tap starts or stops it. */
class TileService : android.service.quicksettings.TileService() {
  private var scope: CoroutineScope? = null

  override fun onStartListening() {
    // Makes a new main scope for each listening period; observeVpnState runs until onStopListening
    // cancels that scope.
    scope = MainScope().apply { launch { observeVpnState() } }
  }

  override fun onStopListening() {
    scope?.cancel()
    scope = null
  }

  override fun onClick() {
    // The current run token decides: active means stop, anything else means start.
    ApplicationScope.launch { if (VpnController.runToken.get().active) VpnController.requestStop() else VpnController.ensureStarted() }
  }

  fun updateTileState(status: ServiceStatus) {
    val tile = qsTile ?: return
    // Only a started service shows as active and only a stopped one as inactive; starting and
    // stopping show as unavailable.
    tile.state = when (status) {
      ServiceStatus.STARTED -> Tile.STATE_ACTIVE
      ServiceStatus.STOPPED -> Tile.STATE_INACTIVE
      else -> Tile.STATE_UNAVAILABLE
    }
    tile.updateTile()
  }
}

/** Starts or stops the VPN on [ACTION_START] / [ACTION_STOP], off the main thread, finishing the broadcast once. */
class ServiceBroadcastReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // An intent without an action is dropped before goAsync, so no pending result is left open.
    val action = intent.action ?: return
    val pendingResult = goAsync()
    val finished = AtomicBoolean()
    val timeout = BroadcastTimeout(finished, pendingResult)
    // The timeout is posted before the work is launched, so it is already armed however fast the
    // work finishes.
    handler.postDelayed(timeout, TIMEOUT_MS)
    ApplicationScope.launch { IconLoadContinuation(this@ServiceBroadcastReceiver, action, timeout, finished, pendingResult).invoke(null) }
  }

  private suspend fun handle(action: String) {
    when (action) {
      ACTION_START -> VpnController.ensureStarted()
      ACTION_STOP -> VpnController.requestStop()
    }
  }

  companion object {
    const val ACTION_START = "com.shadowrocket.action.START"
    const val ACTION_STOP = "com.shadowrocket.action.STOP"
    /** A receiver has about ten seconds before the system gives up on it. */
    const val TIMEOUT_MS = 9000L
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * Lets the launched continuation reach the private handle.
     */
    suspend fun handleAction(receiver: ServiceBroadcastReceiver, action: String) = receiver.handle(action)
  }
}
