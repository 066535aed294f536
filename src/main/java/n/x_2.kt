package n

object x_2 {
    @JvmStatic fun D(a: String, b: String, c: String): String = a + b + c
}
