package channel

/** The engine side of a message channel: sends an encoded message and hands the encoded reply to [reply]. */
interface Messenger {
  /**
   * reply is null when no answer is wanted; ChannelCall passes null for a null handler.
   */
  fun send(channel: String, message: ByteArray, reply: Reply?)
}
