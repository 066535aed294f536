/*
 * Dispatches channel method calls by pairing the numeric kind with the method name, so one class
 * serves several system channels and each kind answers only its own methods. Window requests
 * decode their arguments first, then build a function that is applied to the attached activity's
 * window. Any exception raised while decoding or applying becomes an error reply. The other
 * branches read or replace the owner's context and payload, which hold a different object for each
 * kind: an activity, a context, editing state or a PackageManager. Unknown pairs answer
 * notImplemented.
 */
package handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.view.Window
import app.channel.PlatformChannelHandler
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import plugin.MethodHandler
import reply.MethodReply
import system.OverlayMode
import system.StatusBarIconBrightness

/**
 * The method handler of a system channel; [kind] picks it: 11 platform, 24 text input, 8 localization,
 * 16 process text. [handler] holds a channel's delegate (the keyboard's UpdateBatch, a HandlerAdapter).
 */
class ChannelCallback(@JvmField val owner: PlatformChannelHandler, @JvmField val kind: Int) : MethodHandler {
  @JvmField
  var handler: Any? = null

  override fun onMethodCall(call: PlatformChannelHandler, result: MethodReply) {
    // A key such as "11:SystemChrome.setEnabledSystemUIOverlays" matches only for kind 11. The
    // same method name under another kind goes to notImplemented.
    when ("$kind:" + call.payload) {
      "11:SystemChrome.setEnabledSystemUIOverlays" -> platform(result) {
        val overlays = PlatformChannelHandler.parseOverlays(owner, call.context as JSONArray)
        fun(window: Window) {
          // Starts with both bars hidden, then clears one flag for each requested overlay. For
          // example, requesting only TOP_OVERLAYS leaves just HIDE_NAVIGATION set.
          var flags = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          if (OverlayMode.TOP_OVERLAYS in overlays) flags = flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
          if (OverlayMode.BOTTOM_OVERLAYS in overlays) flags = flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
          window.decorView.systemUiVisibility = flags
        }
      }
      "11:SystemChrome.setSystemUIOverlayStyle" -> platform(result) {
        val style = PlatformChannelHandler.parseSystemBarsStyle(owner, call.context as JSONObject)
        fun(window: Window) {
          // Starts from the current visibility flags, so bits this style does not mention stay as
          // they are.
          var flags = window.decorView.systemUiVisibility
          style.statusBarIconBrightness?.let {
            // Dark icons need the light-bar flag, which is set here. Any other brightness clears
            // it, and a null brightness leaves the bit alone.
            flags = if (it == StatusBarIconBrightness.DARK) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
          }
          style.navigationBarIconBrightness?.let {
            flags = if (it == StatusBarIconBrightness.DARK) flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
          }
          window.decorView.systemUiVisibility = flags
          // Each null style field leaves the matching window property unchanged.
          style.statusBarColor?.let(window::setStatusBarColor)
          style.navigationBarColor?.let(window::setNavigationBarColor)
          style.navigationBarDividerColor?.let(window::setNavigationBarDividerColor)
          style.statusBarContrastEnforced?.let(window::setStatusBarContrastEnforced)
          style.navigationBarContrastEnforced?.let(window::setNavigationBarContrastEnforced)
        }
      }
      "24:TextInput.setEditingState" -> {
        // Replaces the owner's context with the new editing state. The four selection and
        // composing arguments must be present ints, or the cast throws.
        owner.context = PlatformChannelHandler.editingState(
          call.argument("text") as String?,
          call.argument("selectionBase") as Int,
          call.argument("selectionExtent") as Int,
          call.argument("composingBase") as Int,
          call.argument("composingExtent") as Int
        )
        result.success(null)
      }
      "8:Localization.getStringResource" -> {
        var context = owner.context as Context
        val locale = call.argument("locale") as? String
        // When a locale tag is given, strings resolve from a copied configuration, so the shared
        // resources configuration stays untouched.
        if (locale != null) {
          val config = Configuration(context.resources.configuration)
          config.setLocale(Locale.forLanguageTag(locale))
          context = context.createConfigurationContext(config)
        }
        val id = context.resources.getIdentifier(call.argument("key") as String, "string", context.packageName)
        // getIdentifier returns 0 for an unknown key, and that is answered as null rather than as
        // an error.
        result.success(if (id != 0) context.resources.getString(id) else null)
      }
      "16:ProcessText.queryTextActions" -> {
        val manager = owner.payload as PackageManager
        val actions = HashMap<String, String>()
        for (info in manager.queryIntentActivities(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), 0)) {
          // Activities with the same class name overwrite each other, so the label listed last
          // wins.
          actions[info.activityInfo.name] = info.loadLabel(manager).toString()
        }
        result.success(actions)
      }
      else -> result.notImplemented()
    }
  }

  /** Decodes a platform request and applies it to the window of the activity attached to the channel; a decode failure answers an error. */
  private inline fun platform(result: MethodReply, decode: () -> (Window) -> Unit) {
    try {
      val apply = decode()
      (owner.context as Activity?)?.window?.let(apply)
      result.success(null)
    } catch (e: Exception) {
      result.error("error", e.message, null)
    }
  }
}
