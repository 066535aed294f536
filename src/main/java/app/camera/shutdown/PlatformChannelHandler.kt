package app.camera.shutdown

import app.camera.backend.CameraBackend
import processing.OutputSurface

/** The camera backends of the app, by backend id; [shutdown] closes them all. */
class PlatformChannelHandler(@JvmField val backends: Map<String, CameraBackend>)

/** Kind 14: the fallback when a surface hand-off cannot run; it closes the output. */
class ShutdownTask(private val output: OutputSurface, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 14) output.close()
    }
}

object Assertions {
    @JvmStatic
    fun fail(): Nothing = throw AssertionError()
}
