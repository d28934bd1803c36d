/*
 * Maps a channel reply to a ReplyCallback result; the kind argument is not kept.
 */
package apps

import app.dispatch.ReplyCallback
import messaging.MessageReply
import pigeon.ChannelError
import pigeon.ChannelErrors

/** Turns a JavaScriptChannel.postMessage reply into a result for [callback]: Unit, or a ChannelError failure. */
class ReplyAdapter(private val callback: ReplyCallback, kind: Int) : MessageReply {
  override fun handleReply(reply: Any?) {
    // A reply that is not a list is reported as a failed connection.
    if (reply !is List<*>) {
      ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage'.", "", "JavaScriptChannel", callback)
    } else if (reply.size > 1) {
      ChannelErrors.replyError(ChannelError(reply[0] as String, reply[1] as String, reply[2] as String?), "JavaScriptChannel", callback)
    } else {
      // An empty or one-item list is success, reported as Unit.
      callback.reply(Unit)
    }
  }
}
