/*
 * A single-method interface that returns one untyped value, possibly null, on demand.
 */
package functions

fun interface ValueSupplier {
    fun get(): Any?
}
