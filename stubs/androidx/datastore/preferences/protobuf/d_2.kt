// Stand-in for the pigeon helpers of webview_flutter: build a ChannelError and hand it to a callback as a failure.
package androidx.datastore.preferences.protobuf

import android.util.Log
import app.dispatch.ReplyCallback
import pigeon.ChannelError

object d_2 {
  @JvmStatic
  fun v(code: String, message: String, details: String): ChannelError = ChannelError(code, message, details)

  @JvmStatic
  fun w(code: String, message: String, details: String, name: String, callback: ReplyCallback) = s(v(code, message, details), name, callback)

  @JvmStatic
  fun s(error: ChannelError, name: String, callback: ReplyCallback) {
    Log.w("d_2", "$name: ${error.errorMessage}")
    callback.reply(Result.failure<Any?>(error))
  }
}
