// Stands in for the GPU (OpenGL) surface processor, which cannot run on the JVM host.
package processing

import java.util.concurrent.atomic.AtomicBoolean

open class SurfaceProcessor {
    @JvmField val released = AtomicBoolean()
    @JvmField val outputs = ArrayList<OutputSurface>()

    fun onOutputSurface(output: OutputSurface) {
        outputs += output
    }

    fun submit(task: Runnable, fallback: Runnable) {
        if (released.get()) fallback.run() else task.run()
    }
}
