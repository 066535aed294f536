/*
 * Tests how the camera quirk set is worked out from the device maker and model, the lens facing,
 * the hardware level and the shared toggle store. Most values are read through m0_2 with an object
 * and an integer selector, and the assertions pin down which object each selector hands back.
 * Every test runs under Robolectric, so ShadowBuild and ShadowCameraCharacteristics stand in for
 * the device. The toggle store is a process-wide singleton, so tests that change it rely on the
 * reset after each test.
 */
package camera

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Size
import androidx.camera.camera2.compat.quirk.*
import androidx.lifecycle.m0_2
import androidx.lifecycle.s_2
import capture.SessionMetadata
import component.ContextComponent
import devices.CameraServiceHost
import executors.ExecutorSource
import inject.ComponentModule
import io.flutter.plugin.editing.a_2
import java.util.concurrent.Executor
import metadataimpl.CameraComponent
import metadataimpl.CameraPropertiesImpl
import observers.LifecycleCallback
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import pipe.SessionHolder
import pipe.StreamConfigSource
import quirk.*
import quirks.QuirkContext
import session.*

@RunWith(RobolectricTestRunner::class)
class CameraQuirksTest {
    // This is a getter, not a stored value, so it reads the singleton's current state reference on
    // every use.
    private val state get() = QuirkToggleStore.instance.observable.stateRef

    // Puts back empty toggles so that forced or disabled quirks and the ErrorState set by one test
    // do not leak into the next.
    @After fun reset() = state.set(QuirkToggles())

    // Sets each given pair on a fresh shadow CameraCharacteristics, and keys that are not given
    // stay unset. The unchecked cast is needed because the shadow's set takes a Key<Any>.
    private fun chars(vararg kv: Pair<CC.Key<*>, Any>) = ShadowCameraCharacteristics.newCameraCharacteristics().also { c ->
        @Suppress("UNCHECKED_CAST") kv.forEach { (k, v) -> shadowOf(c).set(k as CC.Key<Any>, v) }
    }

    private fun props(vararg kv: Pair<CC.Key<*>, Any>) = CameraPropertiesImpl(chars(*kv))

    private fun sizes(props: CameraPropertiesImpl) = OutputSizeProvider(props)

    // Build's maker and model are set globally before the context is built, and the hardware level
    // defaults to FULL. The " | "-joined description is split back into a set of simple class
    // names, so the order of quirks does not matter.
    private fun quirks(maker: String, model: String, facing: Int, level: Int = CC.INFO_SUPPORTED_HARDWARE_LEVEL_FULL): Set<String> {
        ShadowBuild.setManufacturer(maker)
        ShadowBuild.setModel(model)
        val p = props(CC.LENS_FACING to facing, CC.INFO_SUPPORTED_HARDWARE_LEVEL to level)
        return QuirkSet.describe(QuirkContext(p, sizes(p)).quirks).split(" | ").toSet()
    }

    // A LEGACY back camera on this Samsung model collects eight quirks, including the two found on
    // every device in these tests.
    @Test fun legacySamsungBackCameraGetsItsQuirks() {
        assertEquals(
            setOf("AeFpsRangeLegacyQuirk", "CamcorderProfileResolutionQuirk", "ConfigureSurfaceToSecondarySessionFailQuirk",
                "PreviewOrientationIncorrectQuirk", "QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk",
                "ImageCaptureFailedWhenVideoCaptureIsBoundQuirk", "CloseCaptureSessionOnVideoQuirk", "FinalizeSessionOnCloseQuirk"),
            quirks("Samsung", "SM-A536B", CC.LENS_FACING_BACK, CC.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY))
    }

    // With FULL level, only the maker, model and lens facing change the result. The Huawei maker
    // with a Samsung model adds only PreviewDelay, while the front lens of "pixel 8" adds
    // TemporalNoise. The back lens of "Pixel 8" and the front lens of "Pixel 8a" add nothing.
    @Test fun makerModelAndLensGates() {
        val base = setOf("CloseCaptureSessionOnVideoQuirk", "FinalizeSessionOnCloseQuirk")
        assertEquals(base + "PreviewDelayWhenVideoCaptureIsBoundQuirk", quirks("Huawei", "SM-A536B", CC.LENS_FACING_BACK))
        assertEquals(base + "TemporalNoiseQuirk", quirks("Google", "pixel 8", CC.LENS_FACING_FRONT))
        assertEquals(base, quirks("Google", "Pixel 8", CC.LENS_FACING_BACK))
        assertEquals(base, quirks("Google", "Pixel 8a", CC.LENS_FACING_FRONT))
    }

    @Test fun togglesOverrideTheDeviceDefault() {
        // Selector 11 on an a_2 that wraps a fresh QuirkContext. It is false while no toggle
        // forces the ultra-wide flash quirk on.
        fun ultraWide() = m0_2(a_2(QuirkContext(props(), sizes(props()))), 11).get()
        assertEquals(false, ultraWide())
        val on = setOf(TextureViewIsClosedQuirk::class.java, UltraWideFlashCaptureUnderexposureQuirk::class.java)
        // The first set forces quirks on and the second takes FinalizeSessionOnCloseQuirk away.
        // The next assertion shows it missing, and facing 1 is LENS_FACING_BACK.
        state.set(QuirkToggles(on, setOf(FinalizeSessionOnCloseQuirk::class.java)))
        assertEquals(setOf("CloseCaptureSessionOnVideoQuirk", "TextureViewIsClosedQuirk", "UltraWideFlashCaptureUnderexposureQuirk"),
            quirks("Google", "Pixel 7", 1))
        assertEquals(true, ultraWide())
    }

    // Null properties give an empty quirk set that is described as "". Once the store holds an
    // ErrorState, reading selector 9 throws an AssertionError instead of returning a value.
    @Test fun noMetadataGivesNoQuirksAndAnErrorStateThrows() {
        val ctx = QuirkContext(null, sizes(props()))
        assertFalse(ctx.quirks.contains(FinalizeSessionOnCloseQuirk::class.java))
        assertEquals("", QuirkSet.describe(ctx.quirks))
        state.set(ErrorState(RuntimeException("broken")))
        val e = assertThrows(AssertionError::class.java) { m0_2(ctx, 9).get() }
        assertEquals("Unexpected error in QuirkSettings StateObservable", e.message)
    }

    // Only ranges whose upper bound reaches 30 qualify, and the lowest lower bound wins. The
    // expected values require (15000, 30000) to count as (15, 30) and (7500, 30000) as (7, 30),
    // while (24, 29999) does not qualify. With no ranges key, the result is null.
    @Test fun aeTargetRangePicksTheLowest30FpsRange() {
        fun pick(vararg r: Range<Int>) = props(CC.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES to arrayOf(*r)).let { m0_2(it, AeFpsRangeLegacyQuirk(it)).get() }
        assertEquals(Range(15, 30), pick(Range(24, 30), Range(15000, 30000), Range(30, 60)))
        assertEquals(Range(7, 30), pick(Range(8, 30), Range(7500, 30000)))
        assertNull(pick(Range(24, 60), Range(24, 29999)))
        assertNull(m0_2(props(), AeFpsRangeLegacyQuirk(props())).get())
    }

    // Selector 6 on StreamConfigSource returns the very map that was set. Selector 8 gives the
    // PRIVATE-format output sizes, or an empty list when there is no map, but selector 6 throws
    // when the map key is absent.
    @Test fun privateSizesAndStreamMap() {
        val map = StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, Size(1920, 1080)).build()
        val p = props(CC.SCALER_STREAM_CONFIGURATION_MAP to map)
        assertSame(map, m0_2(StreamConfigSource(p), 6).get())
        assertEquals(listOf(Size(1920, 1080)), m0_2(CamcorderProfileResolutionQuirk(sizes(p)), 8).get())
        assertEquals(emptyList<Size>(), m0_2(CamcorderProfileResolutionQuirk(sizes(props())), 8).get())
        val e = assertThrows(IllegalStateException::class.java) { m0_2(StreamConfigSource(props()), 6).get() }
        assertEquals("Required value was null.", e.message)
    }

    // Each assertSame shows that a selector hands back the exact object behind its source rather
    // than a copy. Selector 3 gives a CameraManager to which the shadow can add camera "0".
    @Test fun cameraManagerAndProviders() {
        val app = RuntimeEnvironment.getApplication()
        val cm = m0_2(CameraServiceHost(app), 3).get() as CameraManager
        shadowOf(cm).addCamera("0", chars())
        assertArrayEquals(arrayOf("0"), cm.cameraIdList)
        assertSame(app, (m0_2(app, 1).get() as ContextComponent).context)
        val st = SessionState()
        assertSame(st, (m0_2(SessionHolder(st), 5).get() as SessionMetadata).state)
        val controller = SessionController()
        val component = SessionComponent { controller }
        assertSame(component, m0_2(ComponentModule { component }, 10).get())
        assertSame(controller, m0_2(component, 12).get())
        val cc = control.CameraController()
        assertSame(cc, m0_2(CameraComponent { cc }, 16).get())
        val h = Handler(Looper.getMainLooper())
        assertSame(h, m0_2(functions.ValueSupplier { h }, 17).get())
        val ex = Executor { it.run() }
        assertSame(ex, m0_2(ExecutorSource { ex }, 99).get())
    }

    // Selector 0 keeps returning the same map, entries included, until ON_DESTROY is dispatched
    // through owner.b(). After that it returns a new map, and selector 4 answers Unit.
    @Test fun ownerRegistryLivesUntilDestroy() {
        val owner = s_2()
        @Suppress("UNCHECKED_CAST") val values = m0_2(owner, 0).get() as MutableMap<String, Any?>
        values["k"] = 1
        assertSame(values, m0_2(owner, 0).get())
        assertSame(Unit, m0_2(owner, 4).get())
        owner.b().dispatch(LifecycleCallback.ON_DESTROY)
        assertNotSame(values, m0_2(owner, 0).get())
    }
}
