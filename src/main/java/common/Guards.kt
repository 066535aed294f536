package common

object Guards {
  /** Reached only in a state the caller cannot be in. */
  @JvmStatic
  fun check() {
    throw IllegalStateException("Check failed.")
  }
}
