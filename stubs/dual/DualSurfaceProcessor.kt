// Stands in for the GPU (OpenGL) dual-camera surface processor, which cannot run on the JVM host.
package dual

class DualSurfaceProcessor : processing.SurfaceProcessor()
