package g4

/** Calls [method] on Dart through [channel]. */
object ic {
  @JvmStatic
  fun c(channel: b3.c_2, method: String) = channel.g(method, null, null)
}
