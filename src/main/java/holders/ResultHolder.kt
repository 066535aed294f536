/*
 * A mutable box that holds one nullable value in a plain Java field.
 */
package holders

class ResultHolder(@JvmField var value: Any?)
