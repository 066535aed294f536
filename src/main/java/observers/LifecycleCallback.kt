/*
 * LifecycleRegistry passes each event code to every registered callback. A kind 0 callback clears
 * its owner's registry on ON_DESTROY (5). Observers live in a copy-on-write list, so duplicates
 * are rejected and dispatch tolerates concurrent registration.
 */
package observers

import java.util.concurrent.CopyOnWriteArrayList
import registry.RegistryOwner

class LifecycleCallback(private val owner: Any, private val kind: Int) {
    fun onEvent(event: Int) {
        // kind 0: the owner's registry values end with it.
        if (kind == 0 && event == ON_DESTROY) (owner as RegistryOwner).registry.clear()
    }

    companion object {
        const val ON_DESTROY = 5
    }
}

class LifecycleRegistry {
    private val observers = CopyOnWriteArrayList<LifecycleCallback>()

    fun a(observer: LifecycleCallback) = observers.addIfAbsent(observer)

    fun dispatch(event: Int) = observers.forEach { it.onEvent(event) }
}
