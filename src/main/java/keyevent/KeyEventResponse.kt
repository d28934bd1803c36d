package keyevent

/** Answers one key event: [listener] learns whether the framework handled it. */
class KeyEventResponse(private val listener: (Boolean) -> Unit) {
  fun complete(handled: Boolean) = listener(handled)
}
