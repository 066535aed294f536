/*
 * Holds one mutable value of any type, null included, which callers may replace at any time.
 */
package session

class ValueHolder(@JvmField var value: Any?)
