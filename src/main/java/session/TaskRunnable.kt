package session

import dual.DualSurfaceProcessor
import processing.OutputSurface
import processing.SurfaceProcessor

/** Hands [output] to the processor: kind 2 a [SurfaceProcessor], kind 7 a [DualSurfaceProcessor]. */
class TaskRunnable(private val processor: Any, private val output: OutputSurface, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) (processor as SurfaceProcessor).onOutputSurface(output)
        else (processor as DualSurfaceProcessor).onOutputSurface(output)
    }
}
