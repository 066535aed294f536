/*
 * Wraps one capture session so that closeSession closes it.
 */
package app.camera.capture

import android.hardware.camera2.CameraCaptureSession

class CaptureSessionCloser(@JvmField val session: CameraCaptureSession) {
    fun closeSession() = session.close()
}
