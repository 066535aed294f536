package app.channel

/** Keeps a socket of the core out of the VPN. */
fun interface SocketProtector {
  fun protectSocket(fd: Int): Boolean
}
