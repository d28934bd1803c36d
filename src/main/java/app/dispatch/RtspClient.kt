/*
 * Keeps one RTSP session's state and sends its requests. Tracks queued in pendingTracks are set up
 * one at a time through continueSetup, which sends PLAY once the queue is empty. RequestSender
 * gives each request the next CSeq and adds an Authorization header when both authInfo and
 * credentials are set. It then records the request in pendingRequests under its CSeq and writes it
 * through the client's MessageWriter. Each KeepAliveTask run sends OPTIONS through the same sender
 * and reposts itself on the main looper.
 */
package app.dispatch

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import collect.FixedMap
import java.util.Locale
import mediautil.MediaUtil

fun interface SessionListener {
  fun onError(message: String, cause: Throwable?)
}

fun interface PlaybackListener {
  /** [startUs] is the server's start position; [tracks] the [TrackTiming]s of RTP-Info. */
  fun onPlaybackStarted(startUs: Long, tracks: List<Any?>)
}

class RtspClient(
  var uri: Uri,
  val userAgent: String,
  val channel: MessageWriter,
  val sessionListener: SessionListener,
  val playbackListener: PlaybackListener,
  /** First local RTP port asked for in SETUP; each track takes two. */
  private var rtpPort: Int
) {
  val sender = RequestSender(this)
  val pendingRequests = SparseArray<PendingRequest>()
  val pendingTracks = ArrayDeque<SdpMedia>()
  var keepAlive: KeepAliveTask? = null
  var sessionId: String? = null
  /**
   * Defaults to 60 seconds, the same fallback parseSessionHeader uses when no timeout is given.
   */
  var sessionTimeoutMs = 60000L
  var state = 0
  /**
   * Null unless the uri's user info holds a colon.
   */
  var credentials = RtspParsing.parseUserInfo(uri)
  var authRetried = false
  var authInfo: AuthInfo? = null
  /**
   * Start position for the Range of the next PLAY; continueSetup treats negative values as 0.
   */
  var pendingSeekPosition = MediaUtil.TIME_UNSET

  /** Sends SETUP for the next track, or PLAY once all tracks are set up. */
  fun continueSetup() {
    // Tracks are taken in the order they were queued; an empty queue gives null.
    val track = pendingTracks.removeFirstOrNull()
    if (track == null) {
      // Divides by 1e6 and prints three decimals with a US locale, so the decimal mark is a dot;
      // e.g. 2500000 gives npt=2.500-.
      val range = String.format(Locale.US, "npt=%.3f-", maxOf(pendingSeekPosition, 0L) / 1e6)
      // Method code 6 is PLAY in RtspParsing's method list.
      sender.send(sender.buildRequest(6, sessionId, FixedMap.create(1, arrayOf("Range", range), null), uri))
    } else {
      // e.g. rtpPort 5000 asks for 5000-5001 and leaves 5002 for the next track.
      val transport = "RTP/AVP;unicast;client_port=$rtpPort-${rtpPort + 1}"
      rtpPort += 2
      // Without a control attribute "*" is used, which resolveUri turns into the session uri
      // itself.
      val trackUri = RtspParsing.resolveUri(uri, track.attributes["control"] ?: "*")
      // Method code 10 is SETUP.
      sender.send(sender.buildRequest(10, sessionId, FixedMap.create(1, arrayOf("Transport", transport), null), trackUri))
    }
  }

  companion object {
    fun dispatchError(client: RtspClient, failure: RtspFailure) {
      // A failure without a message is reported with an empty string.
      client.sessionListener.onError(failure.message ?: "", failure)
    }
  }
}

/**
 * Keeps the extra headers beside the built ones so resendLast can rebuild the request from them.
 */
class PendingRequest(val uri: Uri, val method: Int, val headers: RtspHeaders, val extraHeaders: FixedMap<Any, Any>)

class RequestSender(val client: RtspClient) {
  /** The CSeq of the next request. */
  var nextCseq = 0
  /**
   * The request most recently passed to send, read by resendLast.
   */
  private var last: PendingRequest? = null

  fun buildRequest(method: Int, sessionId: String?, headers: FixedMap<Any, Any>, uri: Uri): PendingRequest {
    // Post-increment: the first request gets CSeq 0, and each build takes the next number even if
    // the request is never sent.
    val builder = HeaderBuilder(nextCseq++, client.userAgent, sessionId)
    val auth = client.authInfo
    val credentials = client.credentials
    if (auth != null && credentials != null) {
      // Computed per request, since a Digest value hashes the method and uri.
      builder.add("Authorization", auth.authorization(credentials, method, uri))
    }
    // Keys and values must be strings, or the casts throw.
    for (name in headers.keys) builder.add(name as String, headers[name] as String)
    return PendingRequest(uri, method, RtspHeaders(builder), headers)
  }

  fun send(request: PendingRequest) {
    // Keyed by the CSeq value parsed back to an int; put replaces any earlier request with that
    // key.
    client.pendingRequests.put(request.headers.value("CSeq")!!.toInt(), request)
    last = request
    val lines = arrayListOf("${RtspParsing.methodName(request.method)} ${request.uri} RTSP/1.0")
    val headers = request.headers.multimap
    // Headers keep builder order, so CSeq, User-Agent and Session come first, and a name with
    // several values gives one line per value.
    for (name in headers.map.keys) headers.valuesOf(name).forEach { lines.add("$name: $it") }
    // Two empty entries make the joined text end in CRLF CRLF, the blank line that closes the
    // header block.
    lines.add("")
    lines.add("")
    client.channel.write(lines)
  }

  fun resendLast() {
    // Throws if nothing has been sent yet.
    val request = last!!
    // Rebuilt rather than resent, so it gets a fresh CSeq and the current session id and authInfo.
    send(buildRequest(request.method, client.sessionId, request.extraHeaders, request.uri))
  }
}

/** Sends OPTIONS every [periodMs] to keep the session alive. */
class KeepAliveTask(private val client: RtspClient, private val periodMs: Long) : Runnable {
  var scheduled = false
  /**
   * Each run reposts itself here, so after the first run OPTIONS goes out every periodMs on the
   * main thread.
   */
  val handler = Handler(Looper.getMainLooper())

  override fun run() {
    val sender = client.sender
    // Method code 4 is OPTIONS; the empty map adds nothing beyond CSeq, User-Agent and Session.
    sender.send(sender.buildRequest(4, client.sessionId, FixedMap(emptyMap()), client.uri))
    handler.postDelayed(this, periodMs)
  }
}
