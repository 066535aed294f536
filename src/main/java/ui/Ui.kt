/*
 * Holds the system bar style Dart can request, where null means that field was not given, and the
 * launcher activity's component name.
 */
package ui

import android.content.ComponentName
import application.App
import com.shadowrocket.dev.MainActivity

data class SystemBarsStyle(
  val statusBarColor: Int?,
  val statusBarIconBrightness: system.StatusBarIconBrightness?,
  val statusBarContrastEnforced: Boolean?,
  val navigationBarColor: Int?,
  val navigationBarIconBrightness: system.StatusBarIconBrightness?,
  val navigationBarDividerColor: Int?,
  val navigationBarContrastEnforced: Boolean?
)

/**
 * launchComponent is built once, on first use of Components, from App's context, so that context
 * must already be available then.
 */
object Components {
  /** The launcher activity. */
  @JvmField
  val launchComponent = ComponentName(App.context(), MainActivity::class.java)
}
