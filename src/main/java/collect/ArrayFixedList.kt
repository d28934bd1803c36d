/*
 * FixedList subtype with one shared empty instance, EMPTY.
 */
package collect

class ArrayFixedList<E>(items: List<E>) : FixedList<E>(items) {
  companion object {
    @JvmField
    val EMPTY = ArrayFixedList<Any?>(emptyList())
  }
}
