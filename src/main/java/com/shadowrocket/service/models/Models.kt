package com.shadowrocket.service.models

/** What the service notification shows: the profile, the stop action's label. */
data class NotificationParams(val currentProfileName: String?, val stopText: String?, val onlyStatisticsProxy: Boolean)

/** Start options: [enable] runs the VPN service (with its interface), else the proxy-only service. */
class VpnOptions {
  @JvmField var enable = false
  /** The interface address "ip/prefix", its DNS server and MTU. */
  @JvmField var address = "172.19.0.1/30"
  @JvmField var dns = "172.19.0.2"
  @JvmField var mtu = 1500
}
