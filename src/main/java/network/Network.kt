package network

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.m0_2
import com.shadowrocket.ServiceBroadcastReceiver
import notification.NotificationBuilder
import u5.ServiceConfig
import util.PendingIntents

/** Watches the network through [context]'s ConnectivityManager (m0_2 kind 14). */
class NetworkMonitor(@JvmField val context: Context)

/** Builds and posts the service notification: m0_2 kind 15 plus the profile, the stop action and the latest [text]. */
class ServiceNotifier(@JvmField val context: Context) {
  @Volatile private var text: CharSequence? = null

  fun build(): Notification {
    val builder = m0_2(this, 15).get() as NotificationBuilder
    val params = ServiceConfig.notificationParams.value
    builder.subText = params?.currentProfileName
    builder.contentText = text
    params?.stopText?.let { builder.addAction(it, PendingIntents.broadcast(ServiceBroadcastReceiver.ACTION_STOP)) }
    return builder.build()
  }

  fun post(text: CharSequence? = this.text) {
    this.text = text
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(ID, build())
  }

  companion object {
    const val ID = 1
  }
}
