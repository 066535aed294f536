package app.traffic

import android.net.TrafficStats
import android.os.Process
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/** Bytes this app (the tunnel) has sent and received. */
data class Stats(val sent: Long, val received: Long)

object TrafficMonitor {
  /** Sampled once a second; repeats are dropped. */
  val stats: Flow<Stats> = flow {
    val uid = Process.myUid()
    while (true) {
      emit(Stats(TrafficStats.getUidTxBytes(uid), TrafficStats.getUidRxBytes(uid)))
      delay(1000L)
    }
  }.distinctUntilChanged()
}
