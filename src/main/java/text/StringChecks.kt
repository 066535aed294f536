package text

object StringChecks {
    @JvmStatic
    fun startsWith(s: String, prefix: String, ignoreCase: Boolean) = z7.l_2.c(s, prefix, ignoreCase)
}
