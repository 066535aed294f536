// Stands in for the Play services Api client builder (kind 2: the telemetry service client).
package k4

class b_2(kind: Int)
