// Stands in for the binder proxy of the Play services client telemetry service.
package app.telemetry

import android.os.IBinder
import android.os.IInterface

class TelemetryServiceProxy(private val remote: IBinder, descriptor: String, kind: Int) : IInterface {
  override fun asBinder(): IBinder = remote
}
