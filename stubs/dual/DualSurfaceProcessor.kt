// Stands in for the GPU (OpenGL) dual-camera surface processor, which cannot run on the JVM host.
package dual

import processing.OutputSurface
import java.util.concurrent.atomic.AtomicBoolean

class DualSurfaceProcessor {
    @JvmField val released = AtomicBoolean()
    @JvmField val outputs = ArrayList<OutputSurface>()

    fun onOutputSurface(output: OutputSurface) {
        outputs += output
    }

    fun submit(task: Runnable, fallback: Runnable) {
        if (released.get()) fallback.run() else task.run()
    }
}
