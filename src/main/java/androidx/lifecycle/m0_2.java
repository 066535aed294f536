/*
 * Supplies lazily built values for camera, plugin, network and foreground-service wiring through
 * one ValueSupplier type. Each instance holds an integer kind and a source object, and get()
 * switches on the kind, casts the source to the type that branch expects, and builds or looks up
 * the result. No result is stored, so every get() call repeats the work, including reading camera
 * metadata and rebuilding the whole quirk set. Most branches just read a provider or field from
 * the source, while the camera branches derive an AE frame-rate range, a stream configuration map,
 * recorder resolutions and a per-device quirk list. Any kind outside 0 to 17 reaches the executor
 * branch.
 */
package androidx.lifecycle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import androidx.camera.camera2.compat.quirk.AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk;
import androidx.camera.camera2.compat.quirk.AeFpsRangeLegacyQuirk;
import androidx.camera.camera2.compat.quirk.AfRegionFlipHorizontallyQuirk;
import androidx.camera.camera2.compat.quirk.AspectRatioLegacyApi21Quirk;
import androidx.camera.camera2.compat.quirk.CamcorderProfileResolutionQuirk;
import androidx.camera.camera2.compat.quirk.CameraNoResponseWhenEnablingFlashQuirk;
import androidx.camera.camera2.compat.quirk.CaptureSessionStuckQuirk;
import androidx.camera.camera2.compat.quirk.CloseCaptureSessionOnVideoQuirk;
import androidx.camera.camera2.compat.quirk.ConfigureSurfaceToSecondarySessionFailQuirk;
import androidx.camera.camera2.compat.quirk.FinalizeSessionOnCloseQuirk;
import androidx.camera.camera2.compat.quirk.FlashTooSlowQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailedWhenVideoCaptureIsBoundQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFlashNotFireQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureWashedOutImageQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureWithFlashUnderexposureQuirk;
import androidx.camera.camera2.compat.quirk.JpegCaptureDownsizingQuirk;
import androidx.camera.camera2.compat.quirk.JpegHalCorruptImageQuirk;
import androidx.camera.camera2.compat.quirk.PreviewDelayWhenVideoCaptureIsBoundQuirk;
import androidx.camera.camera2.compat.quirk.PreviewOrientationIncorrectQuirk;
import androidx.camera.camera2.compat.quirk.PreviewStretchWhenVideoCaptureIsBoundQuirk;
import androidx.camera.camera2.compat.quirk.QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk;
import androidx.camera.camera2.compat.quirk.TemporalNoiseQuirk;
import androidx.camera.camera2.compat.quirk.TextureViewIsClosedQuirk;
import androidx.camera.camera2.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk;
import androidx.camera.camera2.compat.quirk.UltraWideFlashCaptureUnderexposureQuirk;
import androidx.camera.camera2.compat.quirk.YuvImageOnePixelShiftQuirk;

import capture.SessionMetadata;

import checks.Checks;

import com.shadowrocket.dev.R;
import com.shadowrocket.service.VpnService;

import component.ContextComponent;

import control.CameraController;

import devices.CameraServiceHost;

import executors.ExecutorSource;

import functions.ValueSupplier;

import futures.FutureUtils;
import futures.ImmediateFuture;

import host.PluginHost;

import inject.ComponentModule;

import metadata.CameraProperties;
import metadata.MetadataChecks;

import metadataimpl.CameraComponent;
import metadataimpl.CameraPropertiesImpl;

import network.NetworkMonitor;
import network.ServiceNotifier;

import notification.NotificationBuilder;

import observers.LifecycleCallback;

import pipe.SessionHolder;
import pipe.StreamConfigSource;

import quirk.ErrorState;
import quirk.QuirkSet;
import quirk.QuirkToggleStore;
import quirk.QuirkToggles;

import quirks.QuirkContext;

import registry.RegistryOwner;

import session.SessionComponent;
import session.SessionController;
import session.SessionState;

import ui.Components;

import util.PendingIntents;
import util.SurfaceLog;
import util.TemplateRecordDevices;
import util.VideoBoundCaptureDevices;
import util.VideoCaptureDevices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/** Deferred value factory; {@code W} selects which value {@link #get()} produces from {@code X}. */
public final class m0_2 implements ValueSupplier {
    /**
     * Branch selector read by get(); it is set once in the constructor and never changes, so one
     * instance always yields the same kind of value.
     */
    public final int W;
    /**
     * Source object for the selected branch. Its runtime type must match what that branch casts it
     * to, for example a Context for kind 1 or a QuirkContext for kind 9; a mismatch surfaces only
     * when get() runs, as a ClassCastException.
     */
    public final Object X;

    /**
     * General constructor that pairs a source with a kind. Nothing is checked here, so a wrong
     * pairing is caught only later by the cast inside get().
     */
    public m0_2(Object source, int kind) {
        this.W = kind;
        this.X = source;
    }

    /**
     * Fixes the kind to 7, the AE frame-rate branch, with the camera properties as its source. The
     * quirk argument is not stored and plays no part in the result.
     */
    public m0_2(CameraProperties properties, AeFpsRangeLegacyQuirk quirk) {
        this.W = 7;
        this.X = properties;
    }

    @Override
    public final Object get() {
        // Every branch returns directly, so there is no fall-through between cases. Any value not
        // listed, such as 18 or -1, goes to the default branch and expects an ExecutorSource.
        switch (this.W) {
            case 0:
                // Delegates the whole computation to l0_2.a with the source cast to RegistryOwner.
                return l0_2.a((RegistryOwner) this.X);
            case 1:
                {
                    Context context = (Context) this.X;
                    // A new ContextComponent is created on each call, so callers that need a
                    // single shared instance must keep the first result themselves.
                    return new ContextComponent(context);
                }
            case 2:
                {
                    PluginHost host = (PluginHost) this.X;
                    // The activity is preferred and the plain context is used only when no
                    // activity is attached. If both are null, the next call throws a
                    // NullPointerException.
                    Context context = host.activity;
                    if (context == null) {
                        context = host.context;
                    }
                    // Appends a fixed suffix to the package name; for a package named
                    // com.example.app the result is com.example.app.flutter.share_provider.
                    return context.getPackageName() + ".flutter.share_provider";
                }
            case 3:
                {
                    // Looks up the platform camera service by its string name from the host's
                    // context. The cast that follows assumes the service exists on this device.
                    Object systemService = ((CameraServiceHost) this.X).context.getSystemService("camera");
                    return (CameraManager) systemService;
                }
            case 4:
                ((s_2) this.X).b().a(new LifecycleCallback(this.X, 0));
                return Unit.INSTANCE;
            case 5:
                {
                    SessionState sessionState = ((SessionHolder) this.X).sessionState;
                    // Wraps the holder's current session state in a fresh SessionMetadata, so it
                    // reflects the state at the time of this call.
                    return new SessionMetadata(sessionState);
                }
            case 6:
                {
                    CameraProperties properties = ((StreamConfigSource) this.X).metadata;
                    // Reads the stream configuration map from the camera characteristics through
                    // the properties implementation; the cast means the properties must be a
                    // CameraPropertiesImpl.
                    Object value = ((CameraPropertiesImpl) properties).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    StreamConfigurationMap map = null;
                    // A non-null value is cast and returned. A missing map goes to Checks.fail
                    // with a message instead, and map is left null on that path.
                    if (value != null) {
                        map = (StreamConfigurationMap) value;
                    } else {
                        Checks.fail("Required value was null.");
                    }
                    return map;
                }
            case 7:
                {
                    // Picks the 30 fps AE range with the lowest lower bound, normalizing ranges reported in fps * 1000.
                    CameraProperties properties = (CameraProperties) this.X;
                    // The ranges come straight from the camera characteristics. Null or an empty
                    // array skips the loop, so the branch returns null.
                    Range[] ranges = (Range[]) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    Range range = null;
                    if (ranges != null && ranges.length != 0) {
                        // Bounds of 1000 or more are divided by 1000 before comparison. For
                        // example, [15000, 30000] becomes [15, 30], while [7, 30] stays as it is.
                        for (Range candidate : ranges) {
                            Integer upper = (Integer) candidate.getUpper();
                            Integer lower = (Integer) candidate.getLower();
                            if (((Number) candidate.getUpper()).intValue() >= 1000) {
                                upper = Integer.valueOf(((Number) candidate.getUpper()).intValue() / 1000);
                            }
                            if (((Number) candidate.getLower()).intValue() >= 1000) {
                                lower = Integer.valueOf(((Number) candidate.getLower()).intValue() / 1000);
                            }
                            // The normalized range is built from the possibly divided bounds. A
                            // range whose bounds fall on either side of 1000 has only the larger
                            // bound divided.
                            Range normalized = new Range(lower, upper);
                            Integer normalizedUpper = (Integer) normalized.getUpper();
                            // Only ranges whose upper bound is exactly 30 qualify, and a later one
                            // replaces the current pick only when its lower bound is strictly
                            // lower. From [15, 30], [30, 30] and [7000, 30000], the pick is [7,
                            // 30]; on a tie the first range seen is kept.
                            if (normalizedUpper != null && normalizedUpper.intValue() == 30 && (range == null
                                    || ((Number) normalized.getLower()).intValue() < ((Number) range.getLower()).intValue())) {
                                range = normalized;
                            }
                        }
                    }
                    // Null means no range reached 30 at its upper end; callers must handle that
                    // case.
                    return range;
                }
            case 8:
                {
                    // Asks the quirk's provider for its sizes with argument 34. A null answer is
                    // turned into an empty list below, so this branch never returns null.
                    Size[] sizes = ((CamcorderProfileResolutionQuirk) this.X).a.a(34);
                    List resolutions;
                    if (sizes != null) {
                        resolutions = Arrays.asList(sizes);
                    } else {
                        resolutions = CollectionsKt.emptyList();
                    }
                    // The size list is logged only when debug logging is on for the CXCP tag,
                    // which avoids building the string otherwise.
                    if (SurfaceLog.isDebugLoggable("CXCP")) {
                        Log.d("CXCP", "supportedResolutions = " + resolutions);
                    }
                    return resolutions;
                }
            case 9:
                {
                    // Builds the camera2 quirk list for the camera described by the quirk context.
                    QuirkContext quirkContext = (QuirkContext) this.X;
                    // The toggle store is a shared singleton. Each build reads its current state
                    // through the observable's AtomicReference, so changes to the toggles take
                    // effect the next time a quirk set is built.
                    QuirkToggleStore store = QuirkToggleStore.instance;
                    QuirkToggles toggles;
                    try {
                        Object state = ((AtomicReference) store.observable.stateRef).get();
                        // A stored ErrorState goes through a separate ImmediateFuture; any other
                        // state is wrapped as an immediate future of itself. Calling get() on that
                        // future is what yields the toggles used for every decision below.
                        toggles = (QuirkToggles) (state instanceof ErrorState ? new ImmediateFuture(null, 1) : FutureUtils.immediateOf(state)).get();
                    } catch (ExecutionException | InterruptedException e) {
                        // Failures while reading the toggles are turned into an AssertionError, so
                        // they end the build instead of giving a partial quirk list.
                        throw new AssertionError("Unexpected error in QuirkSettings StateObservable", e);
                    }
                    // The list is created before the metadata check, so the no-metadata path at
                    // the end returns an empty QuirkSet rather than null.
                    ArrayList quirkList = new ArrayList<>();
                    CameraProperties properties = quirkContext.metadata;
                    if (properties != null) {
                        // Each quirk follows the same pattern: the device condition worked out
                        // here is passed to shouldEnable together with the quirk class, and the
                        // quirk is added only when shouldEnable returns true. The toggles can
                        // therefore override the device match either way.
                        if (toggles.shouldEnable(AeFpsRangeLegacyQuirk.class, MetadataChecks.isLegacyHardware(properties))) {
                            quirkList.add(new AeFpsRangeLegacyQuirk(properties));
                        }
                        String manufacturer = Build.MANUFACTURER;
                        boolean afRegionFlipped = false;
                        // The manufacturer and brand are both compared ignoring case, and only API
                        // levels below 33 go on to the lens check.
                        if (manufacturer.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung")) {
                            if (Build.VERSION.SDK_INT < 33) {
                                Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                                // LENS_FACING 0 is the front camera. A missing facing value counts
                                // as no match here and in every similar check below.
                                afRegionFlipped = facing != null && facing.intValue() == 0;
                            }
                        }
                        if (toggles.shouldEnable(AfRegionFlipHorizontallyQuirk.class, afRegionFlipped)) {
                            quirkList.add(new AfRegionFlipHorizontallyQuirk());
                        }
                        MetadataChecks.isLegacyHardware(properties);
                        if (toggles.shouldEnable(AspectRatioLegacyApi21Quirk.class, false)) {
                            quirkList.add(new AspectRatioLegacyApi21Quirk());
                        }
                        if (toggles.shouldEnable(CamcorderProfileResolutionQuirk.class, MetadataChecks.isLegacyHardware(properties))) {
                            // This quirk needs the context's profile provider, unlike the quirks
                            // that take no arguments.
                            quirkList.add(new CamcorderProfileResolutionQuirk(quirkContext.profileProvider));
                        }
                        boolean noResponseOnFlash = false;
                        // The model is upper-cased with Locale.ROOT so the lookup does not depend
                        // on the device language; each list below uses its own case, which must
                        // match the case of its entries.
                        if (CameraNoResponseWhenEnablingFlashQuirk.a.contains(Build.MODEL.toUpperCase(Locale.ROOT))) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            // LENS_FACING 1 is the back camera, so this quirk applies only to
                            // back-facing cameras of the listed models.
                            noResponseOnFlash = facing != null && facing.intValue() == 1;
                        }
                        if (toggles.shouldEnable(CameraNoResponseWhenEnablingFlashQuirk.class, noResponseOnFlash)) {
                            quirkList.add(new CameraNoResponseWhenEnablingFlashQuirk());
                        }
                        if (toggles.shouldEnable(CaptureSessionStuckQuirk.class, false)) {
                            quirkList.add(new CaptureSessionStuckQuirk());
                        }
                        // Passed true as the device default, so the toggles alone decide whether
                        // this quirk is included.
                        if (toggles.shouldEnable(CloseCaptureSessionOnVideoQuirk.class, true)) {
                            quirkList.add(new CloseCaptureSessionOnVideoQuirk());
                        }
                        if (toggles.shouldEnable(ConfigureSurfaceToSecondarySessionFailQuirk.class, MetadataChecks.isLegacyHardware(properties))) {
                            quirkList.add(new ConfigureSurfaceToSecondarySessionFailQuirk());
                        }
                        if (toggles.shouldEnable(FinalizeSessionOnCloseQuirk.class, true)) {
                            quirkList.add(new FinalizeSessionOnCloseQuirk());
                        }
                        // The first matching model prefix decides.
                        boolean flashTooSlow = false;
                        // Prefixes are checked in list order against the upper-cased model, and
                        // the loop breaks on the first match. A later prefix is never tried, even
                        // when the first match fails the back-facing check.
                        Iterator iterator = FlashTooSlowQuirk.a.iterator();
                        while (iterator.hasNext()) {
                            String prefix = (String) iterator.next();
                            if (StringsKt.startsWith(Build.MODEL.toUpperCase(Locale.ROOT), prefix, false)) {
                                Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                                flashTooSlow = facing != null && facing.intValue() == 1;
                                break;
                            }
                        }
                        if (toggles.shouldEnable(FlashTooSlowQuirk.class, flashTooSlow)) {
                            quirkList.add(new FlashTooSlowQuirk());
                        }
                        String model = Build.MODEL;
                        Locale locale = Locale.ROOT;
                        boolean failWithAutoFlash = false;
                        // The lower-cased model is compared for exact membership, not by prefix,
                        // and only the front camera qualifies.
                        if (ImageCaptureFailWithAutoFlashQuirk.a.contains(model.toLowerCase(locale))) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            failWithAutoFlash = facing != null && facing.intValue() == 0;
                        }
                        if (toggles.shouldEnable(ImageCaptureFailWithAutoFlashQuirk.class, failWithAutoFlash)) {
                            quirkList.add(new ImageCaptureFailWithAutoFlashQuirk());
                        }
                        boolean backFlashNotFire = false;
                        // There are two model lists: models in b match only on the front camera,
                        // while models in a match whatever the facing. Either one turns the quirk
                        // on.
                        if (ImageCaptureFlashNotFireQuirk.b.contains(model.toLowerCase(locale))) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            backFlashNotFire = facing != null && facing.intValue() == 0;
                        }
                        boolean anyFlashNotFire = ImageCaptureFlashNotFireQuirk.a.contains(model.toLowerCase(locale));
                        if (toggles.shouldEnable(ImageCaptureFlashNotFireQuirk.class, backFlashNotFire || anyFlashNotFire)) {
                            quirkList.add(new ImageCaptureFlashNotFireQuirk());
                        }
                        boolean washedOut = false;
                        // Unlike the neighbouring checks, this list is matched against the
                        // upper-cased model.
                        if (ImageCaptureWashedOutImageQuirk.a.contains(model.toUpperCase(locale))) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            washedOut = facing != null && facing.intValue() == 1;
                        }
                        if (toggles.shouldEnable(ImageCaptureWashedOutImageQuirk.class, washedOut)) {
                            quirkList.add(new ImageCaptureWashedOutImageQuirk());
                        }
                        boolean flashUnderexposure = false;
                        if (ImageCaptureWithFlashUnderexposureQuirk.a.contains(model.toLowerCase(locale))) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            flashUnderexposure = facing != null && facing.intValue() == 1;
                        }
                        if (toggles.shouldEnable(ImageCaptureWithFlashUnderexposureQuirk.class, flashUnderexposure)) {
                            quirkList.add(new ImageCaptureWithFlashUnderexposureQuirk());
                        }
                        // This one matches on Build.DEVICE rather than Build.MODEL and does not
                        // look at lens facing.
                        if (toggles.shouldEnable(JpegHalCorruptImageQuirk.class, JpegHalCorruptImageQuirk.a.contains(Build.DEVICE.toLowerCase(locale)))) {
                            quirkList.add(new JpegHalCorruptImageQuirk());
                        }
                        JpegCaptureDownsizingQuirk jpegCaptureDownsizingQuirk = JpegCaptureDownsizingQuirk.a;
                        // The shared instance in JpegCaptureDownsizingQuirk.a is what gets added
                        // below, not a new object. The model set is read from the b field.
                        Set downsizingModels = JpegCaptureDownsizingQuirk.b;
                        boolean jpegDownsizing = false;
                        if (downsizingModels.contains(model.toLowerCase(locale))) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            jpegDownsizing = facing != null && facing.intValue() == 0;
                        }
                        if (toggles.shouldEnable(JpegCaptureDownsizingQuirk.class, jpegDownsizing)) {
                            quirkList.add(jpegCaptureDownsizingQuirk);
                        }
                        if (toggles.shouldEnable(PreviewOrientationIncorrectQuirk.class, MetadataChecks.isLegacyHardware(properties))) {
                            quirkList.add(new PreviewOrientationIncorrectQuirk());
                        }
                        if (toggles.shouldEnable(TextureViewIsClosedQuirk.class, false)) {
                            quirkList.add(new TextureViewIsClosedQuirk());
                        }
                        // The first matching model decides.
                        ArrayList torchModels = TorchFlashRequiredFor3aUpdateQuirk.a;
                        boolean torchFlashRequired = false;
                        int size = torchModels.size();
                        for (int index = 0; index < size; index++) {
                            String torchModel = (String) torchModels.get(index);
                            if (Build.MODEL.toUpperCase(Locale.ROOT).equals(torchModel)) {
                                Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                                torchFlashRequired = facing != null && facing.intValue() == 0;
                                break;
                            }
                        }
                        if (toggles.shouldEnable(TorchFlashRequiredFor3aUpdateQuirk.class, torchFlashRequired)) {
                            quirkList.add(new TorchFlashRequiredFor3aUpdateQuirk());
                        }
                        String maker = Build.MANUFACTURER;
                        // True when any one manufacturer-or-brand test is paired with an exact
                        // model name, compared ignoring case; lens facing is not checked.
                        boolean yuvPixelShift =
                                ((maker.equalsIgnoreCase("Motorola") || Build.BRAND.equalsIgnoreCase("Motorola"))
                                                && "MotoG3".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "SM-G532F".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "SM-J700F".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "SM-A920F".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "SM-J415F".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Xiaomi") || Build.BRAND.equalsIgnoreCase("Xiaomi"))
                                                && "Mi A1".equalsIgnoreCase(Build.MODEL));
                        if (toggles.shouldEnable(YuvImageOnePixelShiftQuirk.class, yuvPixelShift)) {
                            quirkList.add(new YuvImageOnePixelShiftQuirk());
                        }
                        // Same shape as the check above, using a different list of manufacturer
                        // and model pairs. The model strings are compared ignoring case, so their
                        // mixed spelling has no effect.
                        boolean previewStretch =
                                ((maker.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Huawei"))
                                                && "HUAWEI ALE-L04".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "sm-j320f".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "sm-j700f".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "sm-j111f".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Oppo") || Build.BRAND.equalsIgnoreCase("Oppo"))
                                                && "A37F".equalsIgnoreCase(Build.MODEL))
                                        || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                                && "sm-j510fn".equalsIgnoreCase(Build.MODEL));
                        if (toggles.shouldEnable(PreviewStretchWhenVideoCaptureIsBoundQuirk.class, previewStretch)) {
                            quirkList.add(new PreviewStretchWhenVideoCaptureIsBoundQuirk());
                        }
                        // The manufacturer or brand alone decides here; any model from it matches.
                        boolean isHuawei = maker.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Huawei");
                        if (toggles.shouldEnable(PreviewDelayWhenVideoCaptureIsBoundQuirk.class, isHuawei)) {
                            quirkList.add(new PreviewDelayWhenVideoCaptureIsBoundQuirk());
                        }
                        // Needs both the manufacturer or brand match and legacy-level hardware
                        // metadata.
                        boolean quickSuccessiveFails = (maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                && MetadataChecks.isLegacyHardware(properties);
                        if (toggles.shouldEnable(QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk.class, quickSuccessiveFails)) {
                            quirkList.add(new QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk());
                        }
                        String currentModel = Build.MODEL;
                        // The helper lists are tried first, then exact-model, API-level,
                        // device-name and model-prefix tests. The || chain stops at the first true
                        // term, so the later tests run only when the earlier ones fail.
                        boolean failsWhenVideoBound = VideoBoundCaptureDevices.inFirstList()
                                || VideoBoundCaptureDevices.inSecondList()
                                || VideoBoundCaptureDevices.inFourthList()
                                || VideoBoundCaptureDevices.inThirdList()
                                || ("pixel 4 xl".equalsIgnoreCase(currentModel) && Build.VERSION.SDK_INT == 29)
                                || ((maker.equalsIgnoreCase("Motorola") || Build.BRAND.equalsIgnoreCase("Motorola"))
                                        && "moto e13".equalsIgnoreCase(currentModel))
                                || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                        && ("gta8".equalsIgnoreCase(Build.DEVICE) || "gta8wifi".equalsIgnoreCase(Build.DEVICE)))
                                || ((maker.equalsIgnoreCase("Samsung") || Build.BRAND.equalsIgnoreCase("Samsung"))
                                        && StringsKt.startsWith(currentModel, "SM-A536", false))
                                || VideoCaptureDevices.isAffected();
                        if (toggles.shouldEnable(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.class, failsWhenVideoBound)) {
                            quirkList.add(new ImageCaptureFailedWhenVideoCaptureIsBoundQuirk());
                        }
                        boolean temporalNoise = false;
                        // Only the front camera of one exact model matches, with the model
                        // compared ignoring case.
                        if ("Pixel 8".equalsIgnoreCase(currentModel)) {
                            Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                            temporalNoise = facing != null && facing.intValue() == 0;
                        }
                        if (toggles.shouldEnable(TemporalNoiseQuirk.class, temporalNoise)) {
                            quirkList.add(new TemporalNoiseQuirk());
                        }
                        Set snapshotModels = ImageCaptureFailedForVideoSnapshotQuirk.a;
                        // Shares VideoCaptureDevices.isAffected() with the video-bound check
                        // above, so a device it flags gets both quirks unless the toggles say
                        // otherwise.
                        boolean snapshotFails = snapshotModels.contains(currentModel.toLowerCase(Locale.ROOT))
                                || VideoCaptureDevices.isAffected()
                                || ((maker.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Huawei"))
                                        && "FIG-LX1".equalsIgnoreCase(currentModel));
                        if (toggles.shouldEnable(ImageCaptureFailedForVideoSnapshotQuirk.class, snapshotFails)) {
                            quirkList.add(new ImageCaptureFailedForVideoSnapshotQuirk());
                        }
                        if (toggles.shouldEnable(AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk.class, TemplateRecordDevices.isAffected())) {
                            quirkList.add(new AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk());
                        }
                        // The first matching model prefix decides.
                        List ultraWideModels = UltraWideFlashCaptureUnderexposureQuirk.a;
                        boolean ultraWideUnderexposure = false;
                        // The same first-prefix rule as the flash check, but against the
                        // lower-cased model and only for back cameras. The empty check skips the
                        // iterator when there are no prefixes.
                        if (!ultraWideModels.isEmpty()) {
                            Iterator modelIterator = ultraWideModels.iterator();
                            while (modelIterator.hasNext()) {
                                String prefix = (String) modelIterator.next();
                                if (StringsKt.startsWith(Build.MODEL.toLowerCase(Locale.ROOT), prefix, false)) {
                                    Integer facing = (Integer) ((CameraPropertiesImpl) properties).get(CameraCharacteristics.LENS_FACING);
                                    ultraWideUnderexposure = facing != null && facing.intValue() == 1;
                                    break;
                                }
                            }
                        }
                        if (toggles.shouldEnable(UltraWideFlashCaptureUnderexposureQuirk.class, ultraWideUnderexposure)) {
                            quirkList.add(new UltraWideFlashCaptureUnderexposureQuirk());
                        }
                        // The finished list is wrapped once and its description is logged at debug
                        // level before returning; the list order follows the order of the checks
                        // above.
                        QuirkSet quirkSet = new QuirkSet(quirkList);
                        SurfaceLog.debug("CameraQuirks", "camera2 CameraQuirks = ".concat(QuirkSet.describe(quirkSet)));
                        return quirkSet;
                    }
                    // Reached only when the context has no camera metadata. The error is logged if
                    // error logging is on, and an empty QuirkSet is returned, so callers still get
                    // a usable set.
                    if (SurfaceLog.isErrorLoggable()) {
                        Log.e("CXCP", "Failed to enable quirks: camera metadata injection failed");
                    }
                    return new QuirkSet(quirkList);
                }
            case 10:
                // Each call asks the module's provider again; whether that returns a shared
                // component depends on the provider.
                return (SessionComponent) ((ComponentModule) this.X).componentProvider.get();
            case 11:
                // Answers whether the quirk set held in the source's X field contains the
                // ultra-wide flash quirk, boxed as a Boolean. It relies on that field being a
                // QuirkContext.
                return ((QuirkContext) ((io.flutter.plugin.editing.a_2) this.X).X).getQuirks()
                        .contains(UltraWideFlashCaptureUnderexposureQuirk.class);
            case 12:
                return (SessionController) ((SessionComponent) this.X).controllerProvider.get();
            case 13:
                {
                    Context context = (VpnService) this.X;
                    // Uses the class-based getSystemService overload on the service's own context;
                    // the next branch does the same through a monitor's stored context.
                    return (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
                }
            case 14:
                return (ConnectivityManager) ((NetworkMonitor) this.X).context.getSystemService(ConnectivityManager.class);
            case 15:
                {
                    ServiceNotifier notifier = (ServiceNotifier) this.X;
                    // The content intent targets a fixed launch component and is wrapped by
                    // PendingIntents.create, so tapping the notification opens that component.
                    Intent intent = new Intent().setComponent(Components.launchComponent);
                    Context context = notifier.context;
                    // Builds, but does not post, the ongoing low-priority notification for the
                    // running service; the second argument is its fixed channel id. The caller
                    // owns showing it.
                    NotificationBuilder builder = new NotificationBuilder(context, "Shadowrocket");
                    builder.notification.icon = R.drawable.ic_service;
                    // The app name is passed through limitText before it becomes the title.
                    builder.contentTitle = NotificationBuilder.limitText(context.getString(R.string.app_name));
                    builder.contentIntent = PendingIntents.create(intent);
                    builder.priority = Notification.PRIORITY_LOW;
                    builder.category = Notification.CATEGORY_SERVICE;
                    // The ongoing-event flag keeps the notification from being dismissed like an
                    // ordinary one, matching the service category set above.
                    builder.setFlag(Notification.FLAG_ONGOING_EVENT);
                    // FOREGROUND_SERVICE_IMMEDIATE is only set on API 31 and above; older levels
                    // keep the default behaviour.
                    if (Build.VERSION.SDK_INT >= 31) {
                        builder.foregroundServiceBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE;
                    }
                    builder.localOnly = true;
                    // Only-alert-once is set so later updates to the same notification do not
                    // alert again.
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
                    return builder;
                }
            case 16:
                return (CameraController) ((CameraComponent) this.X).controllerProvider.get();
            case 17:
                // Delegates to another supplier and casts its result to Handler, so the inner
                // supplier must produce one.
                return (Handler) ((ValueSupplier) this.X).get();
            default:
                // Reached by every kind not matched above; the source must be an ExecutorSource
                // whose provide() result is returned as an Executor.
                return (Executor) ((ExecutorSource) this.X).provide();
        }
    }
}
