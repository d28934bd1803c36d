/*
 * IOException types for RTSP errors, built from a message or a cause; TransportFailure takes a
 * message only.
 */
package app.dispatch

import java.io.IOException

open class RtspFailure : IOException {
  constructor(message: String) : super(message)
  constructor(cause: Throwable) : super(cause)
}

class TransportFailure(message: String) : RtspFailure(message)
