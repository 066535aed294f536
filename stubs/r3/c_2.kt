// Stands in for the Play services Feature (name and version).
package r3

class c_2(@JvmField val name: String, @JvmField val version: Long)
