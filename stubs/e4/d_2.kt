// Stands in for the Play services telemetry feature table.
package e4

object d_2 {
  @JvmField val a = r3.c_2("client_telemetry", 1)
  @JvmField val b = arrayOf(a)
}
