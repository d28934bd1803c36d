package app.dispatch

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import callback.CallbackHolder
import collect.FixedList
import collect.FixedMap
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RtspTest {
  private val out = ByteArrayOutputStream()
  private val errors = ArrayList<Pair<String, Throwable?>>()
  private var started: Pair<Long, List<Any?>>? = null
  private val base = "rtsp://127.0.0.1/cam"

  private fun client(uri: String = base) = RtspClient(Uri.parse(uri), "ua", MessageWriter(out),
    { m, e -> errors.add(m to e) }, { start, tracks -> started = start to tracks }, 5000)

  private fun send(c: RtspClient, method: Int, vararg headers: String) =
    c.sender.send(c.sender.buildRequest(method, c.sessionId, FixedMap.create(headers.size / 2, arrayOf(*headers), null), c.uri))

  private fun answer(h: CallbackHolder, vararg lines: String) = DispatchTask(h, FixedList.copyOf(lines.toList()), 0).run()

  private fun written(): String = out.toString().also { out.reset() }

  @Test
  fun setsUpAndPlaysTheDescribedSession() {
    val c = client()
    val h = CallbackHolder(c)
    send(c, 4)
    assertEquals("OPTIONS $base RTSP/1.0\r\nCSeq: 0\r\nUser-Agent: ua\r\n\r\n", written())
    answer(h, "RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE", "")
    assertEquals("DESCRIBE $base RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\nAccept: application/sdp\r\n\r\n", written())

    answer(h, "RTSP/1.0 200 OK", "CSeq: 1", "content-type: application/sdp", "", "v=0", "m=video 0 RTP/AVP 96", "a=control:track1")
    assertEquals("application/sdp", (h.described!!.value as RtspHeaders).value("Content-Type"))
    assertEquals("video 0 RTP/AVP 96", (h.described!!.other as List<*>).map { (it as SdpMedia).line }.single())
    assertEquals("SETUP $base/track1 RTSP/1.0\r\nCSeq: 2\r\nUser-Agent: ua\r\nTransport: RTP/AVP;unicast;client_port=5000-5001\r\n\r\n", written())

    answer(h, "RTSP/1.0 200 OK", "CSeq: 2", "Session: 1234;timeout=60", "Transport: RTP/AVP;unicast;client_port=5000-5001", "")
    assertEquals(Triple(1, "1234", 60000L), Triple(c.state, c.sessionId, c.sessionTimeoutMs))
    assertEquals("PLAY $base RTSP/1.0\r\nCSeq: 3\r\nUser-Agent: ua\r\nSession: 1234\r\nRange: npt=0.000-\r\n\r\n", written())

    answer(h, "RTSP/1.0 200 OK", "CSeq: 3", "Range: npt=1.500-", "RTP-Info: url=$base/track1;seq=45102;rtptime=9000", "")
    assertEquals(2, c.state)
    assertEquals(1500000L, started!!.first)
    val track = started!!.second.single() as TrackTiming
    assertEquals(Triple("$base/track1", 45102, 9000L), Triple(track.uri.toString(), track.sequence, track.rtpTime))
    val looper = shadowOf(Looper.getMainLooper())
    val due = Duration.ofMillis(SystemClock.uptimeMillis() + 30000)
    assertEquals(due to due, looper.nextScheduledTaskTime to looper.lastScheduledTaskTime)
    looper.idleFor(Duration.ofSeconds(30))
    assertEquals("OPTIONS $base RTSP/1.0\r\nCSeq: 4\r\nUser-Agent: ua\r\nSession: 1234\r\n\r\n", written())

    send(c, 5)
    answer(h, "RTSP/1.0 200 OK", "CSeq: 5", "")
    assertEquals(1, c.state)
  }

  @Test
  fun optionsWithoutDescribeIsAnError() {
    val c = client()
    val h = CallbackHolder(c)
    send(c, 4)
    send(c, 4)
    written()
    answer(h, "RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, SETUP, PLAY", "")
    assertEquals(listOf("DESCRIBE not supported." to null), errors)
    assertEquals("", written())
    answer(h, "RTSP/1.0 200 OK", "CSeq: 1", "")
    assertTrue(written().startsWith("DESCRIBE $base RTSP/1.0\r\nCSeq: 2\r\n"))
  }

  @Test
  fun answersAuthenticationChallengesOnce() {
    val c = client("rtsp://user:pass@127.0.0.1/cam")
    val basic = "WWW-Authenticate: Basic realm=\"cam\""
    send(c, 2)
    written()
    answer(CallbackHolder(c), "RTSP/1.0 401 Unauthorized", "CSeq: 0", basic, "")
    assertEquals("DESCRIBE ${c.uri} RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\nAuthorization: Basic dXNlcjpwYXNz\r\n\r\n", written())
    answer(CallbackHolder(c), "RTSP/1.0 401 Unauthorized", "CSeq: 1", basic, "")
    assertEquals("DESCRIBE 401", (errors.single().second as RtspFailure).message)
    assertEquals("", written())

    val d = client("rtsp://user:pass@127.0.0.1/cam")
    send(d, 2)
    written()
    answer(CallbackHolder(d), "RTSP/1.0 401 Unauthorized", "CSeq: 0", basic, "WWW-Authenticate: Digest realm=\"cam\", nonce=\"ab1\", opaque=\"xy\"", "")
    val md5 = { t: String -> MessageDigest.getInstance("MD5").digest(t.toByteArray()).joinToString("") { "%02x".format(it) } }
    val response = md5(md5("user:cam:pass") + ":ab1:" + md5("DESCRIBE:${d.uri}"))
    assertTrue(written().contains("\r\nAuthorization: Digest username=\"user\", realm=\"cam\", nonce=\"ab1\", " +
      "uri=\"${d.uri}\", response=\"$response\", opaque=\"xy\"\r\n"))
  }

  @Test
  fun handlesFailuresRedirectsAndStrayResponses() {
    val c = client()
    val h = CallbackHolder(c)
    send(c, 10, "Transport", "RTP/AVP;unicast;client_port=5000-5001")
    answer(h, "RTSP/1.0 461 Unsupported Transport", "CSeq: 0", "")
    assertTrue(errors.last().second is TransportFailure)
    send(c, 2)
    answer(h, "RTSP/1.0 404 Not Found", "CSeq: 1", "")
    assertEquals("DESCRIBE 404" to RtspFailure::class.java, errors.last().first to errors.last().second!!.javaClass)

    send(c, 2)
    written()
    answer(h, "RTSP/1.0 302 Moved Temporarily", "CSeq: 2", "Location: rtsp://u:p@127.0.0.1:9554/other", "")
    assertTrue(written().startsWith("DESCRIBE rtsp://u:p@127.0.0.1:9554/other RTSP/1.0\r\nCSeq: 3\r\n"))
    assertEquals("u", c.credentials!!.user)
    val d = client("rtsp://user:pass@127.0.0.1/cam")
    send(d, 2)
    answer(CallbackHolder(d), "RTSP/1.0 302 Found", "CSeq: 0", "Location: rtsp://127.0.0.1/moved", "")
    assertEquals("user", d.credentials!!.user)
    answer(CallbackHolder(d), "RTSP/1.0 302 Found", "CSeq: 1", "Location: rtsp://127.0.0.2/cam", "")
    written()
    answer(CallbackHolder(d), "RTSP/1.0 401 Unauthorized", "CSeq: 2", "WWW-Authenticate: Basic realm=\"cam\"", "")
    assertEquals("" to "DESCRIBE 401", written() to errors.last().first)

    answer(h, "RTSP/1.0 200 OK", "CSeq: 42", "")
    assertEquals("" to 3, written() to errors.size)
    assertThrows(IllegalArgumentException::class.java) { answer(h, "RTSP/1.0 200 OK", "CSeq: 3") }
  }

  @Test
  fun refusesRequestsFromTheServer() {
    val c = client()
    answer(CallbackHolder(c), "ANNOUNCE $base RTSP/1.0", "CSeq: 7", "Content-Type: application/sdp", "", "v=0")
    assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 7\r\nUser-Agent: ua\r\n\r\n", written())
    assertEquals(8, c.sender.nextCseq)
  }

  @Test
  fun writesPacketsAndDropsWriteFailures() {
    DispatchTask(MessageWriter(out), byteArrayOf(36, 0, 1, 2), 1).run()
    assertEquals(listOf<Byte>(36, 0, 1, 2), out.toByteArray().toList())
    val broken = object : OutputStream() { override fun write(b: Int) = throw java.io.IOException("closed") }
    DispatchTask(MessageWriter(broken), byteArrayOf(1), 1).run()
  }
}
