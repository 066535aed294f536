// Stand-in for the system VPN manager: establishes the VPN interface as a file in [dir] named after the session.
package vpnhost

import android.net.IVpnManager
import android.os.ParcelFileDescriptor
import com.android.internal.net.VpnConfig
import java.io.File

class VpnManagerStandIn(private val dir: File) : IVpnManager.Default() {
  @JvmField @Volatile var established: VpnConfig? = null

  override fun establishVpn(config: VpnConfig?): ParcelFileDescriptor {
    established = config
    return ParcelFileDescriptor.open(File(dir, "tun-${config?.session}"), ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE)
  }
}
