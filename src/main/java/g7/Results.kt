package g7

/** A failed outcome. */
class g(@JvmField val exception: Throwable)

object h_2 {
    @JvmStatic fun a(outcome: Any?): Throwable? = (outcome as? g)?.exception
}
