package f3

import kotlinx.coroutines.channels.ReceiveChannel

/** Pruning processing queue: items arriving on [a0] are batched in [b0] and handed to the processor [W]. */
class a_2(@JvmField val W: (ArrayDeque<Any?>) -> Unit, @JvmField val a0: ReceiveChannel<Any?>) {
    @JvmField val b0 = ArrayDeque<Any?>()
}
