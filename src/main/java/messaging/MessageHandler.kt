package messaging

import app.dispatch.ReplyCallback

interface MessageHandler {
  fun onMethodCall(message: Any?, callback: ReplyCallback)
}
