package text

object StringChecks {
    @JvmStatic
    fun startsWith(s: String, prefix: String, ignoreCase: Boolean) = s.startsWith(prefix, ignoreCase)
}
