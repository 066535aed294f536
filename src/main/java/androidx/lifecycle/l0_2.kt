package androidx.lifecycle

import observers.LifecycleRegistry
import registry.RegistryOwner

object l0_2 {
    /** The owner's keyed state, made once and kept in its registry until the owner is destroyed. */
    @JvmStatic
    fun a(owner: RegistryOwner): Any = owner.registry.getOrPut(l0_2::class.java.name) { HashMap<String, Any?>() }
}

/** An owner with a lifecycle (b) and a registry of values that live as long as it. */
class s_2 : RegistryOwner {
    override val registry = HashMap<String, Any>()
    private val lifecycle = LifecycleRegistry()

    fun b() = lifecycle
}
