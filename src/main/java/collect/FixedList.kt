/*
 * Read-only list over the given list; copyOf snapshots into a new ArrayList, while the constructor
 * does not copy.
 */
package collect

open class FixedList<E>(private val items: List<E>) : java.util.AbstractList<E>() {
  override fun get(index: Int): E = items[index]

  override val size: Int
    get() = items.size

  companion object {
    @JvmStatic
    fun <E> copyOf(items: Collection<E>): FixedList<E> = FixedList(ArrayList(items))
  }
}
