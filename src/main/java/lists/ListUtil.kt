package lists

object ListUtil {
  fun listOf(vararg values: Any?): List<Any?> = values.asList()
}
