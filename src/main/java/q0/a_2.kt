package q0

/** A method call (X the method name, Y the arguments). */
class a_2 {
  @JvmField val X: Any?
  @JvmField val Y: Any?

  constructor(method: String, arguments: Any?) {
    X = method
    Y = arguments
  }

  /** The Play-services Api descriptor: X its name, Y its client builder. */
  constructor(name: String, builder: k4.b_2, key: o6.d_2) : this(name, builder)
}
