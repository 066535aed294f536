/*
 * Holds a primary and a secondary surface, either of which may be null.
 */
package app.camera.request

import android.view.Surface

class SurfaceReleaser(@JvmField val primary: Surface?, @JvmField val secondary: Surface?)
