package w

import kotlinx.coroutines.CompletableDeferred

/** A value listener. */
open class e_2(private val onValue: (Any?) -> Unit) {
    fun y(value: Any?) = onValue(value)
}

class i1_2(onValue: (Any?) -> Unit) : e_2(onValue)

class x_2(@JvmField val e: List<i1_2>)

/** A resource released by [o]. */
class e2_2(private val resource: AutoCloseable) {
    fun o() = resource.close()
}

/** A pending waiter, completed by [a]. */
class q3_2 {
    @JvmField val result = CompletableDeferred<Any?>()

    fun a(value: Any?) = result.complete(value)
}

class c1(private val entries: Map<String, Any?>) {
    fun d(key: String) = entries[key]
}
