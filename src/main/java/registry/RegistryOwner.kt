/*
 * Each implementer exposes a string-keyed mutable map that callers may both read and change.
 */
package registry

interface RegistryOwner {
    val registry: MutableMap<String, Any>
}
