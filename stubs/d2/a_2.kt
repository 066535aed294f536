// Stands in for the Play services TaskApiCall builder and the call it builds.
package d2

class a_2 {
  @JvmField var b = 0
  @JvmField var e: Array<r3.c_2>? = null
  @JvmField var c = true
  @JvmField var d: v5.g? = null

  fun a() = Call(b, e, c, d)

  class Call(@JvmField val methodKey: Int, @JvmField val features: Array<r3.c_2>?, @JvmField val autoResolve: Boolean, @JvmField val remote: v5.g?)
}
