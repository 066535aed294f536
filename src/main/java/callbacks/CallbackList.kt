/*
 * Holds a list of capture-session state callbacks.
 */
package callbacks

import android.hardware.camera2.CameraCaptureSession

class CallbackList(@JvmField val callbacks: List<CameraCaptureSession.StateCallback>)
