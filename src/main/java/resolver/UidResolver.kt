package resolver

/** Finds which app owns a connection of the VPN [service]. */
class UidResolver(@JvmField val service: Any?)
