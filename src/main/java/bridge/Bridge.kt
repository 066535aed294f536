package bridge

import app.channel.PlatformChannelHandler

interface EmitTransform {
  suspend fun invoke(value: Any?): Any?
}

/** Points a channel callback back at a kind-27 handler. */
class HandlerAdapter(@JvmField val handler: PlatformChannelHandler)
