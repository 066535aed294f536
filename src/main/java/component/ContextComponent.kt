/*
 * Wraps an Android Context in a field that Java reads directly.
 */
package component

import android.content.Context

class ContextComponent(@JvmField val context: Context)
