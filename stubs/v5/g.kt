// Stands in for the Play services remote call that sends telemetry data to the service.
package v5

class g(@JvmField val data: u3.k_2?)
