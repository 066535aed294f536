// Stands in for the camera2 device quirk classes of the camera library (no registry serves them); model lists are data not carried here.
package androidx.camera.camera2.compat.quirk

import android.util.Range
import android.util.Size
import androidx.lifecycle.m0_2
import metadata.CameraProperties
import quirk.OutputSizeProvider

class AeFpsRangeLegacyQuirk(properties: CameraProperties) {
    /** The AE target range for legacy hardware: the 30 fps range with the lowest lower bound, or null. */
    @Suppress("UNCHECKED_CAST")
    val range: Range<Int>? by lazy { m0_2(properties, this).get() as Range<Int>? }
}

class CamcorderProfileResolutionQuirk(@JvmField val a: OutputSizeProvider) {
    @Suppress("UNCHECKED_CAST")
    val supportedResolutions: List<Size> by lazy { m0_2(this, 8).get() as List<Size> }
}

/**
 * These are empty marker classes compared only by their Class, unlike the library's quirk classes,
 * which implement its Quirk interface.
 */
class AfRegionFlipHorizontallyQuirk
class AspectRatioLegacyApi21Quirk
class CaptureSessionStuckQuirk
class CloseCaptureSessionOnVideoQuirk
class ConfigureSurfaceToSecondarySessionFailQuirk
class FinalizeSessionOnCloseQuirk
class PreviewOrientationIncorrectQuirk
class TextureViewIsClosedQuirk
class YuvImageOnePixelShiftQuirk
class PreviewStretchWhenVideoCaptureIsBoundQuirk
class PreviewDelayWhenVideoCaptureIsBoundQuirk
class QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk
class ImageCaptureFailedWhenVideoCaptureIsBoundQuirk
class TemporalNoiseQuirk
class AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk

class CameraNoResponseWhenEnablingFlashQuirk {
    companion object { @JvmField val a: Set<String> = emptySet() }
}

class FlashTooSlowQuirk {
    companion object { @JvmField val a: List<String> = emptyList() }
}

class ImageCaptureFailWithAutoFlashQuirk {
    companion object { @JvmField val a: Set<String> = emptySet() }
}

class ImageCaptureFlashNotFireQuirk {
    companion object {
        @JvmField val a: Set<String> = emptySet()
        @JvmField val b: Set<String> = emptySet()
    }
}

class ImageCaptureWashedOutImageQuirk {
    companion object { @JvmField val a: Set<String> = emptySet() }
}

class ImageCaptureWithFlashUnderexposureQuirk {
    companion object { @JvmField val a: Set<String> = emptySet() }
}

class JpegHalCorruptImageQuirk {
    companion object { @JvmField val a: Set<String> = emptySet() }
}

class JpegCaptureDownsizingQuirk private constructor() {
    companion object {
        @JvmField val a = JpegCaptureDownsizingQuirk()
        @JvmField val b: Set<String> = emptySet()
    }
}

class TorchFlashRequiredFor3aUpdateQuirk {
    companion object { @JvmField val a = ArrayList<String>() }
}

class ImageCaptureFailedForVideoSnapshotQuirk {
    companion object { @JvmField val a: Set<String> = emptySet() }
}

class UltraWideFlashCaptureUnderexposureQuirk {
    companion object { @JvmField val a: List<String> = emptyList() }
}
