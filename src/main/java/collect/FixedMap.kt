package collect

class FixedMap<K, V>(private val entries: Map<K, V>) {
  val keys: FixedList<K>
    get() = FixedList.copyOf(entries.keys)

  operator fun get(key: K): V? = entries[key]

  companion object {
    /** Builds a map of [size] entries from alternating keys and values. */
    @JvmStatic
    fun create(size: Int, keysAndValues: Array<Any>, builder: Any?): FixedMap<Any, Any> {
      // Insertion order is kept, so headers go out in the given order; a repeated key keeps its
      // last value.
      val entries = LinkedHashMap<Any, Any>()
      for (i in 0 until size) {
        entries[keysAndValues[2 * i]] = keysAndValues[2 * i + 1]
      }
      return FixedMap(entries)
    }
  }
}
