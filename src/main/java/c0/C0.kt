package c0

import i0.d2_2

data class s_2(val a: String, val b: String?, val c: Int?)

/** A stream spec with its session config [o]. */
class j2_2(@JvmField val o: d2_2)

class n_2(message: String) : Exception(message)
