/*
 * Header names are normalized both when values are added and when they are looked up, so a known
 * header matches in any case. HeaderBuilder gathers values per name in insertion order, and
 * RtspHeaders wraps a read-only copy of that map.
 */
package app.dispatch

import collect.FixedMap

class HeaderBuilder(capacity: Int) {
  val map = LinkedHashMap<String, MutableList<String>>(capacity)

  /**
   * Adds CSeq, User-Agent and Session first, so they lead the headers of each request
   * RequestSender builds; Session is added only for a non-null id.
   */
  constructor(cseq: Int, userAgent: String, sessionId: String?) : this(3) {
    add("CSeq", cseq.toString())
    add("User-Agent", userAgent)
    if (sessionId != null) add("Session", sessionId)
  }

  fun add(name: String, value: String) {
    // A repeated name appends to its list instead of replacing it, e.g. "cseq" and "CSeq" share
    // one entry.
    map.getOrPut(RtspHeaders.normalizeName(name)) { ArrayList() }.add(value)
  }

  /** Adds "Name: value" lines. */
  fun addAll(lines: List<String>) {
    for (line in lines) add(line.substringBefore(':').trim(), line.substringAfter(':').trim())
  }
}

class HeaderMultimap(val map: FixedMap<String, List<String>>) {
  /**
   * An absent name gives an empty list, never null.
   */
  fun valuesOf(name: String): List<String> = map[name] ?: emptyList()
}

class RtspHeaders(builder: HeaderBuilder) {
  /**
   * A shallow copy: names added to the builder later are not seen, but the value lists are shared.
   */
  val multimap = HeaderMultimap(FixedMap(LinkedHashMap<String, List<String>>(builder.map)))

  /**
   * Only the first value of a repeated header is returned; null when the header is absent.
   */
  fun value(name: String): String? = multimap.valuesOf(normalizeName(name)).firstOrNull()

  companion object {
    private val NAMES = listOf(
      "Accept", "Authorization", "Content-Base", "Content-Length", "Content-Type", "CSeq", "Location",
      "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate"
    )

    /** The standard spelling of a known header name, any other name as given. */
    fun normalizeName(name: String): String = NAMES.firstOrNull { it.equals(name, true) } ?: name
  }
}

class RtspMessage(val status: Int, val headers: RtspHeaders, val body: String)
