/*
 * Drives an RtspClient target, and each method fails its cast on any other target. deliver keeps
 * the described value, queues its other value's SdpMedia list as pending tracks and starts SETUP
 * through continueSetup. acknowledge sets the client state to 1.
 */
package callback

import app.dispatch.RtspClient
import app.dispatch.SdpMedia
import common.ValueBox

class CallbackHolder(@JvmField val target: Any?) {
  /** The headers and session description of the last DESCRIBE answer. */
  var described: ValueBox? = null

  fun deliver(description: ValueBox) {
    described = description
    val client = target as RtspClient
    @Suppress("UNCHECKED_CAST")
    client.pendingTracks.addAll(description.other as List<SdpMedia>)
    client.continueSetup()
  }

  fun acknowledge() {
    (target as RtspClient).state = 1
  }
}
