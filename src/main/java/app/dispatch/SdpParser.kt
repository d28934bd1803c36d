/*
 * Splits a session description into its media sections. Each a= line goes to the latest m=
 * section, and lines of other types are skipped.
 */
package app.dispatch

import java.util.regex.Pattern
import media.MalformedMessageException

/** One medium of a session description: its m= line and its a= attributes. */
class SdpMedia(val line: String) {
  val attributes = HashMap<String, String>()
}

object SdpParser {
  private val LINE = Pattern.compile("([a-z])=\\s?(.*)")

  fun parse(body: String): List<SdpMedia> {
    val media = ArrayList<SdpMedia>()
    // Accepts LF or CRLF line ends and skips empty lines.
    for (line in body.split(Regex("\r?\n"))) {
      if (line.isEmpty()) continue
      val m = LINE.matcher(line)
      // Any other line that is not a letter, '=' and a value fails the whole parse.
      if (!m.matches()) throw MalformedMessageException.create("Malformed SDP line: $line", null)
      val value = m.group(2)!!
      // a= lines before the first m= line have no section and are dropped; "control:track1" stores
      // control as track1, and a flag with no colon stores an empty value.
      when (m.group(1)) {
        "m" -> media.add(SdpMedia(value))
        "a" -> media.lastOrNull()?.attributes?.put(value.substringBefore(':'), value.substringAfter(':', ""))
      }
    }
    return media
  }
}
