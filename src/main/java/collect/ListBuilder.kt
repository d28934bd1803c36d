/*
 * Appends items in order; build wraps that same list in a FixedList.
 */
package collect

class ListBuilder(capacity: Int) {
  private val items = ArrayList<Any?>(capacity)

  fun add(item: Any?): ListBuilder {
    items.add(item)
    return this
  }

  fun build(): FixedList<Any?> = FixedList(items)
}
