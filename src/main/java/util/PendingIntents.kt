/*
 * Builds immutable pending intents on the application context: one opens an activity, the other
 * broadcasts an action to the service receiver.
 */
package util

import android.app.PendingIntent
import android.content.Intent
import application.App
import com.shadowrocket.ServiceBroadcastReceiver

object PendingIntents {
  /**
   * Every intent uses request code 0, so intents that match by action and target share one
   * PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest ones.
   */
  private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

  /** Opens the activity [intent] names. */
  @JvmStatic
  fun create(intent: Intent): PendingIntent = PendingIntent.getActivity(App.context(), 0, intent, FLAGS)

  /** Sends [action] to the service broadcast receiver. */
  @JvmStatic
  fun broadcast(action: String): PendingIntent = App.context().let {
    PendingIntent.getBroadcast(it, 0, Intent(it, ServiceBroadcastReceiver::class.java).setAction(action), FLAGS)
  }
}
