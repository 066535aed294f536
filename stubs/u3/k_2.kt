// Stands in for Play services TelemetryData (k_2) and TelemetryLoggingOptions (l_2, b = api name).
package u3

class k_2

class l_2(@JvmField val b: String?) : s3.b_2
