package l5

import android.util.Log

/** Reports a failure in the log; the caller goes on. */
object c_2 {
    @JvmStatic fun l(message: String) { Log.e("Report", message) }
    @JvmStatic fun n(message: String) { Log.w("Report", message) }
}
