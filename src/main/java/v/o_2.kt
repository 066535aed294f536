package v

/** A present pipe: [a] is its camera id. */
class o_2(@JvmField val a: String)
