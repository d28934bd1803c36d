/*
 * Parses Range and RTP-Info header values into a start time in milliseconds and per-track timings.
 */
package app.dispatch

import android.net.Uri
import collect.FixedList
import java.util.regex.Pattern
import media.MalformedMessageException

/** The start of a Range header in milliseconds. */
class PlaybackRange(val start: Long) {
  companion object {
    val DEFAULT = PlaybackRange(0)
    /**
     * The end time is optional and not kept.
     */
    private val NPT = Pattern.compile("npt=([.\\d]+|now)-([.\\d]+)?")

    fun parse(value: String): PlaybackRange {
      val m = NPT.matcher(value)
      if (!m.matches()) throw MalformedMessageException.create("Invalid Range $value", null)
      val start = m.group(1)!!
      // "now" counts as 0; e.g. npt=12.5- gives 12500.
      return PlaybackRange(if (start == "now") 0 else (start.toDouble() * 1000).toLong())
    }
  }
}

class TrackTiming(val uri: Uri, val sequence: Int, val rtpTime: Long)

object RtpInfoParser {
  /** Parses "url=...;seq=...;rtptime=..." entries separated by commas. */
  fun parse(base: Uri, value: String): FixedList<TrackTiming> = FixedList.copyOf(value.split(",").map { track ->
    val fields = track.split(";").associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
    // Each entry needs a url field; one missing url fails the whole header.
    val url = fields["url"] ?: throw MalformedMessageException.create("Invalid RTP-Info $value", null)
    // The url is resolved against base; a missing seq or rtptime becomes -1.
    TrackTiming(RtspParsing.resolveUri(base, url), fields["seq"]?.toInt() ?: -1, fields["rtptime"]?.toLong() ?: -1L)
  })
}
