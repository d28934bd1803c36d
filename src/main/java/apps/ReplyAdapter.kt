package apps

import androidx.datastore.preferences.protobuf.d_2
import app.dispatch.ReplyCallback
import messaging.MessageReply

/** Turns a JavaScriptChannel.postMessage reply into a result for [callback]: Unit, or a ChannelError failure. */
class ReplyAdapter(private val callback: ReplyCallback, kind: Int) : MessageReply {
  override fun handleReply(reply: Any?) {
    if (reply !is List<*>) {
      d_2.w("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage'.", "", "JavaScriptChannel", callback)
    } else if (reply.size > 1) {
      d_2.s(pigeon.ChannelError(reply[0] as String, reply[1] as String, reply[2] as String?), "JavaScriptChannel", callback)
    } else {
      callback.reply(Unit)
    }
  }
}
