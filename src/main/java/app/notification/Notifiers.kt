package app.notification

import android.text.format.Formatter
import app.traffic.Stats
import com.shadowrocket.service.CoreService
import com.shadowrocket.service.ServiceEvent
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.filter

/** Upload and download speed (bytes per second) the core reported. */
data class Traffic(val upload: Long, val download: Long)

/** Forwards the service's core events of one [category] (3 traffic, 4 connection). */
class EventFilter(private val category: Int) {
  suspend fun forward(service: CoreService, scope: SendChannel<ServiceEvent>) {
    service.events.filter { it.category == category }.collect { scope.send(it) }
  }
}

class TrafficNotifier(@JvmField val service: CoreService) {
  /** A traffic event's payload is "<upload> <download>". */
  fun ServiceEvent.toTraffic(): Traffic {
    val (up, down) = payload.trim().split(' ')
    return Traffic(up.toLong(), down.toLong())
  }

  fun refresh() = service.notifier.post(null)

  fun updateNotification(value: Pair<Stats, Traffic>) {
    val context = service.notifier.context
    val (stats, traffic) = value
    fun size(bytes: Long) = Formatter.formatShortFileSize(context, bytes.coerceAtLeast(0))
    service.notifier.post("↑ ${size(traffic.upload)}/s ↓ ${size(traffic.download)}/s · ${size(stats.sent + stats.received)}")
  }
}

class ConnectionNotifier(@JvmField val service: CoreService) {
  /** A connection event's payload is the core's connection status. */
  fun connectionStatus(event: ServiceEvent): String = event.payload

  fun refresh() = service.notifier.post(null)

  fun updateNotification(status: String) = service.notifier.post(status)
}
