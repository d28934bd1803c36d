/*
 * Joins message lines with the CRLF separator, then builds and runs a DispatchTask with this
 * writer and the resulting bytes.
 */
package app.dispatch

import java.io.OutputStream
import text.LineJoiner

class MessageWriter(val output: OutputStream) {
  fun write(lines: List<*>) {
    DispatchTask(this, LineJoiner(RtspParsing.LINE_SEPARATOR).join(lines).toByteArray(), 1).run()
  }
}
