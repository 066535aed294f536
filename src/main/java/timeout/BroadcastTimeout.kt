package timeout

import android.content.BroadcastReceiver
import java.util.concurrent.atomic.AtomicBoolean

/** Finishes a broadcast whose work is still running when its time is up, unless it was finished already. */
class BroadcastTimeout(private val finished: AtomicBoolean, private val pendingResult: BroadcastReceiver.PendingResult) : Runnable {
  override fun run() {
    if (finished.compareAndSet(false, true)) pendingResult.finish()
  }
}
