package host

import android.app.Activity
import android.content.Context

/** A plugin's host: its current activity, if any, and its context. */
class PluginHost(@JvmField var context: Context, @JvmField var activity: Activity?)
