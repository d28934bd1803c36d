package lists

object ListFactory {
  fun single(value: Any?): List<Any?> = listOf(value)
}
