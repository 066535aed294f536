package com.shadowrocket.models

import com.shadowrocket.service.models.VpnOptions

/** The Dart side's app state (stored by Flutter as JSON under "flutter.sharedState"). */
class SharedState {
  @JvmField var setupParams: Any? = null
  @JvmField var vpnOptions: VpnOptions? = null
  @JvmField var currentProfileName: String? = null
  @JvmField var stopText: String? = null
  @JvmField var onlyStatisticsProxy = false
}
