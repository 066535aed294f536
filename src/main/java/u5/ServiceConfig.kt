package u5

import com.shadowrocket.service.models.NotificationParams
import kotlinx.coroutines.flow.MutableStateFlow

object ServiceConfig {
  /** What the service notification shows; the running service re-renders on change. */
  @JvmField val notificationParams = MutableStateFlow<NotificationParams?>(null)
}
