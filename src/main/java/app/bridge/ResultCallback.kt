package app.bridge

/** Takes the answer to a Dart method call. */
fun interface ResultCallback {
  fun success(result: Any?)
}
