// Stands in for the Play services availability singleton.
package availability

class ApiAvailability {
  companion object {
    @JvmField val instance = ApiAvailability()
  }
}
