package stubs

import android.util.Log
import app.dispatch.ReplyCallback

/** The callback of a host-to-Dart call whose answer the caller does not use: failures are logged. */
class ReplyStub(private val kind: Int) : ReplyCallback {
  override fun reply(reply: Any?) {
    if (reply is Result<*> && reply.isFailure) Log.w("ReplyStub", "Call $kind failed", reply.exceptionOrNull())
  }
}
