/*
 * Holds an Android Context in a field that Java reads directly.
 */
package devices

import android.content.Context

class CameraServiceHost(@JvmField val context: Context)
