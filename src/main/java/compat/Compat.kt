/*
 * Defines empty camera types and the trace name of a camera, for example Camera-0 for id 0.
 */
package compat

class CameraInfo

class CameraConfig

object TraceNames {
    @JvmStatic
    fun forCamera(cameraId: String) = "Camera-$cameraId"
}
