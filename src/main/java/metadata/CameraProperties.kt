/*
 * Checks whether a camera reports the LEGACY hardware level. It works only with
 * CameraPropertiesImpl instances; any other implementation fails the cast.
 */
package metadata

import android.hardware.camera2.CameraCharacteristics
import metadataimpl.CameraPropertiesImpl

interface CameraProperties

object MetadataChecks {
    @JvmStatic
    fun isLegacyHardware(properties: CameraProperties) =
        (properties as CameraPropertiesImpl).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
}
