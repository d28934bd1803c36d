/*
 * Builder that appends items in order and wraps its own list in a SequenceList on build.
 */
package collect

class ImmutableSequence private constructor() {
  private val items = ArrayList<Any?>()

  fun add(item: Any?): ImmutableSequence {
    items.add(item)
    return this
  }

  fun build() = SequenceList(items)

  companion object {
    @JvmStatic
    fun builder() = ImmutableSequence()
  }
}
