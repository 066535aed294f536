package u6

/** A plugin's method-call handler. */
fun interface m_2 {
  fun j(call: q0.a_2, result: p5.j_2)
}
