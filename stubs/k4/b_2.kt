// Stands in for the Play services Api client builder; kind picks the client it builds.
package k4

class b_2(@JvmField val kind: Int)
