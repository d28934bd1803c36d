/*
 * Parses and formats RTSP protocol text. Methods are coded as 1-based positions in METHODS, so
 * methodName and parseMethod undo each other for known names. AuthInfo holds a parsed
 * WWW-Authenticate challenge and answers it with a Basic or Digest Authorization value for the
 * given credentials.
 */
package app.dispatch

import android.net.Uri
import java.security.MessageDigest
import java.util.Base64
import java.util.regex.Pattern
import media.MalformedMessageException

class Credentials(val user: String, val password: String)

class SessionHeader(val id: String, val timeoutMs: Long)

/** A WWW-Authenticate challenge; [scheme] 1 is Basic, 2 Digest. */
class AuthInfo(val scheme: Int, val realm: String, val nonce: String, val opaque: String) {
  fun authorization(credentials: Credentials, method: Int, uri: Uri): String {
    if (scheme == 1) {
      // Basic sends user:password encoded in Base64.
      return "Basic " + Base64.getEncoder().encodeToString("${credentials.user}:${credentials.password}".toByteArray())
    }
    // The Digest response is MD5 of HA1:nonce:HA2, where HA1 hashes user, realm and password and
    // HA2 hashes the method name and uri.
    val ha1 = md5("${credentials.user}:$realm:${credentials.password}")
    val ha2 = md5("${RtspParsing.methodName(method)}:$uri")
    val response = md5("$ha1:$nonce:$ha2")
    // Opaque is echoed only when the challenge had one.
    val opaquePart = if (opaque.isEmpty()) "" else ", opaque=\"$opaque\""
    return "Digest username=\"${credentials.user}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"$opaquePart"
  }

  /**
   * Lowercase hex, two digits per byte, so 32 characters.
   */
  private fun md5(text: String) =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

object RtspParsing {
  const val LINE_SEPARATOR = "\r\n"
  val STATUS_LINE: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)")
  val REQUEST_LINE: Pattern = Pattern.compile("([A-Z_]+) (.+) RTSP/1\\.0")
  /**
   * A session id, then an optional timeout in seconds after a semicolon.
   */
  private val SESSION = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?")
  /**
   * Only quoted key="value" parameters are picked up.
   */
  private val AUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"")
  private val METHODS = listOf(
    "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD",
    "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"
  )

  /**
   * e.g. 6 gives PLAY; 0 or anything above 12 throws IndexOutOfBoundsException.
   */
  fun methodName(method: Int): String = METHODS[method - 1]

  fun parseMethod(name: String): Int {
    val index = METHODS.indexOf(name)
    // Names must match exactly, in upper case; any other name throws IllegalArgumentException.
    require(index >= 0) { "Unknown method $name" }
    return index + 1
  }

  /**
   * e.g. "OPTIONS, PLAY" gives [4, 6]; null or blank gives an empty list.
   */
  fun parsePublicHeader(value: String?): List<Int> =
    if (value.isNullOrBlank()) emptyList() else value.split(",").map { parseMethod(it.trim()) }

  fun parseSessionHeader(value: String): SessionHeader {
    val m = SESSION.matcher(value)
    if (!m.matches()) throw MalformedMessageException.create("Invalid Session header $value", null)
    // e.g. "abc;timeout=30" gives id abc and 30000 ms; without a timeout it is 60000.
    return SessionHeader(m.group(1)!!, m.group(2)?.let { it.toLong() * 1000 } ?: 60000L)
  }

  fun parseAuthenticationHeader(value: String): AuthInfo {
    // The scheme is the text before the first space.
    val scheme = when (value.substringBefore(' ')) {
      "Basic" -> 1
      "Digest" -> 2
      else -> throw MalformedMessageException.create("Invalid WWW-Authenticate header $value", null)
    }
    val params = HashMap<String, String>()
    val m = AUTH_PARAM.matcher(value)
    // A parameter seen twice keeps its last value.
    while (m.find()) params[m.group(1)!!] = m.group(2)!!
    // Missing parameters become empty strings.
    return AuthInfo(scheme, params["realm"] ?: "", params["nonce"] ?: "", params["opaque"] ?: "")
  }

  fun parseUserInfo(uri: Uri): Credentials? {
    val info = uri.userInfo ?: return null
    // User info without a colon gives no credentials.
    if (!info.contains(':')) return null
    return Credentials(info.substringBefore(':'), info.substringAfter(':'))
  }

  /** [ref] as is when absolute, [base] for "*", else appended to [base]. */
  fun resolveUri(base: Uri, ref: String): Uri = when {
    ref == "*" -> base
    Uri.parse(ref).isAbsolute -> Uri.parse(ref)
    else -> base.buildUpon().appendEncodedPath(ref).build()
  }
}
