/*
 * Maps the strings Dart sends for system UI overlays and bar icon brightness to enums. fromValue
 * scans the entries for an exact, case-sensitive match and throws NoSuchFieldException for any
 * other string.
 */
package system

enum class OverlayMode(val value: String) {
  TOP_OVERLAYS("SystemUiOverlay.top"),
  BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

  companion object {
    /**
     * For example, "SystemUiOverlay.left" matches no entry and throws, and the rejected text is
     * included in the message.
     */
    @JvmStatic
    @Throws(NoSuchFieldException::class)
    fun fromValue(value: String): OverlayMode =
      entries.firstOrNull { it.value == value } ?: throw NoSuchFieldException("No such SystemUiOverlay: $value")
  }
}

enum class StatusBarIconBrightness(val value: String) {
  DARK("Brightness.dark"),
  LIGHT("Brightness.light");

  companion object {
    @JvmStatic
    @Throws(NoSuchFieldException::class)
    fun fromValue(value: String): StatusBarIconBrightness =
      entries.firstOrNull { it.value == value } ?: throw NoSuchFieldException("No such Brightness: $value")
  }
}

/** A settings message sent to Dart, acknowledged by its generation [id]. */
class ConfigGeneration(@JvmField val id: Int)
