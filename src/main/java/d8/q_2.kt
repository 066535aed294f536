package d8

import kotlinx.coroutines.channels.ReceiveChannel

/** A failed receive: nothing was waiting, or the channel is closed, with or without a cause. */
object p_2

object q_2 {
  /** Receives without suspending: the element, null included, or [p_2] when the receive failed. */
  @JvmStatic fun m(channel: ReceiveChannel<*>): Any? = channel.tryReceive().let { if (it.isFailure) p_2 else it.getOrNull() }
}
