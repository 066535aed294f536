package z7

object d_2 {
    @JvmStatic fun h(s: String): Boolean = s.isBlank()
}

object l_2 {
    @JvmStatic fun c(s: String, prefix: String, ignoreCase: Boolean): Boolean = s.startsWith(prefix, ignoreCase)
}
