package messaging

import java.nio.ByteBuffer
import plugin.BinaryHandler

/** The binary messenger between the app and Dart: messages travel as bytes on a channel name. */
interface Messenger {
  fun send(channel: String, message: ByteBuffer?, callback: ResultCallback?)
  fun setMessageHandler(channel: String, handler: BinaryHandler?)
}

/** The binary reply to one message. */
fun interface ResultCallback {
  fun reply(reply: ByteBuffer?)
}
