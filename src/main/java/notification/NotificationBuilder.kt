/*
 * Collects notification fields in plain mutable properties and turns them into a platform
 * Notification in build. Flags gather on the notification field and are read back as the ongoing
 * and alert-once switches, while actions queue up in the order they were added. From API 26, build
 * first makes sure the notification channel exists. From API 31, it also applies the foreground
 * service behavior.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/** A notification in the making; [build] creates its channel ([channelId]) when needed. */
class NotificationBuilder(private val context: Context, private val channelId: String) {
  @JvmField val notification = Notification()
  @JvmField var contentTitle: CharSequence? = null
  @JvmField var contentText: CharSequence? = null
  @JvmField var subText: CharSequence? = null
  @JvmField var contentIntent: PendingIntent? = null
  @JvmField var priority = 0
  @JvmField var category: String? = null
  @JvmField var foregroundServiceBehavior = 0
  @JvmField var localOnly = false
  private val actions = ArrayList<Pair<CharSequence, PendingIntent>>()

  /**
   * Flags accumulate by OR and cannot be cleared here. build reads FLAG_ONGOING_EVENT and
   * FLAG_ONLY_ALERT_ONCE from them.
   */
  fun setFlag(flag: Int): NotificationBuilder = apply { notification.flags = notification.flags or flag }

  fun addAction(title: CharSequence, intent: PendingIntent): NotificationBuilder = apply { actions.add(title to intent) }

  @Suppress("DEPRECATION")
  fun build(): Notification {
    val builder = if (Build.VERSION.SDK_INT >= 26) {
      val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The channel is created only on the first build. Later builds keep its existing settings,
      // and its name equals its id.
      if (manager.getNotificationChannel(channelId) == null) {
        manager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW))
      }
      Notification.Builder(context, channelId)
    } else {
      Notification.Builder(context)
    }
    builder.setSmallIcon(notification.icon).setContentTitle(contentTitle).setContentText(contentText).setSubText(subText)
      .setContentIntent(contentIntent).setPriority(priority).setCategory(category).setLocalOnly(localOnly)
      .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
      .setOnlyAlertOnce(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
    if (Build.VERSION.SDK_INT >= 31) builder.setForegroundServiceBehavior(foregroundServiceBehavior)
    actions.forEach { (title, intent) -> builder.addAction(Notification.Action.Builder(null, title, intent).build()) }
    return builder.build()
  }

  /**
   * limitText cuts a 6000-character text, for example, to its first 5120 characters. Shorter or
   * null text passes through unchanged.
   */
  companion object {
    /** Caps text at 5120 characters. */
    @JvmStatic
    fun limitText(text: CharSequence?): CharSequence? = if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
  }
}
