package renderer

import android.os.Handler
import app.runtime.SessionHolder
import common.ValueBox

/** A video renderer whose events go to [listener] on [handler]. */
class VideoRenderer(handler: Handler, listener: ValueBox) {
  val eventDispatcher = SessionHolder(handler, listener)
}
