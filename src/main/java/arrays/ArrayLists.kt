/*
 * Wraps an array as a fixed-size list that reads and writes through to it.
 */
package arrays

object ArrayLists {
  fun asList(values: Array<out Any?>): List<Any?> = values.asList()
}
