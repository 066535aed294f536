/*
 * Throws IllegalStateException with the given message, so fail never returns.
 */
package checks

object Checks {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
