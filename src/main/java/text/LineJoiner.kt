package text

class LineJoiner(private val separator: String) {
  fun join(parts: List<*>): String = parts.joinToString(separator)
}
