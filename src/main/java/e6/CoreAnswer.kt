package e6

import android.os.Handler
import android.os.Looper
import com.shadowrocket.core.CoreCallback

/** Kind 3: answers a Dart call with the core's result, on the main looper. */
class t_2(private val result: p5.j_2, @JvmField val kind: Int) {
  fun answer(value: String) {
    Handler(Looper.getMainLooper()).post { result.d(value) }
  }
}

/** Kind 5: the core callback of a command, handed to [t_2]. */
class h_2(private val target: t_2, @JvmField val kind: Int) : CoreCallback {
  override fun onResult(result: String) = target.answer(result)
}
