package mediautil

fun interface ValueConsumer {
  fun accept(value: Any?)
}
