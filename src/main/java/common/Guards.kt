package common

import android.os.Looper

object Guards {
  /** The caller must be on the main thread. */
  @JvmStatic
  fun check() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }
  }
}
