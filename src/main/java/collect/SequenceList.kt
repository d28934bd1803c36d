/*
 * FixedList of untyped items, built by ImmutableSequence.
 */
package collect

class SequenceList(items: List<Any?>) : FixedList<Any?>(items)
