package pigeon

import android.util.Log
import app.dispatch.ReplyCallback

/** Hands a ChannelError to a pigeon callback as a failure, logging it under the API's class name. */
object ChannelErrors {
  fun replyError(code: String, message: String, details: String, className: String, callback: ReplyCallback) =
    replyError(ChannelError(code, message, details), className, callback)

  fun replyError(error: ChannelError, className: String, callback: ReplyCallback) {
    Log.w("ChannelErrors", "$className: ${error.errorMessage}")
    callback.reply(Result.failure<Any?>(error))
  }
}
