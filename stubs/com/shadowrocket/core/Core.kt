// Stand-in for the native proxy core: answers calls and commands from their input and holds what the running service hands it.
package com.shadowrocket.core

import android.os.ParcelFileDescriptor
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONException
import org.json.JSONObject

/** How the core answers a call or a command. */
fun interface CoreCallback {
  fun onResult(result: String)
}

/** What the core calls back into the running VPN service. */
interface TunInterface {
  fun protect(socketFd: Int)

  fun resolverProcess(protocol: Int, source: String, target: String, uid: Int): String
}

object Core {
  /** The VPN interface the running service handed over, owned by the core until [stop] (none for the proxy-only service). */
  @JvmField @Volatile var tunnel: ParcelFileDescriptor? = null
  @JvmField @Volatile var tun: TunInterface? = null
  /** Where the core reports its events: (category, payload). */
  @JvmField @Volatile var events: ((Int, String) -> Unit)? = null
  @JvmField @Volatile var running = false

  /** Sets the core up: "" when options and params are JSON objects, else the parse error. */
  @JvmStatic
  fun call(options: String, params: String, callback: CoreCallback) {
    callback.onResult(
      try {
        JSONObject(options)
        JSONObject(params)
        ""
      } catch (e: JSONException) {
        e.message ?: e.toString()
      }
    )
  }

  @JvmStatic
  fun execute(command: String, callback: CoreCallback) {
    require(command.isNotBlank()) { "empty command" }
    callback.onResult(JSONObject().put("command", command.trim()).put("running", running).toString())
  }

  @JvmStatic
  fun start(tunnel: ParcelFileDescriptor?, tun: TunInterface?, events: (Int, String) -> Unit) {
    this.tunnel = tunnel
    this.tun = tun
    this.events = events
    running = true
  }

  @JvmStatic
  fun stop() {
    tunnel?.close()
    tunnel = null
    tun = null
    events = null
    running = false
  }

  /** Parses "host:port" and "[v6]:port". */
  @JvmStatic
  fun parseAddress(address: String): InetSocketAddress {
    val colon = address.lastIndexOf(':')
    val host = address.substring(0, colon).removePrefix("[").removeSuffix("]")
    return InetSocketAddress(InetAddress.getByName(host), address.substring(colon + 1).toInt())
  }
}
