package messaging

interface MessageReply {
  fun handleReply(reply: Any?)
}
