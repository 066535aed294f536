package app.options

import com.shadowrocket.service.models.VpnOptions

/** The options the service being bound or started runs with. */
object OptionsHolder {
  @Volatile
  var options: VpnOptions? = null
}
