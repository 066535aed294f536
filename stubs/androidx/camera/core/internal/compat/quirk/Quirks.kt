// Stands in for two camera-core device quirk classes of the camera library (no registry serves them).
package androidx.camera.core.internal.compat.quirk

class ImageCaptureFailedForSpecificCombinationQuirk

class PreviewGreenTintQuirk
