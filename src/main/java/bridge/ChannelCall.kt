package bridge

import channel.Messenger
import channel.Reply
import messaging.MessageReply
import pigeon.MessageCodec

/** A message channel: encodes with [codec], sends through [messenger], decodes the reply. The task queue is not used. */
class ChannelCall(
  private val messenger: Messenger,
  private val name: String,
  private val codec: MessageCodec,
  taskQueue: Any?
) {
  fun send(message: Any?, reply: MessageReply?) {
    // A null handler sends with no reply callback, and nothing is decoded.
    messenger.send(name, codec.encode(message), reply?.let {
      object : Reply {
        /**
         * Reply bytes, possibly null, are decoded with the same codec before the handler sees
         * them.
         */
        override fun success(reply: Any?) = it.handleReply(codec.decode(reply as ByteArray?))
      }
    })
  }
}
