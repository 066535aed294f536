package v1

/** A DataStore state; [a] is its version. */
sealed class p0_2(@JvmField val a: Int)

/** Data read: value [b]. */
class c_2(@JvmField val b: Any?, version: Int) : p0_2(version)

/** The read failed with [b]. */
class i0_2(@JvmField val b: Throwable, version: Int) : p0_2(version)

/** Not read yet. */
object g0_2 : p0_2(-1)

/** Closed for good. */
object q0_2 : p0_2(Int.MAX_VALUE)
