package common

object Guards {
  /** A state the caller cannot be in. */
  @JvmStatic
  fun check(): Nothing = throw IllegalStateException("Check failed.")
}
