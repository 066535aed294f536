package p5

/** The result of a method call: d success, a error, b not implemented. */
interface j_2 {
  fun d(result: Any?)
  fun a(code: String, message: String?, details: Any?)
  fun b()
}
